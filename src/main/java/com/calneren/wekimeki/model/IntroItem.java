package com.calneren.wekimeki.model;

import java.io.Serializable;

/**
 * One intro page; Serializable so IntroViewFragment can take it as an argument.
 */
public class IntroItem implements Serializable {

    private int mImage;
    private String mTitle;
    private String mSubTitle;

    public IntroItem(int image, String title, String subTitle) {
        mImage = image;
        mTitle = title;
        mSubTitle = subTitle;
    }

    public int getImage() {
        return mImage;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSubTitle() {
        return mSubTitle;
    }
}
