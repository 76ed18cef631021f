/*
 * Shows a chart image and a summary bar for the last selected completed workout.
 * getSelectedWorkout reads the stored timestamp through LocalSettingsService and looks the workout
 * up in CompletedWorkoutService. onCreate uses the result for the summary bar, and displayChart
 * repeats the lookup to pick a cached chart image. The chart type depends on the shape of the
 * screen, and isBitmapTooBig checks the image size before decoding. Any failure shows a
 * can't-display-chart dialog instead of the image.
 */
package com.lorvidex.micoach.client.ui.Track;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.Client;
import com.lorvidex.micoach.client.service.ConditionService;
import com.lorvidex.micoach.client.store.domain.workout.CompletedWorkout;
import com.lorvidex.micoach.client.ui.Track.view.WorkoutSummaryBarHelper;
import com.lorvidex.micoach.client.ui.common.AdidasBaseActivity;
import com.lorvidex.micoach.client.ui.common.CustomAlertDialog;
import com.lorvidex.micoach.persistency.data.ImageCacheService;
import com.lorvidex.micoach.persistency.exception.DataAccessException;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.lorvidex.micoach.persistency.workout.CompletedWorkoutService;
import com.google.inject.Inject;

import de.akquinet.android.androlog.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DetailsChartScreen extends AdidasBaseActivity {

	@Inject
	private ImageCacheService cacheService;
	@Inject
	private LocalSettingsService localSettingsService;
	@Inject
	private ConditionService conditionService;
	@Inject
	private CompletedWorkoutService completedWorkoutService;

	private WorkoutSummaryBarHelper workoutSummaryBarView;
	
	private Logger logger = LoggerFactory.getLogger(getClass());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When there is no Client instance, the screen finishes before any layout is set.
		if (Client.getInstance() == null) {
			finish();
		} else {
			setContentView(R.layout.old_details_chart_screen);
			setWorkoutSummaryBarView(new WorkoutSummaryBarHelper(this.getWindow()));
	
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
	
			CompletedWorkout woStore = getSelectedWorkout();
			if (woStore == null) {
				CustomAlertDialog.ShowSimpleOkMessage(this, R.string.kErrStrCantDisplayChart);
				// Returning here skips the summary bar and the chart, leaving only the dialog over
				// the empty layout.
				return;
			}
	
			Log.d("charts", "workoutstore id: " + woStore.getCompletedWorkoutId() + "  ts: " + woStore.getWorkoutTs());
	
			getWorkoutSummaryBarView().displayWorkout(woStore, true);
	
			if (isScreenLandscape()) {
				findViewById(R.id.TextView01).setVisibility(View.GONE);
			}
	
			displayChart();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	public CompletedWorkout getSelectedWorkout() {
		// key of the last selected workout timestamp in the raw user info
		long lastSelectedWorkoutTS = localSettingsService.getRawUserInfoLong(6369347107918412502L, -1);
		CompletedWorkout woStore = null;
		// The default of -1, or any negative stored value, skips the lookup and returns null. A
		// lookup failure is logged and also yields null.
		if (lastSelectedWorkoutTS > -1) {
			try {
				woStore = completedWorkoutService.findWorkoutByTimestamp(lastSelectedWorkoutTS);
			} catch (DataAccessException e) {
				logger.warn("No sutch a completed workout: ts:" + lastSelectedWorkoutTS, e);
			}
		}
		return woStore;
	}

	private boolean isScreenLandscape() {
		DisplayMetrics dm = getResources().getDisplayMetrics();

		// Landscape means strictly wider than tall, so a square screen counts as portrait.
		return dm.widthPixels > dm.heightPixels;
	}

	private void displayChart() {

		CompletedWorkout woStore = getSelectedWorkout();
		int chartType = 0;

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int height = dm.heightPixels;
		int width = dm.widthPixels;

		// The chart type is chosen from the screen's height and width, and that type selects which
		// cached image file is loaded.
		chartType = conditionService.getChartTypeGivenScreenShape(height, width);

		String path = cacheService.getCachePath(chartType, woStore.getCompletedWorkoutId(), 0);
		ImageView iv = (ImageView) findViewById(R.id.ImageView01);
		String filePath = path.substring(7);
		Bitmap bMap = null;
		boolean bitmapIsOk = true;

		try {
			if (!isBitmapTooBig(filePath)) {
				BitmapFactory.Options o = new BitmapFactory.Options();
				// RGB_565 uses two bytes per pixel instead of four, which halves the memory the
				// decoded chart needs.
				o.inPreferredConfig = Bitmap.Config.RGB_565;
				bMap = BitmapFactory.decodeFile(filePath, o);
				if (isScreenLandscape()) {
					// In landscape the bitmap is stretched to the screen width and three times the
					// screen height; on a 1920x1080 display that gives 1920x3240 pixels.
					bMap = Bitmap.createScaledBitmap(bMap, width, height * 3, false);
				}
				// A missing or undecodable file gives a null bitmap, so this path throws and the
				// catch below turns that into the error dialog. A bitmap with a non-positive width
				// or height is also rejected.
				if (bMap.getWidth() > 0 && bMap.getHeight() > 0) {
				} else {
					bitmapIsOk = false;
					bMap = null;
				}

			} else {
				bitmapIsOk = false;
			}
		} catch (Exception e) {
			bitmapIsOk = false;
		}

		if (bitmapIsOk) {
			iv.setImageBitmap(bMap);
		} else {
			CustomAlertDialog.ShowSimpleOkMessage(this, R.string.kErrStrCantDisplayChart);
		}
	}

	boolean isBitmapTooBig(String filepath) {

		boolean tooBig = false;

		try {
			FileInputStream fis = new FileInputStream(filepath);
			BitmapFactory.Options o = new BitmapFactory.Options();
			// Only the image bounds are read here, so no pixel memory is allocated. The decoder
			// sets the size to -1 when the file cannot be decoded, and the negative checks below
			// catch that.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(fis, null, o);
			fis.close();

			int outHeight = o.outHeight;
			int outWidth = o.outWidth;

			// A side longer than 5000 pixels counts as too big; for example, an image of 1000x6000
			// is rejected.
			if ((outHeight < 0) || (outHeight > 5000) || (outWidth < 0) || (outWidth > 5000)) {
				tooBig = true;
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// A file that cannot be opened is reported as not too big. The decode in displayChart then
		// fails and shows the dialog.
		return tooBig;
	}

	public void setWorkoutSummaryBarView(WorkoutSummaryBarHelper workoutSummaryBarView) {
		this.workoutSummaryBarView = workoutSummaryBarView;
	}

	public WorkoutSummaryBarHelper getWorkoutSummaryBarView() {
		return workoutSummaryBarView;
	}
}
