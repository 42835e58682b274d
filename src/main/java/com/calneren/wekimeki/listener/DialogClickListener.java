package com.calneren.wekimeki.listener;

/**
 * Callbacks for the three dialog buttons, each given the request code of the dialog clicked.
 */
public interface DialogClickListener {
    void onPositiveClick(int requestCode);
    void onNegativeClick(int requestCode);
    void onNeutralClick(int requestCode);
}
