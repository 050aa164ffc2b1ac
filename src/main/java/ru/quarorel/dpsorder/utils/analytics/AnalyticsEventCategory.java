package ru.quarorel.dpsorder.utils.analytics;

/**
 * Категории событий аналитики.
 */
public enum AnalyticsEventCategory {

    /** события с реагированием пользователя (дизайн, открытие типов оплаты, подсказок, отзывов и т.д.) */
    USER_EXPERIENCE("Решение пользователя"),

    /** Любое нажатие на кнопку */
    BUTTON_CLICK("Клик по кнопке"),

    /** Все события, связанные с общим процессом создания заказа */
    ORDER_FLOW("События связанные с заказом"),

    /** все события, связанные с работой платежных шлюзов при оплате картой */
    CARD_PAYMENT_FLOW("События с оплатой картой"),

    /** все события, связанные с работой платежных шлюзов Google Pay */
    GOOGLE_PAY_PAYMENT_FLOW("События с оплатой через Google Pay"),

    /** все события, связанные с регистрацией пользователей */
    REGISTRATION("События при регистрации"),

    /** все события, связанные с созданием и отменой резерва */
    RESERVATION("События при резерве"),

    /** все события на запросы в сеть, все ошибки валидации, ошибка разбора и т.п. */
    NETWORK("События при работе с сетью");


    /**
     * The Russian label, not the constant name.
     */
    private final String category;



    AnalyticsEventCategory(String category) {
        this.category = category;
    }

    /**
     * Anything that turns a constant into a string gets this label. Changing a label changes the
     * text produced for that category. name() stays stable.
     */
    @Override
    public String toString() {
        return category;
    }

}
