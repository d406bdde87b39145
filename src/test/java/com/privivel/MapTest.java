/*
 * Drives the merchant map screen under Robolectric with a faked GPS fix. Each test opens
 * ProductMapActivity with coordinates in its intent and taps a route button. It then waits until
 * the map's overlay list holds the expected overlay type, taps the plan button and builds
 * whichever plan screen was started, using the recorded intent. The helpers share the test's
 * ShadowApplication, and its queue of started activities is how each click's target is read. The
 * order of steps matters: the plan button starts a screen only after a search has produced a
 * route, and the transit detail screen is reached only through the transit plan list.
 */
package com.privivel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.RouteOverlay;
import com.baidu.mapapi.TransitOverlay;
import com.privivel.activity.BaiduMapRouteplan;
import com.privivel.activity.BaiduMapTransDetialPlan;
import com.privivel.activity.BaiduMapTransPlan;
import com.privivel.activity.ProductMapActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** A merchant's point on the map, the route searches from here and their plan screens. */
@RunWith(RobolectricTestRunner.class)
public class MapTest {
	/**
	 * Kept so that openPlan and the transit step can read the intents the screens start.
	 */
	private ShadowApplication app;

	@Before
	public void setUp() {
		AppHost.prepare();
		app = shadowOf(RuntimeEnvironment.getApplication());
		// Fine location permission is granted before the fix is installed, so code that checks for
		// it finds it granted.
		app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The fix at 39.5, 116.25 is the start point that the plan screens later print as
		// 从39.5,116.25出发.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.5);
		here.setLongitude(116.25);
		here.setTime(System.currentTimeMillis());
		LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
		// No location updates are pushed in these tests, so the screens get their start point from
		// this cached last known fix on an enabled GPS provider.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	@Test
	public void drivingAndTransitRoutesFromHereOpenTheirPlans() throws Exception {
		ProductMapActivity map = openMap();
		String shown = AppHost.texts(map.getWindow().getDecorView());
		// AppHost.texts joins the visible texts with line breaks, so the address must be followed
		// directly by the three route buttons.
		assertTrue(shown, shown.contains("商家地图") && shown.contains("北京市海淀区中关村大街1号\n驾车\n公交\n步行"));
		// The plan button is shown even before any search; the second test shows that it then
		// answers with a toast.
		assertTrue(map.findViewById(R.id.planDetial).isShown());

		search(map, R.id.drive, RouteOverlay.class);
		Activity steps = openPlan(map, BaiduMapRouteplan.class);
		shown = AppHost.texts(steps.getWindow().getDecorView());
		// (?s) lets .* span lines. The distance is matched only as digits with two decimals
		// because its value comes from the computed route. The steps run from the fake fix to the
		// merchant's intent coordinates 39.991957,116.310003.
		assertTrue(shown, shown.matches("(?s).*我的位置→北京市海淀区中关村大街1号\n\\d+\\.\\d\\d公里\n我的位置\n从39.5,116.25出发\n到达39.991957,116.310003\n北京市海淀区中关村大街1号\n.*"));
		assertIcon(R.drawable.icon_nav_car, steps);

		// A second search on the same screen must leave exactly one TransitOverlay, so the driving
		// route has to be removed from the list rather than kept beside it.
		search(map, R.id.transit, TransitOverlay.class);
		Activity plans = openPlan(map, BaiduMapTransPlan.class);
		shown = AppHost.texts(plans.getWindow().getDecorView());
		// The first transit plan is listed as 方案1 with a distance and the line name 直达.
		assertTrue(shown, shown.matches("(?s).*我的位置→北京市海淀区中关村大街1号\n.*方案1：\n\\d+\\.\\d\\d公里\n直达\n.*"));
		((ListView) plans.findViewById(R.id.routplan_List)).getChildAt(0).performClick();
		// The row click only queues the transit detail intent; the test reads it and builds the
		// screen itself.
		Intent next = app.getNextStartedActivity();
		assertEquals(BaiduMapTransDetialPlan.class.getName(), next.getComponent().getClassName());
		// Built from that exact intent so the screen receives whatever extras the plan list put
		// in.
		Activity lines = Robolectric.buildActivity(BaiduMapTransDetialPlan.class, next).setup().get();
		AppHost.idleUntil(() -> true);
		shown = AppHost.texts(lines.getWindow().getDecorView());
		// One leg: riding 直达 through 0 stops to the merchant's coordinates.
		assertTrue(shown, shown.contains("我的位置\n乘坐直达，经过0站，到达39.991957,116.310003\n北京市海淀区中关村大街1号"));
	}

	@Test
	public void planDetailsFollowTheLastSearchAndAWalkGivesWalkingSteps() throws Exception {
		ProductMapActivity map = openMap();
		map.findViewById(R.id.planDetial).performClick();
		// With no search yet there is no route, so the plan button answers with the 暂无路线 toast and
		// starts nothing.
		assertEquals("暂无路线", String.valueOf(ShadowToast.getTextOfLatestToast()));
		assertNull(app.getNextStartedActivity());

		// Walking also yields a RouteOverlay; only the left icon checked below tells its steps
		// from driving.
		search(map, R.id.walk, RouteOverlay.class);
		Activity steps = openPlan(map, BaiduMapRouteplan.class);
		String shown = AppHost.texts(steps.getWindow().getDecorView());
		assertTrue(shown, shown.contains("我的位置\n从39.5,116.25出发\n到达39.991957,116.310003\n北京市海淀区中关村大街1号"));
		assertIcon(R.drawable.icon_nav_foot, steps);
	}

	/** Without coordinates, or with unreadable ones, the map and its route buttons show a toast. */
	@Test
	public void mapWithoutReadableCoordinatesShowsToasts() {
		// No extras at all: the screen still builds, and a route button answers with the no-map
		// toast.
		ProductMapActivity map = Robolectric.buildActivity(ProductMapActivity.class).setup().get();
		map.findViewById(R.id.drive).performClick();
		assertEquals("该商家暂无地图信息", ShadowToast.getTextOfLatestToast());
		// A latitude that is not a number is rejected as soon as the screen is set up. Its route
		// buttons then answer as if there were no coordinates.
		Intent intent = new Intent().putExtra("longitude", "116.310003").putExtra("latitude", "北纬39度")
				.putExtra("address", "北京市海淀区中关村大街1号");
		map = Robolectric.buildActivity(ProductMapActivity.class, intent).setup().get();
		assertEquals("地图坐标有误", ShadowToast.getTextOfLatestToast());
		map.findViewById(R.id.walk).performClick();
		assertEquals("该商家暂无地图信息", ShadowToast.getTextOfLatestToast());
	}

	/** After the process was restarted the transit screens have no search result and close. */
	@Test
	public void transitScreensWithoutTheirSearchClose() {
		// Clearing the static search results of both transit screens gives the state after a
		// process restart, where statics are empty while intent extras survive.
		BaiduMapTransPlan.setMkrp(null);
		ReflectionHelpers.setStaticField(ProductMapActivity.class, "ress", null);
		Intent intent = new Intent().putExtra("finalAddressStr", "北京市海淀区中关村大街1号").putExtra("distance", "1.00公里");
		// Each screen is already finishing right after setup.
		assertTrue(Robolectric.buildActivity(BaiduMapTransDetialPlan.class, intent).setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(BaiduMapTransPlan.class, intent).setup().get().isFinishing());
	}

	/**
	 * Coordinates are passed as strings, matching the values the text assertions above expect in
	 * the plan steps.
	 */
	private static ProductMapActivity openMap() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductMapActivity.class)
				.putExtra("longitude", "116.310003").putExtra("latitude", "39.991957")
				.putExtra("address", "北京市海淀区中关村大街1号");
		return Robolectric.buildActivity(ProductMapActivity.class, intent).setup().get();
	}

	/** Taps a search button of the merchant's popup and waits for its route on the map and its steps. */
	private static void search(ProductMapActivity map, int button, Class<? extends Overlay> overlay) throws Exception {
		map.findViewById(button).performClick();
		List<Overlay> overlays = ((MapView) map.findViewById(R.id.mapview)).getOverlays();
		// The wait passes only when the list holds one overlay of the requested class, which also
		// proves that an earlier route was removed.
		assertTrue(AppHost.idleUntil(() -> overlays.size() == 1 && overlays.get(0).getClass() == overlay));
		// drive and walk copy their steps on a worker thread
		Thread steps = ReflectionHelpers.getField(map, "thread");
		// The field is null if no worker was ever started. Joining an already finished thread
		// returns at once, so a thread left by an earlier search does no harm.
		if (steps != null) {
			steps.join();
		}
	}

	/**
	 * Taps the plan button and checks that the started intent targets the expected screen. It then
	 * builds that screen from the intent and lets pending work run before returning it.
	 */
	private Activity openPlan(ProductMapActivity map, Class<? extends Activity> screen) {
		map.findViewById(R.id.planDetial).performClick();
		Intent intent = app.getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity plan = Robolectric.buildActivity(screen, intent).setup().get();
		// The condition is always true, so the call is made for the idling it does, not to wait
		// for a state.
		AppHost.idleUntil(() -> true);
		return plan;
	}

	private static void assertIcon(int icon, Activity steps) {
		View left = steps.findViewById(R.id.leftImg);
		// Drawables loaded from one resource normally share a ConstantState, so this compares the
		// resource behind the background rather than object identity.
		assertSame(steps.getDrawable(icon).getConstantState(), left.getBackground().getConstantState());
	}
}
