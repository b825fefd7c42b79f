package com.qd.api.json;

/** A registered vehicle as the server keeps it. */
public class VehicleDetail {
    public String vehicleNo;
    public String ownerName;
    public String truckNoColorName;
    public String reg_lengthName;
    public String truckTypeName_name;
    /**
     * Kept as the server's text; nothing here parses or checks it.
     */
    public String driveCertificateEnd;
}
