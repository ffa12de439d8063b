/*
 * Implements a vertically arranged picker on a SurfaceView that draws one adapter label per item,
 * keeps the chosen item centred, and moves between items by dragging, flinging, tapping the two
 * end buttons or holding them down. Touch handling updates touchMode and scrollOffset. On release
 * it gives the FlingAnimator a one-item or wider target window plus a velocity, and a shared
 * animationRunnable replays the animator every 10 ms through scrollByOffset, which redraws via
 * drawFrame. When the animator reports it is near its end, checkCenter starts a correction if the
 * offset is not on a whole item. drawItems reports index changes to the PageChangeListener. A
 * FlingAnimator from setDynamics, an adapter and a laid-out size are needed before touch input
 * works.
 */
package com.draratro.songpal.ev.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;

import attrs.StyleableAttrs;
import com.draratro.songpal.ev.R;
import app.log.DebugLog;
import app.gl.AxisLabeler;
import app.gl.FlingAnimator;

import java.lang.ref.WeakReference;

/**
 * Positions are kept as one vertical offset: item k's top is scrollOffset + k * itemHeight, so
 * item k sits centred exactly when scrollOffset equals baseOffset - k * itemHeight. Higher indices
 * therefore mean more negative offsets, and every target offset in this class is built from that
 * formula.
 */
public class CenterTopListView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Added together after the down time to schedule the delayed tap message, which then starts
     * the long-press path.
     */
    protected static final int tapTimeout = ViewConfiguration.getTapTimeout();
    protected static final int longPressTimeout = ViewConfiguration.getLongPressTimeout();
    private Drawable backgroundDrawable;
    private StateListDrawable downButtonDrawable;
    private int textColor;
    private int textSize;
    private RectF topRect;
    private StateListDrawable upButtonDrawable;
    private RectF bottomRect;
    protected float downX;
    protected float downY;
    /**
     * 0 at rest, 1 after a down event, 2 once the finger has left the slop box. settleScroll,
     * startFling and a tap in selectItem reset it to 0. The up case branches on it to choose
     * between a tap, a drag settle and a button action.
     */
    protected int touchMode = 0;
    /**
     * Pixel offset of item 0's top edge. It is positive or near baseOffset at the first item and
     * falls by itemHeight per item.
     */
    protected int scrollOffset;
    private Runnable animationRunnable;
    protected AxisLabeler adapter;
    protected ScrollState scrollState;
    /**
     * Offset captured at touch down, so move travel is applied relative to it. Each animation
     * frame overwrites it with the current offset so that scrollByOffset lands exactly on the
     * animator's position.
     */
    protected int scrollStartOffset;
    protected FlingAnimator scroller;
    protected VelocityTracker velocityTracker;
    protected Handler handler;
    protected int touchStartX;
    protected int touchStartY;
    /**
     * Holds Integer.MIN_VALUE until updateStableOffset records the first offset at which the rows
     * below the centre do not yet run past the end of the list.
     */
    private int lastStableOffset = Integer.MIN_VALUE;
    /**
     * Stays 0 until onSizeChanged or computeLayout runs. selectItem checks for 0, and
     * getCurrentIndex catches the division error it would cause.
     */
    protected int itemHeight = 0;
    private int currentIndex = 0;
    /**
     * Set when the delayed tap fires and cleared by movement, by release or by a reset. drawItems
     * uses it to post page notifications while a held button keeps stepping.
     */
    protected boolean isPendingPress;
    /**
     * Offset at which item 0 is centred. Layout recomputes it as half the height minus half an
     * item, replacing any styled value.
     */
    protected int baseOffset;
    private int initialOffset;
    protected boolean isLooped;
    protected boolean isMultiPointerEnabled;
    protected boolean isLongpressEnabled;
    protected boolean isHorizontal = false;
    protected int selectedIndex = 0;
    /**
     * Index seen at the start of the last gesture or step. The fling code uses it as the starting
     * item, and drawItems compares it with selectedIndex.
     */
    protected int lastIndex = -1;
    /**
     * Index last asked for without animation. selectItem and drawItems compare it to decide
     * whether to redraw only or to notify.
     */
    protected int requestedIndex = -1;
    private int itemCount = 1;
    protected int loopOffset = 0;
    /**
     * Half-width in pixels of the square that startDragIfMoved allows before a press becomes a
     * drag. configure resets it to 10 dp.
     */
    int touchSlop = 10;
    /**
     * Square of the system touch slop, compared with the squared finger distance to end the
     * pending-drag phase.
     */
    protected int touchSlopSquared;
    protected int minFlingVelocity;
    protected int maxFlingVelocity;
    protected boolean isDragPending;
    protected MotionEvent downEvent;
    protected MotionEvent lastUpEvent;
    private int pickerItemHeight = 20;
    private int pickerFadeHeight = 10;
    private int buttonHeight = 40;
    private int buttonWidth = 48;
    private boolean useBackgroundClip = true;
    private int clipPadding = 0;
    /**
     * Index most recently sent to onPageSelected, which prevents repeated notifications for the
     * same selection.
     */
    private int lastNotifiedIndex = -1;
    private PageChangeListener pageChangeListener;
    private boolean isUpPressed = false;
    private boolean isDownPressed = false;
    private boolean isNumberVisible = false;

    /**
     * onPositionChanged is called during drawing whenever the rounded index changes.
     * onPageSelected arrives through a posted PageChangeTask, or directly from setCurrentCursor
     * when the target is already shown. The boolean results are not read here.
     */
    public interface PageChangeListener {
        boolean onPageSelected(int index, int state);

        boolean onPositionChanged(int index);
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public CenterTopListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initAttributes(context, attributeSet);
    }

    /**
     * Items are drawn before the buttons, so the buttons stay on top of the scrolling labels.
     */
    void drawContent(Canvas canvas) {
        drawItems(canvas);
        drawButtons(canvas);
    }

    /**
     * lockCanvas gives null while no surface exists, so frames requested before surface creation
     * or after its loss are dropped rather than failing. Every state change and animation frame
     * redraws through here.
     */
    protected void drawFrame(SurfaceHolder surfaceHolder) {
        Canvas lockCanvas = surfaceHolder.lockCanvas();
        if (lockCanvas == null) {
            return;
        }
        drawContent(lockCanvas);
        surfaceHolder.unlockCanvasAndPost(lockCanvas);
    }

    /**
     * Returns true when scrollOffset already sits on a whole item. Otherwise it starts a one-item
     * animation and returns false. States 1 and 2 move toward the next or previous index; any
     * other state returns to the rounded index. Example: itemHeight 60, baseOffset 120, offset 90
     * in state 1 gives index 0, next index 1 and target 60, so the scroller runs from 60 to 90
     * with velocity -1000. The method needs a nonzero itemHeight.
     */
    private boolean checkCenter() {
        int currentIndex = getCurrentIndex();
        int resting = (-(currentIndex * this.itemHeight)) + this.baseOffset;
        int index = Math.abs((this.scrollOffset - this.baseOffset) / this.itemHeight);
        int remainder = (this.scrollOffset - this.baseOffset) % this.itemHeight;
        if (remainder == 0) {
            return true;
        }
        // With the same numbers in state 2, the index is bumped to 1, so the previous index 0
        // gives target 120, and the animation runs from 90 to 120 at +1000.
        if (this.scrollState.getState() == 1) {
            int nextIndex = index + 1;
            if (nextIndex >= getAdapter().getTickCount()) {
                nextIndex = getAdapter().getTickCount() - 1;
            }
            int target = (-(nextIndex * this.itemHeight)) + this.baseOffset;
            this.scrollState.setState(1);
            int current = this.scrollOffset;
            if (target < current) {
                this.scroller.start(target, current, true, 0.0f);
                startFling(-1000);
            } else if (target > current) {
                this.scroller.start(current, target, false, 0.0f);
                startFling(1000);
            } else {
                return true;
            }
            return false;
        }
        if (this.scrollState.getState() == 2) {
            if (remainder != 0) {
                index++;
            }
            int previousIndex = index - 1;
            if (previousIndex < 0) {
                previousIndex = 0;
            }
            int target = (-(previousIndex * this.itemHeight)) + this.baseOffset;
            this.scrollState.setState(2);
            int current = this.scrollOffset;
            if (target < current) {
                this.scroller.start(target, current, true, 0.0f);
                startFling(-1000);
            } else if (target > current) {
                this.scroller.start(current, target, false, 0.0f);
                startFling(1000);
            } else {
                return true;
            }
            return false;
        }
        // In any other state, getCurrentIndex's rounding chooses the resting item, and the
        // direction of travel decides which of states 1 or 2 is recorded.
        int current = this.scrollOffset;
        if (resting < current) {
            this.scrollState.setState(1);
            this.scroller.start(resting, current, true, 0.0f);
            startFling(-1000.0f);
            return false;
        } else if (resting > current) {
            this.scrollState.setState(2);
            this.scroller.start(current, resting, false, 0.0f);
            startFling(1000.0f);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Rounds the offset to the item closest to the centre, using the two-thirds threshold, and
     * clamps it to the adapter's last index. This differs from scrollByOffset, which truncates: at
     * offset 10 with itemHeight 60 and baseOffset 120, this returns 2 while selectedIndex becomes
     * 1.
     */
    private int getCurrentIndex() {
        int remainder;
        int index;
        try {
            // An offset above baseOffset means the list is pulled beyond the first item, which
            // still counts as index 0.
            if (this.scrollOffset > this.baseOffset) {
                return 0;
            }
            // Integer division truncates toward zero, so passed is the non-positive count of
            // whole items scrolled past the first, and remainder is how far the offset has moved
            // beyond that item. The index rounds up only once remainder reaches two thirds of an
            // item. With itemHeight 60 and baseOffset 120, offset -30 gives index 2 and offset -45
            // gives index 3. An itemHeight of 0 throws here and yields 0.
            int passed = (this.scrollOffset - this.baseOffset) / this.itemHeight;
            remainder = (passed * this.itemHeight) - (this.scrollOffset - this.baseOffset);
            index = -passed;
        } catch (ArithmeticException unused) {
            return 0;
        }
        try {
            if (remainder >= (this.itemHeight / 3) * 2) {
                index++;
            }
            if (index < 0) {
                return 0;
            }
            // The adapter must be set; with no ticks, the last index becomes -1 and is returned.
            if (index >= this.adapter.getTickCount() - 1) {
                return this.adapter.getTickCount() - 1;
            }
        } catch (ArithmeticException unused) {
        }
        return index;
    }

    /**
     * Starting from the centred row, walks down one item at a time through the space above the
     * bottom button. It stops early when a row crosses that edge with no adapter item left for it.
     * Example: offset 0, baseOffset 120 and itemHeight 60 give first index 2 with its top at 120.
     * Only the first position where the end was not reached is kept in lastStableOffset.
     */
    protected void updateStableOffset() {
        if (!this.isHorizontal) {
            int distance = this.scrollOffset - this.baseOffset;
            int firstIndex = distance / (-this.itemHeight);
            int firstTop = this.scrollOffset - ((-this.itemHeight) * firstIndex);
            boolean reachedEnd = false;
            int row = 0;
            for (int y = firstTop; y < getHeight() - this.buttonHeight; row++) {
                int top = (this.itemHeight * row) + firstTop;
                int bottom = this.itemHeight + top;
                if (bottom > getHeight() - this.buttonHeight && firstIndex + row >= this.adapter.getTickCount()) {
                    reachedEnd = true;
                    break;
                }
                y += bottom - top;
            }
            if (this.lastStableOffset == Integer.MIN_VALUE && !reachedEnd) {
                this.lastStableOffset = this.scrollOffset;
            }
        }
    }

    /**
     * Uses a square of plus or minus touchSlop around the down point rather than a circle. Any
     * point outside it switches to drag mode 2 permanently for this gesture.
     */
    protected boolean startDragIfMoved(MotionEvent motionEvent) {
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        if (x >= this.touchStartX - this.touchSlop && x <= this.touchStartX + this.touchSlop && y >= this.touchStartY - this.touchSlop && y <= this.touchSlop + this.touchStartY) {
            return false;
        }
        this.touchMode = 2;
        return true;
    }

    /**
     * Runs when message 2 fires, after the tap and long-press timeouts. Removing message 3 and
     * sending message 4 at once makes onLongPress act straight away with the saved down event.
     */
    private void onDelayedTap() {
        this.handler.removeMessages(3);
        this.isPendingPress = true;
        this.handler.sendMessage(this.handler.obtainMessage(4));
    }

    private void computeLayout(int width, int height) {
        double d = height;
        double halfItemHeight = this.pickerItemHeight / 2.0f;
        this.baseOffset = (int) ((d / 2.0d) - halfItemHeight);
        this.itemHeight = this.pickerItemHeight;
        this.scrollOffset = this.baseOffset - (this.itemHeight * this.selectedIndex);
        this.initialOffset = this.baseOffset;
        float f = height / 3.0f;
        this.topRect = new RectF(0.0f, 0.0f, width, f);
        this.bottomRect = new RectF(0.0f, height - f, width, height);
    }

    /**
     * Stops any running animation, so a touch freezes the list at its current offset before a drag
     * measures travel from it.
     */
    protected void onTouchDown(MotionEvent motionEvent) {
        removeCallbacks(this.animationRunnable);
        this.touchStartX = (int) motionEvent.getX();
        this.touchStartY = (int) motionEvent.getY();
        if (!this.isHorizontal) {
            this.scrollStartOffset = this.scrollOffset;
        }
        this.lastIndex = getCurrentIndex();
        this.touchMode = 1;
    }

    /**
     * Steps one item in the direction of the held button. scrollNext or scrollPrevious sets the
     * scroller window, and their results pick a velocity of plus or minus 1000, or 0 at an end. It
     * then replays the animation and re-sends message 4 after a resource-defined delay, so holding
     * a button keeps stepping until release or movement removes that message.
     */
    private void onLongPress(MotionEvent motionEvent) {
        float y = motionEvent.getY();
        float x = motionEvent.getX();
        float f = 0.0f;
        float upVelocity;
        if (this.topRect.contains(x, y)) {
            this.isUpPressed = true;
            upVelocity = -1000.0f;
            if (!scrollNext()) {
                upVelocity = 0.0f;
            }
        } else {
            upVelocity = 0.0f;
        }
        // The lower button wins when both areas contain the point
        if (this.bottomRect.contains(x, y)) {
            this.isDownPressed = true;
            if (scrollPrevious()) {
                f = 1000.0f;
            }
        } else {
            f = upVelocity;
        }
        // The runnable is shared with settleScroll and startFling; whichever creates it first is
        // reused until selectItem or cancelAnimations clears it.
        if (this.animationRunnable == null) {
            this.animationRunnable = new Runnable() {
                @Override
                public void run() {
                    if (CenterTopListView.this.scroller == null) {
                        return;
                    }
                    if (!CenterTopListView.this.isHorizontal) {
                        CenterTopListView centerTopListView = CenterTopListView.this;
                        centerTopListView.scrollStartOffset = centerTopListView.scrollOffset;
                    }
                    CenterTopListView.this.scroller.update(AnimationUtils.currentAnimationTimeMillis());
                    CenterTopListView centerTopListView2 = CenterTopListView.this;
                    centerTopListView2.scrollByOffset((int) centerTopListView2.scroller.getPosition() - CenterTopListView.this.scrollStartOffset);
                    if (!CenterTopListView.this.scroller.isNear(0.9f, 0.5f)) {
                        CenterTopListView.this.scrollState.setAnimating(true);
                        CenterTopListView.this.postDelayed(this, 10L);
                    } else {
                        CenterTopListView.this.scrollState.setAnimating(false);
                        CenterTopListView centerTopListView3 = CenterTopListView.this;
                        centerTopListView3.drawFrame(centerTopListView3.getHolder());
                        CenterTopListView.this.checkCenter();
                    }
                }
            };
        }
        FlingAnimator flingAnimator = this.scroller;
        if (flingAnimator != null) {
            flingAnimator.fling(this.scrollOffset, AnimationUtils.currentAnimationTimeMillis(), f);
            this.scrollState.setAnimating(true);
            post(this.animationRunnable);
        } else {
            this.scrollState.setAnimating(false);
            drawFrame(getHolder());
            checkCenter();
        }
        this.lastIndex = getCurrentIndex();
        // Rescheduling message 4 is what makes a held button repeat.
        this.handler.sendMessageDelayed(this.handler.obtainMessage(4), getContext().getResources().getInteger(R.integer.SOUND_CONTROL_TIME_ALIGNMENT_LONG_PRESS_TIME));
    }

    /**
     * Animated jump. Clamps the target, records the current index and gives the scroller a
     * one-item window next to the target, then flings at -2000. If the index is already shown, it
     * only notifies the listener with the field currentIndex and returns.
     */
    private void setCurrentCursor(int index) {
        if (this.adapter == null) {
            return;
        }
        int distance = Math.abs(index - this.selectedIndex);
        int distanceFromEnd = Math.abs(index - this.adapter.getTickCount());
        int currentIndex = getCurrentIndex();
        this.lastIndex = currentIndex;
        int tickCount = this.adapter.getTickCount() - 1;
        int target;
        if (index > tickCount) {
            target = tickCount;
        } else if (index < 0) {
            target = 0;
        } else {
            if (index == currentIndex) {
                PageChangeListener pageChangeListener = this.pageChangeListener;
                if (pageChangeListener != null) {
                    this.lastNotifiedIndex = this.currentIndex;
                    pageChangeListener.onPageSelected(this.currentIndex, this.scrollState.getState());
                }
                return;
            }
            target = index;
        }
        // Wrap-around jumps move the offset one item beyond the far end so the final step comes
        // from outside the list. Example: 5 ticks at the last item with target 0 set the offset to
        // baseOffset + itemHeight.
        if (target == 0 && currentIndex == tickCount && distance > index) {
            this.scrollState.setState(4);
            this.scrollOffset = this.baseOffset + this.itemHeight;
            float start = this.baseOffset;
            this.scroller.start(start, this.itemHeight + start, true, -0.0f);
        } else if (currentIndex == 0 && target == tickCount && distance > distanceFromEnd) {
            this.scrollState.setState(4);
            this.scrollOffset = (-((tickCount + 1) * this.itemHeight)) + this.baseOffset;
            float end = (-(tickCount * this.itemHeight)) + this.baseOffset;
            this.scroller.start(end - this.itemHeight, end, false, -0.0f);
        } else if (target > currentIndex) {
            this.scrollState.setState(4);
            float start = (-(target * this.itemHeight)) + this.baseOffset;
            this.scroller.start(start, this.itemHeight + start, true, 0.0f);
        } else if (target < currentIndex) {
            this.scrollState.setState(4);
            float end = (-(target * this.itemHeight)) + this.baseOffset;
            this.scroller.start(end - this.itemHeight, end, false, 0.0f);
        }
        startFling(-2000.0f);
    }

    /**
     * Moves to scrollStartOffset plus the given offset and derives selectedIndex by truncating
     * division, clamped to the valid range. Example: baseOffset 120, itemHeight 60, result 30 give
     * -(-90 / 60) = 1. Does nothing without an adapter.
     */
    protected void scrollByOffset(int offset) {
        AxisLabeler axisLabeler = this.adapter;
        if (axisLabeler == null) {
            return;
        }
        this.scrollOffset = this.scrollStartOffset + offset;
        this.selectedIndex = -((this.scrollOffset - this.baseOffset) / this.itemHeight);
        if (this.selectedIndex >= axisLabeler.getTickCount() - 1) {
            this.selectedIndex = this.adapter.getTickCount() - 1;
        } else if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        updateStableOffset();
        drawFrame(getHolder());
    }

    /**
     * Recycles the tracker without a null check, so it must only run while onTouchEvent holds one,
     * which that method guarantees by obtaining it first.
     */
    protected void resetTouch() {
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.handler.removeMessages(3);
        this.handler.removeMessages(4);
        this.velocityTracker.recycle();
        this.velocityTracker = null;
        if (this.isPendingPress) {
            this.isPendingPress = false;
        }
    }

    /**
     * Flings from the current offset with the given velocity inside whatever window the caller
     * last passed to scroller.start, then returns touchMode to 0. When no FlingAnimator exists, it
     * draws once and lets checkCenter start a correction.
     */
    protected void settleScroll(float velocity) {
        if (this.animationRunnable == null) {
            this.animationRunnable = new Runnable() {
                @Override
                public void run() {
                    if (CenterTopListView.this.scroller == null) {
                        return;
                    }
                    if (!CenterTopListView.this.isHorizontal) {
                        CenterTopListView centerTopListView = CenterTopListView.this;
                        centerTopListView.scrollStartOffset = centerTopListView.scrollOffset;
                    }
                    CenterTopListView.this.scroller.update(AnimationUtils.currentAnimationTimeMillis());
                    CenterTopListView centerTopListView2 = CenterTopListView.this;
                    centerTopListView2.scrollByOffset((int) centerTopListView2.scroller.getPosition() - CenterTopListView.this.scrollStartOffset);
                    if (!CenterTopListView.this.scroller.isNear(0.9f, 0.5f)) {
                        CenterTopListView.this.scrollState.setAnimating(true);
                        CenterTopListView.this.postDelayed(this, 10L);
                    } else {
                        CenterTopListView.this.scrollState.setAnimating(false);
                        CenterTopListView centerTopListView3 = CenterTopListView.this;
                        centerTopListView3.drawFrame(centerTopListView3.getHolder());
                        if (!CenterTopListView.this.checkCenter()) {
                            DebugLog.warnTagged("LT_TP", "checkCenter false");
                        }
                    }
                }
            };
        }
        FlingAnimator flingAnimator = this.scroller;
        if (flingAnimator != null) {
            flingAnimator.fling(this.scrollOffset, AnimationUtils.currentAnimationTimeMillis(), velocity);
            this.scrollState.setAnimating(true);
            post(this.animationRunnable);
        } else {
            this.scrollState.setAnimating(false);
            drawFrame(getHolder());
            if (!checkCenter()) {
                DebugLog.warnTagged("LT_TP", "checkCenter false");
            }
        }
        this.touchMode = 0;
    }

    /**
     * Resets to the first item and uses idle state 4, so the next draw does not announce a page
     * change. A null adapter leaves itemCount at 1, and drawItems then draws only the background.
     */
    public void setAdapter(AxisLabeler axisLabeler) {
        this.scrollState.setAnimating(false);
        this.scrollState.setState(4);
        this.adapter = axisLabeler;
        this.selectedIndex = 0;
        this.scrollOffset = this.baseOffset;
        this.lastIndex = -1;
        this.currentIndex = 0;
        this.isHorizontal = false;
        this.itemCount = axisLabeler == null ? 1 : axisLabeler.getTickCount();
        configure(getContext(), false);
        drawFrame(getHolder());
    }

    /**
     * Places the given index at the centre without clamping. If layout has not run yet, itemHeight
     * is 0 and the offset equals baseOffset, but the later size change recomputes the offset from
     * the stored selectedIndex.
     */
    public void setAdapterAtIndex(AxisLabeler axisLabeler, int index) {
        this.scrollState.setAnimating(false);
        this.scrollState.setState(4);
        this.adapter = axisLabeler;
        this.isHorizontal = false;
        this.itemCount = 1;
        this.selectedIndex = index;
        this.lastIndex = -1;
        this.currentIndex = this.selectedIndex;
        this.scrollOffset = this.baseOffset - (this.itemHeight * index);
        configure(getContext(), false);
        drawFrame(getHolder());
    }

    /**
     * Jumps straight to a clamped index with no animation, stopping any running one, and
     * recomputes selectedIndex from the new offset. fromTap is true from the tap path of
     * onTouchEvent.
     */
    protected void selectItem(int index, boolean fromTap) {
        if (this.adapter == null) {
            return;
        }
        // Before layout, only the index is stored; onSizeChanged later converts selectedIndex into
        // an offset.
        if (this.itemHeight == 0) {
            this.lastIndex = -1;
            this.selectedIndex = index;
            return;
        }
        int currentIndex = getCurrentIndex();
        this.lastIndex = currentIndex;
        this.lastNotifiedIndex = currentIndex;
        int tickCount = this.adapter.getTickCount() - 1;
        if (tickCount < 0) {
            tickCount = 0;
        }
        if (index > tickCount) {
            index = tickCount;
        } else if (index < 0) {
            index = 0;
        } else if (index == currentIndex && index == this.requestedIndex) {
            drawFrame(getHolder());
            return;
        }
        // Clearing the runnable stops a fling from overwriting the offset that is set next.
        Runnable runnable = this.animationRunnable;
        if (runnable != null) {
            removeCallbacks(runnable);
            this.animationRunnable = null;
        }
        if (index == 0) {
            this.scrollOffset = this.baseOffset;
        } else if (index == tickCount) {
            // Gives the same value as the general formula below, because index equals the last
            // index here.
            this.scrollOffset = (-(this.adapter.getTickCount() - 1)) * this.itemHeight;
            this.scrollOffset += this.baseOffset;
        } else {
            this.scrollOffset = (-(index * this.itemHeight)) + this.baseOffset;
        }
        // fromTap is true on the tap path in onTouchEvent. False sets idle state 4, which keeps
        // drawItems from posting a page notification for this jump.
        if (fromTap) {
            this.touchMode = 0;
            this.scrollState.setAnimating(false);
        } else {
            this.scrollState.setState(4);
        }
        this.selectedIndex = -((this.scrollOffset - this.baseOffset) / this.itemHeight);
        if (this.selectedIndex >= this.adapter.getTickCount() - 1) {
            this.selectedIndex = this.adapter.getTickCount() - 1;
        } else if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
        }
        updateStableOffset();
        drawFrame(getHolder());
    }

    /**
     * The animated path goes through setCurrentCursor. The direct path records requestedIndex
     * first, which selectItem and drawItems compare against.
     */
    public void setCurrentItem(int index, boolean animate) {
        if (animate) {
            setCurrentCursor(index);
            return;
        }
        this.requestedIndex = index;
        selectItem(index, false);
    }

    public AxisLabeler getAdapter() {
        return this.adapter;
    }

    /**
     * Reads fling limits and touch slop from ViewConfiguration, with scaled values when a Context
     * exists. touchSlopSquared keeps the system slop, while touchSlop becomes a fixed 10 dp.
     */
    private void configure(Context context, boolean multiPointer) {
        int slop;
        setWillNotDraw(false);
        this.isMultiPointerEnabled = multiPointer;
        this.isLongpressEnabled = true;
        if (context == null) {
            int touchSlop = ViewConfiguration.getTouchSlop();
            this.minFlingVelocity = ViewConfiguration.getMinimumFlingVelocity();
            this.maxFlingVelocity = ViewConfiguration.getMaximumFlingVelocity();
            slop = touchSlop;
        } else {
            ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
            int scaledTouchSlop = viewConfiguration.getScaledTouchSlop();
            this.minFlingVelocity = viewConfiguration.getScaledMinimumFlingVelocity();
            this.maxFlingVelocity = viewConfiguration.getScaledMaximumFlingVelocity();
            slop = scaledTouchSlop;
        }
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        this.touchSlopSquared = slop * slop;
        // Rounds to the nearest pixel. A density of 2.0 gives 20.5, truncated to 20.
        double d = 10.0f * displayMetrics.density;
        this.touchSlop = (int) (d + 0.5d);
    }

    /**
     * Posted from drawItems so onPageSelected runs after the current frame, not during drawing.
     * Page and state are captured when posted.
     */
    class PageChangeTask implements Runnable {
        private int page;
        private int state;

        public PageChangeTask(int page, int state) {
            this.page = page;
            this.state = state;
        }

        @Override
        public void run() {
            CenterTopListView.this.pageChangeListener.onPageSelected(this.page, this.state);
        }
    }

    /**
     * Without an AttributeSet, drawables and sizes come straight from resources and background
     * clipping is off. With one, styled values are used and resource dimensions serve as defaults.
     * Both paths then build the handler, put scrollState into idle state 4, read text styling and
     * register the surface callback.
     */
    private void initAttributes(Context context, AttributeSet attributeSet) {
        if (attributeSet == null) {
            this.baseOffset = 0;
            this.initialOffset = 0;
            this.isLooped = false;
            this.loopOffset = 0;
            this.buttonHeight = context.getResources().getDimensionPixelSize(R.dimen.PickerButtonHeight);
            this.buttonWidth = context.getResources().getDimensionPixelSize(R.dimen.PickerButtonWidth);
            if (Build.VERSION.SDK_INT >= 21) {
                this.upButtonDrawable = (StateListDrawable) context.getResources().getDrawable(R.drawable.button_up_bg, context.getTheme());
                this.downButtonDrawable = (StateListDrawable) context.getResources().getDrawable(R.drawable.button_down_bg, context.getTheme());
                this.backgroundDrawable = context.getResources().getDrawable(R.drawable.ap_am_ta_list_back, null);
            } else {
                this.upButtonDrawable = (StateListDrawable) context.getResources().getDrawable(R.drawable.button_up_bg);
                this.downButtonDrawable = (StateListDrawable) context.getResources().getDrawable(R.drawable.button_down_bg);
                this.backgroundDrawable = context.getResources().getDrawable(R.drawable.ap_am_ta_list_back);
            }
            this.pickerItemHeight = context.getResources().getDimensionPixelSize(R.dimen.PickerItemHeight);
            this.useBackgroundClip = false;
        } else {
            TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleableAttrs.centerTopListView);
            this.baseOffset = obtainStyledAttributes.getDimensionPixelSize(5, 0);
            this.initialOffset = obtainStyledAttributes.getDimensionPixelSize(4, 0);
            this.isLooped = obtainStyledAttributes.getBoolean(9, false);
            this.loopOffset = obtainStyledAttributes.getDimensionPixelSize(10, 0);
            this.buttonHeight = obtainStyledAttributes.getDimensionPixelSize(1, context.getResources().getDimensionPixelSize(R.dimen.PickerButtonHeight));
            this.buttonWidth = obtainStyledAttributes.getDimensionPixelSize(3, context.getResources().getDimensionPixelSize(R.dimen.PickerButtonWidth));
            this.upButtonDrawable = (StateListDrawable) obtainStyledAttributes.getDrawable(2);
            this.downButtonDrawable = (StateListDrawable) obtainStyledAttributes.getDrawable(0);
            this.pickerItemHeight = obtainStyledAttributes.getDimensionPixelSize(8, context.getResources().getDimensionPixelSize(R.dimen.PickerItemHeight));
            this.useBackgroundClip = obtainStyledAttributes.getBoolean(7, false);
            this.backgroundDrawable = obtainStyledAttributes.getDrawable(6);
            // A missing styled background falls back to the resource drawable, because drawItems
            // draws backgroundDrawable without a null check.
            if (this.backgroundDrawable == null) {
                if (Build.VERSION.SDK_INT >= 21) {
                    this.backgroundDrawable = getResources().getDrawable(R.drawable.ap_am_ta_list_back, context.getTheme());
                } else {
                    this.backgroundDrawable = getResources().getDrawable(R.drawable.ap_am_ta_list_back);
                }
            }
            obtainStyledAttributes.recycle();
        }
        // Created before any touch, since onTouchEvent and cancelAnimations use the handler
        // without checks.
        this.handler = new WeakHandler(this);
        this.scrollOffset = this.baseOffset;
        this.scrollState = new ScrollState();
        this.scrollState.setState(4);
        this.scrollState.setAnimating(false);
        this.clipPadding = getResources().getDimensionPixelSize(R.dimen.SoundTaPickerClip);
        this.pickerFadeHeight = getResources().getDimensionPixelSize(R.dimen.PickerFaseHeight);
        this.textSize = getResources().getDimensionPixelSize(R.dimen.Font_Size_l);
        if (Build.VERSION.SDK_INT >= 23) {
            this.textColor = getResources().getColor(R.color.Font_Color_001_Enable, null);
        } else {
            this.textColor = getResources().getColor(R.color.Font_Color_001_Enable);
        }
        configure(context, false);
        getHolder().setFormat(-3);
        // Keeps the surface above the window so the picker is visible, except in the layout
        // editor.
        if (!isInEditMode()) {
            setZOrderOnTop(true);
        }
        // Registering the callback makes surfaceChanged run layout and the first draw once a
        // surface size is known.
        getHolder().addCallback(this);
    }

    /**
     * Stops the animation, releases the velocity tracker, drops every pending tap and long-press
     * message and clears the pressed states. setEnabled(false) uses this so a disabled picker
     * stops moving at once.
     */
    private void cancelAnimations() {
        Runnable runnable = this.animationRunnable;
        if (runnable != null) {
            removeCallbacks(runnable);
            this.animationRunnable = null;
        }
        VelocityTracker velocityTracker = this.velocityTracker;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            this.velocityTracker = null;
        }
        this.handler.removeMessages(4);
        this.handler.removeMessages(1);
        this.handler.removeMessages(2);
        this.handler.removeMessages(3);
        this.isPendingPress = false;
        this.isUpPressed = false;
        this.isDownPressed = false;
    }

    /**
     * Holds the view weakly so queued tap and long-press messages do not keep a detached view
     * alive; once the view is collected, messages are ignored.
     */
    private static class WeakHandler extends Handler {
        private WeakReference<CenterTopListView> viewRef;

        public WeakHandler(CenterTopListView centerTopListView) {
            this.viewRef = new WeakReference<>(centerTopListView);
        }

        @Override
        public void handleMessage(Message message) {
            CenterTopListView view = getView();
            if (view == null) {
                return;
            }
            // Message 2 runs onDelayedTap, message 4 runs onLongPress with the saved down event,
            // and messages 1 and 3 do nothing. Any other code throws.
            int i = message.what;
            if (i != 1) {
                if (i != 2) {
                    if (i == 3) {
                        return;
                    }
                    if (i != 4) {
                        throw new RuntimeException("Unknown message " + message);
                    }
                    MotionEvent downEvent = getDownEvent();
                    if (downEvent != null) {
                        view.onLongPress(downEvent);
                        return;
                    }
                    return;
                }
                view.onDelayedTap();
            }
        }

        private MotionEvent getDownEvent() {
            CenterTopListView view = getView();
            if (view != null) {
                return view.downEvent;
            }
            return null;
        }

        private CenterTopListView getView() {
            return this.viewRef.get();
        }
    }

    /**
     * Recomputes offsets and hit areas for the new surface size, then draws immediately so the
     * surface is not left empty.
     */
    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        computeLayout(width, height);
        drawFrame(getHolder());
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    /**
     * Normal drawing goes to the surface through drawFrame. This path only paints the backgrounds
     * in the layout editor.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isInEditMode()) {
            getBackground().draw(canvas);
            this.backgroundDrawable.draw(canvas);
        }
    }

    /**
     * Uses the same calculation as computeLayout, so whichever of this and surfaceChanged runs
     * last sets the geometry.
     */
    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        double d = height;
        double halfItemHeight = this.pickerItemHeight / 2.0f;
        this.baseOffset = (int) ((d / 2.0d) - halfItemHeight);
        this.itemHeight = this.pickerItemHeight;
        this.scrollOffset = this.baseOffset - (this.itemHeight * this.selectedIndex);
        this.initialOffset = this.baseOffset;
        float f = height / 3.0f;
        this.topRect = new RectF(0.0f, 0.0f, width, f);
        this.bottomRect = new RectF(0.0f, height - f, width, height);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    /**
     * Returns false only when disabled; every other event is consumed. Each event feeds the
     * velocity tracker, which is obtained on demand and released on up or reset.
     */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (!isEnabled()) {
            return false;
        }
        int action = motionEvent.getAction();
        int otherIndex = 0;
        float y = motionEvent.getY();
        float x = motionEvent.getX();
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        this.velocityTracker.addMovement(motionEvent);
        switch (action & 255) {
            case 0: {
                onTouchDown(motionEvent);
                // Press states come from the down position alone. Move clears them when the finger
                // leaves a button area, and up only triggers a button still pressed.
                this.isUpPressed = this.topRect.contains(x, y);
                this.isDownPressed = this.bottomRect.contains(x, y);
                drawFrame(getHolder());
                this.downX = x;
                this.downY = y;
                MotionEvent motionEvent3 = this.downEvent;
                if (motionEvent3 != null) {
                    motionEvent3.recycle();
                }
                this.downEvent = MotionEvent.obtain(motionEvent);
                this.isDragPending = true;
                this.isPendingPress = false;
                if (this.isLongpressEnabled) {
                    this.handler.removeMessages(2);
                    this.handler.removeMessages(4);
                    // Message 2 fires after both timeouts unless movement or release removes it
                    // first.
                    this.handler.sendEmptyMessageAtTime(2, this.downEvent.getDownTime() + tapTimeout + longPressTimeout);
                }
                break;
            }
            case 1: {
                MotionEvent obtain = MotionEvent.obtain(motionEvent);
                float velocity;
                boolean isFling;
                // After a long press has started, release is neither a fling nor a drag settle.
                if (this.isPendingPress) {
                    this.handler.removeMessages(3);
                    this.isPendingPress = false;
                    isFling = false;
                    velocity = 0.0f;
                } else if (!this.isDragPending) {
                    VelocityTracker velocityTracker = this.velocityTracker;
                    velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
                    velocity = velocityTracker.getXVelocity();
                    float yVelocity = velocityTracker.getYVelocity();
                    // A fling needs either axis above minFlingVelocity, and the list's own axis
                    // must be at least as fast as the other. For vertical lists velocity ends up
                    // holding the vertical velocity.
                    if (this.isHorizontal) {
                        if (Math.abs(yVelocity) <= this.minFlingVelocity && Math.abs(velocity) <= this.minFlingVelocity) {
                            isFling = false;
                            velocity = 0.0f;
                        } else {
                            isFling = Math.abs(velocity) >= Math.abs(yVelocity);
                        }
                    } else if (Math.abs(yVelocity) <= this.minFlingVelocity && Math.abs(velocity) <= this.minFlingVelocity) {
                        isFling = false;
                        velocity = 0.0f;
                    } else {
                        isFling = Math.abs(yVelocity) >= Math.abs(velocity);
                        velocity = yVelocity;
                    }
                } else {
                    isFling = false;
                    velocity = 0.0f;
                }
                if (this.lastUpEvent != null) {
                    this.lastUpEvent.recycle();
                }
                this.lastUpEvent = obtain;
                this.velocityTracker.recycle();
                this.velocityTracker = null;
                this.handler.removeMessages(1);
                this.handler.removeMessages(2);
                this.handler.removeMessages(4);
                boolean buttonHandled;
                float buttonVelocity;
                // A button counts only if the gesture never turned into a drag and the finger is
                // released over the button it pressed. The up button asks for the next item with
                // -1000, and the down button for the previous one with +1000.
                if (this.touchMode != 2) {
                    if (this.topRect.contains(x, y)) {
                        if (this.isUpPressed) {
                            this.isUpPressed = false;
                            buttonHandled = true;
                            buttonVelocity = scrollNext() ? -1000.0f : 0.0f;
                        } else {
                            buttonHandled = false;
                            buttonVelocity = 0.0f;
                        }
                    } else {
                        this.isUpPressed = false;
                        drawFrame(getHolder());
                        buttonHandled = false;
                        buttonVelocity = 0.0f;
                    }
                    if (!this.bottomRect.contains(x, y)) {
                        this.isDownPressed = false;
                        drawFrame(getHolder());
                    } else if (this.isDownPressed) {
                        this.isDownPressed = false;
                        buttonHandled = true;
                        buttonVelocity = scrollPrevious() ? 1000.0f : 0.0f;
                    }
                } else {
                    this.isUpPressed = false;
                    this.isDownPressed = false;
                    drawFrame(getHolder());
                    buttonHandled = false;
                    buttonVelocity = 0.0f;
                }
                // For a plain tap not over a button, the list snaps to selectedIndex and returns.
                // If a button handled the tap, the button's step velocity is used for the fling.
                if (this.touchMode == 1) {
                    if (!this.scrollState.isAnimatingState()) {
                        selectItem(this.selectedIndex, true);
                    }
                    if (!buttonHandled) {
                        return true;
                    }
                    velocity = buttonVelocity;
                } else if (this.touchMode == 2) {
                    // Fling windows are based on the item under the finger at touch down. Example:
                    // itemHeight 60, baseOffset 120 and startIndex 1 give startOffset 60; a
                    // negative velocity with 5 ticks gives a window from -120 to 60 plus the loop
                    // margin.
                    int startIndex = this.lastIndex;
                    if (isFling) {
                        float loopMargin = this.isLooped ? this.loopOffset : 0.0f;
                        int tickCount = this.adapter.getTickCount() - 1;
                        int startOffset = ((-this.itemHeight) * startIndex) + this.baseOffset;
                        int distance = this.scrollOffset - startOffset;
                        // Displacement and velocity pointing opposite ways limit the window to one
                        // item beside the starting item.
                        if (distance > 0 && velocity < 0.0f) {
                            this.scrollState.setState(2);
                            this.scroller.start(startOffset, startOffset + this.itemHeight, true, 0.0f);
                        } else if (distance < 0 && velocity > 0.0f) {
                            this.scrollState.setState(1);
                            this.scroller.start(startOffset - this.itemHeight, startOffset, false, 0.0f);
                        } else if (velocity < 0.0f) {
                            // A single-item list gets a window two thirds of an item wide and a
                            // fixed velocity. At either end, a zero-width window at that end is
                            // used.
                            if (tickCount == 0) {
                                this.scrollState.setState(0);
                                float base = this.baseOffset;
                                this.scroller.start(base - this.itemHeight / 3.0f * 2.0f, base, true, 0.0f);
                                velocity = -1000.0f;
                            } else if (startIndex < tickCount) {
                                this.scrollState.setState(1);
                                this.scroller.start((-(tickCount * this.itemHeight)) + this.baseOffset, (-(startIndex * this.itemHeight)) + this.baseOffset, true, loopMargin);
                            } else {
                                this.scrollState.setState(0);
                                float endOffset = (-(tickCount * this.itemHeight)) + this.baseOffset;
                                this.scroller.start(endOffset, endOffset, true, 0.0f);
                                velocity = -1000.0f;
                            }
                        } else if (velocity > 0.0f) {
                            if (tickCount == 0) {
                                this.scrollState.setState(0);
                                float base = this.baseOffset;
                                this.scroller.start(base, this.itemHeight / 3.0f * 2.0f + base, false, 0.0f);
                                velocity = 1000.0f;
                            } else if (startIndex != 0) {
                                this.scrollState.setState(2);
                                this.scroller.start((-(startIndex * this.itemHeight)) + this.baseOffset, this.baseOffset, false, loopMargin);
                            } else {
                                this.scrollState.setState(0);
                                float base = this.baseOffset;
                                this.scroller.start(base, base, false, 0.0f);
                                velocity = 1000.0f;
                            }
                        } else {
                            // With zero velocity along the axis, the window is unbounded in both
                            // directions.
                            this.scrollState.setState(0);
                            this.scroller.start(Float.MAX_VALUE, -3.4028235E38f, true, 0.0f);
                        }
                    } else {
                        // A slow release snaps to whichever of selectedIndex or the next item is
                        // closer. Example: offset 10, itemHeight 60, baseOffset 120 give selected
                        // 1 at offset 60 and next at 0; the distances are 50 and 10, so the next
                        // item wins.
                        int selectedOffset = ((-this.itemHeight) * this.selectedIndex) + this.baseOffset;
                        int nextOffset = ((-this.itemHeight) * (this.selectedIndex >= this.adapter.getTickCount() - 1 ? this.selectedIndex : this.selectedIndex + 1)) + this.baseOffset;
                        int toSelected = Math.abs(selectedOffset - this.scrollOffset);
                        int toNext = Math.abs(nextOffset - this.scrollOffset);
                        int lastOffset = ((-this.itemHeight) * (this.adapter.getTickCount() - 1)) + this.baseOffset;
                        if (toSelected >= toNext) {
                            this.scrollState.setState(1);
                            if (lastOffset >= this.scrollOffset) {
                                this.scroller.start(nextOffset - this.itemHeight, nextOffset, false, 0.0f);
                            } else {
                                this.scroller.start(nextOffset, nextOffset + this.itemHeight, true, 0.0f);
                            }
                        } else {
                            this.scrollState.setState(2);
                            if (selectedOffset <= this.scrollOffset) {
                                this.scroller.start(selectedOffset, selectedOffset + this.itemHeight, true, 0.0f);
                            } else {
                                this.scroller.start(selectedOffset - this.itemHeight, selectedOffset, false, 0.0f);
                            }
                        }
                    }
                } else {
                    velocity = buttonVelocity;
                }
                settleScroll(velocity);
                break;
            }
            // While multi-pointer support is on, moves with more than one finger are ignored.
            case 2: {
                if (this.isMultiPointerEnabled && motionEvent.getPointerCount() > 1) {
                    break;
                }
                if (!this.topRect.contains(x, y)) {
                    this.isUpPressed = false;
                }
                if (!this.bottomRect.contains(x, y)) {
                    this.isDownPressed = false;
                }
                if (this.touchMode == 1) {
                    // Drag mode starts as soon as the finger leaves the slop box. The same event
                    // then scrolls in the branch below.
                    startDragIfMoved(motionEvent);
                }
                if (this.touchMode == 2) {
                    int position;
                    int start;
                    if (this.isHorizontal) {
                        position = (int) motionEvent.getX();
                        start = this.touchStartX;
                    } else {
                        position = (int) motionEvent.getY();
                        start = this.touchStartY;
                    }
                    int travel = position - start;
                    // travel is the finger's travel since touch down along the list axis; a
                    // negative value moves toward higher indices.
                    if (travel < 0) {
                        // Keep the last item from being dragged above the center line
                        int lastOffset = ((-this.itemHeight) * (this.adapter.getTickCount() - 1)) + this.baseOffset;
                        // Once the new offset comes within half an item of the last item's offset,
                        // it is pinned there. Example: 5 ticks, itemHeight 60, baseOffset 120,
                        // start 0 and travel -100 end at -120.
                        if (lastOffset > this.scrollStartOffset + travel - this.itemHeight / 2) {
                            travel = lastOffset - this.scrollStartOffset - this.itemHeight / 2;
                            int lastIndex = this.adapter.getTickCount() - 1;
                            if (this.scrollStartOffset + travel <= (-(lastIndex * this.itemHeight)) + this.baseOffset) {
                                travel = (-(lastIndex * this.itemHeight)) + this.baseOffset - this.scrollStartOffset;
                            }
                        }
                        if (travel != 0) {
                            scrollByOffset(travel);
                        }
                    } else {
                        // Keep the first item from being dragged below the center line
                        if (this.baseOffset < this.scrollStartOffset + travel + this.itemHeight / 2) {
                            travel = this.baseOffset - this.scrollStartOffset + this.itemHeight / 2;
                            if (this.scrollStartOffset + travel >= this.baseOffset) {
                                travel = this.baseOffset - this.scrollStartOffset;
                            }
                        }
                        if (travel != 0) {
                            scrollByOffset(travel);
                        }
                    }
                    this.isPendingPress = false;
                    this.handler.removeMessages(4);
                }
                float x2 = this.downX - x;
                float y3 = this.downY - y;
                // Until the finger moves past the system slop, the down point stays fixed.
                // Crossing it cancels every pending tap and long-press message, so holding after a
                // move does not repeat.
                if (this.isDragPending) {
                    int x3 = (int) (x - this.downEvent.getX());
                    int y4 = (int) (y - this.downEvent.getY());
                    if ((x3 * x3) + (y4 * y4) > this.touchSlopSquared) {
                        this.downX = x;
                        this.downY = y;
                        this.isDragPending = false;
                        this.handler.removeMessages(3);
                        this.handler.removeMessages(1);
                        this.handler.removeMessages(2);
                        this.handler.removeMessages(4);
                    }
                } else if (Math.abs(x2) >= 1.0f || Math.abs(y3) >= 1.0f) {
                    this.downX = x;
                    this.downY = y;
                }
                break;
            }
            // A cancelled gesture releases the tracker and messages, then settles with no
            // velocity.
            case 3:
                resetTouch();
                settleScroll(0.0f);
                settleScroll(0.0f);
                break;
            case 5:
                if (this.isMultiPointerEnabled) {
                    resetTouch();
                }
                settleScroll(0.0f);
                break;
            case 6:
                if (this.isMultiPointerEnabled && motionEvent.getPointerCount() == 2) {
                    // The second byte of the action holds the lifted pointer's index. Tracking
                    // moves to the other pointer and velocity starts fresh.
                    int upIndex = (65280 & action) >> 8;
                    if (upIndex == 0) {
                        otherIndex = 1;
                    }
                    this.downX = motionEvent.getX(otherIndex);
                    this.downY = motionEvent.getY(otherIndex);
                    this.velocityTracker.recycle();
                    this.velocityTracker = VelocityTracker.obtain();
                }
                settleScroll(0.0f);
                break;
            default:
                settleScroll(0.0f);
                break;
        }
        return true;
    }

    /**
     * Reports activity while an animation runs, a touch is in progress or a button is held.
     */
    public boolean isBusy() {
        if (this.scrollState.isAnimatingState()) {
            return true;
        }
        if (this.touchMode != 0) {
            return true;
        }
        return this.isUpPressed || this.isDownPressed;
    }

    /**
     * Clears and clips the drawing area, paints the backgrounds, then draws each visible item from
     * the first partly visible one until the bottom edge or the last label. Labels are drawn only
     * while isNumberVisible is set. Afterwards it reports index changes to the listener.
     */
    void drawItems(Canvas canvas) {
        canvas.save();
        // With clipping on, drawing is limited to the band between the two button strips and the
        // background is fitted to it. Otherwise the surface is cleared and clipped by clipPadding
        // at both ends.
        if (this.useBackgroundClip) {
            Rect rect = new Rect(0, this.buttonHeight, getWidth(), getHeight() - this.buttonHeight);
            canvas.clipRect(rect, Region.Op.INTERSECT);
            this.backgroundDrawable.setBounds(rect);
        } else {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            canvas.clipRect(new Rect(0, this.clipPadding, getWidth(), getHeight() - this.clipPadding), Region.Op.INTERSECT);
        }
        getBackground().draw(canvas);
        this.backgroundDrawable.draw(canvas);
        if (!isEnabled()) {
            canvas.restore();
            return;
        }
        Paint paint = new Paint();
        paint.setColor(this.textColor);
        paint.setTextSize(this.textSize);
        paint.setAntiAlias(true);
        paint.setDither(true);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int hidden = 0;
        if (this.adapter == null) {
            canvas.restore();
            return;
        }
        int top = this.scrollOffset;
        int labelIndex = 0;
        // Items wholly above the top are skipped: with offset -130 and itemHeight 60, drawing
        // starts at labelIndex 2 with its top at -10. Item k's top is scrollOffset + k * itemHeight.
        if (top < 0) {
            labelIndex = top / (-this.itemHeight);
            hidden = Math.abs(this.scrollOffset) - (this.itemHeight * labelIndex);
            top = 0;
        }
        while (top <= getHeight() && this.adapter.getTickCount() > labelIndex) {
            String label = this.adapter.getLabel(labelIndex);
            if (hidden != 0) {
                top -= hidden;
                hidden = 0;
            }
            RectF rectF = new RectF(0.0f, top, getWidth(), this.itemHeight + top);
            float centerY = rectF.centerY();
            float measureText = paint.measureText(label);
            float centerX = rectF.centerX() - (measureText / 2.0f);
            // Centres the text's ascent-to-descent span on the row. An ascent of -30 and a descent
            // of 8 put the baseline 11 pixels below the row centre.
            float f = centerY - ((fontMetrics.ascent + fontMetrics.descent) / 2.0f);
            if (this.isNumberVisible) {
                this.backgroundDrawable.setBounds(new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
                this.backgroundDrawable.draw(canvas);
                canvas.drawText(label, centerX, f, paint);
            }
            labelIndex++;
            top += this.itemHeight;
        }
        // onPositionChanged fires during drawing whenever the rounded index changes, including in
        // the middle of animations.
        if (this.pageChangeListener != null) {
            int index = getCurrentIndex();
            if (this.currentIndex != Math.abs(index)) {
                this.pageChangeListener.onPositionChanged(Math.abs(index));
                this.currentIndex = index;
            }
            // While touching or animating, selection is posted only during a long-press repeat.
            // After settling, it is posted when any recorded index differs from selectedIndex.
            // Idle state 4 suppresses both.
            if (this.touchMode != 0 || this.scrollState.isAnimatingState()) {
                if (this.isPendingPress && (this.lastIndex != this.selectedIndex || this.lastNotifiedIndex != this.selectedIndex)) {
                    this.lastIndex = this.selectedIndex;
                    if (!this.scrollState.isIdle()) {
                        this.lastNotifiedIndex = this.currentIndex;
                        post(new PageChangeTask(this.lastNotifiedIndex, this.scrollState.getState()));
                    }
                }
            } else if (this.lastIndex != this.selectedIndex || this.lastNotifiedIndex != this.selectedIndex || this.requestedIndex != this.selectedIndex) {
                this.lastIndex = this.selectedIndex;
                if (!this.scrollState.isIdle()) {
                    this.requestedIndex = this.currentIndex;
                    this.lastNotifiedIndex = this.currentIndex;
                    post(new PageChangeTask(this.lastNotifiedIndex, this.scrollState.getState()));
                }
            }
        }
        canvas.restore();
    }

    /**
     * Each button picks one of three state sets, for disabled, pressed or released, from the
     * enabled flag and its pressed field. The state drawable's current child is drawn buttonWidth
     * wide, centred horizontally, in a buttonHeight strip at the top or bottom edge.
     */
    void drawButtons(Canvas canvas) {
        if (this.upButtonDrawable != null) {
            if (!isEnabled()) {
                this.upButtonDrawable.setState(new int[]{-16842910});
            } else if (this.isUpPressed) {
                this.upButtonDrawable.setState(new int[]{16842919, 16842910});
            } else {
                this.upButtonDrawable.setState(new int[]{-16842919, 16842910});
            }
            Drawable current = this.upButtonDrawable.getCurrent();
            current.setBounds((getWidth() - this.buttonWidth) / 2, 0, getWidth() - ((getWidth() - this.buttonWidth) / 2), this.buttonHeight);
            current.draw(canvas);
        }
        if (this.downButtonDrawable != null) {
            this.downButtonDrawable.setBounds(0, getHeight() - (getHeight() / 3), getWidth(), getHeight());
            if (!isEnabled()) {
                this.downButtonDrawable.setState(new int[]{-16842910});
            } else if (this.isDownPressed) {
                this.downButtonDrawable.setState(new int[]{16842919, 16842910});
            } else {
                this.downButtonDrawable.setState(new int[]{-16842919, 16842910});
            }
            Drawable current2 = this.downButtonDrawable.getCurrent();
            current2.setBounds((getWidth() - this.buttonWidth) / 2, getHeight() - this.buttonHeight, getWidth() - ((getWidth() - this.buttonWidth) / 2), getHeight());
            current2.draw(canvas);
        }
    }

    public void setIsLongpressEnabled(boolean z) {
        this.isLongpressEnabled = z;
    }

    /**
     * Disabling cancels motion and pending messages. Redrawing in both cases switches the buttons
     * and items to the new enabled look.
     */
    @Override
    public void setEnabled(boolean z) {
        super.setEnabled(z);
        if (!z) {
            cancelAnimations();
        }
        drawFrame(getHolder());
    }

    /**
     * An existing animator's position carries over into the new one through a fling. scrollNext,
     * scrollPrevious, setCurrentCursor and the release path call the scroller without checks, so
     * this must be called before those run.
     */
    public void setDynamics(FlingAnimator flingAnimator) {
        FlingAnimator flingAnimator2 = this.scroller;
        if (flingAnimator2 != null) {
            flingAnimator.fling(flingAnimator2.getPosition(), AnimationUtils.currentAnimationTimeMillis(), 1000.0f);
        }
        this.scroller = flingAnimator;
        this.scroller.start(0.0f, 0.0f, true, 0.0f);
    }

    /**
     * Only sets the scroller window one item further along, with state 1; the caller's fling
     * performs the motion. Returns false for lists of one item or fewer, and at the last item,
     * where the window stays around the current offset. Example: itemHeight 60, baseOffset 120,
     * index 1 give a window from 0 to 60.
     */
    public boolean scrollNext() {
        int currentIndex = getCurrentIndex();
        this.lastIndex = currentIndex;
        int tickCount = this.adapter.getTickCount() - 1;
        if (tickCount <= 0) {
            return false;
        }
        if (currentIndex < tickCount) {
            this.scrollState.setState(1);
            int next = (-(this.itemHeight * (currentIndex + 1))) + this.baseOffset;
            this.scroller.start(next, this.itemHeight + next, true, 0.0f);
            return true;
        }
        this.scrollState.setState(1);
        int current = (-(currentIndex * this.itemHeight)) + this.baseOffset;
        this.scroller.start(current, this.itemHeight + current, true, 0.0f);
        return false;
    }

    /**
     * Mirrors scrollNext toward lower indices, ending the window at the previous item's offset. At
     * index 0 the window ends at the current offset and false is returned. It also records state
     * 1.
     */
    public boolean scrollPrevious() {
        int currentIndex = getCurrentIndex();
        this.lastIndex = currentIndex;
        if (this.adapter.getTickCount() - 1 <= 0) {
            return false;
        }
        this.scrollState.setState(1);
        if (currentIndex != 0) {
            int previous = (-(this.itemHeight * (currentIndex - 1))) + this.baseOffset;
            this.scroller.start(previous - this.itemHeight, previous, false, 0.0f);
            return true;
        }
        int current = (-(this.itemHeight * currentIndex)) + this.baseOffset;
        this.scroller.start(current - this.itemHeight, current, false, 0.0f);
        return false;
    }

    public void setNumberVisibility(boolean z) {
        this.isNumberVisible = z;
    }

    /**
     * Like settleScroll, except that with no animator it runs checkCenter without drawing first.
     * checkCenter calls it to start corrections, and the resulting animation can call checkCenter
     * again when it ends.
     */
    private void startFling(float f) {
        if (this.animationRunnable == null) {
            this.animationRunnable = new Runnable() {
                @Override
                public void run() {
                    if (CenterTopListView.this.scroller == null) {
                        return;
                    }
                    if (!CenterTopListView.this.isHorizontal) {
                        CenterTopListView centerTopListView = CenterTopListView.this;
                        centerTopListView.scrollStartOffset = centerTopListView.scrollOffset;
                    }
                    CenterTopListView.this.scroller.update(AnimationUtils.currentAnimationTimeMillis());
                    CenterTopListView centerTopListView2 = CenterTopListView.this;
                    centerTopListView2.scrollByOffset((int) centerTopListView2.scroller.getPosition() - CenterTopListView.this.scrollStartOffset);
                    if (!CenterTopListView.this.scroller.isNear(0.9f, 0.5f)) {
                        CenterTopListView.this.scrollState.setAnimating(true);
                        CenterTopListView.this.postDelayed(this, 10L);
                    } else {
                        CenterTopListView.this.scrollState.setAnimating(false);
                        CenterTopListView centerTopListView3 = CenterTopListView.this;
                        centerTopListView3.drawFrame(centerTopListView3.getHolder());
                        if (!CenterTopListView.this.checkCenter()) {
                            DebugLog.warnTagged("LT_TP", "checkCenter false");
                        }
                    }
                }
            };
        }
        FlingAnimator flingAnimator = this.scroller;
        if (flingAnimator != null) {
            flingAnimator.fling(this.scrollOffset, AnimationUtils.currentAnimationTimeMillis(), f);
            this.scrollState.setAnimating(true);
            post(this.animationRunnable);
        } else {
            this.scrollState.setAnimating(false);
            if (!checkCenter()) {
                DebugLog.warnTagged("LT_TP", "checkCenter false");
            }
        }
        this.touchMode = 0;
    }

    /**
     * Synchronized holder for the motion state code and the animating flag. The code uses 0 at
     * list ends, 1 and 2 for stepping toward higher or lower indices, and 4 for idle jumps.
     */
    public static class ScrollState {
        private int state;
        private boolean isAnimating;

        synchronized int getState() {
            return this.state;
        }

        synchronized boolean isAnimatingState() {
            return this.isAnimating;
        }

        /**
         * Only state 4 counts as idle; drawItems posts no page notifications while it is set.
         */
        synchronized boolean isIdle() {
            return this.state == 4;
        }

        synchronized void setState(int i) {
            this.state = i;
        }

        synchronized void setAnimating(boolean z) {
            this.isAnimating = z;
        }
    }
}
