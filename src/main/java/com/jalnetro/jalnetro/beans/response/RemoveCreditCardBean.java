package com.jalnetro.jalnetro.beans.response;

/** Answer of the removal of the saved card. */
public class RemoveCreditCardBean {
}
