/*
 * Picks a subsampling factor for a drawable resource from the size of a view. A bounds-only decode
 * reads the image size into the options, and the shorter image side is compared with the matching
 * view side. decodeResource is then called again with that inSampleSize; its result is returned,
 * or null after any exception.
 */
package com.draratro.songpal.ev.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

public class BitmapUtil {
   public static Bitmap decodeSampledBitmapFromResource( Context context,
         View view,
         int resId)
   {
      Bitmap data = null;

      try {
         int woffset = 1;
         final BitmapFactory.Options options = new BitmapFactory.Options();
         options.inJustDecodeBounds = true;
         options.inPurgeable = true;
         BitmapFactory.decodeResource( context.getResources(), resId, options );

         final int height = options.outHeight;
         final int width = options.outWidth;

         int inSampleSize = 1;

         // For example, a 2000x1000 image in a view 250 high gives round(1000/250) = 4. The factor
         // stays 1 when the compared side already fits.
         if ( width > height ) {
            if (height > view.getHeight()) {
               woffset = view.getHeight();
               inSampleSize = Math.round( (float) height / woffset );
            }
         } else if ( height > width ) {
            if (width > view.getWidth()) {
               woffset = view.getWidth();
               inSampleSize = Math.round( (float) width / woffset);
            }
         } else {
            woffset = view.getHeight();
            if (height > woffset) {
               inSampleSize = Math.round( (float) height / woffset );
            }
         }
         options.inSampleSize = inSampleSize;

         data = BitmapFactory.decodeResource( context.getResources(), resId, options );

      } catch (final Exception e) {
         e.printStackTrace();
      }
      return data;
   }
}
