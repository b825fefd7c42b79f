package com.qd.ui.data;

/** The waybill texts the detail screen shows. */
public class JhWaybillInfo {
    /**
     * Every field is a String and stays null until set.
     */
    public String distanceString;
    public String driver;
    public String vehicleLengthName;
    public String vehicleStyle;
    public String vehicleNumber;
    public String waybillNo;
    public String yardman;
    public String yardmanContact;
}
