package com.calneren.wekimeki.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson model of every reply: the server wraps its answer in an "info" object.
 */
public class JsonModel {

    @Expose
    @SerializedName("info")
    private Info info;

    public Info getInfo() {
        return info;
    }

}
