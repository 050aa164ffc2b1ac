package ru.quarorel.dpsorder.realm;

import io.realm.RealmObject;

/**
 * When the menu was last loaded.
 */
public class LastUpdate extends RealmObject {
    private long time;

    public LastUpdate() {
    }

    LastUpdate(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
