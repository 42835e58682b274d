package com.calneren.wekimeki.model;

/**
 * A plain push-settings row; PushAdapter shows it, though PushFragment lists only switches.
 */
public class PushItem {

    private String mTitle;
    private String mSubTitle;
    private boolean mMore;

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public boolean getMore() {
        return mMore;
    }
}
