/*
 * A listing read from JSON into read-only fields. The showpic array of {img} objects becomes the
 * images list. getShowpic derives its result from the first image on each call, and getModifytime
 * returns the time already formatted by Utils.getDate.
 */
package com.privivel.model;

import com.privivel.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductInfo {
    public ProductInfo(JSONObject obj) {
        try {

            id = obj.optInt("id", -1);
            userid = obj.optInt("userid", -1);
            title = obj.optString("title", "").trim();
            // optString without a fallback still yields "" for a missing key, so trim() never sees
            // null.
            price = obj.optString("pirce").trim();
            count = obj.optString("number", "").trim();
            phone = obj.optString("phone", "");
            modifytime = obj.optInt("modifytime", -1);
            headline = obj.optInt("headline", 0);
            mHeadline = obj.optInt("mheadline", 0);
            categoryid = obj.optInt("categoryid", -1);
            infointro = obj.optString("infointro").trim();
            merchantname = obj.optString("merchantname").trim();


            // If showpic holds an array, optString returns its JSON text; getShowpic later
            // replaces this value.
            showpic = obj.optString("showpic", "");

            if (obj.has("showpic")) {
                // getJSONArray throws when showpic is not an array (for example a plain string);
                // the catch leaves images empty while the fields read above stay set.
                JSONArray arr = obj.getJSONArray("showpic");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject jo = arr.getJSONObject(i);
                    // An entry without img adds "", so images has one element per array entry.
                    String img = jo.optString("img", "");
                    images.add(img);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public int getUserid() {
        return userid;
    }

    /**
     * Returns formatted text, not the stored int; -1 is passed through when the key was missing.
     */
    public String getModifytime() {
        return Utils.getDate(modifytime);
    }

    public int getHeadline() {
        return headline;
    }

    public int getmHeadline() {
        return mHeadline;
    }

    public int getCategoryid() {
        return categoryid;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getCount() {
        return count;
    }

    public String getInfointro() {
        return infointro;
    }

    public String getMerchantname() {
        return merchantname;
    }

    public String getPhone() {
        return phone;
    }

    public List<String> getImages() {
        return images;
    }

    /**
     * Overwrites the field each call: images ["a.jpg", "b.jpg"] gives "a.jpg", and an empty list
     * gives "".
     */
    public String getShowpic() {
        if (images.size() > 0) {
            showpic = images.get(0);
        } else {
            showpic = "";
        }
        return showpic;
    }

    private int id;

    private String title;
    private String merchantname;
    private String infointro;
    private String count;
    private String price;
    private int headline;
    private int mHeadline;
    private int categoryid;
    private String showpic;
    private String phone;
    private int userid;
    private int modifytime;
    /**
     * Public and mutable, so changes made through this field or getImages also change what
     * getShowpic returns.
     */
    public List<String> images = new ArrayList<>();

}
