package com.calneren.wekimeki;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.calneren.wekimeki.network.APIService;
import com.calneren.wekimeki.network.model.JsonModel;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.URI;
import java.util.concurrent.locks.LockSupport;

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
    private static int sMembers;

    private AppDriver() {
    }

    /**
     * The stand-in, started once (Urls reads its address once), with both versions at 1.0.0.
     */
    public static BoardServer server() throws IOException {
        if (sServer == null) {
            sServer = new BoardServer(sPort, "1.0.0", "1.0.0");
            sPort = URI.create(sServer.getUrl()).getPort();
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
                LockSupport.parkNanos(1000000);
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

    /**
     * Presses a button of the dialog shown last, as a person would.
     */
    public static void press(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        settle();
    }

    /**
     * Registers a new member on the stand-in through the app's own APIService and signs the app
     * in as that member, as a login leaves it: returns the member's id.
     */
    public static String signedIn() throws IOException {
        String id = "member" + (++sMembers);
        APIService api = APIService.retrofit.create(APIService.class);
        JsonModel json = api.register(id, id + "@mail.example", "pass1234", "pass1234", "닉" + id,
                "", "fcm", "android", "key").execute().body();
        ((MainApplication) RuntimeEnvironment.getApplication()).setAccessToken(json.getInfo().getAccessToken());
        return id;
    }

    /**
     * The position of the list row that shows the given text.
     */
    public static int row(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) {
                return i;
            }
        }
        throw new AssertionError("no row " + text);
    }

    public static void clickRow(ListView list, String text) {
        int position = row(list, text);
        list.performItemClick(null, position, position);
        settle();
    }

    /**
     * The texts of the list's rows, each ended by |, one row a line.
     */
    public static String rows(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
        }
        return rows.toString();
    }

    private static String texts(View view) {
        if (view instanceof TextView && !(view instanceof Switch)) {
            return ((TextView) view).getText().toString() + "|";
        }
        StringBuilder texts = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    private static boolean shows(View view, String text) {
        return ("|" + texts(view)).contains("|" + text + "|");
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /**
     * Presses the screen's button (with 0, opens the screen, which asks at its start), goes back
     * and closes the screen before the answer comes, then lets the answer arrive.
     */
    public static void closeBeforeAnswer(ActivityController<?> screen, int button) {
        // The stand-in answers only once it has its lock back.
        synchronized (sServer) {
            if (button == 0) {
                screen.setup();
            } else {
                screen.get().findViewById(button).performClick();
            }
            screen.get().onBackPressed();
            screen.pause().stop().destroy();
        }
        settle();
    }

    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(Activity activity) {
        return (T) activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }
}
