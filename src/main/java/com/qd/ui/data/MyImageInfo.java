package com.qd.ui.data;

import java.io.Serializable;

/** What was read from the person's ID and licence photos. */
public class MyImageInfo implements Serializable {
    /**
     * Serializable, so the whole object can travel as one Intent or Bundle extra; every field
     * starts null.
     */
    public String name;
    public String idcard;
    public String idcardExpDate;
    public String gender;
    public String vehicleClass;
    public String licenseDate;
    public String licenseExpDate;
    public String idcardPic1;
    public String idcardPic2;
    public String licensePic1;
    public String licensePic2;
    public String certificatePic1;
}
