package com.calneren.wekimeki;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;

import com.calneren.wekimeki.network.APIService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import backend.BoardServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * Drives the app in Robolectric against the backend stand-in: starts the server before the app
 * reads its address, waits for the app's calls, and opens the activities that the app starts.
 */
public final class AppDriver {

    private static BoardServer sServer;
    private static int sPort;

    private AppDriver() {
    }

    /**
     * The stand-in, started once (Urls reads its address once), with both versions at 1.0.0.
     */
    public static BoardServer server() throws IOException {
        if (sServer == null) {
            sServer = new BoardServer(sPort, "1.0.0", "1.0.0");
            sPort = Integer.parseInt(sServer.getUrl().replaceAll(".*:(\\d+)/$", "$1"));
            System.setProperty("wekimeki.server", sServer.getUrl());
        }
        sServer.setVersion("1.0.0", "1.0.0");
        return sServer;
    }

    public static void stopServer() {
        sServer.stop();
        sServer = null;
    }

    /**
     * Waits until the app's calls have answered and their callbacks have run on the main thread.
     */
    public static void settle() {
        Dispatcher dispatcher = ((OkHttpClient) APIService.retrofit.callFactory()).dispatcher();
        long end = System.currentTimeMillis() + 10000;
        do {
            while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end) {
                Thread.yield();
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (dispatcher.runningCallsCount() > 0 && System.currentTimeMillis() < end);
    }

    /**
     * Opens the activity that the app started last, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next() throws ClassNotFoundException {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> type) {
        T activity = Robolectric.buildActivity(type).setup().get();
        settle();
        return activity;
    }

    /**
     * Hands a finished activity's result back to the one that started it.
     */
    public static void returnResult(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        settle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(Activity activity) {
        return (T) activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
