/*
 * Shows the details of one run score: the workout name and score, its stored date and time, and
 * four predicted race times, all taken from the extras of the launching intent. onCreate sets the
 * layout, hides the header views this screen doesn't use, then initUI fills everything in. initUI
 * must call setupRunscoreTableValues before it reads the four time fields, because that method is
 * what writes them; until then they hold empty strings. Predictions are shown only when the intent
 * marks the score valid and the score is below RUN_SCORE_MAX; otherwise every row shows the
 * invalid text.
 */
package com.lorvidex.micoach.client.ui.Track;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.service.android.resources.FontLoaderService;
import com.lorvidex.micoach.client.ui.common.AdidasBaseActivity;
import com.lorvidex.micoach.client.ui.common.ShrinkableTextView;
import com.google.inject.Inject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RunScoreDetailsActivity extends AdidasBaseActivity
{
	private static final int SEC_TO_MILLIS = 1000;
	/**
	 * Scores at or above this value suppress the predicted times (see checkWorldRecord).
	 */
	private static final int RUN_SCORE_MAX = 1000;

	@Inject
	private FontLoaderService fontLoaderService;
	/**
	 * Formatted times for the four race rows, written by setupRunscoreTableValues and read by
	 * initUI.
	 */
	private String maratonValue = "";
	private String halfMaratonValue = "";
	private String tenkValue = "";
	private String fiveValue = "";
	
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		
		setContentView(R.layout.old_runscore_details);
		
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// The header views are looked up in the layout set above, so this must follow
		// setContentView.
		hideHeaderItems();
		initUI();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean retVal;
		switch (item.getItemId())
		{
			// The Up arrow enabled in onCreate arrives as android.R.id.home and simply closes this
			// screen.
			case android.R.id.home:
				finish();
				retVal = true;
				break;
			default:
				retVal = super.onOptionsItemSelected(item);
				break;
		}
		return retVal;
	}
	
	private void initUI()
	{
		Intent inIntent = getIntent();
		String workoutName = inIntent.getExtras().getString("workout_name");
		// String.valueOf keeps the score as text; checkWorldRecord later parses it, so the extra
		// has to hold integer text such as "850".
		String runScore = String.valueOf(inIntent.getExtras().getString("workout_runscore"));
		long runscoreDate = inIntent.getExtras().getLong("workout_runscore_date");
		// Fills the date and time views straight from the epoch-millisecond extra.
		calculateAndSetWorkoutDateAndTime(runscoreDate);
		
		// Must run before the four rows below are filled, because it writes the fields they read.
		setupRunscoreTableValues(runScore, inIntent);

		TextView workoutNameTW = (TextView)findViewById(R.id.TextViewWorkoutName);
		workoutNameTW.setTypeface(fontLoaderService.getHdbFont());
		workoutNameTW.setText(workoutName);
		
		TextView runScoreValue = (TextView)findViewById(R.id.run_score_value);
		runScoreValue.setText(runScore);
		runScoreValue.setTypeface(fontLoaderService.getHdbFont());
		
		ShrinkableTextView maratonValueTW = (ShrinkableTextView)findViewById(R.id.maratonValue);
 		maratonValueTW.setText(maratonValue);

		ShrinkableTextView halfmaratonValue = (ShrinkableTextView)findViewById(R.id.halfmaratonValue);
		halfmaratonValue.setText(halfMaratonValue);

		ShrinkableTextView tenkmaratonValue = (ShrinkableTextView)findViewById(R.id.tenkmaratonValue);
 
		tenkmaratonValue.setText(tenkValue);

		ShrinkableTextView fivekmaratonValue = (ShrinkableTextView)findViewById(R.id.fivekmaratonValue);

		fivekmaratonValue.setText(fiveValue);

		// Labels and fonts are set last; they don't depend on the extras.
		setStringFormat();
	}
	
	private void setStringFormat()
	{
		TextView predictedTitleTW = (TextView)findViewById(R.id.runscore_predicted_title);
		
		predictedTitleTW.setText(getUpperCaseString(R.string.runscore_predicted_race_times_title));
		predictedTitleTW.setTypeface(fontLoaderService.getHdbFont());
		
		TextView distanceTW = (TextView)findViewById(R.id.runscore_distance);
		
		distanceTW.setText(getUpperCaseString(R.string.runscore_distance));
		
		TextView timeTW = (TextView)findViewById(R.id.runscore_time);
		timeTW.setText(getUpperCaseString(R.string.runscore_time));
		
		TextView marathonTW = (TextView)findViewById(R.id.runscore_marathon);
		marathonTW.setText(getUpperCaseString(R.string.runscore_maraton));
		
		TextView halfMarathonTW = (TextView)findViewById(R.id.runscore_half_marathon);
		halfMarathonTW.setText(getUpperCaseString(R.string.runscore_half_maraton));
		
		TextView tenkTW = (TextView)findViewById(R.id.runscore_10k);
		tenkTW.setText(getUpperCaseString(R.string.runscore_tenk));
		
		TextView fiveKTW = (TextView)findViewById(R.id.runscore_5k);
		fiveKTW.setText(getUpperCaseString(R.string.runscore_fivek));
		
		TextView baseTextTW = (TextView)findViewById(R.id.runscore_base_text);
		baseTextTW.setTypeface(fontLoaderService.getHdbRegularFont());
		
		TextView predictedInfoTW = (TextView)findViewById(R.id.runscore_predicted_info);
		predictedInfoTW.setTypeface(fontLoaderService.getHdbRegularFont());
		
		TextView noteTitleTW = (TextView)findViewById(R.id.runscore_note_title);
		noteTitleTW.setTypeface(fontLoaderService.getHdbFont());
		
		TextView noteInfoTW = (TextView)findViewById(R.id.runscore_note_info);
		noteInfoTW.setTypeface(fontLoaderService.getHdbRegularFont());
		
	}
	
	/**
	 * Upper-cases with the device's default locale, so letter rules follow its language; in
	 * Turkish, for example, "i" becomes a dotted capital.
	 */
	private CharSequence getUpperCaseString(int resId)
	{
		return getString(resId).toUpperCase(Locale.getDefault());
	}
	
	private void setupRunscoreTableValues(final String runScore, final Intent inIntent)
	{
		// True only when the workout_isvalid extra is true and the score is under 1000; a missing
		// extra reads as false. Example: a valid workout with score 1000 gives false, so all four
		// rows show the invalid text.
		boolean hasValidPredictions =
			inIntent.getExtras().getBoolean("workout_isvalid") ? (!checkWorldRecord(runScore)) : false;
		
		if (hasValidPredictions)
		{
			// Each prediction extra must be a string of whole seconds. Integer.parseInt throws
			// NumberFormatException for anything else.
			fiveValue = inIntent.getExtras().getString("workout_fivek");
			fiveValue = convertSecondsToHHMMSS(Integer.parseInt(fiveValue));

			tenkValue = inIntent.getExtras().getString("workout_tenk");
			tenkValue = convertSecondsToHHMMSS(Integer.parseInt(tenkValue));

			halfMaratonValue = inIntent.getExtras().getString("workout_half_maraton");
			halfMaratonValue = convertSecondsToHHMMSS(Integer.parseInt(halfMaratonValue));

			maratonValue = inIntent.getExtras().getString("workout_maraton");
			maratonValue = convertSecondsToHHMMSS(Integer.parseInt(maratonValue));
		}
		else
		{
			String invalidStr = getString(R.string.runScore_invalid);
			fiveValue = invalidStr;
			tenkValue = invalidStr;
			halfMaratonValue = invalidStr;
			maratonValue = invalidStr;
		}
	}
	
	private boolean checkWorldRecord(String runScore)
	{
		return Integer.parseInt(runScore) >= RUN_SCORE_MAX;
	}
	
	private void hideHeaderItems()
	{
		findViewById(R.id.starRating1).setVisibility(View.GONE);
		findViewById(R.id.starRating2).setVisibility(View.GONE);
		findViewById(R.id.starRating3).setVisibility(View.GONE);
		findViewById(R.id.starRating4).setVisibility(View.GONE);
		findViewById(R.id.starRating5).setVisibility(View.GONE);
		findViewById(R.id.TextViewWorkoutNumber).setVisibility(View.GONE);
	}
	
	/**
	 * Formats a duration by treating it as milliseconds after the epoch and printing the UTC time
	 * of day. Example: 3725 seconds becomes 3725000 ms, which prints as 01:02:05.
	 */
	private String convertSecondsToHHMMSS(int seconds)
	{
		TimeZone tz = TimeZone.getTimeZone("UTC");
		SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
		df.setTimeZone(tz);
		return df.format(new Date(seconds * SEC_TO_MILLIS));
	}

	/**
	 * Shows the stored value's clock fields as read in UTC, whatever the device zone. It finds the
	 * default zone's offset at that moment and subtracts it before formatting in the default zone,
	 * so the two shifts cancel. Example: in a zone one hour ahead, 12:00 UTC is moved to 11:00
	 * UTC, which the local formatters print as 12:00.
	 */
	private void calculateAndSetWorkoutDateAndTime(long runscoreDate)
	{
		TextView runscoreDateTW = (TextView)findViewById(R.id.TextViewWorkoutDate);
        runscoreDateTW.setTypeface(fontLoaderService.getHdbFont());
        TextView runscoreTimeTW = (TextView)findViewById(R.id.TextViewWorkoutTime);
        runscoreTimeTW.setTypeface(fontLoaderService.getHdbFont());
		
        long workoutDateMSecs = runscoreDate;

        // create a calendar
        Calendar woCurrLocale = Calendar.getInstance(TimeZone.getDefault());
        woCurrLocale.setTime(new Date(workoutDateMSecs));
        // create a TimeZone
        java.util.TimeZone timeZone = TimeZone.getDefault();
        // getOffset takes the local date fields plus the time of day in milliseconds, and
        // Calendar's DAY_OF_WEEK numbering is the one it expects. Example: 14:30:05.250 gives
        // 14*3600000 + 30*60000 + 5*1000 + 250 = 52205250.
        long currentLocaleTimezoneOffset = timeZone.getOffset(java.util.GregorianCalendar.AD, woCurrLocale.get(Calendar.YEAR),
                                                              woCurrLocale.get(Calendar.MONTH),
                                                              woCurrLocale.get(Calendar.DAY_OF_MONTH),
                                                              woCurrLocale.get(Calendar.DAY_OF_WEEK),
                                                              woCurrLocale.get(Calendar.HOUR_OF_DAY) * 3600000
                                                              + woCurrLocale.get(Calendar.MINUTE) * 60000
                                                              + woCurrLocale.get(Calendar.SECOND) * SEC_TO_MILLIS
                                                              + woCurrLocale.get(Calendar.MILLISECOND));

        // The date pattern is fixed as month/day/year, while the time line below uses the locale's
        // short time style.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");
        Date date = new Date(workoutDateMSecs- currentLocaleTimezoneOffset);
        String timeStr = df.format(date);
        runscoreDateTW.setText(timeStr);

        DateFormat dFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        timeStr= dFormat.format(date);
        runscoreTimeTW.setText(timeStr);
	
	}

}
