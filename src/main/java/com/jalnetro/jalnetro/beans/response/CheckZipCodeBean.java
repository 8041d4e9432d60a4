package com.jalnetro.jalnetro.beans.response;

/** Answer of the zip code check. */
public class CheckZipCodeBean {
}
