package com.qd.api.json;

import com.google.gson.JsonElement;

/** Raw reply of a business operation; data stays a JSON element. */
public class QdBean {
    /**
     * A Gson element, unlike the fastjson types elsewhere, so read it with Gson.
     */
    public JsonElement data;
    public String message;
}
