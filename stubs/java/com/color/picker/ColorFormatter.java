package com.color.picker;

/**
 * Stands in for the colour-picker library (com.color.picker), which no registry serves.
 */
public class ColorFormatter {
    /** #AARRGGBB with alpha, else #RRGGBB; always full length, upper case. */
    public static String colorToHex(int color, boolean alpha) {
        return alpha ? String.format("#%08X", color) : String.format("#%06X", color & 0xFFFFFF);
    }
}
