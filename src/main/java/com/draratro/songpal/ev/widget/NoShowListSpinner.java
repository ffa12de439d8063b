package com.draratro.songpal.ev.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that the popup is not shown.
 * When the spinner is clicked, Listener's method is called.
 */
public class NoShowListSpinner extends AppCompatSpinner {
    private OnSpinnerClickListener onClickListener;

    /**
     * Constructor.
     *
     * @param context Context.
     * @param attrs Attribute set.
     */
    public NoShowListSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean performClick() {
        // The popup is never opened. The listener gets the adapter and prompt instead. With no
        // listener, the click does nothing but is still reported as handled.
        if (onClickListener != null) {
            onClickListener.onSpinnerClicked(getAdapter(), getPrompt());
        }
        // don't call super.performClick()
        return true;
    }

    /**
     * set on click listener
     *
     * @param listener listener implementation
     */
    public void setOnClickSpinnerListener(OnSpinnerClickListener listener) {
        this.onClickListener = listener;
    }

    /**
     * OnClickSpinner listener.
     */
    public interface OnSpinnerClickListener {
        /**
         * sent when the spinner is clicked
         *
         * @param adapter adapter
         * @param prompt  title of spinner
         */
        void onSpinnerClicked(SpinnerAdapter adapter, CharSequence prompt);
    }
}
