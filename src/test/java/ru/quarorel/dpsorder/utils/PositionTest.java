/*
 * Robolectric tests of PositionManager. A location is given only with a location permission and a
 * fresh last fix. Distances come out in kilometres and in metres, and -1 means no position. Fixes
 * are saved to Settings, and live updates are both broadcast and saved.
 */
package ru.quarorel.dpsorder.utils;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PositionTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));

    @Before
    public void newPositionManagerForThisApp() {
        // getInstance would otherwise return the manager made in an earlier test.
        ReflectionHelpers.setStaticField(PositionManager.class, "mPositionManager", null);
    }

    private static Location fix(String provider, long age) {
        Location location = new Location(provider);
        location.setLatitude(55.75);
        location.setLongitude(37.6);
        // The fix's time is now minus age, so age is in milliseconds.
        location.setTime(System.currentTimeMillis() - age);
        return location;
    }

    @Test
    public void freshFixGivesPositionAndDistances() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 1000));
        PositionManager positions = PositionManager.getInstance();
        assertEquals(55.75, positions.getLocation().getLatitude(), 0);
        // 0.01 degrees of latitude is about 1.112 km; getDistanceFrom returns kilometres and
        // getDistanceFromPure returns metres (1112).
        assertEquals(1.112, positions.getDistanceFrom(55.76, 37.6), 0.01);
        assertEquals(1112, positions.getDistanceFromPure(55.76, 37.6), 10);
        assertEquals(55.75, Settings.getLastLocation().getLatitude(), 0);
    }

    @Test
    public void noPermissionOrStaleFixGivesNone() {
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 1000));
        PositionManager positions = PositionManager.getInstance();
        assertNull(positions.getLocation());
        // With no permission there is no location, and both distances report -1.
        assertEquals(-1, positions.getDistanceFrom(55.76, 37.6), 0);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        // With permission granted, a fix 61 seconds old is still refused, while the 1-second-old
        // fix above was accepted.
        locations.setLastKnownLocation(GPS_PROVIDER, fix(GPS_PROVIDER, 61_000));
        assertNull(positions.getLocation());
        assertEquals(-1, positions.getDistanceFromPure(55.76, 37.6), 0);
    }

    @Test
    public void updateIsBroadcastAndStored() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // The network provider is enabled so the manager can register for its updates, which
        // simulateLocation then delivers.
        locations.setProviderEnabled(NETWORK_PROVIDER, true);
        PositionManager.getInstance();
        locations.simulateLocation(fix(NETWORK_PROVIDER, 0));
        shadowOf(Looper.getMainLooper()).idle();
        boolean broadcast = false;
        // Passes if any sent broadcast carries the POSITION_CHANGED action.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            broadcast |= PositionManager.POSITION_CHANGED.equals(intent.getAction());
        }
        assertTrue(broadcast);
        assertEquals(NETWORK_PROVIDER, Settings.getLastLocation().getProvider());
    }
}
