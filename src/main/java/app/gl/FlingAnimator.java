/*
 * Simulates a one-dimensional fling with a spring pull back toward the range from min to max. Call
 * fling to seed position and velocity, and start to set the bounds and the direction. Then call
 * update repeatedly with a clock time: it clamps the time step and runs step, which moves position
 * and damps velocity. Callers read getPosition, finished and isNear to decide when to stop.
 */
package app.gl;

abstract
public class FlingAnimator {
    protected float min, max;
    protected static float defaultFriction = 0.4f;
    protected static float defaultSpeed = 1;
    protected float position;
    protected long lastTime = 0;
    protected long elapsedTime = 0;
    public float friction = defaultSpeed;
    public float deceleration = defaultFriction;
    public float flingDistance = 0;
    public float velocity = 0;
    float accelFactor = 0.6f;
    float bounceFactor = 0.9f;
    protected float startValue = 0;
    private float timeout = 50;
    protected boolean finished = false;
    protected boolean decelerating = true;
    private int frameInterval = 500;

    public FlingAnimator() {
        min = -Float.MAX_VALUE;
        max = Float.MAX_VALUE;
    }

    /**
     * Returns the signed distance that moves position back inside the range, or 0 when it is
     * already inside. For example, position 110 with max 100 gives -10. Any distance under 0.5,
     * including the in-range 0, sets finished.
     */
    protected float distanceToBounds() {
        float distance = 0;
        if (position > max)
            distance = max - position;
        else if (position < min)
            distance = min - position;

        if (Math.abs(distance) < 0.5) {
            timeout = 0;
            finished = true;
        }
        return distance;
    }

    public float getPosition() {
        return position;
    }

    /**
     * True when the speed is below vel and position lies in the range widened by pos on each side,
     * that is, strictly between min - pos and max + pos.
     */
    public boolean isNear(float vel, float pos) {
        boolean velocityCheck = ((Math.abs(velocity) < vel));
        boolean positionCheck = ((position - pos) < max) && ((position + pos) > min);
        return velocityCheck && positionCheck;
    }

    /**
     * The spring pull is applied first: 0.6 times the distance to the bounds is added to velocity,
     * so with distance -10 velocity drops by 6. Position then advances by velocity per second
     * times the elapsed seconds. A decelerating run stops dead at min and a non-decelerating run
     * stops at max. Otherwise velocity is damped by 0.9 each step.
     */
    protected void step(int milliSeconds) {
        float distance = distanceToBounds();
        velocity = velocity + distance * accelFactor;

        if (decelerating) {
            position = position + (velocity * milliSeconds) / 1000;
            if (position <= min) {
                velocity = 0;
                position = min;
                return;
            }
        } else {
            position = position + (velocity * milliSeconds) / 1000;
            if (position >= max) {
                velocity = 0;
                position = max;
                return;
            }
        }
        velocity *= bounceFactor;
    }

    /**
     * Sets the bounds and the direction and clears finished and elapsedTime. The timeout argument
     * is not stored.
     */
    public void start(float m1, float m2, boolean decelerating, float timeout) {
        this.max = m2;
        this.min = m1;
        this.timeout = 0;

        this.decelerating = decelerating;

        this.finished = false;
        this.elapsedTime = 0;
    }

    public void fling(float pos, long systemElapsedRealtime, float initialVelocitySamplesPerSecond) {
        // frameInterval is 500, so the integer 1000 / 500 is 2 and the velocity is half the given
        // rate. For example, 800 becomes 400. flingDistance keeps that same starting velocity.
        this.velocity = (float) (initialVelocitySamplesPerSecond / (1000 / this.frameInterval));
        this.position = pos;
        this.flingDistance = this.velocity;
        this.elapsedTime = (long) 0;
        this.startValue = pos;
    }

    public void update(long ms) {
        // Any gap over 50 ms or at or below 0 is treated as 50 ms. This includes the first call,
        // when lastTime is still 0, so one step never jumps far.
        int dt = (int) (ms - this.lastTime);
        if (dt > 50 || dt <= 0)
            dt = 50;
        this.step(dt);
        this.elapsedTime += dt;
        this.lastTime = ms;
    }

}
