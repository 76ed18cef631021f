/*
 * Draws a ProgressBar as a ring: a faint full circle behind a solid arc that starts at the top and
 * sweeps clockwise in proportion to progress over max. Stroke width, colour, background alpha and
 * animation length come from XML attributes or built-in defaults. The stroke width also sets the
 * minimum size and the inset of the ring's bounds, which onMeasure recomputes for onDraw.
 * setAnimatedProgress moves the progress toward a target in small steps from an AsyncTask,
 * cancelling any earlier task, and detaching the view cancels it too. One Paint serves both draw
 * passes, and each pass sets the alpha before drawing.
 */
package com.lorvidex.micoach.client.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ProgressBar;

import com.lorvidex.micoach.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AdidasPieChartProgressBar extends ProgressBar
{
	/**
	 * Alpha of the background ring, on the 0 to 255 scale.
	 */
	private static final int DEFAULT_BACKGROUND_ALPHA = 32;

	private static final int DEFAULT_ANIMATION_LENGTH_IN_MS = 10000;

	private static final int CIRCLE_ALPHA = 255;

	/**
	 * Minimum width and height are this many stroke widths, before padding.
	 */
	private static final int MIN_SIZE_FACTOR = 6;
	private static final int DEFAULT_CIRCLE_COLOR = Color.GRAY;
	/**
	 * Android measures angles clockwise from 3 o'clock, so -90 starts the arc at 12 o'clock.
	 */
	private static final float INITAL_ANGLE_DEGREES = -90f;
	private static final float FULL_CIRCLE_DEGREES = 360f;
	/**
	 * In dp: multiplied by the display density, so 36 becomes 72 px at density 2.
	 */
	private static final float DEFAULT_CIRCLE_WIDTH_PER_DENSITY = 36f;

	private Paint paint;
	private RectF boundsOfCircle;
	private float circleWidth;
	private int backgroundAlpha;
	private int animationLengthInMs;
	private AnimateProgressTask animateProgressTask;

	public AdidasPieChartProgressBar(Context context)
	{
		super(context);
		init(context, null);
	}

	public AdidasPieChartProgressBar(Context context, AttributeSet attrs)
	{
		// With XML attributes but no explicit style, the platform's horizontal progress bar style
		// attribute is passed as the default style.
		super(context, attrs, android.R.attr.progressBarStyleHorizontal);
		init(context, context.obtainStyledAttributes(attrs, R.styleable.AdidasPieChartProgressBar, 0, 0));
	}

	public AdidasPieChartProgressBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init(context, context.obtainStyledAttributes(attrs, R.styleable.AdidasPieChartProgressBar, 0, 0));
	}

	/**
	 * attributes is null for the code-only constructor, and every init step then falls back to its
	 * default. The width must be read before initPaint, which copies it into the stroke width; the
	 * finally block recycles the TypedArray even if a read throws.
	 */
	private void init(Context context, TypedArray attributes)
	{
		setIndeterminate(false);
		try
		{
			initCircleWidth(context, attributes);
			initPaint(attributes);
			initAnimationLengthInMs(attributes);
			initBackgroundAlpha(attributes);
		}
		finally
		{
			if (attributes != null)
			{
				attributes.recycle();
			}
		}
	}

	private void initBackgroundAlpha(TypedArray attributes)
	{
		if (attributes != null)
		{
			backgroundAlpha =
				attributes.getInteger(R.styleable.AdidasPieChartProgressBar_backgroundAlpha, DEFAULT_BACKGROUND_ALPHA);
		}
		else
		{
			backgroundAlpha = DEFAULT_BACKGROUND_ALPHA;
		}
	}

	private void initAnimationLengthInMs(TypedArray attributes)
	{
		if (attributes != null)
		{
			animationLengthInMs =
				attributes.getInteger(
					R.styleable.AdidasPieChartProgressBar_animationLengthInMs, DEFAULT_ANIMATION_LENGTH_IN_MS);
		}
		else
		{
			animationLengthInMs = DEFAULT_ANIMATION_LENGTH_IN_MS;
		}
	}

	private void initCircleWidth(Context context, TypedArray attributes)
	{
		float defaultCircleWidth =
			((DEFAULT_CIRCLE_WIDTH_PER_DENSITY) * context.getResources().getDisplayMetrics().density);

		if (attributes != null)
		{
			circleWidth = attributes.getDimension(R.styleable.AdidasPieChartProgressBar_circleWidth, defaultCircleWidth);
		}
		else
		{
			circleWidth = defaultCircleWidth;
		}
	}

	private void initPaint(TypedArray attributes)
	{
		paint = new Paint();
		paint.setStrokeCap(Paint.Cap.BUTT);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(circleWidth);
		if (attributes != null)
		{
			paint.setColor(attributes.getColor(R.styleable.AdidasPieChartProgressBar_circleColor, DEFAULT_CIRCLE_COLOR));
		}
		else
		{
			paint.setColor(DEFAULT_CIRCLE_COLOR);
		}
	}

	public void setCircleColor(int color)
	{
		paint.setColor(color);
		invalidate();
	}

	/**
	 * Takes effect on the next draw; no redraw is requested here.
	 */
	public void setBackgroundAlpha(int backgroundAlpha)
	{
		this.backgroundAlpha = backgroundAlpha;
	}

	/**
	 * Applies only to animations started after this call; a running task keeps its own step count.
	 */
	public void setAnimationLengthInMs(int animationLengthInMs)
	{
		this.animationLengthInMs = animationLengthInMs;
	}

	public void setCircleWidth(float circleWidth)
	{
		this.circleWidth = circleWidth;
		paint.setStrokeWidth(circleWidth);
		// The minimum size and the ring bounds follow the width on the next measure.
		requestLayout();
		invalidate();
	}

	@Override
	protected int getSuggestedMinimumHeight()
	{
		// The cast applies to circleWidth before the multiply: a width of 72.5 px gives 72 * 6 =
		// 432.
		return (int)circleWidth * MIN_SIZE_FACTOR;
	}

	@Override
	protected int getSuggestedMinimumWidth()
	{
		return (int)circleWidth * MIN_SIZE_FACTOR;
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int minWidth = getSuggestedMinimumWidth() + getPaddingLeft() + getPaddingRight();
		int minHeight = getSuggestedMinimumHeight() + getPaddingTop() + getPaddingBottom();

		int width;
		int height;
		// An EXACTLY size is kept even when it is below the minimum. AT_MOST takes the smaller of
		// the minimum and the limit, e.g. a minimum of 432 with a limit of 300 gives 300.
		if (widthMode == MeasureSpec.EXACTLY)
		{
			width = widthSize;
		}
		else if (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED)
		{
			// An UNSPECIFIED size is no limit, so the view takes its minimum width.
			width = (widthMode == MeasureSpec.UNSPECIFIED) ? minWidth : Math.min(minWidth, widthSize);
		}
		else
		{
			return;
		}

		if (heightMode == MeasureSpec.EXACTLY)
		{
			height = heightSize;
		}
		else if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED)
		{
			// Height ignores an AT_MOST limit and always takes the minimum, so the bounds below,
			// and with them the ring, are an oval whenever width and height differ.
			height = minHeight;
		}
		else
		{
			return;
		}

		setMeasuredDimension(width, height);

		// Bounds are computed on every measure, in the view's own coordinates, inset by half the
		// stroke width so the stroke stays inside the padding. onDraw needs them to be set.
		boundsOfCircle =
			new RectF(getPaddingLeft() + circleWidth / 2F, getPaddingTop() + circleWidth / 2F,
				getMeasuredWidth() - getPaddingRight() - circleWidth / 2F, getMeasuredHeight()
					- getPaddingBottom() - circleWidth / 2F);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		drawFullCircleBackground(canvas);
		drawProgressArc(canvas);
	}

	private void drawFullCircleBackground(Canvas canvas)
	{
		paint.setAlpha(backgroundAlpha);
		// With useCenter false, drawArc draws only the stroke along the edge, not a filled wedge.
		canvas.drawArc(boundsOfCircle, 0F, FULL_CIRCLE_DEGREES, false, paint);
	}

	private void drawProgressArc(Canvas canvas)
	{
		paint.setAlpha(CIRCLE_ALPHA);
		// Example: progress 25 of max 100 gives 90 degrees, a quarter ring from 12 to 3 o'clock.
		float sweepAngle = getProgress() / (float)getMax() * FULL_CIRCLE_DEGREES;
		canvas.drawArc(boundsOfCircle, INITAL_ANGLE_DEGREES, sweepAngle, false, paint);
	}

	public synchronized void setAnimatedProgress(int progress)
	{
		// Each call cancels the task still running, which would otherwise hold the next one back
		// on the serial executor, and starts a new one from the progress reached.
		if (animateProgressTask != null)
		{
			animateProgressTask.cancel(true);
		}
		// The new task starts from whatever progress the cancelled one reached, because each step
		// reads the current progress.
		animateProgressTask = new AnimateProgressTask(this, progress, animationLengthInMs);
		animateProgressTask.execute();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// A closed screen stops the animation, so its task no longer holds the view.
		if (animateProgressTask != null)
		{
			animateProgressTask.cancel(true);
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Runs the timed loop on a background thread and does the progress arithmetic on the UI thread
	 * in onProgressUpdate.
	 */
	private class AnimateProgressTask extends AsyncTask<Void, Integer, Void>
	{

		private static final int DELAY_BETWEEN_STEPS_IN_MS = 20;
		private final Logger logger = LoggerFactory.getLogger(AnimateProgressTask.class);
		private AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
		private float targetedProgress;
		private int maxStepCount;
		private AdidasPieChartProgressBar adidasPieChartProgressBar;

		public AnimateProgressTask(AdidasPieChartProgressBar adidasPieChartProgressBar, int targetedProgress,
				long lengthInMs)
		{
			this.adidasPieChartProgressBar = adidasPieChartProgressBar;
			this.targetedProgress = targetedProgress;
			// The default 10000 ms gives 500 steps. The loop below then publishes steps 0 through
			// 500: 501 updates about 20 ms apart. A length under 20 ms still takes one step.
			this.maxStepCount = Math.max(1, (int)(lengthInMs / DELAY_BETWEEN_STEPS_IN_MS));
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Steps stop early once cancel has been called; cancel(true) also interrupts the
			// sleep.
			for (int actualStep = 0; actualStep <= maxStepCount && !isCancelled(); actualStep++)
			{
				publishProgress(actualStep);

				try
				{
					Thread.sleep(DELAY_BETWEEN_STEPS_IN_MS);
				}
				catch (InterruptedException e)
				{
					// An interrupted sleep is only logged; a cancelled task then leaves the loop.
					logger.debug(e.getMessage());
				}
			}
			return null;
		}

		/**
		 * Calculates the actual progress using an interpolator depending on the actual step compared to the max
		 * step count.
		 *
		 * @param values
		 *            the actual step
		 */
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			super.onProgressUpdate(values);
			// Moves by the fraction f = interpolation(step / maxStepCount) of the distance still
			// left, not of the distance from the start, since getProgress is read afresh at each
			// step. Step 0 gives f = 0 and no change; the last step gives f = 1 and lands exactly
			// on the target. Example: with progress 0 and target 100 at step 250 of 500, f = 0.5
			// and progress becomes 50. The int cast truncates toward zero.
			int newProgress =
				(int)(interpolator.getInterpolation(values[0] / (float)maxStepCount)
					* (targetedProgress - adidasPieChartProgressBar.getProgress()) + adidasPieChartProgressBar
					.getProgress());
			adidasPieChartProgressBar.setProgress(newProgress);
			adidasPieChartProgressBar.invalidate();
		}

	}

}
