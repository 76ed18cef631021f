package com.lorvidex.micoach.batelli.controller;

/**
 * One custom screen of the Batelli (FIT SMART) watch, in {@link BatelliUserConfiguration#getScreens()}.
 */
public class BatelliScreen {
}
