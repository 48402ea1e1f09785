// Stand-in for Morpher's DFont, which no registry serves: the colour, size (px) and stroke thickness (px) of a DigitalClockView.
package com.bydavy.morpher.font;

public class DFont {
    private final int color, size, thickness;

    public DFont(int color, int size, int thickness) {
        this.color = color;
        this.size = size;
        this.thickness = thickness;
    }

    public int getColor() { return color; }
    public int getSize() { return size; }
    public int getThickness() { return thickness; }
}
