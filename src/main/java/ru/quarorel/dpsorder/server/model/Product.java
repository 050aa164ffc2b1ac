package ru.quarorel.dpsorder.server.model;

import io.realm.RealmObject;

/**
 * The product that a menu item sells.
 */
public class Product extends RealmObject {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
