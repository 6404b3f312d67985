package com.color.picker.slider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.color.picker.ColorPickerView;

/**
 * Stands in for the colour-picker library (com.color.picker), which no registry serves. A
 * horizontal slider from 0 on the left to 1 on the right over a gradient of the picker's colour;
 * dragging hands the value to the picker.
 */
public abstract class ColorSlider extends View {
    protected ColorPickerView picker;
    private float value = 1;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorSlider(Context context) {
        super(context);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(4);
        handlePaint.setColor(Color.GRAY);
    }

    public void setColorPicker(ColorPickerView picker) {
        this.picker = picker;
    }

    /** Places the handle from a colour. */
    public void setColor(int color) {
        value = valueOf(color);
        invalidate();
    }

    protected abstract float valueOf(int color);

    /** The picker's colour with this slider's value set to v. */
    protected abstract int colorAt(float v);

    protected abstract void onValueChanged(float v);

    @Override
    protected void onDraw(Canvas canvas) {
        if (picker == null) return;
        float half = getHeight() / 2f;
        barPaint.setShader(new LinearGradient(half, 0, getWidth() - half, 0, colorAt(0), colorAt(1), Shader.TileMode.CLAMP));
        canvas.drawRect(half, half / 2, getWidth() - half, half * 1.5f, barPaint);
        canvas.drawCircle(half + value * (getWidth() - 2 * half), half, half * 0.8f, handlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float half = getHeight() / 2f;
        value = Math.max(0, Math.min(1, (event.getX() - half) / (getWidth() - 2 * half)));
        invalidate();
        if (picker != null) onValueChanged(value);
        return true;
    }
}
