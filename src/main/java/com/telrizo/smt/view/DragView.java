/*
 * Reveals a row's background buttons by sliding the foreground left. On down it records the touch
 * point and the foreground's translation. On move it starts a drag once the finger passes the
 * touch slop more sideways than vertically, and on up or cancel it animates to fully open or
 * closed by the half-width rule. The translation stays between minus the background's width and
 * zero, and open changes only through setOpen, so listeners hear of each real change once.
 */
package com.telrizo.smt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 侧滑显示操作按钮的列表行：第一个子View是背景（右侧的按钮），第二个是前景（行内容）。
 * 前景向左拖动露出背景；点击前景交给 DragStateListener.onForegroundViewClick。
 */
public class DragView extends FrameLayout {
    private static final int DURATION = 200;

    private View backgroundView;
    private View foregroundView;
    private DragStateListener listener;
    private boolean open;

    private final int touchSlop;
    private float downX, downY;
    private float startX;
    private boolean inForeground, swallowed, dragging;

    public DragView(Context context) {
        this(context, null);
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The layout must give at least two children in this order; with fewer, getChildAt returns
        // null and the click setup throws.
        backgroundView = getChildAt(0);
        foregroundView = getChildAt(1);
        foregroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onForegroundViewClick(DragView.this, v);
                }
            }
        });
        backgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBackgroundViewClick(DragView.this, v);
                }
            }
        });
    }

    public void setOnDragStateListener(DragStateListener listener) {
        this.listener = listener;
    }

    public boolean isOpen() {
        return open;
    }

    /** 立即关闭 */
    public void close() {
        // Cancelling first drops a running settle, whose end action would otherwise set the state
        // again after this close.
        foregroundView.animate().cancel();
        foregroundView.setTranslationX(0);
        setOpen(false);
    }

    /** 动画关闭 */
    public void closeAnim() {
        settle(false);
    }

    private void settle(final boolean toOpen) {
        foregroundView.animate().cancel();
        // A background 180 px wide gives a target of -180 when opening and 0 when closing; the
        // state flips only when the animation ends.
        foregroundView.animate().translationX(toOpen ? -backgroundView.getWidth() : 0).setDuration(DURATION)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        setOpen(toOpen);
                    }
                });
    }

    private void setOpen(boolean toOpen) {
        if (open == toOpen) {
            return;
        }
        open = toOpen;
        if (listener != null) {
            if (open) {
                listener.onOpened(this);
            } else {
                listener.onClosed(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startX = foregroundView.getTranslationX();
                dragging = false;
                // Translation moves where the foreground is drawn but not its left and right, so
                // startX is added: with bounds 0 to 1080 and startX -180, touches from -180 up to
                // 900 count.
                inForeground = downX >= foregroundView.getLeft() + startX && downX < foregroundView.getRight() + startX;
                // 其他行开着时，这次按下只用来关闭它们
                swallowed = inForeground && listener != null && listener.getOpen() > 0;
                // Returning true on down takes the whole gesture from the children, so the
                // foreground's click is not delivered either.
                return swallowed;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                break;
        }
        // After a move turns into a drag, true steals the rest of the gesture from the child under
        // the finger.
        return swallowed || dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return inForeground;
            case MotionEvent.ACTION_MOVE:
                startDragIfNeeded(ev);
                if (dragging) {
                    // The finger's offset is added to the translation at down: startX -180 and a
                    // move of +60 give -120, before clamping.
                    float x = startX + ev.getX() - downX;
                    foregroundView.setTranslationX(Math.max(-backgroundView.getWidth(), Math.min(0, x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 点击（未拖动）由前景自己的点击处理
                if (dragging) {
                    // With a 180 px background, -100 is past -90 and opens; -80 closes.
                    settle(foregroundView.getTranslationX() < -backgroundView.getWidth() / 2f);
                }
                dragging = false;
                swallowed = false;
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void startDragIfNeeded(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (inForeground && !swallowed && !dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            // Keeps the parent from taking the gesture back, e.g. as a vertical scroll, while the
            // row is dragged.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    public interface DragStateListener {
        /** 关闭其他打开的行，返回打开的行数 */
        int getOpen();

        void onOpened(DragView dragView);

        void onClosed(DragView dragView);

        void onForegroundViewClick(DragView dragView, View v);

        void onBackgroundViewClick(DragView dragView, View v);
    }
}
