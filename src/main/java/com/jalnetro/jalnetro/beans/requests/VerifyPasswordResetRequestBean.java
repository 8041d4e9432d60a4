package com.jalnetro.jalnetro.beans.requests;

/** Body of the password-reset verification. */
public class VerifyPasswordResetRequestBean {
}
