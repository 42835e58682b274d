/*
 * Reports that the switch at a list position was toggled to isChecked.
 */
package com.calneren.wekimeki.listener;

public interface SwitchChangeListener {
    public void onSwitchChange(int position, boolean isChecked);
}
