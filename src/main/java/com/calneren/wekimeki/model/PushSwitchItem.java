/*
 * Title, subtitle and check state of a switch row, assigned in the constructor; the object has no
 * setters, so the state never changes.
 */
package com.calneren.wekimeki.model;

public class PushSwitchItem {

    private String mTitle;
    private String mSubTitle;
    private boolean mCheck;

    public PushSwitchItem(String title, String subTitle, boolean check) {
        mTitle = title;
        mSubTitle = subTitle;
        mCheck = check;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public boolean getCheck() {
        return mCheck;
    }
}
