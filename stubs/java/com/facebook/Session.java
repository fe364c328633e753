// Stand-in for the Facebook Android SDK 3 (com.facebook): a session that opens without a login screen and gets a made-up access token.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Opening answers later on the main thread, always with an open session: a new access token that
 * expires in 60 days. No Facebook server or login activity is involved.
 */
public class Session {

    private static final long TOKEN_LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;

    private static Session activeSession;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private SessionState state = SessionState.CREATED;

    private String accessToken;

    private Date expirationDate;

    public Session(Context context) {
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    /**
     * Makes a new session the active one and opens it.
     */
    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        // allowLoginUI is ignored: the SDK opens without a login screen only from a cached token
        // and gives null when the UI is not allowed and none is cached, whereas here a session
        // always opens.
        Session session = new Session(activity);
        setActiveSession(session);
        session.open(callback);
        return session;
    }

    public void openForRead(OpenRequest request) {
        open(request.callback);
    }

    private void open(final StatusCallback callback) {
        // The token is random text that Facebook's servers would not accept.
        accessToken = "fb-" + UUID.randomUUID();
        expirationDate = new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS);
        state = SessionState.OPENED;
        if (callback != null) {
            handler.post(() -> callback.call(this, state, null));
        }
    }

    /**
     * No login activity is ever started, so no result belongs to the session.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    public SessionState getState() {
        return state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Fragment fragment) {
        }

        /**
         * Every permission is granted, so the list is not kept.
         */
        public OpenRequest setPermissions(List<String> permissions) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback statusCallback) {
            callback = statusCallback;
            return this;
        }
    }
}
