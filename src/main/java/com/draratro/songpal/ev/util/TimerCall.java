/*
 * A countdown measured in TimerManager ticks. The manager calls UpdateTime once per tick and has
 * OnTimeUp, which subclasses override, called when the limit is reached. A one-shot timer then
 * reports isEndOfTimer and is removed, while a repeating one restarts its count.
 */
package com.draratro.songpal.ev.util;

import android.os.Parcel;
import android.os.Parcelable;

public class TimerCall implements Parcelable {
	private int mTimerID = 0;
	private int mCounter = 0; //TimeUp Counter
	private int mlimit = 0;
	private boolean mRepeat = false;
	/*==== コンストラクタ ====*/
	/**
	 * ID				: int		ID用のパラメータ（自由に使うといい）
	 * timeout		: int		タイムアウト値（ミリ秒）
	 * rmode		: boolean	true:タイマーを繰り返し使う　false : 一度のみの動作
	 */
	public TimerCall( int ID, int timeout, boolean rmode ) {
		mTimerID = ID;
		mCounter = 0;
		// The timeout becomes whole ticks, rounded down: 1000 ms with a 200 ms tick gives 5. A
		// timeout of 100 ms gives 0, which fires on the first tick.
		mlimit = timeout/TimerManager.TIMER_TICKTIME;
		mRepeat = rmode;
	}
	
	/* タイムアップ	：　Override　して使う*/
	/**
	 * タイムアウトメソッド　必要に応じてメソッドを実装する。<br>
	 * これをOverrideして使う。
	 */
	public void OnTimeUp()
	{}
	
	/**
	 * 時間更新
	 *	 
	 * @return true : Timer Limit TimeUp
	 */
	public boolean UpdateTime()
	{
		boolean retval = false;
		mCounter++;
		if ( mCounter >= mlimit ) {
			retval = true;
			// A repeating timer restarts from zero and fires again after another mlimit ticks.
			if ( mRepeat ) {
				mCounter = 0;
			}
		}
		return retval;
	}
	public int getTimerID() {
		return mTimerID;
	}
	
	public boolean isEndOfTimer() {
		return (!mRepeat)&&(mCounter >= mlimit);
	}
	public boolean isRepeatMode() {
		return mRepeat;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The field order written here must match the reads in the private Parcel constructor.
		int[] iarry = { mTimerID, mCounter, mlimit };
		out.writeIntArray(iarry);
		boolean[] bary = { mRepeat };
		out.writeBooleanArray(bary);
	}
	private TimerCall( Parcel parcel ) {
		int iarry[] = new int[3];
		parcel.readIntArray(iarry);
		mTimerID = iarry[0];
		mCounter = iarry[1];
		mlimit = iarry[2];
		boolean bary[] = new boolean[1];
		parcel.readBooleanArray(bary);
		mRepeat = bary[0];
	}
	
	public static final Parcelable.Creator<TimerCall> CREATOR =
			
		new Parcelable.Creator<TimerCall>(){
			public TimerCall createFromParcel(Parcel in) {
				return new TimerCall( in );
			}
			
			public TimerCall[] newArray(int size) {
				return new TimerCall[size];
			}
		};
}
