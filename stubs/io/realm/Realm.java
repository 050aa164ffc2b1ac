/*
 * Stand-in for Realm (io.realm): its native library loads only on a phone. An in-memory store, one
 * for each application process, with only the members this app calls; it stores and queries
 * objects for real.
 */
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    private static Context context;
    private static RealmConfiguration defaultConfiguration;
    private static Map<Class<?>, List<RealmObject>> tables = new HashMap<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        if (Realm.context != context.getApplicationContext()) {
            Realm.context = context.getApplicationContext();
            tables = new HashMap<>();
        }
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (context == null || defaultConfiguration == null) {
            throw new IllegalStateException("Call Realm.init() and Realm.setDefaultConfiguration() first");
        }
        return new Realm();
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (Realm.class) {
            transaction.execute(this);
        }
    }

    /**
     * Stores the object without checking for an open transaction, unlike Realm, which throws
     * IllegalStateException.
     */
    public void insert(RealmObject object) {
        table(object.getClass()).add(object);
    }

    public void insert(Collection<? extends RealmObject> objects) {
        for (RealmObject object : objects) {
            insert(object);
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        table(clazz).clear();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (Realm.class) {
            return new RealmQuery<>(new ArrayList<>(table(clazz)));
        }
    }

    /**
     * Returns the stored object itself, unlike Realm, which returns a detached copy.
     */
    public <E extends RealmObject> E copyFromRealm(E object) {
        return object;
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copy = new ArrayList<>();
        for (E object : objects) {
            copy.add(object);
        }
        return copy;
    }

    private static List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }

    @Override
    public void close() {
    }
}
