/*
 * Drives registered TimerCall objects from one periodic tick. StartTimer schedules a
 * java.util.Timer every TIMER_TICKTIME ms, and each tick posts a Runnable to the Handler given to
 * StartTimer, so counting runs on that handler's thread. Expired timers go as messages to an
 * internal handler, which calls OnTimeUp on the looper thread current when the manager was
 * constructed. SetTimer, CancelTimer and findOfTimerID lock the list that StartTimer creates, so
 * StartTimer must run first.
 */
package com.draratro.songpal.ev.util;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public  class  TimerManager
{
	private final String TAG = this.getClass().getSimpleName();
	private static final int TimeOutMessage = 1;
	private ArrayList<TimerCall> mTimerRegList;
	private Handler mTimerHandler;
	
	private Timer mTimerLap = null;
	private TimerTask mTaskLap = null;
	public static final int TIMER_TICKTIME = 200;		// 1ループあたりの設定を行う。  200 : 200mSec/ループ
	
	//Post Runnableをキャンセルするための仕掛け
	ArrayList<Runnable> mTimerPostRunnableList = new ArrayList<Runnable>();
	
	/*＜＜＜＜　コンストラクタ　＞＞＞＞*/
	public TimerManager ()
	{
		mMyHandler = new TimerManHandler();
	}
	/*＜＜＜＜＜　タイマー制御関連メソッド　＞＞＞＞＞＞＞＞*/
	/**
	 * タイマーを登録する
	 * @param timerObj
	 */
	public void SetTimer( TimerCall timerObj )
	{
		synchronized ( mTimerRegList ) {
			mTimerRegList.add(timerObj);
		}
	}
	/**
	 * タイマーをキャンセルする
	 * @param timerObj
	 */
	public void CancelTimer( TimerCall timerObj )
	{
		synchronized ( mTimerRegList ) {
			mTimerRegList.remove(timerObj);
		}
	}
	
    /**
     * Returns the first registered timer with this ID, or null when none matches.
     */
    public TimerCall findOfTimerID( int timerID ) {
    	TimerCall timer = null;
    	synchronized ( mTimerRegList ) {
    		Iterator<TimerCall> it = mTimerRegList.iterator();
    		while ( it.hasNext() ) {
    			TimerCall it2 = it.next();
    			if ( timerID == it2.getTimerID() ) {
    				timer = it2;
    				break;
    			}
    		}
    	}
    	return timer;
    }
	
	
	/* Timer Handle実装用*/
	private static class TimerManHandler
	extends Handler
	{
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case TimeOutMessage:
					final TimerCall timerobj = (TimerCall) msg.obj;
					timerobj.OnTimeUp();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	}
	private Handler mMyHandler = null;

	/**
	 * スレッドタイマーON
	 * この関数を呼ぶとタイマーが実行を始める。
	 */
	public void StartTimer(Handler handler) {
		mTimerHandler = handler;
		// A fresh empty list replaces the old one, so timers registered earlier stop being ticked.
		// Any earlier Timer is cancelled so that only one tick source runs.
		mTimerRegList = new ArrayList<TimerCall>();
		if (mTimerLap != null) {
			mTimerLap.cancel();
		}
		mTimerLap = new Timer();

		//Timerの中にPost Runnableを実行するための仕掛け
		mTaskLap = new TimerTask() {
			private TimerCall CheckTimeOutFunction() {
				TimerCall timerobj = null;
				if (mTimerRegList != null) {
					synchronized (mTimerRegList) {
						// Finished timers are gathered here and removed after the loop, because
						// removing from the ArrayList while iterating it would throw
						// ConcurrentModificationException.
						ArrayList<TimerCall> idlist = new ArrayList<TimerCall>();
						Iterator<TimerCall> it = mTimerRegList.iterator();
						while (it.hasNext()) {
							timerobj = it.next();
							if ( timerobj.UpdateTime() ) {
								// get handler
								Message message = mMyHandler
										.obtainMessage(TimeOutMessage, timerobj.getTimerID(), 0, timerobj);
								// send message
								message.sendToTarget();
							}
							if ( timerobj.isEndOfTimer() ) {
								idlist.add(timerobj);
							}
						}
						if (!idlist.isEmpty()) {
							mTimerRegList.removeAll(idlist);
						}
					}
				}
				if (timerobj != null) {
					return (timerobj);
				}
				else return (null);
			}

			@Override
			public void run() {
				Runnable postrunnable = new Runnable() {
					public void run() {
						synchronized (mTimerPostRunnableList) {
							// Each posted runnable removes itself once it runs, so the list holds
							// only pending posts, which StopTimer cancels.
							mTimerPostRunnableList.remove(this);
						}
						CheckTimeOutFunction();
					}
				};
				synchronized (mTimerPostRunnableList) {
					// Checking the handler and posting under the lock StopTimer takes keeps any
					// post from landing after StopTimer has cleared the list.
					if (mTimerHandler == null) {
						return;
					}
					mTimerPostRunnableList.add(postrunnable);
					mTimerHandler.post(postrunnable);
				}
			}
		};
		mTimerLap.schedule(mTaskLap, 0,TIMER_TICKTIME);
	}
		//タイマーOFF
	public void StopTimer() {
		// Postの処理をキャンセルする
		synchronized (mTimerPostRunnableList) {
			for (Runnable pr : mTimerPostRunnableList) {
				mTimerHandler.removeCallbacks(pr, null);
			}
			mTimerPostRunnableList.clear();
			// A tick that runs after this finds no handler and posts nothing.
			mTimerHandler = null;
		}
		// タイムアウトメッセージの除去
		mMyHandler.removeMessages(TimeOutMessage);
		// mTaskLapのnullチェックをする
		if (mTaskLap != null) {
			mTaskLap.cancel();
			mTimerLap.purge();
			mTimerLap.cancel();
			mTaskLap = null;
		}
	}

	/* タイマークリアーする*/
	public void ClearAllTimer()
	{
		// Unlike StopTimer, this drops every registered timer but keeps the posting handler, any
		// pending posts and any queued timeout messages.
		if ( mTaskLap != null ) {
			mTaskLap.cancel();
			mTimerLap.purge();
			mTimerLap.cancel();
			mTaskLap = null;
		}
		synchronized ( mTimerRegList ) {
			mTimerRegList.clear();
		}
	}
}
