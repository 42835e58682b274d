/*
 * Holds one title, fixed by the constructor and read through getTitle.
 */
package com.calneren.wekimeki.model;

public class ETCHeaderItem {

    private String mTitle;

    public ETCHeaderItem(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
