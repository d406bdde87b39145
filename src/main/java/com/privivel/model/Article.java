/*
 * Plain mutable holder for an article's id, type, title, titleinfo and picture. Nothing is
 * validated. The string fields stay null until their setter runs, so readers must handle null.
 */
package com.privivel.model;

/**
 * What the share popup and ShareActivity send: set by the detail screens before sharing.
 */
public class Article {

    /**
     * id and type read as 0 until their setters are called.
     */
    private int id;
    private int type;
    private String title;
    private String titleinfo;
    private String showpic;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleinfo() {
        return titleinfo;
    }

    public void setTitleinfo(String titleinfo) {
        this.titleinfo = titleinfo;
    }

    public String getShowpic() {
        return showpic;
    }

    public void setShowpic(String showpic) {
        this.showpic = showpic;
    }
}
