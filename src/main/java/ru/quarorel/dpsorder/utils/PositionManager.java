package ru.quarorel.dpsorder.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.model.LatLng;

import ru.quarorel.dpsorder.BuildConfig;
import ru.quarorel.dpsorder.MainApplication_;
import ru.quarorel.dpsorder.utils.geonotifications.GeoNotificationEventReceiver;

/**
 * Используется для генерации сообщений о перемещении пользователя
 */
public class PositionManager {

    /**
     * Sent with no extras on every listener callback, including status and provider changes.
     * Receivers have to call getLocation() to read the position.
     */
    public static String POSITION_CHANGED = "ru.quarorel.dpsorder.kashtan.POSITION_CHANGED";

    private static PositionManager mPositionManager = null;
    private static Context mContext = null;

    /**
     * Update requests ask for a fix at most every 30 000 ms.
     */
    private static final int POSITION_REQUEST_INTERVAL = 30 * 1000;
    /**
     * A fix older than 60 000 ms is stale in getLocation(). The same value is the "significantly
     * newer/older" threshold in isBetterLocation().
     */
    private static final int TTL_OF_POSITION_FIX = 60 * 1000;

    private LocationManager mLocationManager  = null;

    private boolean sendNotification = false;
    private Location mLastLocation = null;

    /**
     * Every call refreshes mContext. Updates start only when the instance is first created.
     */
    public static PositionManager getInstance() {
        mContext = MainApplication_.getInstance().getApplicationContext();
        if (mPositionManager == null) {
            mPositionManager = new PositionManager();
            mPositionManager.start();
        }
        return  mPositionManager;
    }

    /**
     * With needStart false the instance is created without subscribing. Later getInstance() calls
     * return it and do not start it, so start() must be called explicitly.
     */
    public static PositionManager getInstance(boolean needStart) {
        mContext = MainApplication_.getInstance().getApplicationContext();
        if (mPositionManager == null) {
            mPositionManager = new PositionManager();
            if(needStart) {
                mPositionManager.start();
            }
        }
        return  mPositionManager;
    }

    private LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onStatusChanged(String provider,
                                    int status,
                                    Bundle extras) {
            Intent intent = new Intent(POSITION_CHANGED);
            MainApplication_.getInstance().sendBroadcast(intent);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Intent intent = new Intent(POSITION_CHANGED);
            MainApplication_.getInstance().sendBroadcast(intent);
        }
        @Override
        public void onProviderDisabled(String provider) {
            Intent intent = new Intent(POSITION_CHANGED);
            MainApplication_.getInstance().sendBroadcast(intent);
        }
        @Override
        public void onLocationChanged(Location location) {
            // The broadcast goes out before the null check, so receivers are notified even when no
            // location came with the callback.
            Intent intent = new Intent(POSITION_CHANGED);
            MainApplication_.getInstance().sendBroadcast(intent);
            // в настройки пишем для последующего использования (без запроса в системе)
            Settings.setLastLocation(location);

            if (location!=null) {
                mLastLocation = location;
            }
            // Fires at most once for each getLocation(true) call that found no position, and only
            // below Lollipop. The flag is cleared before the check runs.
            if (BuildConfig.NEAR_RESTORANT_NOTIFICATION && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if(sendNotification) {
                    sendNotification = false;
                    GeoNotificationEventReceiver.checkNotification("ACTION_START_NOTIFICATION_SERVICE");
                }
            }

        }
    };

    public void start() {
        // Запрос системных настроек местоположения
        if (mLocationManager == null) {
            // The manager is fetched before the early returns, so getLocation() and stop() have it
            // even if start() subscribes to nothing.
            mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        }
        // Если определение местоположения по сети отключено
        if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return;
        }
        // Проверка необходимости запроса разрешения пользователя на использование определения местоположения
        if ((ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        // подписка на обновления с заданным интервалом времени и минимальным расстоянием
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, POSITION_REQUEST_INTERVAL, 200, mLocationListener);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, POSITION_REQUEST_INTERVAL, 200, mLocationListener);
    }

    public void stop() {
        // Проверка необходимости запроса разрешения пользователя на использование определения местоположения
        if ((ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        mLocationManager.removeUpdates(mLocationListener);
    }

    public float getDistanceFrom(Location point) {
        return getDistanceFrom(point.getLatitude(), point.getLongitude());
    }

    public float getDistanceFrom(LatLng point) {
        return getDistanceFrom(point.latitude, point.longitude);
    }

    /**
     * Straight-line metres between the two points. Does not depend on the current position.
     */
    public float getDistanceBetweenInMeters(LatLng point1,  LatLng point2) {
        Location location1 = new Location("pwl");
        location1.setLatitude(point1.latitude);
        location1.setLongitude(point1.longitude);

        Location location2 = new Location("pwl");
        location2.setLatitude(point2.latitude);
        location2.setLongitude(point2.longitude);

        return location1.distanceTo(location2);
    }

    /**
     * Returns kilometres, or -1 when there is no fresh position, so check the sign before
     * comparing. Example: 1500 m gives 1.5.
     */
    public float getDistanceFrom(double latitude, double longitude) {
        Location location = getLocation();
        if(location == null) {
            return -1; // если не удалось получить текущее местоположение (нет доступа к GPS)
        }
        Location destination = new Location("pwl");
        destination.setLatitude(latitude);
        destination.setLongitude(longitude);
        return location.distanceTo(destination)/1000; // (в км)
    }

    /**
     * Same as getDistanceFrom() but in metres, with -1 when there is no position.
     */
    public float getDistanceFromPure(double latitude, double longitude) {
        Location location = getLocation();
        if(location == null) {
            return -1; // если не удалось получить текущее местоположение (нет доступа к GPS)
        }
        Location destination = new Location("pwl");
        destination.setLatitude(latitude);
        destination.setLongitude(longitude);
        return location.distanceTo(destination); // (в м)
    }


    public Location getLocation() {
        return getLocation(false);
    }

    /**
     * When sendNotification is true and no position is found, the listener fires the geo
     * notification on the next fix.
     */
    public Location getLocation(boolean sendNotification) {
        if ((ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            return null;
        }
        Location networkLocation = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        Location gpsLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location loc;
        loc = networkLocation;
        // Picks GPS whenever network is not better. If both are null, loc stays null.
        if (!isBetterLocation(networkLocation, gpsLocation)) {
            loc = gpsLocation;
        }
        // Example: a fix taken 61 s ago is dropped.
        if(loc == null || (System.currentTimeMillis() - loc.getTime() > TTL_OF_POSITION_FIX)) {
            loc = null; // определение текущего местоположения не обновлялось более минуты
        }
        if (loc!=null) {
            mLastLocation = loc;
        }
        // в случае, если обновление не успевает происходить с минутным интервалом, но GPS работает,
        // то возьмем последнее местоположение, полученное через специально созданный слушатель
        if ((loc == null) && (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
            loc = Settings.getLastLocation();
        }
        if (loc==null) {
            // The flag is only set here. A later successful call does not clear it.
            this.sendNotification = sendNotification;
        }
        // в настройки пишем для последующего использования (без запроса в системе)
        Settings.setLastLocation(loc);
        return loc;
    }

    /** сравнение двух локаций на предмет какая лучше */
    private boolean isBetterLocation(Location newLocation, Location compareToLocation) {
        if (compareToLocation == null) {
            // A new location is always better than no location
            return true;
        }
        if (newLocation == null) {
            // A new location is worst than compareTo location
            return false;
        }
        // Check whether the new location fix is newer or older
        long timeDelta = newLocation.getTime() - compareToLocation.getTime();

        boolean isSignificantlyNewer = timeDelta > TTL_OF_POSITION_FIX;
        boolean isSignificantlyOlder = timeDelta < -TTL_OF_POSITION_FIX;

        boolean isNewer = timeDelta > 0;
        // If it's been more than TTL since the current location, use the new location
        // because the user has likely moved
        if (isSignificantlyNewer) return true;
        // If the new location is more than TTL older, it must be worse
        if (isSignificantlyOlder) return false;

        // Check whether the new location fix is more or less accurate
        int accuracyDelta = (int) (newLocation.getAccuracy() - compareToLocation.getAccuracy());
        boolean isLessAccurate = accuracyDelta > 0;
        boolean isMoreAccurate = accuracyDelta < 0;
        // Worse by more than 200 m.
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        // Check if the old and new location are from the same provider
        boolean isFromSameProvider = isSameProvider(newLocation.getProvider(),
                                                    compareToLocation.getProvider());

        // Determine location quality using a combination of timeliness and accuracy
        if (isMoreAccurate) {
            return true;
        } else if (isNewer && !isLessAccurate) {
            return true;
        } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /**
     * A null provider matches only another null.
     */
    private boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }
}
