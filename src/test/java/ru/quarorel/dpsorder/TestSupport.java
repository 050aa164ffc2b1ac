/*
 * Shared helpers for the Robolectric tests. The backend is started once when the class loads, and
 * its address is published under the dpsorder.host property. waitFor polls the main looper for
 * work the app finishes later, and requests reads the backend's log of what it received. splash
 * and main start the app the way a launcher does and hand back the screens it opens.
 */
package ru.quarorel.dpsorder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/** The backend stand-in that all tests talk to, and the waits that the app's background work needs. */
final class TestSupport {
    /**
     * Static, so one backend serves every test in the process and its received list keeps growing
     * across tests.
     */
    static final Backend backend = startBackend();

    private static Backend startBackend() {
        try {
            Backend backend = new Backend();
            // The system chooses the port when the server starts, so the address is known only at
            // this point.
            System.setProperty("dpsorder.host", backend.address());
            return backend;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Up to 500 rounds, each idling the main looper and then sleeping 10 ms, which is about 5
     * seconds before failing with "timed out".
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The requests that the backend got for this path since the test began, newest last. */
    static List<String> requests(String path) {
        List<String> found = new ArrayList<>();
        // Iterating a Collections.synchronizedList requires holding its lock, because the server
        // thread adds to it concurrently.
        synchronized (backend.received) {
            for (String request : backend.received) {
                // Entries are "path body", and the trailing space stops "/menu" from also matching
                // a longer path that starts with it.
                if (request.startsWith(path + " ")) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    static void setApiKey(String apiKey) {
        // commit writes synchronously, so the key is stored before the next step reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("api_key", apiKey).commit();
    }

    /** Starts the manifest's launcher, as a phone does, and returns the intent it opens the next screen with. */
    static Intent splash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the manifest's launcher activity rather than naming the splash class.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher).setup();
        final Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found; polling is used because
        // the next screen may be started later.
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    static ActivityController<ActivityMain_> main() throws Exception {
        return Robolectric.buildActivity(ActivityMain_.class, splash()).setup();
    }
}
