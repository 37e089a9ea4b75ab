package com.isb_vietnam.lib.picker;

/**
 * Stand-in for the picker library's listener (com.isb_vietnam.lib.picker), which cannot be had:
 * only the two members the app calls. A number picker reports its result or its cancel here.
 */
public interface PickerListener {

    /** The picked value, as text. */
    void onRespondResultListener(String val);

    void onCancelListener();
}
