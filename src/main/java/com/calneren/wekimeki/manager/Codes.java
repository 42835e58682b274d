/*
 * Holds shared Intent extra keys and the request codes passed to startActivityForResult and
 * matched in onActivityResult. Values repeat across groups: REQUEST_SIGNIN and REQUEST_NORMAL are
 * both 1, and REQUEST_RECORD and REQUEST_EMAIL_CHANGE are both 3. A code is therefore told apart
 * only by the screen that handles its result.
 */
package com.calneren.wekimeki.manager;

public class Codes {
    public final static String EXTRA_NOTIFICATION = "com.calneren.wekimeki.notification";
    public final static int REQUEST_NOTIFICATION = 77;
    public final static int REQUEST_NORMAL = 1;
    public final static int REQUEST_ERROR = 2;
    public static final int REQUEST_RECORD = 3;
    public final static int REQUEST_EMAIL_CHANGE = 3;
    public final static int REQUEST_NICKNAME_CHANGE = 4;
    public final static int REQUEST_ETCChange = 5;
    public final static int REQUEST_LOGIN = 6;
    public final static int REQUEST_MAIN = 7;
    public final static int REQUEST_STORAGE = 83;
    public static final int REQUEST_INPUT_FILE = 921;

    public static final int REQUEST_SETUP = 0;
    public static final int REQUEST_SIGNIN = 1;
    public static final int REQUEST_SIGNUP = 2;
    public static final int REQUEST_REQUIRED = 0;
    public static final String EXTRA_INTRO = "intro";
}
