package com.lorvidex.micoach.batelli.controller;

/**
 * A workout to upload to the Batelli (FIT SMART) watch with {@link BatelliController#uploadWorkout}.
 */
public class BatelliWorkout {
}
