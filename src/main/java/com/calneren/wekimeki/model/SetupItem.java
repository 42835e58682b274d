/*
 * A row's title, subtitle and more flag, copied in by the constructor without checks and exposed
 * only through the three getters.
 */
package com.calneren.wekimeki.model;

public class SetupItem {

    private String mTitle;
    private String mSubTitle;
    private boolean mMore;

    public SetupItem(String title, String subTitle, boolean more) {
        mTitle = title;
        mSubTitle = subTitle;
        mMore = more;
    }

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
