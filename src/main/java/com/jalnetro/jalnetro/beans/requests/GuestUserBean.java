package com.jalnetro.jalnetro.beans.requests;

/** Body of the guest-user request. */
public class GuestUserBean {
}
