/*
 * The /menu answer as Gson fills it; SplashActivity stores it.
 */
package ru.quarorel.dpsorder.server.model;

import java.util.List;

public class MenuResponse {
    public boolean delivery;
    public List<MenuCategoryItem> items;
    public List<Promotion> promotions;
}
