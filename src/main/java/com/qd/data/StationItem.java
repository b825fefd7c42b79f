package com.qd.data;

/**
 * A stop of the waybill detail.
 */
public class StationItem {
    /**
     * Free text shown as it is; nothing here splits or checks it.
     */
    public String contacts;
    public String staionInfo;
    /** 2 first stop, 1 a middle one, 0 the last, 3 the only one. */
    public int stationStatus;
}
