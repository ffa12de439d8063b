/*
 * Simulates one-dimensional scrolling with velocity, friction and a spring pull back inside
 * limits. setState sets the start position and velocity, and setMaxPosition sets the limits and
 * direction. Each update(now) then advances the motion by the time since the previous call, and
 * getPosition and isAtRest report the result.
 */
package com.draratro.songpal.ev.widget;

public abstract class LTScrollCalc {

	// 計算
	private static final int MAX_TIMESTEP = 50;
	protected static float SCROLL_MAX_TIME = 0.4f;
	protected static float SCROLL_MAX_TIME_M = 1.2f;
	protected static float SCROLL_MAX_TIME_L = 2.4f;
	protected static float ACCEL_MAX = 1;
	protected float mPosition;// 現在の位置
	protected float mScrollMaxPosition = Float.MAX_VALUE;
	protected float mScrollMinPosition = -Float.MAX_VALUE;
	protected long mLastTime = 0;
	protected long msctime = 0;
    public float mAccel = ACCEL_MAX; // acceleration
    public float mMaxTime = SCROLL_MAX_TIME; // time it takes to go from
                                                 // start to destination
    public float mStartVelo = 0;
    public float mVelocity  = 0;
	float mSnapToFactor = 0.6f; // [1/s]
	float mFrictionFactor = 0.9f; // 速度は摩擦係数を乗算することで減衰する。
	protected float mStartPosition = 0;
	
    private float mOverSize = 50;
    protected boolean mRevFlag = false;
    private int mBaseSec = 500;
    protected boolean mDir = true;// up scroll


	/*
	** State = defining the placement and movement of the scroller.
	** これまでの状態
	*/
    public void setState(final float position, final long now, final float velocity)
    {
    	    mStartPosition = position;
    		final double mainTime = 0;
            // start location and velocity (setup with now time)
    	    final double currentVelo = velocity / (1000/mBaseSec);
    	    mStartVelo = (float)currentVelo;
            mVelocity = (float)currentVelo;
            final double resttime = mainTime;
            mPosition = position;

            msctime = (long)(resttime * 1000);
            
    }

    // Returns the current position
    public float getPosition()
    {
    	return mPosition;
    }

    // すでに静止しているかどうかの判断メソッド
    public boolean isAtRest(final float velocityTolerance, final float positionTolerance)
    {
    	final boolean xat = Math.abs(mVelocity) < velocityTolerance;
    	final boolean yat = (mPosition-positionTolerance < mScrollMaxPosition && mPosition+positionTolerance > mScrollMinPosition);
    	return (xat && yat);
    }

    public void setMaxPosition(final float MinPosition, final float MaxPosition, final boolean dir, final float OverSize)
    {
    	mScrollMaxPosition = MaxPosition;
    	mScrollMinPosition = MinPosition;
    	mOverSize = 0;

    	mDir = dir;
    	mRevFlag = false;
    	msctime = 0;

    }

    public void update(final long now)
    {
    	int dt = (int)(now - mLastTime);
    	// Gaps over 50 ms and non-positive gaps, including the first call while mLastTime is 0,
    	// become 50 ms. A 16 ms gap is kept as it is.
    	if (dt > MAX_TIMESTEP || dt <= 0) {
    		dt = MAX_TIMESTEP;
    	}
    	onUpdate(dt);
    	msctime += dt;
    	mLastTime = now;
    }

    protected float getDistanceToLimit()
    {
		float distanceToLimit = 0;
        // Limit Check
		if ( mPosition > mScrollMaxPosition) {
			distanceToLimit = mScrollMaxPosition - mPosition;
		}
		else if (mPosition < mScrollMinPosition) {
			distanceToLimit = mScrollMinPosition - mPosition;
		}
		// Limitぎりぎりチェック
		if ( Math.abs(distanceToLimit) < 0.5 ) {
			mOverSize = 0;
			mRevFlag = true;
		}
		return distanceToLimit;
    }

    protected void onUpdate(final int dt)
    {
    	// Pseudo and unstable spring physics. Alright for this app.
    	final float distanceToLimit = getDistanceToLimit();
    	// Past a limit, the velocity gains 0.6 times the overshoot per step: at 110 with a maximum
    	// of 100 the distance is -10, which adds -6.
    	mVelocity += distanceToLimit*mSnapToFactor;

    	if (mDir)
    	{
    		// Velocity is per second, so a step of dt ms moves mVelocity*dt/1000. An upward scroll
    		// stops hard at the minimum, and a downward scroll at the maximum.
    		mPosition += mVelocity*dt/1000.f;
    		if (mPosition <= mScrollMinPosition) {
    			mPosition = mScrollMinPosition;
    			mVelocity = 0;
    			return;
    		}
    	}
    	else {

    		mPosition += mVelocity*dt/1000.f;
    		if (mPosition >= mScrollMaxPosition) {
    			mPosition = mScrollMaxPosition;
    			mVelocity = 0;
    			return;
    		}
    	}
    	// Friction is applied per step rather than per second, so the decay depends on how often
    	// update is called.
    	mVelocity *= mFrictionFactor;
    }

}
