/*
 * Sets up process-wide services when the application starts: Joda time data, the default Realm
 * database, geo notifications when the build enables them, and the activity lifecycle handler. A
 * change of device language since the last launch clears the stored last update time. The Firebase
 * instance id token is then fetched off the main thread, stored, and sent to the server once an
 * API key exists.
 */
package ru.quarorel.dpsorder;

import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import net.danlew.android.joda.JodaTimeAndroid;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EApplication;

import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;
import ru.quarorel.dpsorder.utils.geonotifications.GeoNotificationEventReceiver;
import ru.quarorel.dpsorder.utils.geonotifications_v21.GeoNotificationJobService;

@EApplication
public class MainApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        JodaTimeAndroid.init(this);
        Realm.init(this);
        // A schema change deletes the local database instead of migrating it, so stored data is
        // lost and must be loaded again.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build());
        if (BuildConfig.NEAR_RESTORANT_NOTIFICATION) {
            // Below Android 5.0 an alarm is set only if none exists yet; from 5.0 on the job
            // service is scheduled instead.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (!GeoNotificationEventReceiver.isAlarmExist(this)) {
                    GeoNotificationEventReceiver.setupAlarm(this);
                }
            } else {
                GeoNotificationJobService.scheduleJob(this);
            }
        }
        String currentLanguage = Utils.getCurrentLocale().getLanguage();
        // Comparing with the saved language detects a change even across restarts; the new
        // language is saved first so the reset happens once per change.
        if (!currentLanguage.equals(Settings.getLastLocaleLanguage())) {
            Settings.setLastLocaleLanguage(currentLanguage);
            RealmManager.getInstance().removeLastUpdateTime();
        }
        // One handler serves every activity, so its locale flag and receivers are shared.
        registerActivityLifecycleCallbacks(new LifecycleHandler());
        initFirebasePlayerId();

        Utils.createNotificationChannel(getApplicationContext());
    }

    @Background
    void initFirebasePlayerId() {
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                @Override
                public void onComplete(@NonNull Task<InstanceIdResult> task) {
                    if (!task.isSuccessful()) {
                        return;
                    }

                    InstanceIdResult result = task.getResult();
                    if (result == null) {
                        return;
                    }

                    String token = result.getToken();
                    if (TextUtils.isEmpty(token)) {
                        return;
                    }

                    // The token is stored even without an API key, so it can be sent to the server
                    // later.
                    Settings.setFirebasePlayerId(token);
                    if (TextUtils.isEmpty(Settings.getApiKey())) {
                        return;
                    }
                    RequestManager.getInstance().setFirebasePlayerId();
                }
            });
    }
}
