/*
 * Shows one draggable floating button inside the activity's content FrameLayout. B collects the
 * view, its size, a start position given as a ratio of screen width or height, and snap settings.
 * build() removes any earlier instance and stores the new one in the static field read by get()
 * and destroy(). show() attaches the view once and installs a touch listener that drags it after a
 * small move and, for moveType 3, animates it to the nearer side on release. hide() only sets the
 * view to gone, while destroy() also detaches it.
 */
package com.melvilia.gamesdk.c.view.floatwindow;

import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 游戏 SDK 的悬浮球：加在 Activity 的内容层上，可拖动，松手贴边（moveType 3）
 */
public class FloatWindow {
    /**
     * The single live instance; null before build() and after destroy().
     */
    private static FloatWindow instance;
    private final B b;

    private FloatWindow(B b) {
        this.b = b;
    }

    public static B with(Context context) {
        return new B(context);
    }

    public static FloatWindow get() {
        return instance;
    }

    public static void destroy() {
        if (instance != null) {
            // Detaching from the parent lets the same view be added again later.
            ViewGroup parent = (ViewGroup) instance.b.view.getParent();
            if (parent != null) {
                parent.removeView(instance.b.view);
            }
            instance = null;
        }
    }

    public void show(Activity activity) {
        final View view = b.view;
        // The view is added and the touch listener set only on the first show; later calls just
        // make it visible again at its current position.
        if (view.getParent() == null) {
            FrameLayout content = activity.findViewById(android.R.id.content);
            content.addView(view, new FrameLayout.LayoutParams(b.width, b.height));
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            // Type 0 scales by screen width and any other value by height: xRatio 0.5 on a 1080 px
            // wide screen puts x at 540.
            view.setX(b.xRatio * (b.xType == 0 ? dm.widthPixels : dm.heightPixels));
            view.setY(b.yRatio * (b.yType == 0 ? dm.widthPixels : dm.heightPixels));
            view.setOnTouchListener(new View.OnTouchListener() {
                // Raw screen coordinates of the touch-down and the view position at that moment;
                // each move is applied as an offset from them.
                private float downX, downY, startX, startY;
                private boolean moved;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getRawX();
                            downY = event.getRawY();
                            startX = v.getX();
                            startY = v.getY();
                            moved = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            float dx = event.getRawX() - downX;
                            float dy = event.getRawY() - downY;
                            // Dragging starts once the summed x and y distance exceeds 10 px, e.g.
                            // dx 6 and dy 5 give 11. Smaller jitter stays a tap, and once dragging
                            // starts it stays on until the next touch-down.
                            moved = moved || Math.abs(dx) + Math.abs(dy) > 10;
                            if (moved) {
                                v.setX(startX + dx);
                                v.setY(startY + dy);
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            if (moved && b.moveType == 3) {
                                int parentWidth = ((View) v.getParent()).getWidth();
                                // Compares the view's centre with the parent's middle. In a 1080
                                // px parent, a 100 px view at x 300 has its centre at 350 < 540
                                // and moves to slideLeftMargin; at x 700 it moves to 1080 - 100 -
                                // slideRightMargin.
                                float target = v.getX() + v.getWidth() / 2f < parentWidth / 2f ? b.slideLeftMargin
                                        : parentWidth - v.getWidth() - b.slideRightMargin;
                                ObjectAnimator animator = ObjectAnimator.ofFloat(v, "x", target).setDuration(b.duration);
                                animator.setInterpolator(b.interpolator);
                                animator.start();
                                // Clears the pressed state left over from the touch-down, because
                                // the view's own touch handling never saw the drag.
                                v.setPressed(false);
                            }
                            break;
                    }
                    // A tap returns false and is left to the view's own handling, so it can still
                    // reach a click listener; a drag is consumed.
                    return moved;
                }
            });
        }
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        b.view.setVisibility(View.GONE);
    }

    /**
     * Builder whose setters return this for chaining; build() turns it into the current instance.
     */
    public static class B {
        private View view;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int xType, yType;
        private float xRatio, yRatio;
        /**
         * moveType 3 turns on snapping; the margins are pixel distances from the parent's left and
         * right edges.
         */
        private int moveType, slideLeftMargin, slideRightMargin;
        /**
         * Snap animation length in milliseconds, passed to ObjectAnimator.setDuration.
         */
        private long duration;
        private TimeInterpolator interpolator;

        B(Context context) {
        }

        public B setView(View view) { this.view = view; return this; }
        public B setWidth(int width) { this.width = width; return this; }
        public B setHeight(int height) { this.height = height; return this; }
        public B setX(int screenType, float ratio) { xType = screenType; xRatio = ratio; return this; }
        public B setY(int screenType, float ratio) { yType = screenType; yRatio = ratio; return this; }

        public B setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            this.moveType = moveType;
            this.slideLeftMargin = slideLeftMargin;
            this.slideRightMargin = slideRightMargin;
            return this;
        }

        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
            return this;
        }

        public B setDesktopShow(boolean desktopShow) { return this; }

        /** 只有一个悬浮球：新建前先移除旧的 */
        public FloatWindow build() {
            // Removes the previous instance's view first, so two floating buttons never share the
            // screen.
            destroy();
            instance = new FloatWindow(this);
            return instance;
        }
    }
}
