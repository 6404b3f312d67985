/*
 * The colour lives in the hsv array and the alpha field. Wheel touches, the sliders (through
 * setLightness and setAlphaValue) and the hex field all write there, and each of these changes
 * goes through colorChanged, which redraws the wheel and sliders, refreshes the hex text and
 * swatch, and tells the listener. setPresetColors writes the same state without notifying anyone.
 * The typing flag keeps showColor's setText and the text watcher from triggering each other.
 */
package com.color.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.color.picker.renderer.CircleRenderer;
import com.color.picker.renderer.ColorRenderer;
import com.color.picker.slider.AlphaSlider;
import com.color.picker.slider.HueSlider;

/**
 * Stands in for the colour-picker library (com.color.picker), which no registry serves. A colour
 * wheel drawn by its ColorRenderer: a touch picks hue by angle and saturation by distance from the
 * centre; lightness (HSV value) and alpha come from the sliders handed to it.
 */
public class ColorPickerView extends View {
    public enum Style { CIRCLE, SQUARE }

    private ColorRenderer renderer = new CircleRenderer();
    private int density = 8;
    private final float[] hsv = {0, 0, 1};
    private float alpha = 1;
    private Integer[] presetColors = {null};
    private int presetIndex;
    private ColorChangeListener listener;
    private HueSlider lightnessSlider;
    private AlphaSlider alphaSlider;
    private EditText colorEdit;
    private boolean typing;
    private LinearLayout previewLayout;
    private int previewIndex;
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(4);
    }

    public void setRenderer(ColorRenderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = density;
        invalidate();
    }

    public void setColorChangeListener(ColorChangeListener listener) {
        this.listener = listener;
    }

    public void setLightnessSlider(HueSlider slider) {
        lightnessSlider = slider;
        slider.setColorPicker(this);
    }

    public void setAlphaSlider(AlphaSlider slider) {
        alphaSlider = slider;
        slider.setColorPicker(this);
    }

    public void setPresetColors(Integer[] colors, int index) {
        presetColors = colors;
        presetIndex = index;
        if (colors[index] != null) {
            Color.colorToHSV(colors[index], hsv);
            alpha = Color.alpha(colors[index]) / 255f;
        }
    }

    public void setColorEdit(EditText edit) {
        colorEdit = edit;
        showColor();
        edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (typing || (s.length() != 7 && s.length() != 9)) return;
                int color;
                try {
                    color = Color.parseColor(s.toString());
                } catch (IllegalArgumentException e) {
                    return;
                }
                Color.colorToHSV(color, hsv);
                alpha = Color.alpha(color) / 255f;
                if (lightnessSlider != null) lightnessSlider.setColor(color);
                if (alphaSlider != null) alphaSlider.setColor(color);
                typing = true;
                colorChanged();
                typing = false;
            }
        });
    }

    public void setPreviewLayout(LinearLayout layout, int index) {
        previewLayout = layout;
        previewIndex = index;
        showColor();
    }

    public void setLightness(float lightness) {
        hsv[2] = lightness;
        colorChanged();
    }

    public void setAlphaValue(float alpha) {
        this.alpha = alpha;
        colorChanged();
    }

    /** A copy of the colour's hue, saturation and lightness. */
    public float[] getHsv() {
        return hsv.clone();
    }

    public int getSelectedColor() {
        return Color.HSVToColor(Math.round(alpha * 255), hsv);
    }

    /** The preset colours, with the selected one in place of the one the picker started on. */
    public Integer[] getAllColors() {
        Integer[] colors = presetColors.clone();
        colors[presetIndex] = getSelectedColor();
        return colors;
    }

    private float radius() {
        // Leaves room for the outer ring's samples.
        return Math.min(getWidth(), getHeight()) / 2f * density / (density + 1f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = radius();
        renderer.draw(canvas, cx, cy, r, density, hsv[2], alpha);
        double angle = Math.toRadians(hsv[0]);
        markPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
        canvas.drawCircle(cx + (float) (hsv[1] * r * Math.cos(angle)),
                cy - (float) (hsv[1] * r * Math.sin(angle)), r / density, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float dx = event.getX() - getWidth() / 2f, dy = getHeight() / 2f - event.getY();
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        hsv[1] = Math.min(1, (float) Math.hypot(dx, dy) / radius());
        colorChanged();
        return true;
    }

    private void colorChanged() {
        invalidate();
        if (lightnessSlider != null) lightnessSlider.invalidate();
        if (alphaSlider != null) alphaSlider.invalidate();
        showColor();
        if (listener != null) listener.onColorChanged(getSelectedColor());
    }

    /** Shows the colour in the hex field (unless it was typed there) and the preview swatch. */
    private void showColor() {
        int color = getSelectedColor();
        if (colorEdit != null && !typing) {
            typing = true;
            colorEdit.setText(ColorFormatter.colorToHex(color, alphaSlider != null));
            typing = false;
        }
        if (previewLayout != null && previewIndex < previewLayout.getChildCount()) {
            ImageView swatch = previewLayout.getChildAt(previewIndex).findViewById(R.id.image_preview);
            swatch.setImageDrawable(new ColorDrawable(color));
        }
    }
}
