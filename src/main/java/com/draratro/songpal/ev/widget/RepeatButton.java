/*
 * A button that reports a long press to a listener as start, repeated ticks and cancel. A touch
 * down moves state from ON_UP to ON_DOWN and calls onRepeatStart. After 400 ms an EVENT_MSG moves
 * it to ON_REPEAT, and TIMER_MSG messages then call onRepeatTick every longPressDelay ms. The
 * press ends when the tracked pointer lifts, the gesture is cancelled, or the finger slides off
 * the visible area, and also on detach or disable. State and the tracked pointer are guarded by
 * one lock, and a handler delivers the timed messages back into the button.
 */
package com.draratro.songpal.ev.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

import com.draratro.songpal.ev.R;

import java.lang.ref.WeakReference;

/**
 * The button which has long press repeat function.
 */
public class RepeatButton extends AppCompatButton {

    /**
     * The what codes of the two delayed messages: TIMER_MSG drives each tick, and EVENT_MSG ends
     * the initial 400 ms wait.
     */
    private static final int TIMER_MSG = 1;
    private static final int EVENT_MSG = 2;
    /**
     * Values of state: ON_UP is idle, ON_DOWN is pressed but not yet repeating, and ON_REPEAT is
     * ticking. isRepeating counts both non-ON_UP values.
     */
    private static final int ON_DOWN = 0;
    private static final int ON_UP = 1;
    private static final int ON_REPEAT = 2;
    /**
     * Interval in milliseconds read from an integer resource. It is both the wait from entering
     * ON_REPEAT to the first tick and the gap between later ticks.
     */
    private int longPressDelay;
    private int state;
    /**
     * Id of the pointer that started the press, or -1 when none is tracked.
     */
    private int activePointerId;
    private Handler handler;
    private OnRepeatClickListener repeatListener;
    private final Object lock = new Object();

    /**
     * Holds the button through a weak reference, so queued messages do not keep it reachable.
     * Messages that arrive after it is collected are dropped.
     */
    private static class RepeatHandler extends Handler {

        private WeakReference<RepeatButton> buttonRef;

        public RepeatHandler(RepeatButton parent) {
            super();
            buttonRef = new WeakReference<RepeatButton>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            RepeatButton parent = buttonRef.get();
            if (parent != null) {
                switch (msg.what) {
                    case TIMER_MSG:
                        parent.onRepeatTick();
                        break;

                    case EVENT_MSG:
                        parent.schedulePress();
                        break;
                }

                super.handleMessage(msg);
            }
        }
    };

    /**
     * Does the same reset as cancelMessages and also clears the pressed look. Unlike the touch
     * paths, it sends no cancel callback and does not take the lock.
     */
    private void resetState() {
        activePointerId = -1;
        state = ON_UP;

        handler.removeMessages(TIMER_MSG);
        handler.removeMessages(EVENT_MSG);

        setPressed(false);
    }

    /**
     * Repeat click interface.
     */
    public interface OnRepeatClickListener {
        /**
         * Called when the button start repeat state.
         */
        void onRepeatStart(View view);

        /**
         * Called repeatedly in repeat state.
         */
        void onRepeatTick(View view);

        /**
         * Called when repeat state is canceled
         */
        void onRepeatCancel(View view);
    }

    /**
     * Constructor.
     * @param context
     * @param attrs
     * {@inheritDoc}
     */
    public RepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults(context, attrs, 0);
    }

    /**
     * initializing.
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    private void initDefaults(Context context, AttributeSet attrs, int defStyleAttr) {
        Resources resource = getResources();
        longPressDelay = resource.getInteger(R.integer.SOUND_CONTROL_SUB_VOLUME_LONG_PRESS_TIME);
        handler = new RepeatHandler(RepeatButton.this);
        state = ON_UP;
        activePointerId = -1;
    }

    /**
     * Set repeat start state.
     */
    private void schedulePress() {
        // Runs when EVENT_MSG fires. Only a press still in ON_DOWN enters ON_REPEAT. With a delay
        // of 100, the first tick lands about 500 ms after the down.
        synchronized (lock) {
            if (state == ON_DOWN) {
                state = ON_REPEAT;
                Message msg = handler.obtainMessage(TIMER_MSG);
                handler.sendMessageDelayed(msg, longPressDelay);
            }
        }
    }

    /**
     * Repeat onTick
     */
    private void onRepeatTick() {
        // Each tick queues the next while state stays ON_REPEAT. Once state returns to ON_UP, the
        // chain stops. Without a window token the listener is skipped, but the timer keeps
        // running.
        synchronized (lock) {
            if (state == ON_REPEAT) {
                if (RepeatButton.this.getWindowToken() != null && repeatListener != null) {
                    repeatListener.onRepeatTick(RepeatButton.this);
                }

                Message msg = handler.obtainMessage(TIMER_MSG);
                handler.sendMessageDelayed(msg, longPressDelay);
            }
        }
    }

    /**
     * Repeat begin.
     */
    private void notifyRepeatStart() {
        if (RepeatButton.this.getWindowToken() != null && repeatListener != null) {
            repeatListener.onRepeatStart(RepeatButton.this);
        }
    }

    /**
     * cancel repeat.
     */
    private void notifyRepeatCancel() {
        if (RepeatButton.this.getWindowToken() != null && repeatListener != null) {
            repeatListener.onRepeatCancel(RepeatButton.this);
        }
    }

    /**
     * Cancel message.
     */
    private void cancelMessages() {
        // Removing both codes keeps a pending EVENT_MSG or tick from firing after the press ends.
        activePointerId = -1;
        state = ON_UP;
        handler.removeMessages(TIMER_MSG);
        handler.removeMessages(EVENT_MSG);
    }

    /**
     * Whether repeating or not.
     *
     * @return true if the button is repeating
     */
    public boolean isRepeating() {
        synchronized (lock) {
            return state != ON_UP;
        }
    }

    /**
     * Reset at detached.
     * {@inheritDoc}
     */
    @Override
    protected void onDetachedFromWindow() {
        // Stops the tick loop when the view leaves its window, without sending onRepeatCancel.
        cancelMessages();
        super.onDetachedFromWindow();
    }

    /**
     * Touch event handling.
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A disabled button skips repeat tracking entirely.
        if (!this.isEnabled()) {
            return super.onTouchEvent(ev);
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                synchronized (lock) {
                    // ACTION_POINTER_DOWN comes with at least two pointers, so only a first-finger
                    // ACTION_DOWN with nothing tracked can start a press. Extra fingers never
                    // restart it.
                    if (ev.getPointerCount() == 1 && activePointerId == -1) {
                        activePointerId = ev.getPointerId(ev.getActionIndex());
                        state = ON_DOWN;
                        setPressed(true);
                        // onRepeatStart fires at the down itself, before any repeat state exists.
                        notifyRepeatStart();
                        // delay before the repeat state starts
                        handler.sendMessageDelayed(handler.obtainMessage(EVENT_MSG), 400L);
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                synchronized (lock) {
                    int actionIndex = ev.getActionIndex();
                    int pointerId = ev.getPointerId(actionIndex);
                    // Lifting any other pointer leaves the press running.
                    if (pointerId == activePointerId) {
                        cancelMessages();
                        notifyRepeatCancel();
                        setPressed(false);
                    }
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                synchronized (lock) {
                    // Cancel only matters if a pointer was being tracked.
                    if (activePointerId != -1) {
                        cancelMessages();
                        notifyRepeatCancel();
                        setPressed(false);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                synchronized (lock) {
                    // Leaving the button ends the press only in ON_REPEAT. A slide off during the
                    // first 400 ms is not checked.
                    if (state == ON_REPEAT && activePointerId != -1) {
                        Rect outRect = new Rect();
                        getLocalVisibleRect(outRect);
                        // Looks up the tracked pointer's current index, because indexes shift as
                        // other pointers come and go.
                        int index = 0;
                        while (index < ev.getPointerCount()) {
                            if (ev.getPointerId(index) == activePointerId) {
                                break;
                            }
                            index += 1;
                        }

                        int x = (int) ev.getX(index);
                        int y = (int) ev.getY(index);
                        // The pointer position is in view coordinates and is tested against the
                        // visible local rect. Sliding off the visible part stops ticking and sends
                        // onRepeatCancel.
                        if (!outRect.contains(x, y)) {
                            cancelMessages();
                            setPressed(false);
                            notifyRepeatCancel();
                        }
                    }
                }
                break;
        }

        // The superclass still handles every action, so normal press and click behaviour runs
        // alongside repeating.
        return super.onTouchEvent(ev);
    }

    /**
     * Change enabled.
     *
     * @param enabled enabled or not
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // handler is assigned only in initDefaults, after the superclass constructor. This check
        // avoids touching it if setEnabled runs earlier.
        if (!enabled && handler != null) {
            resetState();
        }
    }

    /**
     * Set Repeat click listener
     *
     * @param listener Click repeat listener.
     */
    public void setOnRepeatClickListener(OnRepeatClickListener listener) {
        repeatListener = listener;
    }
}
