/*
 * Checks that the model classes built from a JSONObject fall back to their own defaults when keys
 * are absent, and that Utils formats epoch seconds in the default time zone and strips markup from
 * HTML. Each test first calls AppHost.prepare. The date test changes the JVM-wide default zone and
 * restores it in finally, so later tests run in the zone they started with.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.privivel.model.Advert;
import com.privivel.model.Commodity;
import com.privivel.model.Information;
import com.privivel.model.InformationType;
import com.privivel.model.MessageInfo;
import com.privivel.model.ProductInfo;
import com.privivel.util.Utils;

import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The models' JSON parsing where fields are missing, and Utils' date and HTML text. */
@RunWith(RobolectricTestRunner.class)
public class ModelUtilsTest {
	@Before
	public void setUp() {
		AppHost.prepare();
	}

	@Test
	public void modelsGiveTheirDefaultsForMissingFields() throws Exception {
		JSONObject onlyTitle = new JSONObject().put("title", " 求购大米抛光机 ");

		Information info = new Information(onlyTitle);
		assertEquals(" 求购大米抛光机 ", info.getTitle());
		// The numeric getters are summed, so a zero total is asserted in one line. Information
		// keeps the title untrimmed, unlike the models below.
		assertEquals(0, info.getId() + info.getTenantid() + info.getUserid() + info.getHeadline()
				+ info.getCategoryid() + info.getModifytime());
		// An empty concatenation means each getter returned the empty string and not null, since
		// null would concatenate as "null".
		assertEquals("", info.getShowpic() + info.getInfointro() + info.getInfomemo());

		ProductInfo product = new ProductInfo(onlyTitle);
		// ProductInfo trims the title, and its ids default to -1 rather than 0.
		assertEquals("求购大米抛光机", product.getTitle());
		assertEquals(-1, product.getId());
		assertEquals(-1, product.getUserid());
		assertEquals(-1, product.getCategoryid());
		assertEquals(0, product.getHeadline() + product.getmHeadline());
		assertEquals("", product.getPrice() + product.getCount() + product.getPhone() + product.getInfointro()
				+ product.getMerchantname() + product.getShowpic());
		assertTrue(product.getImages().isEmpty());
		// a showpic that is not an array leaves no pictures; the fields before it are kept
		ProductInfo plainPic = new ProductInfo(new JSONObject().put("id", 7).put("showpic", "a.png"));
		assertEquals(7, plainPic.getId());
		assertEquals("", plainPic.getShowpic());
		// a showpicfile that is not an array leaves no pictures; the showpic after it is kept
		Commodity commodity = new Commodity(new JSONObject().put("showpicfile", JSONObject.NULL).put("showpic", " a.png "));
		// The showpic after a null showpicfile is still read and trimmed, so the failed array does
		// not stop parsing.
		assertEquals("a.png", commodity.getMshowpic());

		MessageInfo message = new MessageInfo(onlyTitle);
		assertEquals("求购大米抛光机", message.getTitle());
		assertEquals(-1, message.getMsgid());
		assertEquals(-1, message.getTenantid());
		assertEquals(-1, message.getInfotype());
		assertEquals(0, message.getCreatetime());
		assertEquals("", message.getMemo() + message.getIntro());

		InformationType type = new InformationType(new JSONObject().put("categoryname", " 行业动态 "));
		assertEquals("行业动态", type.getCategoryname());
		assertEquals(-1, type.getId());
		assertEquals(-1, type.userid);
		assertEquals(-1, type.ordernum);

		Advert advert = new Advert(onlyTitle);
		assertEquals("求购大米抛光机", advert.getTitle());
		assertEquals("", advert.getShowpic());
		assertEquals(0, advert.getInfomationid());
	}

	@Test
	public void getDateFormatsSecondsInTheDefaultZone() {
		TimeZone saved = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
			// Shanghai is eight hours ahead of UTC, so the same 1718000000 seconds reads 14:13:20
			// there and 06:13:20 in UTC, both to the second.
			assertEquals("2024-06-10 14:13:20", Utils.getDate(1718000000));
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			assertEquals("2024-06-10 06:13:20", Utils.getDate(1718000000));
			// Zero is formatted like any other instant rather than treated as missing.
			assertEquals("1970-01-01 00:00:00", Utils.getDate(0));
		} finally {
			TimeZone.setDefault(saved);
		}
	}

	@Test
	public void html2TextDropsTagsScriptsAndStyles() {
		// Style and script elements go with their contents, and tag matching ignores case
		// (SCRIPT). Entities are decoded to &, < and >, and the trailing newline does not survive.
		assertEquals("春季交易会 & 展会 <开幕>", Utils.Html2Text("<style type=\"text/css\">p { color: red; }</style>"
				+ "<p>春季<b>交易会</b> &amp; 展会 &lt;开幕&gt;</p><SCRIPT>alert('x');</SCRIPT>\n"));
		// null input gives the empty string instead of throwing.
		assertEquals("", Utils.Html2Text(null));
	}
}
