/*
 * Checks that Gson maps the payment response's JSON names, such as "error" and "confirmation_url",
 * onto OrderResponse's differently named fields.
 */
package ru.quarorel.dpsorder.server.model;

import static org.junit.Assert.*;

import com.google.gson.Gson;

import org.junit.Test;

public class OrderResponseTest {

    @Test
    public void gsonReadsRenamedFields() {
        OrderResponse response = new Gson().fromJson("{\"success\":false,"
                + "\"error\":{\"code\":\"51\",\"message\":\"Недостаточно средств\"},"
                + "\"confirmation\":{\"type\":\"redirect\",\"confirmation_url\":\"https://pay.example/3ds\"},"
                + "\"data\":{\"orderId\":\"g-1\",\"acsUrl\":\"https://acs.example/\"}}", OrderResponse.class);
        assertFalse(response.success);
        // The JSON "error" object is read into bankErrorMessage.
        assertEquals("Недостаточно средств", response.bankErrorMessage.message);
        assertEquals("https://pay.example/3ds", response.confirmation.confirmationUrl);
        assertEquals("g-1", response.data.orderId);
    }
}
