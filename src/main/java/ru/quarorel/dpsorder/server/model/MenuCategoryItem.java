package ru.quarorel.dpsorder.server.model;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * A menu item as the backend sends it; recommended holds the ids of the items shown with it as
 * "try also".
 */
public class MenuCategoryItem extends RealmObject {
    private int id;
    private String name;
    private String src;
    private Product product;
    private RealmList<Integer> recommended = new RealmList<>();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSrc() {
        return src;
    }

    public Product getProduct() {
        return product;
    }

    public RealmList<Integer> getRecommended() {
        return recommended;
    }
}
