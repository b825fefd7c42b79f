/*
 * Holds one waybill as plain public fields: the cargo lines, the stops, the distance as a double,
 * and status, driver, truck and shipper details as text. The two nested types describe one cargo
 * line and one stop.
 */
package com.qd.api.json;

import java.util.ArrayList;
import java.util.List;

/** A waybill with its cargo lines and stops. */
public class WayBillDetail {
    /**
     * Both lists start empty rather than null, so code can loop over them without a null check
     * unless a mapper sets null.
     */
    public List<MovementLineBean> movementLine = new ArrayList<>();
    public List<StopBean> stop = new ArrayList<>();
    public double distance;
    public String shipmentStatus;
    public String shipmentStatusLabel;
    public String driver1Name;
    public String driver1Tel;
    public String trucksLength;
    public String trucksType;
    public String vehicleNo;
    public String shipment_no;
    public String shipUser;
    public String shipUserTel;
    public String remark;

    /**
     * Ship, load and unload weights, quantities and volumes are all text, so any arithmetic on
     * them needs parsing first.
     */
    public static class MovementLineBean {
        public String product_name;
        public String ship_weight;
        public String ship_qty;
        public String ship_volume;
        public String load_weight;
        public String load_qty;
        public String load_volume;
        public String unload_weight;
        public String unload_qty;
        public String unload_volume;
        public String tms_no;
    }

    public static class StopBean {
        public String contact;
        public String tel;
        public String province;
        public String city;
        public String district;
        public String road_name;
        public String name;
    }
}
