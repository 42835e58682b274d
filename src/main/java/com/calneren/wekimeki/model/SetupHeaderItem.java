/*
 * Carries a header title, assigned once and returned by getTitle.
 */
package com.calneren.wekimeki.model;

public class SetupHeaderItem {

    private String mTitle;

    public SetupHeaderItem(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
