/* Stand-in for Realm's query (see Realm.java): filters the objects of one class in memory. */
package io.realm;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {
    private final List<RealmObject> objects;

    RealmQuery(List<RealmObject> objects) {
        this.objects = objects;
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        // Removes non-matching objects from the constructor's list at once, whereas Realm filters
        // lazily without changing anything.
        for (int i = objects.size() - 1; i >= 0; i--) {
            try {
                Field field = objects.get(i).getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                if (!Objects.equals(field.get(objects.get(i)), value)) {
                    objects.remove(i);
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No field " + fieldName, e);
            }
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        // A fixed copy, unlike Realm's live, auto-updating results.
        RealmResults<E> results = new RealmResults<>();
        for (RealmObject object : objects) {
            results.add((E) object);
        }
        return results;
    }

    @SuppressWarnings("unchecked")
    public E findFirst() {
        return objects.isEmpty() ? null : (E) objects.get(0);
    }
}
