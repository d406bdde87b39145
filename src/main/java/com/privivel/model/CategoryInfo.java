package com.privivel.model;

import org.json.JSONObject;

public class CategoryInfo {

    /**
     * Missing keys fall back to -1 for the numbers and an empty string for the name, and the name
     * is trimmed.
     */
    public CategoryInfo(JSONObject obj) {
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


}
