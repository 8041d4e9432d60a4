package com.jalnetro.jalnetro.beans.response;

/** Answer of the zone-based delivery lookup. */
public class DeliveryZoneRadiusBean {
}
