package kr.pelvara.common.common;

import android.app.Application;

import app.chat.presenter.StringIds;

import app.common.MediaFileCache;
import app.common.Prefs;
import app.common.StartupTasks;

import b6.l_2;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import database.DatabaseManager;

import id.Common;
import id.SessionStore;

import javax.net.ssl.HttpsURLConnection;

import me.d_2;

public final class RanchatApplication extends Application {

    private final LifecycleTracker lifecycleTracker = new LifecycleTracker();

    /**
     * Reflects only activity events seen after onCreate registers the tracker.
     */
    public final boolean isForeground() {
        return this.lifecycleTracker.isForeground();
    }

    public final boolean isBackground() {
        return !this.isForeground();
    }

    @Override
    public void onCreate() {
        // DatabaseManager's static initializer reads a string through Common, so this must run
        // before DatabaseManager is used.
        Common.INSTANCE.init(this);
        Prefs.init();
        // Clears any earlier token, so the stored value can only come from this launch's fetch.
        Prefs.remove("fcm.token");
        // The base onCreate runs only once the token has been stored.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(s -> {
            Prefs.putString("fcm.token", s);
            super.onCreate();
        });
        FirebaseApp.initializeApp(this);
        MediaFileCache.deleteTempFiles();
        this.registerActivityLifecycleCallbacks(this.lifecycleTracker);
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCrashlyticsCollectionEnabled(true);
        crashlytics = FirebaseCrashlytics.getInstance();
        // Builds "<userId>-<suffix>"; for example, user 42 and suffix s give "42-s".
        StringBuilder userId = (new StringBuilder()).append(SessionStore.getUserId()).append('-');
        userId = userId.append(this.getString(StringIds.crashlyticsUserSuffix));
        crashlytics.setUserId(userId.toString());
        DatabaseManager.INSTANCE.init(this);
        StartupTasks.run(null, 1, null);
        l_2.a(this, status -> {
        });
        // Applies to every later HttpsURLConnection in the process.
        HttpsURLConnection.setDefaultHostnameVerifier(d_2.a);
        this.registerActivityLifecycleCallbacks(new AppActivityCallbacks());
    }
}
