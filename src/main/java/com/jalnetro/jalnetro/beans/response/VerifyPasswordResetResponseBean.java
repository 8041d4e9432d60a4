package com.jalnetro.jalnetro.beans.response;

/** Answer of the password-reset verification. */
public class VerifyPasswordResetResponseBean {
}
