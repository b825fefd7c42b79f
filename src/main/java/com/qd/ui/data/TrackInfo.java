package com.qd.ui.data;

import java.util.ArrayList;
import java.util.List;

/** A waybill's track: start and end points and the GPS path. */
public class TrackInfo {
    public List<GpsBean> start = new ArrayList<>();
    public List<GpsBean> end = new ArrayList<>();
    /**
     * Unlike start and end, this starts null, so callers of getGps must handle null.
     */
    public List<GpsBean> gps;

    public List<GpsBean> getStart() {
        return start;
    }

    public List<GpsBean> getEnd() {
        return end;
    }

    public List<GpsBean> getGps() {
        return gps;
    }

    public static class GpsBean {
        public double latitude;
        public double longitude;
    }
}
