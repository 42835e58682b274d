/*
 * Switch row holding a title and a check state, with no subtitle, both fixed at construction.
 */
package com.calneren.wekimeki.model;

public class SetupSwitchItem {

    private String mTitle;
    private boolean mCheck;

    public SetupSwitchItem(String title, boolean check) {
        mTitle = title;
        mCheck = check;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean getCheck() {
        return mCheck;
    }
}
