/*
 * A Gson model for a version reply whose JSON keys now and required map to the two String fields
 * through @SerializedName. The getters and setters only read and write those fields, and a key
 * missing from the JSON leaves its field null.
 */
package com.calneren.wekimeki.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Version {

    @Expose
    @SerializedName("now")
    private String now;
    @Expose
    @SerializedName("required")
    private String required;

    /**
     * 
     * @return
     *     The now
     */
    public String getNow() {
        return now;
    }

    /**
     * 
     * @param now
     *     The now
     */
    public void setNow(String now) {
        this.now = now;
    }

    /**
     * 
     * @return
     *     The required
     */
    public String getRequired() {
        return required;
    }

    /**
     * 
     * @param required
     *     The required
     */
    public void setRequired(String required) {
        this.required = required;
    }

}
