/*
 * Holds one product as a serializable record, built either from positional values or from a JSON
 * object. The JSON constructor reads the plain fields with defaults (empty text, or -1 for
 * numbers), then walks the showpicfile array. Each entry adds its smallpic and bigpic to two URL
 * lists and, when the small URL is usable, a WebImage to spicimg. Last, it wraps showpic in a
 * WebImage for the main icon. The list getters and setters hand out and take the list objects
 * themselves, so the caller and this record share one instance.
 */
package com.privivel.model;

import com.privivel.view.SmartImage;
import com.privivel.view.WebImage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class Commodity implements Serializable {

	public Commodity() {

	}

	/**
	 * Only id, name and special price are set here; typeid and typename stay "", myfavorite and
	 * inshopcar stay 0, and showpic stays null.
	 */
	public Commodity(int productId, String productName, String SpecialPrice) {

		this.productid = productId;
		this.productname = productName;
		this.specialprice = SpecialPrice;
	}
	/**
	 * smallpic is stored as mshowpic, but no WebImage is built here, so getShowpic returns null
	 * until setShowpic or setIconUrl is called.
	 */
	public Commodity(int productId, String productName, String SpecialPrice, String price,String bigpic,
				String smallpic,int inventory,int sellnumber,String detailinfo,String typeid,String typeName,int myfavorite,int shopcarCount,String ActionSetid) {

		this.productid = productId;
		this.productname = productName;
		this.specialprice = SpecialPrice;
		this.price = price;
		this.mshowpic = smallpic;
		this.inventory = inventory;
		this.sellnumber = sellnumber;
		this.productinfo = detailinfo;
		this.typeid = typeid;
		this.typename = typeName;
		this.myfavorite = myfavorite;
		this.inshopcar = shopcarCount;
	}

	/**
	 * Fills the same fields as the previous constructor plus multiattribute and priceid; showpic
	 * is still left null.
	 */
	public Commodity(int productId, String productName, String SpecialPrice, String price,String bigpic,
				String smallpic,int inventory,int sellnumber,String detailinfo,String typeid,String typeName,int myfavorite,int shopcarCount,String ActionSetid,String multiattribute,String priceid) {

		this.productid = productId;
		this.productname = productName;
		this.specialprice = SpecialPrice;
		this.price = price;
		this.mshowpic = smallpic;
		this.inventory = inventory;
		this.sellnumber = sellnumber;
		this.productinfo = detailinfo;
		this.typeid = typeid;
		this.typename = typeName;
		this.myfavorite = myfavorite;
		this.inshopcar = shopcarCount;
		this.multiattribute = multiattribute;
		this.priceid = priceid;
	}

	/**
	 * Field initializers run before this body, so the picture lists already exist when the loop
	 * below appends to them.
	 */
	public Commodity(JSONObject obj) {
		try {

			price = obj.optString("price", "").trim();
			specialprice = obj.optString("specialprice", "").trim();
			productdetail = obj.optString("productdetail", "").trim();
			productname = obj.optString("productname", "").trim();
			productinfo = obj.optString("productinfo", "").trim();
			// A value of -1 marks a number that is missing or cannot be read as an int.
			sellnumber = obj.optInt("sellnumber", -1);
			inventory = obj.optInt("inventory", -1);
			productid = obj.optInt("productid", -1);
			pdviewurl = obj.optString("pdviewurl", "");
			pdtype = obj.optInt("pdtype", -1);
			pageisshow = obj.optInt("pageisshow", -1);
			recommendlanguage = obj.optString("recommendlanguage", "").trim();

			JSONArray mjso = obj.optJSONArray("showpicfile");
			if (mjso != null) {
				// Keeps the raw JSON text of the whole array, alongside the per-entry lists built
				// below.
				prctureUrls = mjso.toString();
				for (int i = 0; i < mjso.length(); i++) {
					// getJSONObject throws if an element is not an object; the catch below then
					// ends parsing, so later entries are skipped and mshowpic and showpic stay
					// unset.
					JSONObject jo = mjso.getJSONObject(i);
					setsPicUrl(jo.optString("smallpic", ""));
					setbPicUrl(jo.optString("bigpic",""));
				}
			}
			// optString falls back to "", so mshowpic is never null here, and setIconUrl always
			// builds a WebImage, even for an empty URL.
			mshowpic = obj.optString("showpic", "").trim();
			setIconUrl(mshowpic);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * A null URL leaves any earlier image in place; every other value, empty text included,
	 * replaces it.
	 */
	public void setIconUrl(String iconUrl) {
		if (iconUrl != null) {
			showpic = new WebImage(iconUrl);
		}
	}

	private void detachPictureUrl(String prctureUrls) {

	}

	/**
	 * Every URL goes into spicUrl, but only non-empty values other than "null" get an image, so
	 * the two lists can differ in length: for smallpic values "a.jpg" and "", spicUrl holds 2
	 * entries and spicimg holds 1.
	 */
	private void setsPicUrl(String spicurl) {
		spicUrl.add(spicurl);
		if (spicurl != null && !"".equals(spicurl) && !"null".equals(spicurl)) {
			spicimg.add(new WebImage(spicurl));
		}
	}
	/**
	 * Each bigpic is added unfiltered, so bpicUrl stays index-aligned with spicUrl, one pair per
	 * showpicfile entry.
	 */
	private void setbPicUrl(String bpicurl){
		bpicUrl.add(bpicurl);
	}

	public int getTenantid() {
		return tenantid;
	}

	public void setTenantid(int tenantid) {
		this.tenantid = tenantid;
	}

	public int getProductid() {
		return productid;
	}

	public void setProductid(int productid) {
		this.productid = productid;
	}

	public String getProductname() {
		return productname;
	}

	public void setProductname(String productname) {
		this.productname = productname;
	}

	public SmartImage getShowpic() {
		return showpic;
	}

	public void setShowpic(SmartImage showpic) {
		this.showpic = showpic;
	}

	public String getPrctureUrls() {
		return prctureUrls;
	}

	public void setPrctureUrls(String prctureUrls) {
		this.prctureUrls = prctureUrls;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSpecialprice() {
		return specialprice;
	}

	public void setSpecialprice(String specialprice) {
		this.specialprice = specialprice;
	}

	public int getInventory() {
		return inventory;
	}

	public void setInventory(int inventory) {
		this.inventory = inventory;
	}

	public int getSellnumber() {
		return sellnumber;
	}

	public void setSellnumber(int sellnumber) {
		this.sellnumber = sellnumber;
	}

	public String getProductinfo() {
		return productinfo;
	}

	public void setProductinfo(String productinfo) {
		this.productinfo = productinfo;
	}

	public String getProductdetail() {
		return productdetail;
	}

	public void setProductdetail(String productdetail) {
		this.productdetail = productdetail;
	}

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public String getMshowpic() {
		return mshowpic;
	}

	public void setMshowpic(String mshowpic) {
		this.mshowpic = mshowpic;
	}

	public List<SmartImage> getSpicimg() {
		return spicimg;
	}

	public void setSpicimg(List<SmartImage> spicimg) {
		this.spicimg = spicimg;
	}

	private int tenantid;
	private int productid;
	private String productname;
	private SmartImage showpic;
	/**
	 * Starts as "" so the getter returns non-null text even when the JSON has no showpicfile
	 * array.
	 */
	private String prctureUrls = "";
	private String price;
	private String mshowpic;
	private int inventory;
	private int sellnumber;
	private String productinfo;
	private String productdetail;
	private int totalcount;
	private List<SmartImage> spicimg = new ArrayList<SmartImage>();
	private List<String> spicUrl = new ArrayList<String>();
	private ArrayList<String> bpicUrl = new ArrayList<String>();

	private String specialprice;

	public List<String> getSpicUrl() {
		return spicUrl;
	}

	public void setSpicUrl(List<String> spicUrl) {
		this.spicUrl = spicUrl;
	}

	public ArrayList<String> getBpicUrl() {
		return bpicUrl;
	}

	public void setBpicUrl(ArrayList<String> bpicUrl) {
		this.bpicUrl = bpicUrl;
	}

	public String getTypeid() {
		return typeid;
	}

	public void setTypeid(String typeid) {
		this.typeid = typeid;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	private String typeid = "";

	private String typename = "";

	private int myfavorite = 0;

	private int inshopcar = 0;

	private String recentbrowse = "";

	public int getMyfavorite() {
		return myfavorite;
	}

	public void setMyfavorite(int myfavorite) {
		this.myfavorite = myfavorite;
	}

	public int getInshopcar() {
		return inshopcar;
	}

	public void setInshopcar(int inshopcar) {
		this.inshopcar = inshopcar;
	}

	public String getRecentbrowse() {
		return recentbrowse;
	}

	public void setRecentbrowse(String recentbrowse) {
		this.recentbrowse = recentbrowse;
	}

	public String getMultiattribute() {
		return multiattribute;
	}

	public void setMultiattribute(String multiattribute) {
		this.multiattribute = multiattribute;
	}

	public String getPriceid() {
		return priceid;
	}

	public void setPriceid(String priceid) {
		this.priceid = priceid;
	}

	private String multiattribute;
	private String priceid;

	public String getPdviewurl() {
		return pdviewurl;
	}

	public void setPdviewurl(String pdviewurl) {
		this.pdviewurl = pdviewurl;
	}

	public int getPdtype() {
		return pdtype;
	}

	public void setPdtype(int pdtype) {
		this.pdtype = pdtype;
	}

	public int getPageisshow() {
		return pageisshow;
	}

	public void setPageisshow(int pageisshow) {
		this.pageisshow = pageisshow;
	}

	public String getRecommendlanguage() {
		return recommendlanguage;
	}

	public void setRecommendlanguage(String recommendlanguage) {
		this.recommendlanguage = recommendlanguage;
	}

	/**
	 * Fixed stream id for Java serialization; changing it stops instances written under the old
	 * value from being read back.
	 */
	private static final long serialVersionUID = -3972943139429062226L;

	private String pdviewurl;

	private int pdtype;

	private int pageisshow;
	private String recommendlanguage;
}
