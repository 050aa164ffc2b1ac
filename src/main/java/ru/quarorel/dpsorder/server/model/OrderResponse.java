/*
 * Holds a payment-order response read from JSON through Gson. It carries a success flag, an
 * optional bank error, order identifiers, a form URL, Google Pay data, a reason and a confirmation
 * block; any of the nullable fields may be absent.
 */
package ru.quarorel.dpsorder.server.model;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class OrderResponse {

    public boolean success;

    /**
     * Filled from the JSON key "error" rather than from the field name.
     */
    @Nullable
    @SerializedName("error")
    public BankError bankErrorMessage;

    @Nullable
    public String order_id;

    @Nullable
    public String formUrl;

    @Nullable
    public String orderId;

    // для оплаты через Google Pay
    @Nullable
    public GooglePayData data;


    public class BankError {
        @Nullable
        public String code;
        @Nullable
        public String message;
    }

    public class GooglePayData {
        @Nullable
        public String orderId;
        @Nullable
        public String acsUrl;
        @Nullable
        public String termUrl;
        @Nullable
        public String paReq;
    }

    @Nullable
    public String reason;

    @Nullable
    public Confirmation confirmation;

    public class Confirmation {
        @Nullable
        public String type;

        /**
         * Filled from the JSON key confirmation_url; the other fields use their own names as keys.
         */
        @Nullable
        @SerializedName("confirmation_url")
        public String confirmationUrl;
    }

}
