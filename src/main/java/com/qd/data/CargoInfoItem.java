package com.qd.data;

/**
 * A cargo row of the waybill detail: name, planned / loaded / unloaded amounts and its QR code text.
 */
public class CargoInfoItem {
    public String cargoName;
    /**
     * Display text; nothing here checks that the amounts hold numbers.
     */
    public String planAmount;
    public String loadAmount;
    public String unloadAmount;
    public String code;
}
