/*
 * Persists a list of workouts by Java-serializing it, Base64-encoding the bytes without line
 * breaks, and storing the text under one key of a private shared preferences file; read reverses
 * those steps. A write replaces the whole list, and read falls back to an empty list, so callers
 * never get null.
 */
package com.lorvidex.micoach.persistency.workout;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.lorvidex.micoach.client.store.domain.workout.BaseWorkout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A list of workouts kept, serialized, in one shared preferences file.
 */
public class WorkoutListStore {

    private static final Logger LOGGER = LoggerFactory.getLogger(WorkoutListStore.class);

    private static final String KEY_WORKOUTS = "workouts";

    private final SharedPreferences preferences;

    /**
     * Creates the store.
     *
     * @param context the context
     * @param name the shared preferences file
     */
    public WorkoutListStore(Context context, String name) {
        // MODE_PRIVATE limits the file to this app; two stores built with the same name share one
        // file and one key.
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Reads the workouts.
     *
     * @return the workouts in their stored order, empty when none are stored or they can't be read
     */
    @SuppressWarnings("unchecked")
    public List<BaseWorkout> read() {
        String data = preferences.getString(KEY_WORKOUTS, null);
        if (data != null) {
            try {
                ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
                try {
                    // The cast is unchecked: nothing here checks that the elements are
                    // BaseWorkout.
                    return (List<BaseWorkout>) in.readObject();
                } finally {
                    in.close();
                }
            } catch (IOException | ClassNotFoundException e) {
                LOGGER.error("Stored workouts can't be read", e);
            }
        }
        // A new list each time, so callers may change it without touching the stored data.
        return new ArrayList<BaseWorkout>();
    }

    /**
     * Replaces the stored workouts.
     *
     * @param workouts the workouts, in order
     */
    public void write(List<BaseWorkout> workouts) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            // Copying into an ArrayList makes the stored object an ArrayList whatever list type
            // the caller passed. A workout that isn't serializable makes writeObject throw, and
            // that becomes an IllegalArgumentException.
            out.writeObject(new ArrayList<BaseWorkout>(workouts));
            // Closing flushes the stream, so toByteArray below holds the whole object.
            out.close();
        } catch (IOException e) {
            throw new IllegalArgumentException("Workouts can't be serialized", e);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this one sees the new list.
        preferences.edit().putString(KEY_WORKOUTS, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
    }
}
