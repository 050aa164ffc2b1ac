/*
 * Robolectric tests of application start-up and the first screens, run against the local Backend
 * through the TestSupport helpers. They check that the Firebase token is kept in Settings and
 * reaches /player only once an API key is stored. They also check that a change of locale language
 * clears the menu's update time, that the splash screen loads the menu once and opens the main
 * screen, and that the main screen lists the menu and opens a product or the history tab.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.quarorel.dpsorder.TestSupport.*;

import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.quarorel.dpsorder.fragments.FragmentHistory;
import ru.quarorel.dpsorder.realm.RealmManager;
import ru.quarorel.dpsorder.server.RequestManager;
import ru.quarorel.dpsorder.utils.Settings;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Robolectric builds a fresh application for each test, so this instance has already run
     * onCreate before the test body starts.
     */
    private final MainApplication_ app = (MainApplication_) RuntimeEnvironment.getApplication();

    @Test
    public void startStoresTokenLocallyAndCreatesChannel() throws Exception {
        waitFor(() -> Settings.getFirebasePlayerId() != null);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("ru.quarorel.dpsorder.kashtan.notification_channel_main"));
        // Robolectric's default locale is English, so start-up stores "en" as the last language.
        assertEquals("en", Settings.getLastLocaleLanguage());
        // Gives background sending time to happen, so the next assertion cannot pass merely
        // because a request had not arrived yet.
        Thread.sleep(300);
        // With a key the body starts with api_key (see the next test), so a body beginning with
        // player_id could only be a send made without a key.
        assertFalse("no API key, no request", requests("/player").toString().contains("{\"player_id\""));
    }

    @Test
    public void storedApiKeySendsToken() throws Exception {
        waitFor(() -> Settings.getFirebasePlayerId() != null);
        setApiKey("key-1");
        // Called again because the key is written after onCreate already ran, and this call is
        // what sends the token.
        app.initFirebasePlayerId();
        waitFor(() -> requests("/player").toString().contains("\"api_key\":\"key-1\",\"player_id\":\"" + Settings.getFirebasePlayerId()));
    }

    @Test
    public void onlyChangedLanguageForcesNewMenuLoad() throws Exception {
        // Saving a menu sets a last update time, which the two onCreate calls below either keep or
        // clear.
        RealmManager.getInstance().saveMenu(RequestManager.getInstance().loadMenu());
        app.onCreate();
        assertNotNull(RealmManager.getInstance().getLastUpdateTime());
        // Only a stored language that differs from the current "en" makes onCreate clear the
        // update time, and onCreate then stores "en" again.
        Settings.setLastLocaleLanguage("de");
        app.onCreate();
        assertNull(RealmManager.getInstance().getLastUpdateTime());
        assertEquals("en", Settings.getLastLocaleLanguage());
    }

    @Test
    public void splashLoadsMenuAndOpensMain() throws Exception {
        // The backend's request log is shared by every test in the process and never cleared, so
        // the test compares counts rather than absolute numbers.
        int loads = requests("/menu").size();
        Intent main = splash();
        assertEquals(ActivityMain_.class.getName(), main.getComponent().getClassName());
        assertEquals(4, RealmManager.getInstance().getMenu().size());
        assertTrue(Settings.isDeliveryAvailable());
        assertEquals(loads + 1, requests("/menu").size());
        // The second launch finds the menu already stored, so the /menu count stays at loads + 1.
        splash();
        assertEquals("a stored menu is not loaded again", loads + 1, requests("/menu").size());
    }

    @Test
    public void mainListsMenuOpensProductAndHistory() throws Exception {
        ActivityMain_ main = main().get();
        ListView list = main.findViewById(R.id.menu_list);
        assertEquals("Борщ с пампушками", list.getAdapter().getItem(0));
        assertEquals("Пирожок с вишней", list.getAdapter().getItem(3));
        // Position 1 is the second item, and its intent carries id 2.
        list.performItemClick(null, 1, 1);
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityProductInfo_.class.getName(), product.getComponent().getClassName());
        assertEquals(2, product.getIntExtra("id", 0));
        main.findViewById(R.id.history_tab).performClick();
        waitFor(() -> main.getCurrentFragment() instanceof FragmentHistory);
    }
}
