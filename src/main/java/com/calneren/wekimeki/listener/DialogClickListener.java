package com.calneren.wekimeki.listener;

/**
 * Callbacks for the three dialog buttons, each given the row position it concerns.
 */
public interface DialogClickListener {
    void onPositiveClick(int position);
    void onNegativeClick(int position);
    void onNeutralClick(int position);
}
