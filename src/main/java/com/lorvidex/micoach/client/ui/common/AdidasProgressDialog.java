/*
 * Runs a long task behind a progress screen and returns its outcome as the activity result.
 * onCreate reads the message string ids and the task id from the extras, shows the top line under
 * the progress indicator, and for COPY_MEDIA starts a worker thread that moves stored media to the
 * location held in local settings. The activity passes itself to the mover as its progress
 * listener; progressReport turns each percentage into text that MsgUpdater runnables apply on the
 * UI thread. The worker ends by sending MSG_DONE_WITH_TASK to a UI-thread handler that sets the
 * result and closes the screen.
 */
package com.lorvidex.micoach.client.ui.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.Client;
import com.lorvidex.micoach.client.store.domain.user.MediaStorageLocation;
import com.lorvidex.micoach.client.store.util.SDCardUtil;
import com.lorvidex.micoach.persistency.data.UpdateProgressInterface;
import com.lorvidex.micoach.persistency.narration.MediaMigrationService;
import com.lorvidex.micoach.persistency.user.LocalSettingsService;
import com.google.inject.Inject;

/*
 * Reusable dialog that shows the progress of a background task. The result code is RESULT_OK on success,
 * RESULT_CANCELED when cancelled and kGeneralFailure or kNoSDCard on failure.
 */

public class AdidasProgressDialog extends BaseActivity implements UpdateProgressInterface
{
	// the special types of work to do
	static public final int COPY_MEDIA = 1;
	
	// for use with: bundle.putInt(s_runtask,PROGRESS_DIALOG_TYPE), where PROGRESS_DIALOG_TYPE would be a static int defined above
	static public final String s_mainMessageId = "s_mainMessageId";
	static public final String s_oneLineMessageId = "s_oneLineMessageId";

	static public final String s_runtask = "s_runtask";

	static public final int NO_TASK_DEFINED_IMMEDIATE_RETURN = 0;
	static public final int kGeneralFailure = 400;
	static public final int kNoSDCard = 404;
	private static final int MSG_DONE_WITH_TASK = 0;
	
	int mTopLineStringId;
	int mBodyStringId;

	@Inject
	private LocalSettingsService localSettingsService;
	
	@Inject
	private MediaMigrationService mediaMigrationService;

	private Handler m_Handler = new Handler();
	private MsgUpdater m_MsgUnderBarberPoleUpdater;
	private MsgUpdater m_MsgTitleUpdater;
	String m_PendingTitleSet = null;
	private boolean m_bMayBeVisible;
	private boolean m_bCancelling;
	private boolean m_Success = false;

	/**
	 * Holds one message and the id of the view that shows it; run, posted to the UI thread, copies
	 * the text into that view. The text is guarded by the object's monitor because the worker
	 * thread sets it while the UI thread reads it.
	 */
	class MsgUpdater implements Runnable
	{
		private int m_TextViewId;
		private String m_MessageText;

		/**
		 * Acts only once the view has a width, lowering the size one pixel at a time until the
		 * measured text fits. Example: text measuring 300 px in a 250 px view keeps shrinking
		 * until it measures 250 or less. Sizes only shrink, so a shorter later message keeps the
		 * smaller font.
		 */
		private void shrinkFontToFitText(final TextView tv)
		{
			int max_text_width = tv.getWidth();
			if (max_text_width > 0)
			{
				float m_worst_case_font_size = tv.getTextSize();
				TextPaint paint = tv.getPaint();
				String text = getMessageText();
				float width = paint.measureText(text);
				while (width > max_text_width)
				{
					m_worst_case_font_size = m_worst_case_font_size - 1;
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, m_worst_case_font_size);
					width = paint.measureText(text);
				}
			}
		}

		public MsgUpdater(int textViewId, String initialMessage)
		{
			m_TextViewId = textViewId;
			if (initialMessage == null)
			{
				m_MessageText = "";
			}
			else
			{
				m_MessageText = initialMessage;
				// The lookup needs the layout to be set first, which is why onCreate builds the
				// updaters after setContentView.
				TextView tv = (TextView)findViewById(m_TextViewId);
				if (tv != null)
				{
					if (m_TextViewId == R.id.TextView01)
					{
						shrinkFontToFitText(tv);
					}
					tv.setText(m_MessageText);
				}
			}
		}

		@Override
		public void run()
		{
			TextView tv = (TextView)findViewById(m_TextViewId);
			// For an id that isn't in the layout, such as the View.NO_ID of the title updater, the lookup
			// returns null and run does nothing.
			if (tv == null)
			{
				return;
			}
			if (m_TextViewId == R.id.TextView01)
			{
				shrinkFontToFitText(tv);
			}
			tv.setText(getMessageText());
		}

		public String getMessageText()
		{
			synchronized (this)
			{
				return m_MessageText;
			}
		}

		public void setMessageTextIfEmpty(String msg)
		{
			synchronized (this)
			{
				// An empty message counts as none and is replaced; any other text stays.
				if (m_MessageText == null || m_MessageText.equalsIgnoreCase(""))
				{
					m_MessageText = msg;
				}
			}
		}

		public void setMessageText(String msg)
		{
			synchronized (this)
			{
				m_MessageText = msg;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Stays false until onPostResume, so progress updates that arrive before the screen is
		// shown are dropped.
		m_bMayBeVisible = false;
		if (null == Client.getInstance())
		{
			finish();
		}
		else
		{
			Bundle extras = getIntent().getExtras();
			if (null == extras)
			{
				finish();
			}
			else
			{
				this.mTopLineStringId = extras.getInt(s_oneLineMessageId);
				this.mBodyStringId = extras.getInt(s_mainMessageId);
				this.setContentView(R.layout.old_server_communication_screen);
				this.m_MsgUnderBarberPoleUpdater =
					new MsgUpdater(R.id.TextView01, this.getString(this.mTopLineStringId));
				m_MsgUnderBarberPoleUpdater.setMessageTextIfEmpty(getString(R.string.kCommStatusConnectingStr));
				// At onCreate the view has no width yet, so the constructor's shrink step does
				// nothing; running the updater again after 250 ms lets it fit the text once the
				// view is laid out.
				m_Handler.postDelayed(m_MsgUnderBarberPoleUpdater, 250);
				// This updater's id is View.NO_ID, so its text is kept but no view shows it.
				this.m_MsgTitleUpdater = new MsgUpdater(View.NO_ID, this.getString(this.mBodyStringId));

				// A missing or unknown task id runs nothing and closes the dialog at once; only
				// COPY_MEDIA starts work.
				int whichRunTask = extras.getInt(s_runtask, NO_TASK_DEFINED_IMMEDIATE_RETURN);
				executeTask(whichRunTask);
			}
		}
	}

	@Override
	protected void onPause()
	{
		m_bMayBeVisible = false;
		super.onPause();
	}

	@Override
	protected void onPostResume()
	{
		super.onPostResume();
		m_bMayBeVisible = true;
	}

	public void setMsgUnderBarberPole(String statusLineForProgressStep)
	{
		// Called from the worker thread through progressReport. Updates are dropped, not queued,
		// while cancelling or while the screen isn't shown, and a title held back by setMsgTitle
		// is applied on the first update that gets through.
		if (!m_bCancelling && isWindowVisible())
		{
			m_MsgUnderBarberPoleUpdater.setMessageText(statusLineForProgressStep);
			m_Handler.post(m_MsgUnderBarberPoleUpdater);
			if (m_PendingTitleSet != null)
			{
				String pendingTitle = m_PendingTitleSet;
				m_PendingTitleSet = null;
				setMsgTitle(pendingTitle);
			}
		}
	}

	private boolean isWindowVisible()
	{
		boolean visible = false;
		if (this.m_bMayBeVisible)
		{
			// visible once the top layout has been laid out
			View top = findViewById(R.id.RelativeLayoutTop);
			if (top != null)
			{
				// A height of 0 means the layout pass has not happened yet.
				visible = (top.getHeight() > 0);
			}
		}
		return visible;
	}

	public void setMsgTitle(String msg)
	{
		if (!isWindowVisible())
		{
			m_PendingTitleSet = msg;
		}
		else
		{
			m_MsgTitleUpdater.setMessageText(msg);
			m_Handler.post(m_MsgTitleUpdater);
		}
	}

	private void executeTask(int whichTask)
	{
		if (whichTask == COPY_MEDIA)
		{
			startFileCopy();
		}
		else
		{
			finish();
		}
	}

	private void startFileCopy()
	{
		// Without an SD card no thread starts, and the caller gets kNoSDCard at once.
		if (!SDCardUtil.hasSDCard())
		{
			setResult(kNoSDCard, null);
			this.finish();
		}
		else
		{
			Thread thread = new Thread(this.mFileCopyRunnable);
			// Adding the thread id to the name tells these worker threads apart.
			thread.setName("ProgressDialogThread-" + thread.getId());
			thread.start();
		}
	}

	private Runnable mFileCopyRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			MediaStorageLocation mediaStorageLocation = AdidasProgressDialog.this.localSettingsService.getMediaStorageLocation();
			// Without a stored location nothing is moved, and the done message reports the failure.
			if (mediaStorageLocation != MediaStorageLocation.UNSPECIFIED)
			{
				// moveMediaTo receives this activity as its UpdateProgressInterface, which is how
				// progressReport gets called.
				m_Success = AdidasProgressDialog.this.mediaMigrationService.moveMediaTo(mediaStorageLocation, AdidasProgressDialog.this);
			}
			AdidasProgressDialog.this.handler.sendEmptyMessage(MSG_DONE_WITH_TASK);
		}

	};
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and can set the result and finish.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg != null)
			{
				switch (msg.what)
				{
					case MSG_DONE_WITH_TASK:
					{
						// Success gives RESULT_OK; otherwise a cancelled run gives RESULT_CANCELED and
						// any other failure gives kGeneralFailure.
						int result = m_Success ? RESULT_OK : (m_bCancelling ? RESULT_CANCELED : kGeneralFailure); 
						setResult(result, null);
						AdidasProgressDialog.this.finish();
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
	};
	
	@Override
	public void onBackPressed()
	{
		// Repeated presses are ignored, and the back key never closes the screen itself; the
		// worker's done message does.
		if (!m_bCancelling)
		{
			// set success false if someone cancels
			m_Success = false;
			m_bCancelling = true;
			TextView tv = (TextView)findViewById(R.id.TextView01);
			tv.setText(R.string.kCancellingStatusStr);
		}
	}

	@Override
	public boolean progressReport(int percent)
	{
		String oneLineText = this.getString(this.mTopLineStringId);
		// Example: a top line of "Copying" and 42 percent gives "Copying 42%".
		String newTitle = oneLineText + " " + percent + "%";
		setMsgUnderBarberPole(newTitle);
		// false once the user has cancelled
		return !m_bCancelling;
	}
}
