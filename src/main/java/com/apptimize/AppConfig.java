package com.apptimize;

/**
 * Settings the app itself carries: the app's token.
 */
public class AppConfig {
    private String token;

    static String _access$000(AppConfig config) {
        return config.token;
    }

    static String _access$002(AppConfig config, String token) {
        config.token = token;
        return token;
    }
}
