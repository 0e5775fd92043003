/*
 * Adds a caller-supplied view straight to an activity's decor view as a draggable overlay, so it
 * lives inside that activity only. The Builder writes into a fresh instance, and build destroys
 * the previous static window before storing the new one, which get then returns. show places the
 * view at ratios of screen width or height, and onTouch turns drags past the touch slop into
 * moves, snapping to an edge on release when moveType is 3.
 */
package com.melvilia.dyhelper.sdk.view.floatwindow;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 小助手悬浮球：盖在当前页面内容之上，可拖动，松手后（moveType 3）滑到最近的左右边缘。
 * 只有一个窗口：新建时替换旧的。
 */
public class FloatWindow implements View.OnTouchListener {
    private static FloatWindow window;
    /**
     * Must be set through the Builder before show, hide or destroy, which all use it.
     */
    private View view;
    private int xType;
    private float xRatio;
    private int yType;
    private float yRatio;
    private int moveType;
    private int slideLeftMargin;
    private int slideRightMargin;
    private long duration;
    private TimeInterpolator interpolator;
    private float downX;
    private float downY;
    /**
     * Reset on each ACTION_DOWN; tells a drag from a tap.
     */
    private boolean moved;

    public static Builder with(Context context) {
        return new Builder();
    }

    public static FloatWindow get() {
        return window;
    }

    /**
     * Detaches the current view and clears the static reference; does nothing when no window was
     * built.
     */
    public static void destroy() {
        if (window != null) {
            window.remove();
            window = null;
        }
    }

    public static class Builder {
        private final FloatWindow floatWindow = new FloatWindow();

        public Builder setView(View view) {
            floatWindow.view = view;
            return this;
        }

        //type 0 按屏幕宽、1 按屏幕高的比例
        public Builder setX(int type, float ratio) {
            floatWindow.xType = type;
            floatWindow.xRatio = ratio;
            return this;
        }

        /**
         * Same convention as setX: 0 takes the ratio of screen width, any other value the height.
         */
        public Builder setY(int type, float ratio) {
            floatWindow.yType = type;
            floatWindow.yRatio = ratio;
            return this;
        }

        /**
         * Only moveType 3 enables the snap on release; the margins are the gaps kept from the left
         * and right parent edges.
         */
        public Builder setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            floatWindow.moveType = moveType;
            floatWindow.slideLeftMargin = slideLeftMargin;
            floatWindow.slideRightMargin = slideRightMargin;
            return this;
        }

        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            floatWindow.duration = duration;
            floatWindow.interpolator = interpolator;
            return this;
        }

        //悬浮球放在页面里，不申请桌面悬浮窗权限，桌面上不显示
        public Builder setDesktopShow(boolean desktopShow) {
            return this;
        }

        public FloatWindow build() {
            // Removes the earlier window's view from the screen, so only the newest built window
            // is live.
            destroy();
            window = floatWindow;
            return floatWindow;
        }
    }

    public void show(Activity activity) {
        // Detaching first lets show run again, e.g. for another activity, without adding a view
        // that already has a parent, which would throw.
        remove();
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // E.g. xType 0 with ratio 0.9 on a 1080-pixel-wide screen puts the left edge at x 972, in
        // pixels relative to the decor view.
        view.setX((xType == 0 ? metrics.widthPixels : metrics.heightPixels) * xRatio);
        view.setY((yType == 0 ? metrics.widthPixels : metrics.heightPixels) * yRatio);
        view.setOnTouchListener(this);
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        // The view stays attached; a later show detaches, re-adds and repositions it from the
        // ratios, discarding any dragged position.
        view.setVisibility(View.GONE);
    }

    private void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stores where the finger grabbed the view, so dragging keeps that point under the
                // finger.
                downX = event.getRawX() - v.getX();
                downY = event.getRawY() - v.getY();
                moved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getRawX() - downX;
                float y = event.getRawY() - downY;
                // Because the view has not moved yet, this measures total distance from the start;
                // once it exceeds the touch slop, |= keeps moved true for the rest of the gesture,
                // so small jitter never moves the view.
                moved |= Math.abs(x - v.getX()) + Math.abs(y - v.getY()) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                if (moved) {
                    v.setX(x);
                    v.setY(y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // A tap never snaps; only a drag with moveType 3 does.
                if (moved && moveType == 3) {
                    int parentWidth = ((View) v.getParent()).getWidth();
                    float left = slideLeftMargin;
                    float right = parentWidth - v.getWidth() - slideRightMargin;
                    // Snaps by the view's centre: in a 1080-wide parent with a 100-wide view and
                    // right margin 20, a centre left of 540 goes to slideLeftMargin, otherwise to
                    // x = 960.
                    v.animate().x(v.getX() + v.getWidth() / 2f < parentWidth / 2f ? left : right)
                            .setDuration(duration).setInterpolator(interpolator).start();
                }
                break;
        }
        // Returning false until a drag starts passes taps on to the view's own touch handling, so
        // click listeners still fire; once dragged, the events are consumed.
        return moved;
    }
}
