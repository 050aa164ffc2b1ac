package ru.quarorel.dpsorder.server.model;

/**
 * An order in the user's history.
 */
public class Order {
    private int number;
    private int status;

    public int getNumber() {
        return number;
    }

    public int getStatus() {
        return status;
    }
}
