package com.calneren.wekimeki.manager;

public class Urls {

    /**
     * Retrofit requires a base URL ending in "/"; APIService paths are resolved relative to it.
     */
    public static String API_BASE_URL = initApiBaseUrl();
    public static String APP_BASE_URL = initAppBaseUrl();

    public static String Home = "/board/wekimeki";
    public static String POST = "/post";

    public static String TOS = "/document/provision";
    public static String PRIVACY = "/document/privacy";

    /**
     * The system property wekimeki.server (e.g. "http://127.0.0.1:8080/") points the app at another
     * server, such as the stand-in in stubs/.
     */
    private static String initApiBaseUrl() {

        return initAppBaseUrl() + "api/";
    }
    private static String initAppBaseUrl() {

        return System.getProperty("wekimeki.server", "https://board.example/");
    }

}
