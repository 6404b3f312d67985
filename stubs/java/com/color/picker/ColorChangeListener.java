package com.color.picker;

/**
 * Stands in for the colour-picker library (com.color.picker), which no registry serves: called
 * by ColorPickerView with the new colour on every change.
 */
public interface ColorChangeListener {
    void onColorChanged(int selectedColor);
}
