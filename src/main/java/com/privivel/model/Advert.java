/*
 * Holds one advert read from a JSON object: a trimmed title, a picture string and an information
 * id, with "" and 0 used when a key is absent.
 */
package com.privivel.model;

import org.json.JSONObject;

public class Advert {

    public Advert(JSONObject obj) {
        title = obj.optString("title", "").trim();
        showpic = obj.optString("showpic", "");
        infomationid = obj.optInt("infomationid", 0);
    }

    private String title;
    private String showpic;
    private int infomationid;

    public String getTitle() {
        return title;
    }

    public String getShowpic() {
        return showpic;
    }

    public int getInfomationid() {
        return infomationid;
    }
}
