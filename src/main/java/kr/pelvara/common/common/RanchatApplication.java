/*
 * Application subclass that sets up app-wide services at process start and reports whether the app
 * is in the foreground. onCreate runs a fixed order: app holder and preferences, the push token
 * fetch, Firebase, temp-file cleanup, lifecycle tracking, crash-report user id, database, startup
 * tasks, ads, and the default HTTPS host verifier. Foreground checks read a tracker that gets
 * activity callbacks.
 */
package kr.pelvara.common.common;

import android.app.Application;

import app.chat.presenter.StringIds;

import app.common.MediaFileCache;
import app.common.StartupTasks;

import app.core.AppHolder;
import app.core.SessionStore;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import database.DatabaseManager;

import common.AppPrefs;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.internal.tls.OkHostnameVerifier;

public final class RanchatApplication extends Application {

    /**
     * Receives activity lifecycle callbacks once onCreate registers it; isForeground and
     * isBackground read its state.
     */
    private final LifecycleTracker lifecycleTracker = new LifecycleTracker();

    public final boolean isForeground() {
        return this.lifecycleTracker.isForeground();
    }

    public final boolean isBackground() {
        return !this.isForeground();
    }

    @Override
    public void onCreate() {
        // DatabaseManager's static initializer reads a string through AppHolder, so this must run
        // before DatabaseManager is used.
        AppHolder.INSTANCE.init(this);
        AppPrefs.init();
        // Any stored token is removed first, so the key stays absent until a new token arrives.
        AppPrefs.remove("fcm.token");
        // The base onCreate runs only once the token has been stored.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(s -> {
            AppPrefs.putString("fcm.token", s);
            super.onCreate();
        });
        FirebaseApp.initializeApp(this);
        MediaFileCache.deleteTempFiles();
        this.registerActivityLifecycleCallbacks(this.lifecycleTracker);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
        crashlytics = FirebaseCrashlytics.getInstance();
        // The id is the session user id, a dash, then a string resource suffix; for example, user
        // 42 gives "42-" followed by the suffix.
        StringBuilder userId = (new StringBuilder()).append(SessionStore.getUserId()).append('-');
        userId = userId.append(this.getString(StringIds.crashlyticsUserSuffix));
        crashlytics.setUserId(userId.toString());
        DatabaseManager.INSTANCE.init(this);
        StartupTasks.run(null);
        // The completion listener ignores the initialization status.
        MobileAds.initialize(this, status -> {
        });
        // Affects HttpsURLConnection instances created after this call.
        HttpsURLConnection.setDefaultHostnameVerifier(OkHostnameVerifier.INSTANCE);
        this.registerActivityLifecycleCallbacks(new AppActivityCallbacks());
    }
}
