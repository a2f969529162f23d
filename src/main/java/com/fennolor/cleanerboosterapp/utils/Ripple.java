/*
 * Holds the state of one animated ripple: a centre point, a progress value that grows through
 * addProgress, and a limit that setLimit replaces and addLimit raises.
 */
package com.fennolor.cleanerboosterapp.utils;

import android.graphics.PointF;

/**
 * A class representing a ripple that is used for animation purposes
 */
public class Ripple {

    private PointF position;
    private float progress;
    /**
     * Starts at 200; calling addLimit(50) on a fresh ripple makes getLimit return 250.
     */
    private int limit = 200;

    public Ripple(PointF position) {
        this.setPosition(position);
    }

    public float getProgress() {
        return this.progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPosition(PointF position) {
        this.position = position;
    }

    public PointF getPosition() {
        return position;
    }

    public void addProgress(float progress) {
        this.progress += progress;
    }

    public void addLimit(int limit) {
        this.limit += limit;
    }

    public int getLimit() {
        return this.limit;
    }
}
