/*
 * Holds an order reply: the number jh_rn, bid records that each carry a unit price and a time as
 * text, two sets of province, city and district fields, and stopBiddingTime.
 */
package com.qd.api.json;

import java.util.List;

/** A bidding order with this user's bids and rank. */
public class JhOrderDetailInfo {
    public int jh_rn;
    public List<JhBidRecordBean> jh_bid_record;
    public String s_loc__province;
    public String s_loc__city;
    public String s_loc__district;
    public String d_loc__province;
    public String d_loc__city;
    public String d_loc__district;
    public String stopBiddingTime;

    public static class JhBidRecordBean {
        public String act_unit_price;
        public String bid_time;
    }
}
