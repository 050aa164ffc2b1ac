package ru.quarorel.dpsorder.utils.analytics;

/**
 * Where a product was seen or clicked.
 */
public enum AnalyticsProductWhere {
    TRY_ALSO_MENU
}
