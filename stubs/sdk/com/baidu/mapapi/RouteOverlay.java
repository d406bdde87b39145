// Stand-in for the Baidu Map SDK route overlay: draws a line through the route's points.
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay extends Overlay {
	protected final List<GeoPoint> points = new ArrayList<GeoPoint>();

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		points.clear();
		for (int i = 0; i < route.getNumSteps(); i++) {
			points.add(route.getStep(i).pt);
		}
	}

	/**
	 * Unlike the SDK's overlay, this stub draws only straight blue lines between step points, with
	 * no start or end markers.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(5);
		for (int i = 1; i < points.size(); i++) {
			Point a = mapView.toPixels(points.get(i - 1));
			Point b = mapView.toPixels(points.get(i));
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}
}
