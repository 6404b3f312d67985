/*
 * Builds an AlertDialog that holds a ColorPickerView inside a vertical LinearLayout. The private
 * constructor creates the layout and picker, and newBuilder is the only way in. Chained setters
 * change the picker or the dialog buttons right away and return the builder. The flags and
 * presetColors are read only in build(), which adds the optional hue slider, alpha slider, hex
 * field and preview strip below the picker and connects each one to it. A ColorSelectedListener
 * given to setPositiveButton receives the picker's selected color and all its colors when the
 * button is pressed.
 */
package com.telmevio.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.color.picker.ColorChangeListener;
import com.color.picker.ColorFormatter;
import com.color.picker.ColorPickerView;
import com.color.picker.R;
import com.color.picker.renderer.ColorRenderer;
import com.color.picker.slider.AlphaSlider;
import com.color.picker.slider.HueSlider;

public class ColorPickerBuilder {
    private AlertDialog.Builder dialogBuilder;
    private ColorPickerView picker;
    private HueSlider hueSlider;
    private AlphaSlider alphaSlider;
    private EditText hexEdit;
    private LinearLayout previewLayout;
    private LinearLayout container;
    private boolean showHue = true;
    private boolean showAlpha = true;
    private boolean showHexEdit = false;
    private boolean showPreview = false;
    private int padding = 0;
    private int previewCount = 1;
    /**
     * Five preset slots, where null marks an empty slot. setInitialColor fills slot 0, and
     * firstNullIndex scans these slots to find the index that build() passes to the picker.
     */
    private Integer[] presetColors = {null, null, null, null, null};

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel: 7.6 becomes 8.1 and then 8,
     * while 7.4 becomes 7.9 and then 7.
     */
    private static int dimensionToPx(Context context, int dimensionId) {
        return (int) (context.getResources().getDimension(dimensionId) + 0.5f);
    }

    public static ColorPickerBuilder newBuilder(Context context) {
        return new ColorPickerBuilder(context);
    }

    private ColorPickerBuilder(Context context) {
        this(context, 0);
    }

    /**
     * themeResId 0 lets AlertDialog.Builder use the default dialog theme of the context.
     */
    private ColorPickerBuilder(Context context, int themeResId) {
        padding = dimensionToPx(context, R.dimen.default_slider_margin);
        int paddingTop = dimensionToPx(context, R.dimen.default_slider_margin_btw_title);
        dialogBuilder = new AlertDialog.Builder(context, themeResId);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setPadding(padding, paddingTop, padding, padding);
        // A height of 0 with weight 1 makes the picker take whatever height is left after the
        // fixed-height sliders that build() adds later.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                0);
        params.weight = 1.0f;
        picker = new ColorPickerView(context);
        container.addView(picker, params);
        // The container is set as the dialog view now. Views that build() adds to it later still
        // appear, because they join the same layout.
        dialogBuilder.setView(container);
    }

    /**
     * Hue stays on and alpha goes off. This also makes build() limit the hex field to 7 characters
     * instead of 9.
     */
    public ColorPickerBuilder useHueOnly() {
        this.showHue = true;
        this.showAlpha = false;
        return this;
    }

    /**
     * RendererFactory maps the style to a renderer, which replaces the picker's current renderer
     * immediately.
     */
    public ColorPickerBuilder setRenderer(ColorPickerView.Style style) {
        ColorRenderer renderer = RendererFactory.createRenderer(style);
        picker.setRenderer(renderer);
        return this;

    }

    /**
     * The color is boxed into slot 0, and a later call overwrites it.
     */
    public ColorPickerBuilder setInitialColor(int initialColor) {
        presetColors[0] = initialColor;
        return this;
    }

    public ColorPickerBuilder setColorChangeListener(
            ColorChangeListener colorChangeListener) {
        picker.setColorChangeListener(colorChangeListener);
        return this;
    }

    public ColorPickerBuilder setPositiveButton(CharSequence text,
                                                final DialogInterface.OnClickListener listener) {
        dialogBuilder.setPositiveButton(text, listener);
        return this;
    }

    public ColorPickerBuilder setPositiveButton(CharSequence text,
                                                final ColorSelectedListener colorListener) {
        // The listener reads the picker state at click time, not at build time, so it reports what
        // the user chose.
        dialogBuilder.setPositiveButton(text, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ColorPickerBuilder.this.notifyColorSelected(dialog, colorListener);
            }
        });
        return this;
    }

    private void notifyColorSelected(DialogInterface dialog,
                                     ColorSelectedListener colorListener) {
        colorListener.onColorSelected(dialog, picker.getSelectedColor(), picker.getAllColors());
    }

    // Half of the index of the first empty slot (or of the array length)
    private Integer firstNullIndex(Integer[] colors) {
        // Worked examples: {c, null, ...} returns 0; all five slots set gives 0, 1, 1, 2, 2 and
        // returns 2; an empty array returns 0.
        Integer start = 0;
        for (int i = 0; i < colors.length; i++) {
            if (null == colors[i])
                return start;
            start = (i + 1) / 2;
        }
        return start;
    }

    /**
     * Returns the preset at the slot firstNullIndex reports. When only the initial color is set,
     * that is presetColors[0]; when that slot is empty, white.
     */
    private int getSelectedPreset(Integer[] colors) {
        // With only the initial color set, idx is 0 and the initial color is returned. With all
        // five set, idx is 2 and colors[2] is returned.
        Integer idx = firstNullIndex(colors);
        if (idx == null || colors[idx] == null)
            return Color.WHITE;
        else
            return colors[idx];
    }


    public AlertDialog build() {

        Context context = dialogBuilder.getContext();

        // The picker receives the preset array together with the index from firstNullIndex.
        picker.setPresetColors(presetColors, firstNullIndex(presetColors));

        // Hue is added before alpha, so both appear below the picker in that order with the slider
        // height from resources.
        if (showHue) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    dimensionToPx(context, R.dimen.default_slider_height));
            hueSlider = new HueSlider(context);
            hueSlider.setLayoutParams(params);
            container.addView(hueSlider);
            // The hue slider is registered as the picker's lightness slider.
            picker.setLightnessSlider(hueSlider);
            hueSlider.setColor(getSelectedPreset(presetColors));
        }

        if (showAlpha) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    dimensionToPx(context, R.dimen.default_slider_height));
            alphaSlider = new AlphaSlider(context);
            alphaSlider.setLayoutParams(params);
            container.addView(alphaSlider);
            picker.setAlphaSlider(alphaSlider);
            alphaSlider.setColor(getSelectedPreset(presetColors));
        }

        if (showHexEdit) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            hexEdit = (EditText) View.inflate(context, R.layout.picker_edit, null);
            hexEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
            hexEdit.setSingleLine();
            hexEdit.setVisibility(View.GONE);
            // The limit follows the alpha flag: 9 characters with alpha and 7 without. This filter
            // array replaces the one set two lines above.
            int maxLength = showAlpha ? 9 : 7;
            hexEdit.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(maxLength)});
            container.addView(hexEdit, params);
            hexEdit.setText(ColorFormatter.colorToHex(getSelectedPreset(presetColors), showAlpha));
            picker.setColorEdit(hexEdit);
        }

        if (showPreview) {
            previewLayout = (LinearLayout) View.inflate(context, R.layout.color_preview, null);
            previewLayout.setVisibility(View.GONE);
            container.addView(previewLayout);
            if (presetColors.length == 0) {
                ((ImageView) View.inflate(context, R.layout.color_selector, null)).setImageDrawable(new ColorDrawable(Color.WHITE));
            } else {
                // The loop stops at the first null slot, at previewCount or at the array end. With
                // previewCount 1 only slot 0 gets a swatch, and none is made when no initial color
                // is set.
                for (int i = 0; (i < presetColors.length) && (i < previewCount) && (presetColors[i] != null); i++) {
                    LinearLayout p = (LinearLayout) View.inflate(context, R.layout.color_selector, null);
                    ((ImageView) p.findViewById(R.id.image_preview)).setImageDrawable(new ColorDrawable(presetColors[i]));
                    previewLayout.addView(p);
                }
            }
            previewLayout.setVisibility(View.VISIBLE);
            // The preview strip is shown and handed to the picker with the same index used for
            // setPresetColors.
            picker.setPreviewLayout(previewLayout, firstNullIndex(presetColors));
        }

        return dialogBuilder.create();
    }

    /**
     * The density is passed straight to the picker.
     */
    public ColorPickerBuilder setDensity(int density) {
        picker.setDensity(density);
        return this;
    }


}
