// Stand-in for the Dropbox Core SDK (Auth): there is no browser sign-in; a token is handed out once sign-in was started; see README.
package com.dropbox.core.android;

import android.content.Context;

import java.util.UUID;

public class Auth {

    private static boolean started;

    /**
     * The context and app key are ignored here; the SDK opens a sign-in activity.
     */
    public static void startOAuth2Authentication(Context context, String appKey) {
        started = true;
    }

    public static String getOAuth2Token() {
        if (!started) {
            return null;
        }
        started = false;
        return "local-token-" + UUID.randomUUID();
    }
}
