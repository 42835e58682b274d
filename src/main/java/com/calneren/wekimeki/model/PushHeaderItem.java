/*
 * Header row holding a single title that never changes after construction.
 */
package com.calneren.wekimeki.model;

public class PushHeaderItem {

    private String mTitle;

    public PushHeaderItem(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
