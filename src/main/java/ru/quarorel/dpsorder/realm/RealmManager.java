/*
 * Reads and writes the Realm copy of the menu. Each method opens the default Realm and closes it
 * through try-with-resources. Results come back as copyFromRealm copies, so callers can keep and
 * read them after the Realm is closed and on any thread. saveMenu and removeLastUpdateTime change
 * the stored LastUpdate that getLastUpdateTime reads; SplashActivity treats its absence as a
 * reason to reload.
 */
package ru.quarorel.dpsorder.realm;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmObject;
import ru.quarorel.dpsorder.server.model.MenuCategoryItem;
import ru.quarorel.dpsorder.server.model.MenuResponse;
import ru.quarorel.dpsorder.server.model.Promotion;

/**
 * The menu, its promotions and the time of its last load, kept in Realm.
 */
public class RealmManager {
    private static final RealmManager instance = new RealmManager();

    public static RealmManager getInstance() {
        return instance;
    }

    public List<MenuCategoryItem> getMenu() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // When no items are stored, this returns an empty list.
            return realm.copyFromRealm(realm.where(MenuCategoryItem.class).findAll());
        }
    }

    public MenuCategoryItem getMenuItem(int id) {
        return findById(MenuCategoryItem.class, id);
    }

    public Promotion getPromotion(int id) {
        return findById(Promotion.class, id);
    }

    private <E extends RealmObject> E findById(Class<E> clazz, int id) {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Matches the field named "id", which MenuCategoryItem and Promotion both declare; no
            // match returns null.
            E object = realm.where(clazz).equalTo("id", id).findFirst();
            return object == null ? null : realm.copyFromRealm(object);
        }
    }

    /**
     * Null when the menu has not been loaded since the last removeLastUpdateTime().
     */
    public Long getLastUpdateTime() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // saveMenu deletes before it inserts, so it leaves a single LastUpdate.
            LastUpdate lastUpdate = realm.where(LastUpdate.class).findFirst();
            return lastUpdate == null ? null : lastUpdate.getTime();
        }
    }

    public void removeLastUpdateTime() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    realm.delete(LastUpdate.class);
                }
            });
        }
    }

    /**
     * Replaces the stored menu and promotions, and sets the last update time to now.
     */
    public void saveMenu(final MenuResponse menu) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // All deletes and inserts run in one transaction, so readers see either the
                    // old menu or the new one. If anything throws, Realm cancels the transaction
                    // and the old data stays.
                    realm.delete(MenuCategoryItem.class);
                    realm.delete(Promotion.class);
                    realm.delete(LastUpdate.class);
                    realm.insert(menu.items);
                    realm.insert(menu.promotions);
                    realm.insert(new LastUpdate(System.currentTimeMillis()));
                }
            });
        }
    }
}
