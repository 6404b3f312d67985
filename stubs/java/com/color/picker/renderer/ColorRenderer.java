package com.color.picker.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Stands in for the colour-picker library (com.color.picker), which no registry serves. Draws the
 * colour wheel as samples on rings: hue by angle (0 on the right, counter-clockwise), saturation
 * by distance from the centre. Density is the number of rings; subclasses give a sample's shape.
 */
public abstract class ColorRenderer {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void draw(Canvas canvas, float cx, float cy, float radius, int density, float lightness, float alpha) {
        float step = radius / density;
        float[] hsv = {0, 0, lightness};
        for (int ring = 0; ring <= density; ring++) {
            // About one sample per step of the ring's circumference.
            int samples = Math.max(1, ring * 6);
            for (int i = 0; i < samples; i++) {
                hsv[0] = 360f * i / samples;
                hsv[1] = (float) ring / density;
                paint.setColor(Color.HSVToColor(Math.round(alpha * 255), hsv));
                double angle = Math.toRadians(hsv[0]);
                drawSample(canvas, cx + (float) (ring * step * Math.cos(angle)),
                        cy - (float) (ring * step * Math.sin(angle)), step * 0.6f, paint);
            }
        }
    }

    protected abstract void drawSample(Canvas canvas, float x, float y, float size, Paint paint);
}
