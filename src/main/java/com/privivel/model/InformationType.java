/*
 * A category read from JSON: the trimmed categoryname becomes name, id becomes cid, and missing
 * numbers default to -1.
 */
package com.privivel.model;

import org.json.JSONObject;

public class InformationType {

    public InformationType(JSONObject obj) {
        try {
            name = obj.optString("categoryname", "").trim();
            cid = obj.optInt("id", -1);
            userid = obj.optInt("userid", -1);
            ordernum = obj.optInt("ordernum", -1);

        } catch (Exception e) {
        }
    }


    public int cid;
    public int userid;
    public int ordernum;
    public String name;

    /**
     * Exposes cid, which holds the JSON "id" value.
     */
    public int getId() {
        return cid;
    }

    public String getCategoryname() {
        return name;
    }

}
