/*
 * Holds a picker's value range and item count and turns an item index into its value label.
 */
package com.draratro.songpal.ev.widget;

import android.content.Context;

public class PickerAdapter {
	public int mMax = 0;
	public int mMaxValue = 0;
	public int mMinValue = 0;
	private int mDefaultPos = 0;
    protected int ItemResID;



	public PickerAdapter(final Context context, final int textViewResourceId) {
		ItemResID = textViewResourceId;
	}
	public void setPickerParam( final int minvalue , final int maxvalue , final int count ) {
    	mMax = count;
    	mMinValue = minvalue;
    	mMaxValue = maxvalue;
	}
	public void setInitPos(final int index)
	{
		mDefaultPos = index;
	}
	public int getDefaultIndex()
	{
		return mDefaultPos;
	}
	public int getCount()
	{
		return mMax;
	}
	
	//位置情報カウント（若い順　）
	public String getPosString(final int position) {
			String text = null;
			final int revpos = position;
			// Indexes 0 to mMax-1 are spread evenly from mMinValue to mMaxValue, and adding 0.5
			// before truncation rounds the offset. With min 0, max 10 and count 6 the step is 2,
			// so position 3 shows "6".
			int outvalue = (int) ((revpos * ((float) (mMaxValue - mMinValue) / (float) (mMax - 1))) + 0.5);
			
			text = String.valueOf( mMinValue + outvalue );
			
			return text;
	}
}
