package com.color.picker.slider;

import android.content.Context;
import android.graphics.Color;

/**
 * Stands in for the colour-picker library (com.color.picker), which no registry serves. Given to
 * ColorPickerView.setLightnessSlider: sets the lightness (HSV value) of the picker's colour.
 */
public class HueSlider extends ColorSlider {
    public HueSlider(Context context) {
        super(context);
    }

    @Override
    protected float valueOf(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        return hsv[2];
    }

    @Override
    protected int colorAt(float v) {
        float[] hsv = picker.getHsv();
        hsv[2] = v;
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onValueChanged(float v) {
        picker.setLightness(v);
    }
}
