package com.color.picker.slider;

import android.content.Context;
import android.graphics.Color;

/**
 * Stands in for the colour-picker library (com.color.picker), which no registry serves. Sets the
 * alpha of the picker's colour.
 */
public class AlphaSlider extends ColorSlider {
    public AlphaSlider(Context context) {
        super(context);
    }

    @Override
    protected float valueOf(int color) {
        return Color.alpha(color) / 255f;
    }

    @Override
    protected int colorAt(float v) {
        return Color.HSVToColor(Math.round(v * 255), picker.getHsv());
    }

    @Override
    protected void onValueChanged(float v) {
        picker.setAlphaValue(v);
    }
}
