package com.sellator.aispeech.authorize;

public abstract class CustomerControllerBase {
    /** The id of the customer this box was made for, or null/"" when unknown. */
    public abstract String getCustomerId();
}
