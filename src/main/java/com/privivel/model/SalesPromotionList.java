/*
 * A promotion record whose values, id and tenantid included, are all kept as trimmed strings with
 * "" as the fallback. The showpicfiles list is not filled from JSON and stays null until
 * setShowpicfiles. favoritestype starts at 2 and myfavorite at 0 under either constructor.
 */
package com.privivel.model;

import java.util.List;

import org.json.JSONObject;

public class SalesPromotionList {
	
	/**
	 * Leaves every string field null, unlike the JSON constructor, which uses "" for each one.
	 */
	public SalesPromotionList(){
		
	}
	public SalesPromotionList(JSONObject obj) {
		// If showpicfile is an array or object, optString returns its JSON text, so this field can
		// hold serialized JSON.
		showpicfile = obj.optString("showpicfile", "").trim();
		endtime = obj.optString("endtime","").trim();
		id = obj.optString("id","").trim();
		begintime = obj.optString("begintime","").trim();
		subject = obj.optString("subject","").trim();
		showpic = obj.optString("showpic","").trim();
		tenantid = obj.optString("tenantid","").trim();
		intro = obj.optString("intro","").trim();
	}
	
	
	/**
	 * Not touched by either constructor, so callers must handle null here.
	 */
	private List<String> showpicfiles;
	private String showpicfile;
	private String endtime;
	private String id;
	private String begintime;
	private String subject;
	private String showpic;
	private String tenantid;
	private String intro;
	
	
	public List<String> getShowpicfiles() {
		return showpicfiles;
	}
	public void setShowpicfiles(List<String> showpicfiles) {
		this.showpicfiles = showpicfiles;
	}
	
	
	public String getShowpicfile() {
		return showpicfile;
	}
	public void setShowpicfile(String showpicfile) {
		this.showpicfile = showpicfile;
	}
	public String getEndtime() {
		return endtime;
	}
	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getBegintime() {
		return begintime;
	}
	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}
	public String getSubject() {
		return subject;
	}
	public void setSubject(String subject) {
		this.subject = subject;
	}
	public String getShowpic() {
		return showpic;
	}
	public void setShowpic(String showpic) {
		this.showpic = showpic;
	}
	public String getTenantid() {
		return tenantid;
	}
	public void setTenantid(String tenantid) {
		this.tenantid = tenantid;
	}
	public String getIntro() {
		return intro;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	
	/**
	 * The initializer runs for both constructors, so 2 is the value until setFavoritestype is
	 * called.
	 */
	private  int favoritestype = 2;
	
	
	
	public int getFavoritestype() {
		return favoritestype;
	}
	public void setFavoritestype(int favoritestype) {
		this.favoritestype = favoritestype;
	}
	public int getMyfavorite() {
		return myfavorite;
	}
	public void setMyfavorite(int myfavorite) {
		this.myfavorite = myfavorite;
	}

	/**
	 * Not read from JSON; it starts at 0 and changes only through setMyfavorite.
	 */
	private int myfavorite;
}
