/*
 * Lets group rows of an expandable list be dragged sideways and removed. A touch down records the
 * group row under the finger, if a dismiss callback is set and the should-swipe callback allows
 * it. A move that passes the touch slop, is more sideways than vertical and goes an allowed way
 * starts the swipe, and the row then follows the finger. Releasing past half the row's width
 * slides it out and calls onDismiss; anything else slides it back. The returned Undoable and its
 * popup stay until undo, the next dismissal, discardUndo or the timeout.
 */
package com.lorvidex.micoach.client.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvidex.micoach.R;

/**
 * An expandable list whose group rows can be swiped away. The removal of a swiped group goes to the
 * {@link OnDismissCallback}, which answers with an {@link Undoable}. A popup then shows its title
 * and an undo button; the removal is made final (discarded) at the next swipe, on
 * {@link #discardUndo()} or when the popup times out.
 */
public class SwipeableExpandableListView extends ExpandableListView {

    /** How long the undo popup stays. */
    private static final long UNDO_TIMEOUT_MS = 5000L;
    /**
     * The length of the slide out or back after the finger lifts.
     */
    private static final long ANIMATION_MS = 200L;

    /**
     * The directions a row can be swiped to; START is left in a left-to-right layout.
     */
    public enum SwipeDirection {
        BOTH, START, END
    }

    /**
     * Tells whether a swipe is running.
     */
    public interface SwipeStateListener {
        /** @return true while the user swipes a row */
        boolean isSwiping();
    }

    /**
     * Removes a swiped group.
     */
    public interface OnDismissCallback {
        /**
         * Removes the group from the adapter.
         *
         * @param listView the list
         * @param position the group's position
         * @return what undoes or completes the removal, null when it can't be undone
         */
        Undoable onDismiss(SwipeableExpandableListView listView, int position);
    }

    /**
     * Decides whether a group may be swiped.
     */
    public interface OnShouldSwipeCallback {
        /**
         * @param listView the list
         * @param position the group's position
         * @return true when the group may be swiped away
         */
        boolean onShouldSwipe(SwipeableExpandableListView listView, int position);
    }

    /**
     * A removal that is pending until it is undone or discarded.
     */
    public interface Undoable {
        /** Puts the removed group back. */
        void undo();

        /** @return the text the undo popup shows */
        String getTitle();

        /** Makes the removal final. */
        void discard();
    }

    /**
     * How far a finger must move sideways, in pixels for this display, before the move counts as a
     * swipe.
     */
    private final int touchSlop;
    private OnDismissCallback dismissCallback;
    private OnShouldSwipeCallback shouldSwipeCallback;
    private boolean swipeEnabled;
    private SwipeDirection swipeDirection = SwipeDirection.BOTH;
    private int swipingLayout = R.layout.elv_undo_popup;
    /**
     * When true, the timeout only marks the undo as expired, and the removal is made final at the
     * next touch down on the list.
     */
    private boolean requireTouchBeforeDismiss = true;

    /**
     * The row view under the finger at touch down, null when no eligible group row was hit; it is
     * cleared as soon as the finger lifts.
     */
    private View swipeView;
    /**
     * A group position, not a flat list position, since that is what onDismiss receives.
     */
    private int swipePosition;
    private float downX;
    private float downY;
    /**
     * True from the start of a swipe until its slide animation ends; while it is set, a new touch
     * down picks no other row.
     */
    private boolean swiping;

    /**
     * At most one removal is pending, because a new dismissal discards the old one first.
     */
    private Undoable pendingUndoable;
    private boolean undoTimedOut;
    private PopupWindow undoPopup;
    private TextView undoTitle;
    /**
     * Posted each time the popup shows; hideUndoPopup removes it, so an old timeout can't expire a
     * newer undo.
     */
    private final Runnable undoTimeout = new Runnable() {
        @Override
        public void run() {
            undoTimedOut = true;
            if (!requireTouchBeforeDismiss) {
                discardUndo();
            }
        }
    };

    /**
     * Creates the list from a layout.
     *
     * @param context the context
     * @param attrs the layout's attributes
     */
    public SwipeableExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** @return true while the user swipes a row or it slides away */
    public boolean isSwiping() {
        return swiping;
    }

    /**
     * Makes the pending removal final and hides the undo popup.
     */
    public void discardUndo() {
        // Read before hideUndoPopup because that call clears the field; discard then runs with the
        // popup already gone.
        Undoable undoable = pendingUndoable;
        hideUndoPopup();
        if (undoable != null) {
            undoable.discard();
        }
    }

    /**
     * Without this callback, startTracking ignores every row, so no swipe can start.
     */
    public void setDismissCallback(OnDismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Lets the user swipe group rows away; needs a dismiss callback.
     */
    public void enableSwipeToDismiss() {
        // It gates only the tracking at touch down; the class has no call that turns it off.
        swipeEnabled = true;
    }

    public void setSwipeDirection(SwipeDirection swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    /**
     * Sets the undo popup's layout: it holds the text elv_undo_popup_text and the button
     * elv_undo_popup_button.
     *
     * @param swipingLayout the layout
     */
    public void setSwipingLayout(int swipingLayout) {
        this.swipingLayout = swipingLayout;
    }

    public void setShouldSwipeCallback(OnShouldSwipeCallback shouldSwipeCallback) {
        this.shouldSwipeCallback = shouldSwipeCallback;
    }

    /**
     * Sets whether a timed out undo popup waits for a touch on the list before the removal is made
     * final.
     *
     * @param requireTouchBeforeDismiss true to wait for a touch
     */
    public void setRequireTouchBeforeDismiss(boolean requireTouchBeforeDismiss) {
        this.requireTouchBeforeDismiss = requireTouchBeforeDismiss;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // At touch down the list tracks without intercepting, so the rows still get taps. Once a
        // move starts a swipe, returning true sends the rest of the gesture to onTouchEvent.
        if (swipeEnabled && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTracking(event);
        } else if (swipeView != null && event.getActionMasked() == MotionEvent.ACTION_MOVE && startsSwipe(event)) {
            return true;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // This is reached when no child took the touch down, so tracking starts here too.
        if (action == MotionEvent.ACTION_DOWN && swipeEnabled) {
            startTracking(event);
        } else if (action == MotionEvent.ACTION_MOVE && swipeView != null && (swiping || startsSwipe(event))) {
            float deltaX = event.getX() - downX;
            // A move the wrong way keeps the row in place: with END in a left-to-right layout, a
            // delta of -120 shows 0.
            swipeView.setTranslationX(isAllowed(deltaX) ? deltaX : 0);
            return true;
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping && swipeView != null) {
            // Only a release past half the width dismisses: on a 600-wide row, a translation of
            // 320 slides out and 250 slides back. A cancel always slides back.
            endSwipe(action == MotionEvent.ACTION_UP && Math.abs(swipeView.getTranslationX()) > swipeView.getWidth() / 2);
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void startTracking(MotionEvent event) {
        // This is where a timed-out undo waits when a touch is required before it is discarded.
        if (undoTimedOut) {
            discardUndo();
        }
        // A row that is still sliding keeps its state; swipeView was already cleared, so this
        // touch starts nothing.
        if (swiping) {
            return;
        }
        swipeView = null;
        int flatPosition = pointToPosition((int) event.getX(), (int) event.getY());
        long packedPosition = getExpandableListPosition(flatPosition);
        // Only group rows qualify; child rows, and touches that hit no row, leave swipeView null.
        if (dismissCallback != null && flatPosition != INVALID_POSITION
                && getPackedPositionType(packedPosition) == PACKED_POSITION_TYPE_GROUP) {
            int group = getPackedPositionGroup(packedPosition);
            if (shouldSwipeCallback == null || shouldSwipeCallback.onShouldSwipe(this, group)) {
                swipePosition = group;
                // Child views cover only the visible rows, so the index is relative: flat position
                // 12 with 10 as the first visible row is child 2.
                swipeView = getChildAt(flatPosition - getFirstVisiblePosition());
                downX = event.getX();
                downY = event.getY();
            }
        }
    }

    /**
     * Starts the swipe when the finger moved far enough sideways in an allowed direction; the list
     * then stops its own handling of the touch.
     */
    private boolean startsSwipe(MotionEvent event) {
        float deltaX = event.getX() - downX;
        // With a slop of 16, dx 30 and dy 10 start a swipe, but dx 30 and dy 40 don't.
        if (!swiping && Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > Math.abs(event.getY() - downY) && isAllowed(deltaX)) {
            swiping = true;
            // Stops parent views from taking over the sideways drag.
            getParent().requestDisallowInterceptTouchEvent(true);
            // A copy of the event, turned into CANCEL, goes to the list's own handling and
            // bypasses this override, so its press state, click and scroll end. The copy is
            // recycled afterwards.
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        return swiping;
    }

    private boolean isAllowed(float deltaX) {
        // Toward start is leftward in a left-to-right layout and rightward in a right-to-left one.
        boolean towardStart = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? deltaX > 0 : deltaX < 0;
        // With START in a left-to-right layout, -50 is allowed and +50 is not; BOTH allows either
        // way.
        return swipeDirection == SwipeDirection.BOTH || (swipeDirection == SwipeDirection.START) == towardStart;
    }

    /**
     * Slides the row out and dismisses its group, or slides it back.
     */
    private void endSwipe(final boolean dismiss) {
        // Copied into finals because swipeView is cleared at once, so new touches can't move the
        // row while it animates.
        final View view = swipeView;
        final int position = swipePosition;
        swipeView = null;
        // The row slides its full width in the direction already dragged: a translation of -320 on
        // a 600-wide row ends at -600.
        view.animate().translationX(dismiss ? Math.signum(view.getTranslationX()) * view.getWidth() : 0)
                .setDuration(ANIMATION_MS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        // The row view is reset because the list can reuse it for another row
                        // after the refresh below.
                        view.setTranslationX(0);
                        if (dismiss) {
                            // Makes any earlier pending removal final before the new one, so only
                            // one is pending at a time.
                            discardUndo();
                            // A null answer means the removal can't be undone, and showUndoPopup
                            // then shows nothing.
                            pendingUndoable = dismissCallback.onDismiss(SwipeableExpandableListView.this, position);
                            showUndoPopup();
                        }
                        swiping = false;
                        // The adapter drops its refreshes while a swipe runs.
                        if (getExpandableListAdapter() instanceof BaseExpandableListAdapter) {
                            ((BaseExpandableListAdapter) getExpandableListAdapter()).notifyDataSetChanged();
                        }
                    }
                });
    }

    private void showUndoPopup() {
        if (pendingUndoable == null) {
            return;
        }
        // The popup is built once, on first use, and reused, with its title changed each time.
        if (undoPopup == null) {
            View content = LayoutInflater.from(getContext()).inflate(swipingLayout, null);
            undoTitle = (TextView) content.findViewById(R.id.elv_undo_popup_text);
            content.findViewById(R.id.elv_undo_popup_button).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The undoable is taken before hiding, which clears it; hiding also removes
                    // the timeout, so a removal that was undone is never discarded later.
                    Undoable undoable = pendingUndoable;
                    hideUndoPopup();
                    if (undoable != null) {
                        undoable.undo();
                    }
                }
            });
            undoPopup = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        undoTitle.setText(pendingUndoable.getTitle());
        // Shown at the bottom of the window that holds this list, at full width.
        undoPopup.showAtLocation(this, Gravity.BOTTOM, 0, 0);
        postDelayed(undoTimeout, UNDO_TIMEOUT_MS);
    }

    private void hideUndoPopup() {
        // Clears the pending removal without undoing or discarding it; the callers do that
        // themselves.
        pendingUndoable = null;
        undoTimedOut = false;
        removeCallbacks(undoTimeout);
        if (undoPopup != null && undoPopup.isShowing()) {
            undoPopup.dismiss();
        }
    }
}
