package com.qd.data;

/**
 * A row of a choice list: its text and its id.
 */
public class DiscountInfo {
    /**
     * Starts non-null, so a fresh row never holds a null name.
     */
    public String name = "";
    /**
     * 0 until set.
     */
    public int id;
}
