package com.qd.ui.data;

import java.io.Serializable;
import java.math.BigDecimal;

/** A bidding order as listed, handed to the report-price screen. */
public class JhOrderInfo implements Serializable {
    public String buyPriceMethod;
    public double distance;
    public String vehicleType;
    public double vehicleLoad;
    public String bsShipVolume;
    public String bsShipWeight;
    public double vehicleLength;
    public String vehicleStyle;
    /**
     * Zero rather than null when the row has no freight, so a converted order always carries a
     * number.
     */
    public BigDecimal freight = BigDecimal.ZERO;
}
