package com.lorvidex.micoach.batelli.controller;

import java.io.Serializable;

/**
 * One custom screen of the Batelli (FIT SMART) watch, in {@link BatelliUserConfiguration#getScreens()}.
 */
public class BatelliScreen implements Serializable {
}
