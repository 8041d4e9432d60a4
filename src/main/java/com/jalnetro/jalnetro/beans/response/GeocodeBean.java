package com.jalnetro.jalnetro.beans.response;

/** Geocoding result of a place id. */
public class GeocodeBean {
}
