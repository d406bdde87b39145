/*
 * A notice read from JSON under renamed keys: infoid to id, name to title, showlocation to
 * show_type, and intro copied into both content and info. Its icon is kept as a URL plus a
 * WebImage, built eagerly by setIconUrl or lazily by getIcon.
 */
package com.privivel.model;

import com.privivel.view.SmartImage;
import com.privivel.view.WebImage;

import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    public Message() {
    }

    /**
     * Any parse error is printed and swallowed, so the object may be left partly filled even
     * though a JSONException is declared.
     */
    public Message(JSONObject jo) throws JSONException {
        try {
            id = jo.optString("infoid", "").trim();
            type = jo.optInt("infotype", -1);
            title = jo.optString("name", "").trim();
            content = jo.optString("intro", "").trim();
            info = jo.optString("intro", "").trim();
            time = jo.optString("createtime", "");
            show_type = jo.optInt("showlocation", 0);
            String iconUrl = jo.optString("showpic", "");
            // Skips both empty text and the literal text "null", so a notice without a picture
            // keeps iconUrl null and getIcon returns null.
            if (!iconUrl.equals("null") && !iconUrl.equals("")) {
                setIconUrl(iconUrl);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int type;

    public String id;
    public String title;
    public String content;
    public String info;
    public String time;
    public int show_type;
    /**
     * Not filled from JSON; is_read starts at 0 until setIs_read is called.
     */
    public String del_time;
    public int is_read;
    public int action_type;

    private String shopid;

    public String getID() {
        return this.id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getInfo() {
        return info;
    }

    public String getCreatetime() {
        return time;
    }


    private String iconUrl;
    private SmartImage icon;

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        if (iconUrl != null) {
            icon = new WebImage(iconUrl);
        }
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    /**
     * Builds the image only on first use when a URL exists without one; later calls return the
     * same instance.
     */
    public SmartImage getIcon() {
        if (icon == null && iconUrl != null) {
            icon = new WebImage(iconUrl);
        }

        return icon;
    }

    public int getShowType() {
        return this.show_type;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }



}
