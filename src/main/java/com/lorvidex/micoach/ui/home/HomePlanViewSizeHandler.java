/*
 * Keeps one boolean state and calls the bottom view's shrink or expand only when that state flips,
 * comparing the plan view's bottom plus the bottom view's last unshrunk height against the screen
 * height on every layout.
 */
package com.lorvidex.micoach.ui.home;

import android.view.View;

/**
 * Keeps the home plan view and the view at the bottom of the home screen from overlapping: when
 * the plan view and the bottom view's full height don't fit in the screen, the bottom view
 * shrinks; when they fit again, it expands. Listens to the home screen's layout.
 */
public class HomePlanViewSizeHandler implements View.OnLayoutChangeListener {

    /**
     * The view at the bottom of the home screen.
     */
    public interface HomePlanViewBottom {

        /**
         * Gets the height the bottom view takes.
         *
         * @return the height in px
         */
        int getViewHeight();

        /**
         * Makes the bottom view take less height.
         */
        void shrink();

        /**
         * Gives the bottom view its full height back.
         */
        void expand();
    }

    private final View planView;
    private final HomePlanViewBottom bottomView;
    /**
     * True from a call to shrink until the next call to expand; it starts false, so a first layout
     * that fits calls neither.
     */
    private boolean shrunk;
    /**
     * The bottom view's height as last measured while unshrunk; it is left unchanged while the
     * view is shrunk.
     */
    private int expandedHeight;

    /**
     * Creates the handler.
     *
     * @param planView the plan view at the top of the home screen
     * @param bottomView the view at the bottom
     */
    public HomePlanViewSizeHandler(View planView, HomePlanViewBottom bottomView) {
        this.planView = planView;
        this.bottomView = bottomView;
    }

    @Override
    public void onLayoutChange(View screen, int left, int top, int right, int bottom, int oldLeft, int oldTop,
            int oldRight, int oldBottom) {
        if (!shrunk) {
            // Measured only while unshrunk, since a shrunk view's smaller height would make the
            // screen look as if everything fits.
            expandedHeight = bottomView.getViewHeight();
        }
        // The full height decides both ways, so a shrunk view is not expanded back and forth.
        boolean fits = planView.getBottom() + expandedHeight <= screen.getHeight();
        // The state flips only when shrunk equals fits; e.g. a plan bottom of 900, a height of 400
        // and a screen of 1200 give 1300 > 1200, so fits is false, shrunk becomes true and shrink
        // is called, and if the screen later reaches 1400, fits turns true and expand is called.
        if (shrunk == fits) {
            shrunk = !fits;
            if (shrunk) {
                bottomView.shrink();
            } else {
                bottomView.expand();
            }
        }
    }
}
