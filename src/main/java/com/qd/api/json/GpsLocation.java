package com.qd.api.json;

/** Latest reported location of a waybill's truck. */
public class GpsLocation {
    /**
     * Primitive doubles: 0 when the reply lacks them, never null.
     */
    public double lat;
    public double lon;
    public String adr;
}
