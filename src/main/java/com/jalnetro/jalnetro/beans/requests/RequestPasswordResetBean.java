package com.jalnetro.jalnetro.beans.requests;

/** Body of the password-reset request. */
public class RequestPasswordResetBean {
}
