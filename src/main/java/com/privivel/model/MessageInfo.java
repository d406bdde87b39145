/*
 * A message record read from JSON into private fields with accessors. Key id becomes msgid; most
 * numbers default to -1 and createtime to 0. readstate is not read from JSON, so it starts at 0
 * and changes only through setReadstate.
 */
package com.privivel.model;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageInfo {

    public MessageInfo() {
    }

    /**
     * Errors are printed and swallowed, so fields after the failing key keep their Java defaults.
     */
    public MessageInfo(JSONObject jo) throws JSONException {
        try {
            msgid = jo.optInt("id", -1);
            title = jo.optString("title", "").trim();
            tenantid = jo.optInt("tenantid", -1);
            infotype = jo.optInt("infotype", -1);
            memo = jo.optString("memo", "").trim();
            intro = jo.optString("intro", "").trim();
            // Stored as an int with 0 as the fallback, unlike the text time kept by Message.
            createtime = jo.optInt("createtime", 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getMsgid() {
        return msgid;
    }

    public void setMsgid(int msgid) {
        this.msgid = msgid;
    }

    public int getTenantid() {
        return tenantid;
    }

    public void setTenantid(int tenantid) {
        this.tenantid = tenantid;
    }

    public int getInfotype() {
        return infotype;
    }

    public void setInfotype(int infotype) {
        this.infotype = infotype;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public int getCreatetime() {
        return createtime;
    }

    public void setCreatetime(int createtime) {
        this.createtime = createtime;
    }

    /**
     * The only way readstate gets a value other than its initial 0.
     */
    public void setReadstate(int readstate) {
        this.readstate = readstate;
    }

    public int getReadstate() {
        return readstate;
    }

    public String getMemo() {
        return memo;
    }

    public String getTitle() {
        return title;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private int msgid;

    private int tenantid;
    private int infotype;
    private String intro;
    private int createtime;
    private int readstate;
    private String memo;
    private String title;
}
