package com.qd.api.json;

/** One entry of a config or search list: label/value, name/id, or a shipment. */
public class ConfigItem {
    /**
     * Each list fills only its own pair; the other fields keep null or 0.
     */
    public String label;
    public String value;
    public String name;
    public int id;
    public String shipment_no;
    public int shipmentID;
}
