/*
 * Holds a rating target read from a reply (customer name, status, assess text, photo and
 * scustomerID), each a public field with a plain getter.
 */
package com.qd.api.json;

/** The party to be rated for a waybill. */
public class CommentUserInfo {
    public String customerName;
    public String status;
    public String assess;
    public String photo;
    public int scustomerID;

    public String getCustomerName() {
        return customerName;
    }

    public String getStatus() {
        return status;
    }

    public String getAssess() {
        return assess;
    }

    public String getPhoto() {
        return photo;
    }

    public int getScustomerID() {
        return scustomerID;
    }
}
