/*
 * Draws a workout's structure as colored shapes. A strength and flexibility workout becomes a row
 * of circles, one per training component. An interval workout becomes a horizontal bar split into
 * rectangles whose widths follow each interval's share of the total duration. initWorkout and the
 * setters store the data and the workout type, make the view visible and request a redraw. onDraw
 * then paints from that state and from the width and height kept by onMeasure and onSizeChanged. A
 * FREE workout type draws nothing and hides the view.
 */
package com.lorvidex.micoach.ui.home.workouts;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;
import com.lorvidex.micoach.client.store.domain.workout.CompletedWorkout;
import com.lorvidex.micoach.client.store.domain.workout.WorkoutType;
import com.lorvidex.micoach.client.store.domain.workout.cardio.BaseIntervalWorkout;
import com.lorvidex.micoach.client.store.domain.workout.cardio.Interval;
import com.lorvidex.micoach.client.store.domain.workout.cardio.IntervalDefinition;
import com.lorvidex.micoach.client.store.domain.workout.sf.BaseSfWorkout;
import com.lorvidex.micoach.client.store.domain.workout.sf.TrainingComponent;
import com.lorvidex.micoach.sensor.batelli.fragments.AssessmentIntervalFactory;

import java.util.Collection;

public class WorkoutZonesView extends View {
    /**
     * Key under which the gray color is stored next to the interval zone ids in colorMap.
     */
    private static final int FREE_WORKOUT = -222;
    /**
     * Both maps turn a color id from the workout data into an ARGB value. SparseIntArray.get
     * returns 0 for an unknown id, which paints fully transparent.
     */
    private SparseIntArray colorMap = new SparseIntArray();
    private SparseIntArray sfColorMap = new SparseIntArray();
    private boolean drawSfInCenter = false;
    private IntervalDefinition intervalDefinition;
    private Collection<TrainingComponent> trainingComponents;

    /**
     * While the type stays FREE, onDraw hides the view instead of drawing.
     */
    private WorkoutType workoutType = WorkoutType.FREE;

    private Paint color;
    int height;
    int width;

    public WorkoutZonesView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Resources res = context.getResources();

        // interval zone color ids
        colorMap.put(1, res.getColor(R.color.kMiCoachZoneBlue));
        colorMap.put(2, res.getColor(R.color.kMiCoachZoneGreen));
        colorMap.put(4, res.getColor(R.color.kMiCoachZoneRed));
        colorMap.put(3, res.getColor(R.color.kMiCoachZoneYellow));
        colorMap.put(FREE_WORKOUT, res.getColor(R.color.planchooser_gray));

        // training component color ids
        sfColorMap.put(5, res.getColor(R.color.kMiCoachZoneBlue));
        sfColorMap.put(1, res.getColor(R.color.kMiCoachZoneGreen));
        sfColorMap.put(4, res.getColor(R.color.kMiCoachZoneRed));
        sfColorMap.put(2, res.getColor(R.color.kMiCoachZoneYellow));

        color = new Paint();
    }

    /**
     * A workout that is neither strength/flex nor interval leaves the earlier type and data as
     * they were, yet the view is still made visible and redrawn.
     */
    public void initWorkout(BaseWorkout baseWorkout) {
        if (baseWorkout instanceof BaseSfWorkout) {
            trainingComponents = ((BaseSfWorkout) baseWorkout).getTrainingComponents();
            workoutType = WorkoutType.STRENGTH_AND_FLEX;
        } else if (baseWorkout instanceof BaseIntervalWorkout) {
            BaseIntervalWorkout baseIntervalWorkout = (BaseIntervalWorkout) baseWorkout;
            intervalDefinition = baseIntervalWorkout.getIntervalDefinition();
            workoutType = baseIntervalWorkout.getIsAssessment() ? WorkoutType.ASSESSMENT_WORKOUT : WorkoutType.CUSTOM;
        }

        setVisibility(VISIBLE);
        invalidate();
    }

    public void setIntervalDefinition(IntervalDefinition intervalDefinition, CompletedWorkout workout) {
        this.intervalDefinition = intervalDefinition;
        // The assessment flag wins over the workout's own type, so assessments are drawn from the
        // factory intervals in onDraw.
        this.workoutType = workout.isAssessmentWorkout() ? WorkoutType.ASSESSMENT_WORKOUT : workout.getWorkoutType();

        setVisibility(VISIBLE);
        invalidate();
    }

    public void setTrainingComponents(Collection<TrainingComponent> trainingComponents) {
        this.trainingComponents = trainingComponents;
        this.workoutType = WorkoutType.STRENGTH_AND_FLEX;

        setVisibility(VISIBLE);
        invalidate();
    }

    public void setDrawSfInCenter(boolean drawSfInCenter) {
        this.drawSfInCenter = drawSfInCenter;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These values come from the measure specs. onSizeChanged later replaces them with the
        // size actually assigned.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (workoutType != WorkoutType.FREE) {
            if (workoutType == WorkoutType.STRENGTH_AND_FLEX) {
                // height / 2 is integer division before the widening, so a height of 41 gives a
                // radius of 20.
                float radius = height / 2;
                // The first center sits one radius in, so by default the first circle touches the
                // left edge. Every circle is centered vertically at y = radius.
                int position = (int) radius;

                if (drawSfInCenter) {
                    // The centers are height + radius apart, so the first one sits half of n - 1
                    // steps left of center: width 300, height 40, 3 components gives 150 - 60 = 90.
                    position = (int) (width / 2 - ((trainingComponents.size() - 1) * (height + radius)) / 2);
                }

                for (TrainingComponent trainingComponent : trainingComponents) {

                    color.setColor(sfColorMap.get(trainingComponent.getColorId()));
                    canvas.drawCircle(position, radius, radius, color);
                    // Centers are height + radius apart and each circle is height wide, leaving a
                    // gap of one radius. With a height of 40, centers are 60 px apart with 20 px
                    // gaps.
                    position += (height + radius);
                }

            } else {

                float j = 0;

                if (workoutType == WorkoutType.ASSESSMENT_WORKOUT) {
                    // For assessments, the stored definition is replaced with freshly built
                    // intervals on every draw.
                    intervalDefinition = AssessmentIntervalFactory.createAssessmentIntervals();
                }

                // Rectangle widths scale by this total. Durations of 60, 120 and 120 in a 300 px
                // view with a total of 300 give 60, 120 and 120 px.
                int combinedDuration = intervalDefinition.getWorkoutDuration();

                for (Interval interval : intervalDefinition.getIntervals()) {
                    int zoneColorId = interval.getZoneColorId();
                    float duration = interval.getDuration();
                    color.setColor(colorMap.get(zoneColorId));

                    // The float duration keeps this division fractional, and j carries the running
                    // left edge so the rectangles sit end to end.
                    float wd = (width * duration / combinedDuration);
                    canvas.drawRect(j, 0, j + wd, height, color);

                    j += wd;
                }
            }
        } else {
            // A FREE workout hides the view from inside onDraw. It becomes visible again through
            // initWorkout or a setter.
            setVisibility(INVISIBLE);
        }
    }
}
