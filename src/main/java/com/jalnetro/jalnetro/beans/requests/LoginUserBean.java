package com.jalnetro.jalnetro.beans.requests;

/** Body of the older login request. */
public class LoginUserBean {
}
