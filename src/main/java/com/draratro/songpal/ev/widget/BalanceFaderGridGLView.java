package com.draratro.songpal.ev.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import app.gl.GridRenderer;

/**
 * Grid View By Using OpenGL ES.
 */
public class BalanceFaderGridGLView extends GLSurfaceView {

    /**
     * The interface for notifying touch position changed.
     */
    public interface OnPositionChangeListener {
        /**
         * Called if position changed.
         * @param x x (e.g. Balance)
         * @param y y (e.g. Fader)
         */
        void onPositionChanged(final int x, final int y);
    }

    /** touch pointer listener */
    private OnPositionChangeListener mChangeListener;

    /** renderer. */
    private GridRenderer mRenderer;

    /** state, reset on initializing */
    private int mState = 0;

    /** touching or not */
    private boolean mTouching = false;

    /** pointer visibility */
    private int mPointerVisibility = View.VISIBLE;
    /**
     * Constructor.
     * {@inheritDoc}
     */
    public BalanceFaderGridGLView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Initializing.
     * @param context context
     */
    private void init(final Context context) {
        mState = 0;
        // setup
        setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        mRenderer = new GridRenderer(context);
        setRenderer(mRenderer);
        // A translucent surface placed above the window lets the grid draw over other content. The
        // Z-order call is skipped in the layout editor preview.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        if (!isInEditMode()) {
            setZOrderOnTop(true);
        }
        // Frames are drawn only on requestRender(), so every state change in this class must call
        // it.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Notifying the touch(move) position.
     * @param event event
     */
    private void notifyPosition(final MotionEvent event) {
        // When no listener is set, nothing is reported. Any NullPointerException, including one
        // thrown inside the listener, is swallowed.
        try {
            Point pt = mRenderer.getSelection();
            mChangeListener.onPositionChanged(pt.x, pt.y);
        } catch (NullPointerException e) {
            /* Do nothing */
        }
    }

    /**
     * Whether touching or not.
     * @return true while touching.
     */
    public boolean isTouching() {
        return mTouching;
    }

    /**
     * If touch event point is valid.
     * @param event event
     * @return tested point is valid or not
     */
    boolean isTouchInside(final MotionEvent event) {
        return mRenderer.onTouch(event);
    }

    /**
     * Select the pointer cell.
     * @param x column
     * @param y row
     */
    public void setSelectedCell(int x, int y) {
        mRenderer.selectCell(x, y);
        requestRender();
    }

    /**
     * Set the grid size.
     * @param x columns
     * @param y rows
     */
    public void setGridSize(int x, int y) {
        mRenderer.resizeGrid(x, y);
        requestRender();
    }

    /**
     * Touch event.
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled()) return false;

        // getAction() is compared without masking, so only single-pointer down, move and up are
        // handled. Every other action returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                // A move outside the grid still counts as touching. Only the highlight and the
                // notification depend on the hit test.
                mTouching = true;
                if (isTouchInside(event)) {
                    mRenderer.setHighlighted(true);
                    notifyPosition(event);
                } else {
                    mRenderer.setHighlighted(false);
                }
                requestRender();
                return true;

            case MotionEvent.ACTION_UP:
                mTouching = false;
                mRenderer.setHighlighted(false);
                // hit test on release; the result is not used
                isTouchInside(event);
                requestRender();
                return true;
        }

        return false;
    }

    /**
     * Enabled.
     * @param enabled state
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Disabling always turns renderer input off. Enabling turns it on only if the pointer is
        // VISIBLE.
        mRenderer.setOverlayVisible(enabled);
        if (enabled) {
            mRenderer.setOverlayVisible((mPointerVisibility == VISIBLE));
        }
        requestRender();
        super.setEnabled(enabled);
    }

    /**
     * Set change listener.
     * @param listener listener implement.
     */
    public void setOnChangeListener(final OnPositionChangeListener listener) {
        mChangeListener = listener;
    }

    /**
     * Change visibility of control pointer
     * @param visibility important if visible shown if other hide
     */
    public void setPointerVisiblity(int visibility) {
        mPointerVisibility = visibility;
        if(this.isEnabled()) {
            // While disabled, the visibility is only stored. The next setEnabled(true) applies it.
            mRenderer.setOverlayVisible((mPointerVisibility == VISIBLE));
        }
        requestRender();
    }
}
