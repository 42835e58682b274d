/*
 * Holds one post string; Serializable, so it can be put into an Intent extra or Bundle.
 */
package com.calneren.wekimeki.model;

import java.io.Serializable;

public class NotificationItem implements Serializable {

    private String mPost;

    public String getPost() {
        return mPost;
    }

    public void setPost(String post) {
        mPost = post;
    }

}
