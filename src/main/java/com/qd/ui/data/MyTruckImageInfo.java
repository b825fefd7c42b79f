/*
 * Holds what was read from a truck's licence photos, plus the picture fields, all as strings.
 * Being Serializable, it can travel as an Intent extra; JhLoadingVehicleActivity passes an empty
 * one under "MyTruckInfo".
 */
package com.qd.ui.data;

import java.io.Serializable;

/** What was read from the vehicle licence photos. */
public class MyTruckImageInfo implements Serializable {
    public String vehicleNo;
    public String ownerName;
    public String quality5;
    public String vin;
    public String idBack2PathInServer;
    public String use_character;
    public String issue_date;
    public String register_date;
    public String model;
    public String energy_type;
    public String file_no;
    public String traction_mass;
    public String gross_mass;
    public String unladen_mass;
    public String reg_length;
    public String driveCertificatePic1;
    public String driveCertificatePic2;
    public String operationCertificatePic;
    public String truck_pic;
}
