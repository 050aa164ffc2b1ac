/*
 * Decides at launch whether the menu must be fetched. init checks the stored update time and the
 * menu, loadMenu fetches and stores both on a background thread, and openMain runs on the main
 * thread to start the main screen. Both paths end in openMain.
 */
package ru.quarorel.dpsorder;

import android.app.Activity;
import android.util.Log;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

import java.io.IOException;

import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.server.model.MenuResponse;
import ru.quarorel.dpsorder.utils.Settings;
import ru.quarorel.dpsorder.utils.Utils;

/**
 * The launcher: loads the menu when it was never loaded or is empty, then opens the main screen.
 */
@EActivity(R.layout.activity_splash)
public class SplashActivity extends Activity {

    @AfterViews
    void init() {
        if (RealmManager.getInstance().getLastUpdateTime() == null || Utils.isEmpty(RealmManager.getInstance().getMenu())) {
            loadMenu();
        } else {
            openMain();
        }
    }

    @Background
    void loadMenu() {
        try {
            MenuResponse menu = RequestManager.getInstance().loadMenu();
            Settings.setDeliveryAvailable(menu.delivery);
            RealmManager.getInstance().saveMenu(menu);
        } catch (IOException e) {
            Log.w("SplashActivity", "The menu was not loaded", e);
        }
        // This also runs after a failed load, so the app opens with whatever menu is stored, which
        // may be none.
        openMain();
    }

    @UiThread
    void openMain() {
        ActivityMain_.intent(this).start();
        // finish() removes the splash, so Back from the main screen does not return to it.
        finish();
    }
}
