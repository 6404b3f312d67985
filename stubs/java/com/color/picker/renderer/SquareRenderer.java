package com.color.picker.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Stands in for the colour-picker library (com.color.picker): the wheel drawn as squares.
 */
public class SquareRenderer extends ColorRenderer {
    @Override
    protected void drawSample(Canvas canvas, float x, float y, float size, Paint paint) {
        canvas.drawRect(x - size, y - size, x + size, y + size, paint);
    }
}
