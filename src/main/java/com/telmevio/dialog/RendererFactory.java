/*
 * Maps a picker style to the renderer that draws the wheel: SQUARE gets a SquareRenderer, and
 * CIRCLE, like any other value, gets a CircleRenderer.
 */
package com.telmevio.dialog;

import com.color.picker.ColorPickerView;
import com.color.picker.renderer.CircleRenderer;
import com.color.picker.renderer.ColorRenderer;
import com.color.picker.renderer.SquareRenderer;

public class RendererFactory {
    public static ColorRenderer createRenderer(ColorPickerView.Style style) {
        switch (style) {
            case SQUARE:
                return new SquareRenderer();
            default:
                return new CircleRenderer();
        }
    }
}
