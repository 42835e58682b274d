/*
 * Holds process-wide state: the Firebase Analytics instance, the access token set after login, and
 * a foreground status derived from the activity start and stop callbacks that onCreate registers.
 * Started activities are kept in a set, so other code can look one up through getCurrentActivity
 * or getActivity. A local broadcast receiver, also registered in onCreate, turns each incoming
 * message into an alert dialog on a started activity. That receiver relies on getCurrentActivity
 * returning an activity, so it expects at least one activity to be started when the broadcast
 * arrives.
 */
package com.calneren.wekimeki;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.calneren.wekimeki.dialog.AlertDialogFragment;
import com.calneren.wekimeki.manager.Codes;
import com.calneren.wekimeki.model.NotificationItem;

import java.util.HashSet;
import java.util.Set;

public class MainApplication extends Application {

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Kept only in memory. RootActivity fills it after a successful login, and it is null until
     * then or after the process restarts.
     */
    private String mAccessToken;
    public String getAccessToken() { return mAccessToken; }
    public void setAccessToken(String accessToken) { mAccessToken = accessToken; }

    public FirebaseAnalytics getFirebaseAnalytics() { return mFirebaseAnalytics; }
    public void setFirebaseAnalytics(FirebaseAnalytics firebaseAnalytics) { mFirebaseAnalytics = firebaseAnalytics; }

    public enum AppStatus {
        EMPTY            , // 앱이 종료된경우
        BACKGROUND       , // 앱이 백그라운드 상태인경우
        RETURNED_TO_FOREGROUND , // 앱이 백그라운드에서 포그라운드로 돌아온경우
        FOREGROUND         // 앱이 포그라운드 상태인경우
    }

    /**
     * EMPTY holds only until the first activity starts. After that the callbacks in onCreate move
     * the status among the other three values and never set EMPTY again.
     */
    private AppStatus mAppStatus = AppStatus.EMPTY;

    public AppStatus getAppStatus() {
        return mAppStatus;
    }

    /**
     * True right after the started-activity count rises from zero to one, which includes the very
     * first launch. It stays true until a second activity starts or the count falls back to zero.
     */
    public boolean isReturnedForeground() {
        return (mAppStatus == AppStatus.RETURNED_TO_FOREGROUND);
    }

    public boolean isEmpty() {
        return (mAppStatus == AppStatus.EMPTY);
    }

    /**
     * Holds the activities that are between onStart and onStop. A HashSet keeps no order, so it
     * records which activities are visible but not which one started last.
     */
    private Set<Activity> mActivitySet = new HashSet<>();

    private static final String TAG = "MainApplication";

    @Override
    public void onCreate() {
        super.onCreate();

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // Ads are initialised here once per process, before any activity can request an ad.
        MobileAds.initialize(getApplicationContext(), getString(R.string.ad_app_id));

        // Local broadcasts with action "com.calneren.wekimeki.fcm" reach mFcmReceiver, which reads
        // their "message" and "post" extras.
        LocalBroadcastManager.getInstance(this).registerReceiver(mFcmReceiver, new IntentFilter("com.calneren.wekimeki.fcm"));

        Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

            // Counts the activities that are currently started. Start and stop callbacks come in
            // pairs, so the count returns to zero once every activity is stopped.
            private int running = 0;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

            @Override
            public void onActivityStarted(Activity activity) {
                mActivitySet.add(activity);

                // Worked trace: A starts (1, RETURNED_TO_FOREGROUND), then B starts before A stops
                // (2, FOREGROUND). When A stops the count is 1 and the status stays FOREGROUND,
                // because only a count of zero changes it. When B stops the count is 0 and the
                // status becomes BACKGROUND.
                running++;
                if(running == 1) {
                    mAppStatus = AppStatus.RETURNED_TO_FOREGROUND;
                }else if(running > 1) {
                    mAppStatus = AppStatus.FOREGROUND;
                }
            }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) {
                mActivitySet.remove(activity);

                running--;
                if(running == 0) {
                    mAppStatus = AppStatus.BACKGROUND;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        };

        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    /**
     * Shows the alert on the activity from getCurrentActivity(), targeting the fragment in
     * R.id.fragmentContainer with request code Codes.REQUEST_NOTIFICATION.
     */
    private BroadcastReceiver mFcmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Targets whatever fragment currently sits in R.id.fragmentContainer on that activity.
            // findFragmentById gives null when the container holds no fragment.
            Fragment fragment = getCurrentActivity().getFragmentManager().findFragmentById(R.id.fragmentContainer);

            final String DIALOG_ALERT = "alert";
            AlertDialogFragment dialog = AlertDialogFragment.newInstance("알림", intent.getStringExtra("message"));
            NotificationItem item = new NotificationItem();
            item.setPost(intent.getStringExtra("post"));
            dialog.setNotificationItem(item);
            dialog.setTargetFragment(fragment, Codes.REQUEST_NOTIFICATION);

            // The view button is added only for a non-null, non-empty post extra, so a message
            // without a post offers only the close button. The same post value is attached to the
            // dialog through its NotificationItem.
            if(intent.getStringExtra("post") != null && !intent.getStringExtra("post").equals("")) {
                dialog.setPositiveButtonText("보기");
            }
            dialog.setNegativeButtonText("닫기");
            dialog.show(getCurrentActivity().getFragmentManager(), DIALOG_ALERT);
        }
    };

    @Override
    public void onTerminate() {
        // Undoes the registration made in onCreate, so the receiver is no longer attached to the
        // local broadcast manager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mFcmReceiver);
        super.onTerminate();
    }

    @Override
    public void onLowMemory() { super.onLowMemory(); }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public Activity getCurrentActivity() {
        // When several activities are started, the one returned follows the HashSet's iteration
        // order, not the order they started in. Returns null when no activity is started.
        return (mActivitySet.isEmpty()) ? null : mActivitySet.iterator().next();
    }

    /**
     * Compares against Class.getName(), so pass the fully qualified name, e.g.
     * "com.calneren.wekimeki.MainActivity". Searches started activities only.
     */
    public Activity getActivity(String activityString) {
        // Returns the first started activity whose class name matches exactly, or null when
        // nothing matches or nothing is started.
        if(!mActivitySet.isEmpty()) {
            for(Activity activity : mActivitySet) {
                if(activity.getClass().getName().equals(activityString)) {
                    return activity;
                }
            }
        }
        return null;
    }
}
