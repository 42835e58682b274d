/*
 * Reads and writes app-wide settings in one private SharedPreferences file: the device push token,
 * app version, access token, login ID, password and type, an intro-shown flag, a view counter and
 * a stored date. Each setter opens the file, writes a single key and calls commit, which stores
 * the change before returning. Each getter reads the same key with a fixed default. The methods
 * keep no state of their own, so a value set through one Context is seen by any later getter in
 * the app.
 */
package com.calneren.wekimeki.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.Date;

public class ManagerShared {

    /**
     * Every method reads this file name at call time; being public and non-final, reassigning it
     * sends all later reads and writes to a different file.
     */
    public static String mPrefSpace = "PrefSpace";

    /**
     * Device FCM Token
     */
    public static void setPrefFCM(Context context, String data) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("deviceToken", data);
        // commit blocks until the write is stored and returns whether it succeeded; that result is
        // not used here.
        edit.commit();
    }
    public static String getPrefFCM(Context context) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        // Returns the empty string when no token has been stored, so a missing token looks the
        // same as an empty one.
        return pref.getString("deviceToken", "");
    }
    /**
     * Application Version Code
     */
    public static void setPrefAppVersion(Context context, int data) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("appVersion", data);
        edit.commit();
    }
    public static int getPrefAppVersion(Context context) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        // Defaults to 0 when no version has been saved, for example after clearPref.
        return pref.getInt("appVersion", 0);
    }

    /**
     * access_token
     */
    public static void setPrefAccessToken(Context context, String data) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("access_token", data);
        edit.commit();
    }
    public static String getPrefAccessToken(Context context) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        return pref.getString("access_token", "");
    }

    /**
     * UserID
     */
    public static void setPrefUserID(Context context, String data) {
        // Passing null, as logout in the settings screen does, removes the key, so getPrefUserID
        // then returns the empty string.
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("Data_User_ID", data);
        edit.commit();
    }
    public static String getPrefUserID(Context context) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        return pref.getString("Data_User_ID", "");
    }

    /**
     * UserPW
     */
    public static void setPrefUserPW(Context context, String data) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("Data_User_PW", data);
        edit.commit();
    }
    public static String getPrefUserPW(Context context) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        return pref.getString("Data_User_PW", "");
    }

    /**
     * LoginType
     */
    public static void setPrefLoginType(Context context, String data) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("LoginType", data);
        edit.commit();
    }
    public static String getPrefLoginType(Context context) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        return pref.getString("LoginType", "");
    }

    /**
     * Whether this application is Shown Intro Activity
     */
    public static void setShownIntro(Context context, boolean data) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Stored under the key GuideMain; getIsShownIntro reads the same key and defaults to
        // false, so the intro counts as unseen until this is called with true.
        edit.putBoolean("GuideMain", data);
        edit.commit();
    }

    public static boolean getIsShownIntro(Context context) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        return pref.getBoolean("GuideMain", false);
    }

    /**
     * number of views
     */
    public static void setPrefViewCount(Context context, int data) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("viewCount", data);
        edit.commit();
    }

    public static int getPrefViewCount(Context context) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        return pref.getInt("viewCount", 0);
    }

    /**
     * interstitial date, stored as JSON
     */

    public static void setPrefInterstitialDate(Context context, Date data) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        Gson gson = new Gson();
        // Gson turns the Date into a JSON string so it fits in a String preference;
        // getPrefInterstitialDate parses it back.
        String json = gson.toJson(data);
        edit.putString("InterstitialDate", json);
        edit.commit();
    }
    public static Date getPrefInterstitialDate(Context context) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String json = pref.getString("InterstitialDate", "");
        // With nothing stored the default is the empty string, and Gson returns null for empty
        // input, so callers get a null Date in that case.
        return gson.fromJson(json, Date.class);
    }

    /**
     * clear all SharedPreference
     */
    public static void clearPref(Context context) {
        SharedPreferences pref = context.getSharedPreferences(mPrefSpace, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = pref.edit();
        // Removes every key in the PrefSpace file, including tokens, credentials and the intro
        // flag, not just the login fields.
        edit.clear();
        edit.commit();
    }
}
