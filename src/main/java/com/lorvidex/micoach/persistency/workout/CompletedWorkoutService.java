/*
 * Stores completed workouts as rows of one SQLite table, built from the open helper's onCreate.
 * Each start time may appear only once, so save replaces any earlier row for that time and hands
 * the workout the new row id. Reads go through one query method that maps every row back to a
 * CompletedWorkout, newest start first; failures surface as DataAccessException where the method
 * declares it.
 */
package com.lorvidex.micoach.persistency.workout;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.lorvidex.micoach.client.store.domain.workout.CompletedWorkout;
import com.lorvidex.micoach.client.store.domain.workout.WorkoutStatus;
import com.lorvidex.micoach.client.store.domain.workout.WorkoutType;
import com.lorvidex.micoach.client.store.domain.workout.cardio.ActivityTypeId;
import com.lorvidex.micoach.persistency.exception.DataAccessException;

import java.util.ArrayList;
import java.util.List;

/**
 * The completed workouts, kept in an SQLite database; a workout is known by its start time. The
 * watch's sync stores each downloaded session here.
 */
@Singleton
public class CompletedWorkoutService extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "completed_workouts.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE = "completed_workout";
    /**
     * The order here is the order query reads by index, so a column must be added or moved in both
     * places together.
     */
    private static final String[] COLUMNS = {"_id", "workout_ts", "status", "workout_type", "assessment",
        "activity_type", "distance", "weight", "duration", "calories"};
    private static final String ORDER_NEWEST_FIRST = "workout_ts DESC";

    /**
     * Creates the service.
     *
     * @param application the application
     */
    @Inject
    public CompletedWorkoutService(Application application) {
        super(application, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // workout_ts is UNIQUE, which is what makes the replace in save act per start time; status
        // is the only column that may be null.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, workout_ts INTEGER NOT NULL UNIQUE,"
                + " status TEXT, workout_type TEXT NOT NULL, assessment INTEGER NOT NULL, activity_type TEXT NOT NULL,"
                + " distance REAL NOT NULL, weight REAL NOT NULL, duration INTEGER NOT NULL, calories INTEGER NOT NULL)");
    }

    /**
     * With the version still 1 this is never called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // only one version so far
    }

    /**
     * Stores a workout; one stored before with the same start time is replaced. The workout gets
     * its new id.
     *
     * @param workout the workout
     * @throws DataAccessException when it can't be stored
     */
    public void save(CompletedWorkout workout) throws DataAccessException {
        ContentValues values = new ContentValues();
        values.put(COLUMNS[1], workout.getWorkoutTs());
        // A null status is stored as SQL NULL and read back as null by query.
        values.put(COLUMNS[2], workout.getWorkoutStatus() == null ? null : workout.getWorkoutStatus().name());
        values.put(COLUMNS[3], workout.getWorkoutType().name());
        // The flag is stored as 1 or 0, and query treats only 1 as an assessment.
        values.put(COLUMNS[4], workout.isAssessmentWorkout() ? 1 : 0);
        values.put(COLUMNS[5], workout.getActivityTypeId().name());
        values.put(COLUMNS[6], workout.getDistance());
        values.put(COLUMNS[7], workout.getWeight());
        values.put(COLUMNS[8], workout.getDuration());
        values.put(COLUMNS[9], workout.getCalories());
        try {
            // CONFLICT_REPLACE deletes the row with the same workout_ts and inserts a new one, so
            // a re-saved workout gets a new _id rather than keeping its old one.
            long id = getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            // insertWithOnConflict reports an error as -1 rather than by throwing.
            if (id == -1) {
                throw new DataAccessException("Workout not stored: ts:" + workout.getWorkoutTs(), null);
            }
            workout.setCompletedWorkoutId(id);
        } catch (SQLException e) {
            throw new DataAccessException("Workout not stored: ts:" + workout.getWorkoutTs(), e);
        }
    }

    /**
     * Finds the workout that started at a time.
     *
     * @param workoutTs the start, in ms since the epoch
     * @return the workout
     * @throws DataAccessException when there is none or it can't be read
     */
    public CompletedWorkout findWorkoutByTimestamp(long workoutTs) throws DataAccessException {
        List<CompletedWorkout> workouts;
        try {
            // The start time is passed as a bound argument, not joined into the SQL.
            workouts = query("workout_ts = ?", String.valueOf(workoutTs));
        } catch (SQLException e) {
            throw new DataAccessException("Workout not read: ts:" + workoutTs, e);
        }
        // An absent start time is reported as the same checked exception as a read failure.
        if (workouts.isEmpty()) {
            throw new DataAccessException("No completed workout: ts:" + workoutTs, null);
        }
        // workout_ts is unique, so at most one row can match.
        return workouts.get(0);
    }

    /**
     * Lists the workouts in a status, newest first.
     *
     * @param status the status
     * @return the workouts, empty when there are none
     */
    public List<CompletedWorkout> listByWorkoutStatus(WorkoutStatus status) {
        // Rows with a null status never match "status = ?", so they appear only in list.
        return query("status = ?", status.name());
    }

    /**
     * Lists all the workouts, newest first.
     *
     * @return the workouts, empty when there are none
     */
    public List<CompletedWorkout> list() {
        // A null selection returns every row.
        return query(null);
    }

    /**
     * Opens the database on first use through getReadableDatabase, which also runs onCreate when
     * the file doesn't exist yet.
     */
    private List<CompletedWorkout> query(String selection, String... selectionArgs) {
        List<CompletedWorkout> workouts = new ArrayList<CompletedWorkout>();
        Cursor cursor = getReadableDatabase().query(TABLE, COLUMNS, selection, selectionArgs, null, null,
                ORDER_NEWEST_FIRST);
        try {
            while (cursor.moveToNext()) {
                CompletedWorkout workout = new CompletedWorkout();
                workout.setCompletedWorkoutId(cursor.getLong(0));
                workout.setWorkoutTs(cursor.getLong(1));
                // The stored texts must be constant names; valueOf throws for any other text in
                // status, workout_type or activity_type.
                workout.setWorkoutStatus(cursor.isNull(2) ? null : WorkoutStatus.valueOf(cursor.getString(2)));
                workout.setWorkoutType(WorkoutType.valueOf(cursor.getString(3)));
                workout.setAssessmentWorkout(cursor.getInt(4) == 1);
                workout.setActivityTypeId(ActivityTypeId.valueOf(cursor.getString(5)));
                workout.setDistance(cursor.getFloat(6));
                workout.setWeight(cursor.getFloat(7));
                workout.setDuration(cursor.getLong(8));
                workout.setCalories(cursor.getLong(9));
                workouts.add(workout);
            }
        } finally {
            // The cursor is closed even when a row fails to map.
            cursor.close();
        }
        return workouts;
    }
}
