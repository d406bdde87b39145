/*
 * A news-style entry read from JSON. Each key is copied with 0 or "" as the fallback, the fields
 * are public as well as wrapped by accessors, and getModifytimeStr turns the stored int time into
 * text through Utils.getDate.
 */
package com.privivel.model;

import com.privivel.util.Utils;

import org.json.JSONObject;

public class Information {

    public Information() {
    }

    /**
     * Nothing here is caught, and every read has a fallback, so an absent key gives 0 or "" rather
     * than an exception.
     */
    public Information(JSONObject obj) {
        id = obj.optInt("id", 0);

        tenantid = obj.optInt("tenantid", 0);
        userid = obj.optInt("userid", 0);
        headline = obj.optInt("headline", 0);
        title = obj.optString("title", "");
        categoryid = obj.optInt("categoryid", 0);
        showpic = obj.optString("showpic", "");
        infointro = obj.optString("infointro", "");
        infomemo = obj.optString("infomemo", "");
        // Read as an int, so the value must fit in 32 bits; getModifytimeStr is the path that
        // turns it into text.
        modifytime = obj.optInt("modifytime", 0);
    }

    public int getTenantid() {
        return tenantid;
    }

    public void setTenantid(int tenantid) {
        this.tenantid = tenantid;
    }

    public int getUserid() {
        return userid;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getHeadline() {
        return headline;
    }

    public void setHeadline(int headline) {
        this.headline = headline;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public void setCategoryid(int categoryid) {
        this.categoryid = categoryid;
    }

    public String getShowpic() {
        return showpic;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }

    public String getInfointro() {
        return infointro;
    }

    public void setInfointro(String infointro) {
        this.infointro = infointro;
    }

    public String getInfomemo() {
        return infomemo;
    }

    public void setInfomemo(String infomemo) {
        this.infomemo = infomemo;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getModifytime() {
        return modifytime;
    }

    public void setModifytime(int modifytime) {
        this.modifytime = modifytime;
    }

    /**
     * Formats on every call instead of caching, so a later setModifytime is reflected at once.
     */
    public String getModifytimeStr() {
        return Utils.getDate(modifytime);
    }

    /**
     * Public fields and the setters write the same storage, so callers can use either route with
     * the same effect.
     */
    public int tenantid;
    public int userid;
    public int id;
    public String title;
    public int headline;
    public int categoryid;
    public String showpic;
    public String infointro;
    public String infomemo;
    public int modifytime;
}
