/*
 * Wraps web content with a pointer for D-pad remotes. A size change puts the cursor at the centre,
 * and dispatchDraw paints it over the children only while the layout has focus. D-pad key-downs
 * move it by STEP pixels, clamped to the layout's bounds. Centre or enter sends a synthetic touch
 * down and up at the cursor point, through the normal touch dispatch to whatever child lies there.
 */
package com.dralavik.micineplusapk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A pointer for TV remotes: once focused it draws a small cursor, the D-pad moves it, and centre
 * or enter taps the child under it.
 */
public class CursorLayout extends FrameLayout {
    /**
     * Pixels moved per key-down; held keys repeat ACTION_DOWN, so the cursor keeps moving while a
     * key is held.
     */
    private static final int STEP = 20;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cursorX, cursorY;

    public CursorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Focus is what turns the pointer on; without it keys pass straight through.
        setFocusable(true);
        paint.setColor(Color.WHITE);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change re-centres the cursor, so a rotation or resize loses its old position.
        // For example, a 1920 by 1080 layout starts at 960, 540.
        cursorX = w / 2f;
        cursorY = h / 2f;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the circle is painted on top of the page.
        super.dispatchDraw(canvas);
        if (isFocused()) {
            canvas.drawCircle(cursorX, cursorY, 12, paint);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Unfocused, the layout behaves like a plain FrameLayout.
        if (!isFocused()) {
            return super.dispatchKeyEvent(event);
        }
        boolean down = event.getAction() == KeyEvent.ACTION_DOWN;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // Both down and up are consumed, so the up event never reaches the focus system
                // and moves focus away; only down moves the cursor.
                if (down) move(-STEP, 0);
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (down) move(STEP, 0);
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (down) move(0, -STEP);
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (down) move(0, STEP);
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                if (down) tap();
                return true;
            default:
                // Other keys, such as back or volume, keep their normal handling.
                return super.dispatchKeyEvent(event);
        }
    }

    private void move(int dx, int dy) {
        // The clamp keeps the cursor in the range from 0 to the width. For example, with width 100
        // and x at 95, a right press gives 115, which is clamped to 100.
        cursorX = Math.max(0, Math.min(getWidth(), cursorX + dx));
        cursorY = Math.max(0, Math.min(getHeight(), cursorY + dy));
        // The cursor is drawn in dispatchDraw, so a redraw must be requested after every move.
        invalidate();
    }

    private void tap() {
        long now = SystemClock.uptimeMillis();
        // Down and then up share one timestamp and point, so the child reads them as a single tap;
        // metaState 0 means no modifier keys.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, cursorX, cursorY, 0);
            // Uses the FrameLayout dispatch, which offers the event to the children under the
            // point and then to the layout's own touch listener.
            super.dispatchTouchEvent(event);
            // Each obtained event is recycled right after dispatch, so nothing may keep a
            // reference to it.
            event.recycle();
        }
    }
}
