package com.telmevio.dialog;

import android.content.DialogInterface;

/**
 * Called when the picker dialog's positive button is clicked.
 */
public interface ColorSelectedListener {
    void onColorSelected(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
