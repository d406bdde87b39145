/*
 * An item with trimmed title, desc and opt text plus an optional icon. The icon URL and its
 * WebImage are paired: setIconUrl fills both, and getIcon creates the image lazily when only the
 * URL is present.
 */
package com.privivel.model;

import com.privivel.view.SmartImage;
import com.privivel.view.WebImage;

import org.json.JSONObject;

public class PopItem {

    public PopItem() {

    }

    public PopItem(JSONObject obj) {
        title = obj.optString("title", "").trim();
        desc = obj.optString("desc", "").trim();
        opt = obj.optString("opt", "").trim();

        // The JSON showpic value feeds only the icon; the showpic field is not set by this
        // constructor and stays null until setShowpic.
        String iconUrl = obj.optString("showpic", "");
        // Empty text and the literal "null" leave both iconUrl and icon null.
        if (!iconUrl.equals("null") && !iconUrl.equals("")) {
            setIconUrl(iconUrl);
        }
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
     * Builds the image only once per URL; repeated calls return the cached instance.
     */
    public SmartImage getIcon() {
        if (icon == null && iconUrl != null) {
            icon = new WebImage(iconUrl);
        }

        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }


    public String getShowpic() {
        return showpic;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }

    public String getOpt() {
        return opt;
    }


    public void setOpt(String opt) {
        this.opt = opt;
    }

    private String title;
    private String desc;
    private String showpic;
    private String opt;




}
