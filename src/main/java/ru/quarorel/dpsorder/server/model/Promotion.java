/*
 * A promotion kept in Realm; RealmManager finds it by the field "id", and ActivityMain shows its
 * title and text.
 */
package ru.quarorel.dpsorder.server.model;

import io.realm.RealmObject;

public class Promotion extends RealmObject {
    private int id;
    private String title;
    private String text;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }
}
