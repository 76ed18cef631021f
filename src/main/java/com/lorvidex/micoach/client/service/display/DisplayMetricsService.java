/*
 * Measures the default display once per context, at construction, and exposes its size, density, a
 * screen mode code and two scale factors through DisplayMetricsProvider. Nothing recalculates
 * these values later.
 */
package com.lorvidex.micoach.client.service.display;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.service.net.communication.task.util.DisplayMetricsProvider;
import com.google.inject.Inject;

import roboguice.inject.ContextSingleton;

@ContextSingleton
public class DisplayMetricsService implements DisplayMetricsProvider {

	private int screenWidth;
	private int screenHeight;
	private float screenDensity;
	/**
	 * Codes set in calculateScreenMode: -2 width mismatch, -1 width only, 0 or 1 reference height,
	 * 2 xl height.
	 */
	private int screenMode;
	private float pixelScaleMultiplier;
	private float imgResourceScaleFactor;
	
	@Inject
	public DisplayMetricsService(final Context context) {
		
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		// Size must be calculated first, because the screen mode and scale factor steps read
		// screenWidth and screenHeight.
		this.calculateSize(display);
		this.calculateDensity(display);
		this.calculateScreenMode(context.getResources());
		this.caluculateFactors(context.getResources());
	}
	
    private void calculateDensity(Display display) {

        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        screenDensity = metrics.density;

    }

    /**
     * <p>
     * Gets the screen dimensions
     * </p>
     * 
     * @param display
     *            the display information
     */
    private void calculateSize(Display display) {

        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
    }
    
    /**
     * <p>
     * Gets the current screen size mode
     * </p>
     * 
     * @param r
     *            the resources holding the reference screen dimensions
     */
    private void calculateScreenMode(Resources r) {

        // -2: width does not match the reference width
        screenMode = -2;

        if (screenWidth == r.getDimensionPixelSize(R.dimen.screen_width)) {

            // -1: only the width matches
            screenMode = -1;

            if (screenHeight == r.getDimensionPixelSize(R.dimen.screen_height)) {
                // When no xl height is defined (dimension 0), a reference-height match is reported
                // as 1 instead of 0.
                if (r.getDimensionPixelSize(R.dimen.screen_height_xl) == 0) {
                    screenMode = 1;
                }
                else {
                    screenMode = 0;
                }
            }
            else if (screenHeight == r.getDimensionPixelSize(R.dimen.screen_height_xl)) {
                // For example, a width match with a height equal to screen_height_xl gives 2; a
                // width match with any other height stays -1.
                screenMode = 2;
            }
        }
    }//calculateScreenMode()
    
	
	/**
	 * @return the pixelScaleMultiplier
	 */
	@Override
	public float getPixelScaleMultiplier() {
	    return pixelScaleMultiplier;
	}
	
	@Override
	public float getImgResourceScaleFactor() {
		return imgResourceScaleFactor;
	}

	private void caluculateFactors(Resources r) {
	    // calculate pixel -> dip multiplier (base is a 320 pixel short side)
	    int scaleDimension;
    
	    // Using the shorter side keeps both factors the same in portrait and landscape.
	    if (screenWidth > screenHeight) {
	        scaleDimension = screenHeight;
	    }
	    else {
	        scaleDimension = screenWidth;
	    }
    
	    // For a 480x800 screen, the short side is 480, so the multiplier is 480 / 320 = 1.5.
	    pixelScaleMultiplier = scaleDimension / 320.0F;
    
	    // get current resource width
	    int splash_width;
	    splash_width = r.getDrawable(R.drawable.tour1).getIntrinsicWidth();
    
	    // calculate scale factor of a resource
	    imgResourceScaleFactor = ((float) scaleDimension / splash_width);

	}
	
	@Override
	public int getScreenWidth() {
		return screenWidth;
	}

	@Override
	public int getScreenHeight() {
		return screenHeight;
	}

	@Override
	public float getScreenDensity() {
		return screenDensity;
	}

	@Override
	public int getScreenMode() {
		return screenMode;
	}

}
