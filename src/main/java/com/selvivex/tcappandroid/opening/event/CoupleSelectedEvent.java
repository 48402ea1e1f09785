/*
 * Immutable value object pairing a selected Couple with four integers named for position and size,
 * each set once and read back unchanged through its getter.
 */
package com.selvivex.tcappandroid.opening.event;

import com.selvivex.tcappandroid.model.rest.response.couple.Couple;

public class CoupleSelectedEvent {
    private final int x;
    private final int y;
    private final int height;
    private final int width;
    private final Couple couple;

    /**
     * The constructor takes height before width, while the fields are read separately, so callers
     * must pass the last two arguments in that order.
     */
    public CoupleSelectedEvent(final Couple couple, final int x, final int y, final int height, final int width) {
        this.couple = couple;
        this.x = x;
        this.y = y;
        this.height = height;
        this.width = width;
    }

    public Couple getCouple() {return couple;}

    public int getX() {return x;}

    public int getY() {return y;}

    public int getHeight() {return height;}

    public int getWidth() {return width;}
}
