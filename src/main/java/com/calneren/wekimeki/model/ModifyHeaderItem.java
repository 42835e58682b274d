/*
 * Holds one title for a header row, set once in the constructor.
 */
package com.calneren.wekimeki.model;

public class ModifyHeaderItem {

    private String mTitle;

    public ModifyHeaderItem(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
