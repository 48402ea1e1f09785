/*
 * Mutable value holder for a point, a selection index and a scale, saved and restored as JSON by
 * SPManager.
 */
package com.selvivex.tcappandroid.utils;

public class Pin {

    public Pin(int x, int y, int currentSelection, double scale) {
        this.x = x;
        this.y = y;
        this.currentSelection = currentSelection;
        this.scale = scale;
    }

    public int x;
    public int y;
    public int currentSelection;
    public double scale;
}
