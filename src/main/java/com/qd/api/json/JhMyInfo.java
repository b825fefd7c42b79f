/*
 * Holds a person record: name, id card, gender and licence fields, with its three dates typed as
 * LocalDate rather than text.
 */
package com.qd.api.json;

import java.time.LocalDate;

/** The person record of the user. */
public class JhMyInfo {
    public String name;
    public String person__idcard;
    public String person__gender;
    public String ext__license_type;
    public LocalDate person__idcard_expiry;
    public LocalDate ext__license_date;
    public LocalDate ext__license_exp_date;
}
