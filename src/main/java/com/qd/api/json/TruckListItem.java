package com.qd.api.json;

/** One of the user's trucks; status "30" is approved. */
public class TruckListItem {
    public int truck_id;
    public String name;
    /**
     * A String, so the approved check compares the text "30", not a number.
     */
    public String status;
}
