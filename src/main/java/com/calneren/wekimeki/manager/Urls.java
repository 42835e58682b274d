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

    private static String initApiBaseUrl() {

        return "https://board.example/api/";
    }
    private static String initAppBaseUrl() {

        return "https://board.example/";
    }

}
