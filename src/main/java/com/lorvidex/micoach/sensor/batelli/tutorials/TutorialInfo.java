/*
 * Immutable value holder for one tutorial. It is passed between screens as a Serializable intent
 * extra and read by both the list adapter and the description screen.
 */
package com.lorvidex.micoach.sensor.batelli.tutorials;

import java.io.Serializable;

/**
 * One video tutorial of the watch: its title, description, video link and thumbnail.
 */
public class TutorialInfo implements Serializable {

    /**
     * Kept fixed, so serialized instances stay readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String detail;
    private final String videoLink;
    /**
     * A drawable resource id, not a picture; both screens pass it straight to
     * setCompoundDrawablesWithIntrinsicBounds, where 0 means no drawable.
     */
    private final int thumbnail;

    /**
     * Creates a tutorial.
     *
     * @param title its title
     * @param detail what it shows
     * @param videoLink the address of its video
     * @param thumbnail the drawable id of its picture
     */
    public TutorialInfo(String title, String detail, String videoLink, int thumbnail) {
        this.title = title;
        this.detail = detail;
        this.videoLink = videoLink;
        this.thumbnail = thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }

    public String getVideoLink() {
        return videoLink;
    }

    public int getThumbnail() {
        return thumbnail;
    }
}
