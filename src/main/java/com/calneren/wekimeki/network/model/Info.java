package com.calneren.wekimeki.network.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The answer inside JsonModel. result is 1 on success; otherwise msg tells why. The other fields
 * are filled by the calls that return them: access_token by login and register, version by the
 * version check, and the member fields by mypage.
 */
public class Info {

    @Expose
    @SerializedName("result")
    private Integer result;
    @Expose
    @SerializedName("msg")
    private String msg;
    @Expose
    @SerializedName("access_token")
    private String accessToken;
    @Expose
    @SerializedName("version")
    private Version version;
    @Expose
    @SerializedName("mem_userid")
    private String id;
    @Expose
    @SerializedName("mem_email")
    private String email;
    @Expose
    @SerializedName("mem_nickname")
    private String nickname;
    @Expose
    @SerializedName("mem_receive_push")
    private boolean receivePush;
    @Expose
    @SerializedName("mem_receive_reply_push")
    private boolean receiveReplyPush;
    @Expose
    @SerializedName("mem_open_profile")
    private boolean openProfile;

    public Integer getResult() {
        return result;
    }

    public String getMsg() {
        return msg;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Version getVersion() {
        return version;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public boolean getReceivePush() {
        return receivePush;
    }

    public boolean getReceiveReplyPush() {
        return receiveReplyPush;
    }

    public boolean getOpenProfile() {
        return openProfile;
    }

}
