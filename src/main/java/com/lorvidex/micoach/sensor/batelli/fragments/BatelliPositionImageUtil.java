/*
 * Maps a zero-based slot position to one of fifteen drawable resources, one per slot image.
 */
package com.lorvidex.micoach.sensor.batelli.fragments;

import com.lorvidex.micoach.R;

public final class BatelliPositionImageUtil {
    
    private static final int[] POSITION_IDS = new int[] { R.drawable.fitsmart_slot_id_1, R.drawable.fitsmart_slot_id_2,
        R.drawable.fitsmart_slot_id_3, R.drawable.fitsmart_slot_id_4, R.drawable.fitsmart_slot_id_5,
        R.drawable.fitsmart_slot_id_6, R.drawable.fitsmart_slot_id_7, R.drawable.fitsmart_slot_id_8,
        R.drawable.fitsmart_slot_id_9, R.drawable.fitsmart_slot_id_10, R.drawable.fitsmart_slot_id_11,
        R.drawable.fitsmart_slot_id_12, R.drawable.fitsmart_slot_id_13, R.drawable.fitsmart_slot_id_14,
        R.drawable.fitsmart_slot_id_15 };
    
    /**
     * Position 0 gives fitsmart_slot_id_1 and 14 gives fitsmart_slot_id_15; 15 or more is rejected
     * with IllegalArgumentException, and a negative value fails at the array access.
     */
    public static int getPositionImageResource(int position) {
        if (position >= 15) {
            throw new IllegalArgumentException("Position must be less than 15");
        }
        
        return POSITION_IDS[position];
    }
    
}
