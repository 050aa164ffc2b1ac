/*
 * Static getters and setters over one SharedPreferences file, which is fetched again on each call.
 * Setters use apply(), which updates memory at once and writes to disk in the background. Values
 * never stored read as false for delivery and as null for the strings and the location.
 */
package ru.quarorel.dpsorder.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import ru.quarorel.dpsorder.MainApplication_;

/**
 * The app's stored settings (SharedPreferences "settings").
 */
public class Settings {
    private static SharedPreferences preferences() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return MainApplication_.getInstance().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isDeliveryAvailable() {
        return preferences().getBoolean("delivery_available", false);
    }

    public static void setDeliveryAvailable(boolean deliveryAvailable) {
        preferences().edit().putBoolean("delivery_available", deliveryAvailable).apply();
    }

    public static String getLastLocaleLanguage() {
        return preferences().getString("last_locale_language", null);
    }

    public static void setLastLocaleLanguage(String language) {
        preferences().edit().putString("last_locale_language", language).apply();
    }

    public static String getFirebasePlayerId() {
        return preferences().getString("firebase_player_id", null);
    }

    public static void setFirebasePlayerId(String playerId) {
        preferences().edit().putString("firebase_player_id", playerId).apply();
    }

    /**
     * Stored when the user registers; null until then.
     */
    public static String getApiKey() {
        return preferences().getString("api_key", null);
    }

    /**
     * The last stored fix, or null when none was ever stored.
     */
    public static Location getLastLocation() {
        SharedPreferences preferences = preferences();
        // The time key alone decides whether a location exists.
        if (!preferences.contains("last_location_time")) {
            return null;
        }
        Location location = new Location(preferences.getString("last_location_provider", null));
        // SharedPreferences has no double type, so latitude and longitude are kept as the raw
        // 64-bit pattern from doubleToLongBits. longBitsToDouble turns that pattern back into
        // exactly the same value.
        location.setLatitude(Double.longBitsToDouble(preferences.getLong("last_location_latitude", 0)));
        location.setLongitude(Double.longBitsToDouble(preferences.getLong("last_location_longitude", 0)));
        location.setTime(preferences.getLong("last_location_time", 0));
        return location;
    }

    /**
     * A null location stores nothing, so the last fix stays.
     */
    public static void setLastLocation(Location location) {
        if (location == null) {
            return;
        }
        // All four keys go in one edit, so getLastLocation never sees a time without the
        // coordinates written with it.
        preferences().edit()
                .putString("last_location_provider", location.getProvider())
                .putLong("last_location_latitude", Double.doubleToLongBits(location.getLatitude()))
                .putLong("last_location_longitude", Double.doubleToLongBits(location.getLongitude()))
                .putLong("last_location_time", location.getTime())
                .apply();
    }
}
