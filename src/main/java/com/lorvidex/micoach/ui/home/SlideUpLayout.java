package com.lorvidex.micoach.ui.home;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorvidex.micoach.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Layout that is responsible for sliding main screen content
 *
 */
public class SlideUpLayout extends FrameLayout implements HomePlanViewSizeHandler.HomePlanViewBottom {

    /**
     * logger
     */
    private static final Logger LOGGER = LoggerFactory
            .getLogger(SlideUpLayout.class);

    /**
     * Pull or push view up
     */
    private static final int DIRECTION_UP = -1;

    /**
     * Pull or push view down
     */
    private static final int DIRECTION_DOWN = 1;

    /**
     * The value represents which part of the view is actual to handle the scroll events
     */
    private static final float TOP_PART_OF_THE_VIEW = 0.25f;

    /**
     * container view that is slid up and down
     */
    private FrameLayout layoutContainer;

    /**
     * height of the container
     */
    private int containerHeight;

    /**
     * The position after which the height of the view starts to grow
     */
    private int internalStartShowHeight = 0;

    /**
     * The default position of the view, after which the height of the view starts to grow and view can pull up
     */
    private int startShowHeight = 0;

    /**
     * arrow icon view
     */
    private ImageView arrowIcon;

    /**
     * flag is set when view is opened
     */
    private boolean open = false;

    /**
     * flag is set when view is shrinked
     */
    private boolean isShrinked = false;

    /**
     * flag is set when view is animating
     */
    private boolean animating = false;

    /**
     * default height of "more workouts button"
     */
    private final float homeMoreButtonHeight;

    /**
     * listener that is used to provide information about when the layout is opened or closed
     */
    private OpenCloseListener openCloseListener;

    /**
     * Shared by the pull button and the list's touch listener, so both feed the same moved and
     * lastY state.
     */
    private SlideTouchListener slideTouchListener;

    /**
     * The flag implies that slide up pull up container has to be scrolled before pulling up or down the container
     */
    private boolean moreWorkoutsFragmentMustBeScrolled = false;

    /**
     * The touch listener for list view placed in more workouts fragment
     */
    private OnTouchListener onTouchListenerForListview = new OnTouchListener() {

        // Set per gesture on ACTION_DOWN, so MOVE and UP are forwarded only when that gesture
        // started in the top quarter.
        private boolean isPointerDown = false;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // When the list can scroll and the pullup is open, only a touch that starts in the top
            // quarter of the list drags the container; other touches just scroll the list.
            // Example: a list 800 px high drags only for ACTION_DOWN with y below 200.
            if (moreWorkoutsFragmentMustBeScrolled && isOpened()) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (isPointerDown) {
                            isPointerDown = false;
                            slideTouchListener.onTouch(view, event);
                            LOGGER.debug("ACTION_UP, isPointerDown set false, Y:" + event.getY());
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        if (event.getY() < (view.getHeight() * TOP_PART_OF_THE_VIEW)) {
                            isPointerDown = true;
                            slideTouchListener.onTouch(view, event);
                            LOGGER.debug("ACTION_DOWN, isPointerDown set true, Y:" + event.getY());
                        } else {
                            isPointerDown = false;
                            LOGGER.debug("ACTION_DOWN, isPointerDown set false, Y:" + event.getY());
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (isPointerDown) {
                            slideTouchListener.onTouch(view, event);
                            LOGGER.debug("ACTION_MOVE, Y:" + event.getY());
                        }
                        break;

                    default:
                        break;
                }
            } else {
                slideTouchListener.onTouch(view, event);
                LOGGER.debug("Closed fragment or don't have to scroll");
            }
            // Returning false lets the ListView still handle the event itself, for scrolling and
            // item clicks.
            return false;
        }
    };

    /**
     * slide up layout constructor.
     * 
     * @param pContext
     *            - context to use for resources and style access
     * @param pAttrs
     *            - XML attributes associates with view
     */
    public SlideUpLayout(Context pContext, AttributeSet pAttrs) {
        super(pContext, pAttrs);

        LayoutInflater.from(getContext()).inflate(R.layout.more_workouts_pullup, this);

        homeMoreButtonHeight = pContext.getResources().getDimension(R.dimen.home_more_button_height);

        layoutContainer = (FrameLayout) findViewById(R.id.pullup_content_layout);
        arrowIcon = (ImageView) findViewById(R.id.home_more_arrow_icon);

        // set touch listener to "more workouts button"
        slideTouchListener = new SlideTouchListener();
        findViewById(R.id.home_more_pull_button).setOnTouchListener(slideTouchListener);
    }

    /**
     * checks whether this view is opened or closed
     * 
     * @return - {@code true} if view is opened
     */
    public boolean isOpened() {
        return open;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.FrameLayout#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Closed translation example: h 1000, button 120, start height 200 leave translationY 680,
        // so 320 px stay visible.
        containerHeight = h;

        // An open container stays at translation 0, as in onMeasure.
        if (!open) {
            layoutContainer.setTranslationY(calcHeight());
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getHeight reflects the last layout pass, not the measurement just made.
        containerHeight = layoutContainer.getHeight();

        // An open container stays at translation 0 when layout is redone.
        if (!open) {
            layoutContainer.setTranslationY(calcHeight());
        }

        // Run on every measure because the list's content, and so whether it can scroll, changes.
        // The list is found through the root view, not among this layout's children.
        initForOnTouchSettings();
    }

    private void initForOnTouchSettings() {
        ListView listView = (ListView) getRootView().findViewById(R.id.more_workouts_listview);
        if (listView != null) {
            moreWorkoutsFragmentMustBeScrolled = listView.canScrollVertically(1) || listView.canScrollVertically(-1);
            listView.setOnTouchListener(onTouchListenerForListview);
        }
    }

    /**
     * Set new start show height, used to set in which position should returned all time when the layout is starting to
     * grow
     * 
     * @param startShowHeight
     *            - start height to view
     */
    public void setStartShowHeight(int startShowHeight) {
        this.startShowHeight = startShowHeight;
        // While shrunk, the internal height stays 0, and the new value is applied on expand.
        if (!isShrinked) {
            this.internalStartShowHeight = startShowHeight;
        }
    }

    /**
     * sets an open/close listener
     * 
     * @param pOpenCloseListener
     *            - an listener
     */
    public void setOpenCloseListener(OpenCloseListener pOpenCloseListener) {
        this.openCloseListener = pOpenCloseListener;
    }

    /**
     * Opens or closes the view with an animation
     */
    public void openCloseView() {
        // open is flipped before the animation starts, so the callbacks use this copy of the state
        // before the toggle.
        final boolean fOpen = open;

        float value = calcHeight();
        final ListView workoutsListView = (ListView) getRootView().findViewById(R.id.more_workouts_listview);

        // Opening slides the container fully up to 0, and closing slides it back to the calcHeight
        // position.
        if (!open) {
            value = 0;
        }

        // rotate arrow
        animateArrowIcon();

        // The arrow is started before open is flipped, because animateArrowIcon reads open to pick
        // its direction.
        ObjectAnimator slideAnimation = ObjectAnimator.ofFloat(layoutContainer, "translationY", value);

        slideAnimation.setInterpolator(new DecelerateInterpolator(1f));
        slideAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
                // The listener hears about opening at the start of the slide, so the full content
                // is shown while moving. Closing is reported only at the end.
                if (openCloseListener != null && !fOpen) {
                    openCloseListener.onOpenClose(true);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // While animating is true, SlideTouchListener ignores all touch events.
                animating = false;
                if (openCloseListener != null && fOpen) {
                    openCloseListener.onOpenClose(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        open = !open;

        slideAnimation.start();
    }

    /**
     * Calculate translation of the container when the view is closed
     * 
     * @return - translation of the container
     */
    private float calcHeight() {
        // Example: containerHeight 1000, button 120 and start height 200 give 680; a shrunk view
        // has start height 0 and gives 880.
        return containerHeight - homeMoreButtonHeight - internalStartShowHeight;
    }

    /**
     * arrow rotation method
     */
    private void animateArrowIcon() {
        RotateAnimation rotateAnimation;
        if (!open) {
            rotateAnimation = new RotateAnimation(0f, 180f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        } else {
            rotateAnimation = new RotateAnimation(180f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        }

        rotateAnimation.setDuration(300);
        rotateAnimation.setRepeatCount(0);
        // fillAfter keeps the arrow at its final angle once the 300 ms rotation ends.
        rotateAnimation.setFillAfter(true);

        arrowIcon.startAnimation(rotateAnimation);
    }

    /*
     * (non-Javadoc)
     * @see com.lorvidex.micoach.ui.home.HomePlanViewSizeHandler.HomePlanViewBottom#getViewHeight()
     */
    @Override
    public int getViewHeight() {
        // The cast drops the fractional part of the dimension.
        return internalStartShowHeight + (int) homeMoreButtonHeight;
    }

    /*
     * (non-Javadoc)
     * @see com.lorvidex.micoach.ui.home.HomePlanViewSizeHandler.HomePlanViewBottom#shrink()
     */
    @Override
    public void shrink() {
        isShrinked = true;
        internalStartShowHeight = 0;
        // requestLayout leads to onMeasure, which moves a closed container to the new calcHeight.
        requestLayout();
    }

    /*
     * (non-Javadoc)
     * @see com.lorvidex.micoach.ui.home.HomePlanViewSizeHandler.HomePlanViewBottom#expand()
     */
    @Override
    public void expand() {
        isShrinked = false;
        internalStartShowHeight = startShowHeight;
        requestLayout();
    }

    /**
     *
     * Inner listener for open/close operations
     *
     */
    public interface OpenCloseListener {

        /**
         * Callback to be invoked when the layout is opened/closed.
         * 
         * @param pOpen
         *            - {@code true} if the layout is opened
         */
        void onOpenClose(boolean pOpen);
    }

    /**
     *
     * Listener that idetifies if view are to be closed or to be moved to another position
     *
     */
    private final class SlideTouchListener implements OnTouchListener {

        private static final long MIN_MOVE_TIME = 200L;

        private int moved;

        private float lastY;
        private long startMoveTime = 0;

        /*
         * (non-Javadoc)
         * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (!animating) {
                // Raw screen coordinates are used because the touched view itself moves with the
                // container, and view-relative Y would shift under the finger.
                final int rawY = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        LOGGER.debug("ACTION_UP in SlideTouchListener, rawY:" + event.getY());
                        onActionUp(view);
                        break;
                    case MotionEvent.ACTION_DOWN:
                        LOGGER.debug("ACTION_DOWN in SlideTouchListener, rawY:" + event.getY());
                        onActionDown(rawY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        LOGGER.debug("ACTION_MOVE in SlideTouchListener, rawY:" + event.getY());
                        onActionMove(rawY);
                        break;

                    default:
                        break;
                }

                // Updated after every handled event, so each MOVE applies only the distance since
                // the previous event.
                lastY = rawY;
            }
            return false;
        }

        private void onActionMove(final int rawY) {
            int diff = (int) Math.abs(lastY - rawY);

            if (rawY < lastY) { // push up
                int newY = (int) (layoutContainer.getTranslationY() - diff);
                // 0 is the fully open position. A clamped move does not add to moved.
                if (newY < 0) { // check bounds
                    newY = 0;
                } else {
                    moved += DIRECTION_UP * diff;
                }
                layoutContainer.setTranslationY(newY);
            } else { // push down
                int newY = (int) (layoutContainer.getTranslationY() + diff);
                // A downward drag stops before the container passes containerHeight minus
                // internalStartShowHeight. Beyond that the translation and moved stay unchanged.
                if (newY < (containerHeight - internalStartShowHeight)) { // check bounds
                    moved += (DIRECTION_DOWN * diff);
                    layoutContainer.setTranslationY(newY);
                }
            }
        }

        private void onActionUp(View view) {
            int absMoved = Math.abs(moved);
            // min move 5 pixels to avoid situation when user just tap on the button but stays
            // some pixels below or upper, so should not do anything
            // Additional validation: a sharp move, ACTION_DOWN and just after it ACTION_UP,
            // within less than 200ms is handled like a tap
            // A tap on the open list is a click on its row: the view snaps back and stays open.
            if ((absMoved < 5 || (System.currentTimeMillis() - startMoveTime < MIN_MOVE_TIME))
                    && (view.getId() == R.id.home_more_pull_button || !open || absMoved >= 5)) {
                openCloseView();
            } else { // open or close view here
                // Example: a layout 1200 px high needs more than 300 px of total drag to toggle,
                // and a shorter drag snaps back.
                final int whereToGo = getHeight() / 4;

                if (absMoved > whereToGo) { // toggle view here

                    openCloseView();

                } else { // show view at the same position where it
                         // have been at the beginning. Even if put view
                         // to upper bound, so at the end of event we
                         // should fix this
                    float value = containerHeight - getResources().getDimension(R.dimen.home_more_button_height)
                            - internalStartShowHeight;

                    // The snap-back does not change open. It reuses the closed position from
                    // calcHeight, re-reading the button height.
                    if (open) { // if view is opened, fix
                                // position for opened view
                        value = 0;
                    }

                    ObjectAnimator slideAnimation = ObjectAnimator.ofFloat(layoutContainer, "translationY", value);

                    slideAnimation.setInterpolator(new DecelerateInterpolator(1f));
                    slideAnimation.addListener(new Animator.AnimatorListener() {

                        @Override
                        public void onAnimationStart(Animator animation) {
                            // nothing
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                            // nothing
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            if (openCloseListener != null) {
                                // The unchanged state is reported, so a view that snaps back
                                // closed gets false after the earlier true from onActionDown.
                                openCloseListener.onOpenClose(open);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                            // nothing
                        }
                    });

                    slideAnimation.start();
                }
            }

        }

        private void onActionDown(final int rawY) {
            lastY = rawY;
            // moved and the start time are reset per gesture and used by onActionUp to tell a tap
            // from a drag.
            moved = 0;
            startMoveTime = System.currentTimeMillis();
            // Touching down on a closed view reports open before any movement, so the full content
            // is ready while dragging.
            if (openCloseListener != null && !open) {
                openCloseListener.onOpenClose(true);
                LOGGER.debug("OpenClose set to true");
            }
        }
    }
}
