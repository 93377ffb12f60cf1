/*
 * Lets a child of a CoordinatorLayout be dragged vertically and flung. Subclasses decide whether
 * dragging is allowed, report the offset bounds and current offset, and apply each new offset.
 * onInterceptTouchEvent starts a drag on ACTION_DOWN inside the child and claims the gesture once
 * a move passes the touch slop; onTouchEvent then turns each move into scrollByDelta and the final
 * lift into fling. fling drives an OverScroller, and FlingRunnable advances it once per animation
 * frame through scrollTo until it stops, then calls onFlingFinished. Both touch handlers share the
 * touch state in the fields, which is reset when the gesture is lifted or cancelled.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

public abstract class DragBehavior extends us6 {
    /**
     * Id of the pointer being followed, or -1 when there is none.
     */
    public int activePointerId;
    /**
     * Pending FlingRunnable, kept so that a new fling can first remove it from the view's queue.
     */
    public Runnable flingRunnable;
    public boolean isBeingDragged;
    /**
     * Y of the last handled touch, truncated to int; each move is measured from it.
     */
    public int lastTouchY;
    public OverScroller scroller;
    /**
     * -1 until the first intercepted event, when it is read from ViewConfiguration and cached.
     */
    public int touchSlop;
    public VelocityTracker velocityTracker;

    /**
     * One fling step per animation frame; it reposts itself while the scroller still reports
     * motion.
     */
    public class FlingRunnable implements Runnable {
        public final View child;
        public final CoordinatorLayout parent;

        public FlingRunnable(CoordinatorLayout coordinatorLayout, View view) {
            this.parent = coordinatorLayout;
            this.child = view;
        }

        @Override
        public void run() {
            View view = this.child;
            if (view == null || DragBehavior.this.scroller == null) {
                return;
            }
            if (DragBehavior.this.scroller.computeScrollOffset()) {
                // scrollTo adds no clamp of its own, because the scroller already keeps y within
                // the bounds given to fling.
                DragBehavior.this.scrollTo(this.parent, this.child, DragBehavior.this.scroller.getCurrY());
                ViewCompat.postOnAnimation(this.child, this);
                return;
            }
            DragBehavior.this.onFlingFinished(this.parent, view);
        }
    }

    public DragBehavior() {
        this.touchSlop = -1;
        this.activePointerId = -1;
    }

    public DragBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.touchSlop = -1;
        this.activePointerId = -1;
    }

    public final void ensureVelocityTracker() {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Returns true when an animation was posted. Returns false when the scroller stops at once,
     * and in that case onFlingFinished has already run. The horizontal range is fixed at 0..0, so
     * only y moves, between minOffset and maxOffset.
     */
    public final boolean fling(CoordinatorLayout coordinatorLayout, View view, int minOffset, int maxOffset, float velocityY) {
        Runnable runnable = this.flingRunnable;
        if (runnable != null) {
            // Removing the old runnable first keeps two loops from driving the scroller at the
            // same time.
            view.removeCallbacks(runnable);
            this.flingRunnable = null;
        }
        if (this.scroller == null) {
            this.scroller = new OverScroller(view.getContext());
        }
        this.scroller.fling(0, g(), 0, Math.round(velocityY), 0, 0, minOffset, maxOffset);
        if (this.scroller.computeScrollOffset()) {
            FlingRunnable flingRunnable = new FlingRunnable(coordinatorLayout, view);
            this.flingRunnable = flingRunnable;
            ViewCompat.postOnAnimation(view, flingRunnable);
            return true;
        }
        onFlingFinished(coordinatorLayout, view);
        return false;
    }

    public abstract boolean canDrag(View view);

    public abstract int getCurrentOffset();

    public abstract int getMaxOffset(View view);

    public abstract int getMinOffset(View view);

    public abstract void onFlingFinished(CoordinatorLayout coordinatorLayout, View view);

    /**
     * Moving the finger up gives a positive delta and lowers the offset: with current offset -40
     * and delta 15, setOffset gets -55 along with the given bounds.
     */
    public final int scrollByDelta(CoordinatorLayout coordinatorLayout, View view, int delta, int minOffset, int maxOffset) {
        return setOffset(coordinatorLayout, view, getCurrentOffset() - delta, minOffset, maxOffset);
    }

    /**
     * Passes the widest int bounds, so this method itself imposes no limit on offset.
     */
    public int scrollTo(CoordinatorLayout coordinatorLayout, View view, int offset) {
        return setOffset(coordinatorLayout, view, offset, Integer.MIN_VALUE, Integer.MAX_VALUE);
    }

    public abstract int setOffset(CoordinatorLayout coordinatorLayout, View view, int offset, int minOffset, int maxOffset);

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
        int x;
        int y;
        int findPointerIndex;
        if (this.touchSlop < 0) {
            this.touchSlop = ViewConfiguration.get(coordinatorLayout.getContext()).getScaledTouchSlop();
        }
        // Action 2 is ACTION_MOVE. Once a drag has started, a move farther than the slop from
        // lastTouchY claims the gesture. With slop 8 and lastTouchY 100, a move to 110 (distance
        // 10) returns true and sets lastTouchY to 110; a move to 105 does not.
        if (motionEvent.getActionMasked() == 2 && this.isBeingDragged) {
            int pointerId = this.activePointerId;
            if (pointerId == -1 || (findPointerIndex = motionEvent.findPointerIndex(pointerId)) == -1) {
                return false;
            }
            int moveY = (int) motionEvent.getY(findPointerIndex);
            if (Math.abs(moveY - this.lastTouchY) > this.touchSlop) {
                this.lastTouchY = moveY;
                return true;
            }
        }
        // Action 0 is ACTION_DOWN, which resets the pointer and decides afresh whether this
        // gesture may drag.
        if (motionEvent.getActionMasked() == 0) {
            this.activePointerId = -1;
            x = (int) motionEvent.getX();
            y = (int) motionEvent.getY();
            this.isBeingDragged = canDrag(view) && coordinatorLayout.isPointInChildBounds(view, x, y);
            if (this.isBeingDragged) {
                this.lastTouchY = y;
                this.activePointerId = motionEvent.getPointerId(0);
                ensureVelocityTracker();
                OverScroller overScroller = this.scroller;
                // Touching during a running fling stops it and claims the gesture at once.
                if (overScroller != null && !overScroller.isFinished()) {
                    this.scroller.abortAnimation();
                    return true;
                }
            }
        }
        // Each event that has not returned above is fed to the tracker, so the lift can compute a
        // velocity.
        VelocityTracker velocityTracker = this.velocityTracker;
        if (velocityTracker != null) {
            velocityTracker.addMovement(motionEvent);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout coordinatorLayout, View view, MotionEvent motionEvent) {
        int findPointerIndex;
        int actionMasked = motionEvent.getActionMasked();
        boolean flung = false;
        // Actions handled here are 1 ACTION_UP, 2 ACTION_MOVE and 6 ACTION_POINTER_UP; other
        // actions only pass through the cleanup below.
        if (actionMasked != 1) {
            if (actionMasked != 2) {
                if (actionMasked == 6) {
                    // When a secondary pointer lifts, tracking moves to pointer index 1 if index 0
                    // was lifted and otherwise to index 0. lastTouchY is rounded by adding 0.5
                    // before truncation.
                    int actionIndex = motionEvent.getActionIndex() == 0 ? 1 : 0;
                    this.activePointerId = motionEvent.getPointerId(actionIndex);
                    this.lastTouchY = (int) (motionEvent.getY(actionIndex) + 0.5f);
                }
            } else {
                findPointerIndex = motionEvent.findPointerIndex(this.activePointerId);
                if (findPointerIndex == -1) {
                    return false;
                }
                int y = (int) motionEvent.getY(findPointerIndex);
                // dy is lastTouchY minus the new y: a finger moving from 200 to 180 gives dy 20,
                // passed to scrollByDelta with getMaxOffset(view) and 0 as its bounds.
                int dy = this.lastTouchY - y;
                this.lastTouchY = y;
                scrollByDelta(coordinatorLayout, view, dy, getMaxOffset(view), 0);
            }
        } else {
            VelocityTracker velocityTracker = this.velocityTracker;
            if (velocityTracker != null) {
                velocityTracker.addMovement(motionEvent);
                // Units of 1000 give velocity in pixels per second; the fling then runs between
                // -getMinOffset(view) and 0.
                this.velocityTracker.computeCurrentVelocity(1000);
                fling(coordinatorLayout, view, -getMinOffset(view), 0, this.velocityTracker.getYVelocity(this.activePointerId));
                // A fling counts as handling the lift, even though isBeingDragged is cleared just
                // below.
                flung = true;
            }
        }
        // Only lifting or cancelling the gesture ends the drag
        if (actionMasked == 1 || actionMasked == 3) {
            this.isBeingDragged = false;
            this.activePointerId = -1;
            VelocityTracker velocityTracker2 = this.velocityTracker;
            if (velocityTracker2 != null) {
                velocityTracker2.recycle();
                this.velocityTracker = null;
            }
        }
        // After a lift or cancel the tracker is null here, so this only records events that do not
        // end the gesture.
        VelocityTracker velocityTracker3 = this.velocityTracker;
        if (velocityTracker3 != null) {
            velocityTracker3.addMovement(motionEvent);
        }
        // Returns true while a drag is in progress or when this event started a fling.
        if (!this.isBeingDragged && !flung) {
            return false;
        }
        return true;
    }
}
