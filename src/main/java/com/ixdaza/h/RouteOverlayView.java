/*
 * Projects the route onto the overlay each time the view draws. It converts the map centre in
 * mapIndex.centerCoords to pixels with TileMath.getPixelXY. Each point is placed by its offset
 * from that centre, rescaled by a power of two for the current zoom, and measured back from an
 * origin built from the tile radii and the centre's offset within its tile. The result is
 * multiplied by TileMapView.scale. Route points are long pairs in the same units as getPixelXY's
 * result, while the start and end stations are converted through getPixelXY themselves.
 */
package com.ixdaza.h;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.ixdaza.MapInterface.R;
import com.ixdaza.MapInterface.mapIndex;
import com.ixdaza.mapview.TileMapView;
import com.ixdaza.helper.AppState;
import com.ixdaza.helper.TileMath;

/**
 * Draws the route in AppState.routePoints as a half-transparent line, with gray connectors to the
 * start and end stations.
 */
public final class RouteOverlayView extends View {
	private Paint paint;

	public RouteOverlayView(Context context) {
		super(context);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(8.0F);
		paint.setAlpha(128);
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// The centre in the same pixel units as the stored route points; every offset below is
		// centre minus point.
		int[] centerPx = TileMath.getPixelXY(
				mapIndex.centerCoords[0],
				mapIndex.centerCoords[1]);
		Path path = new Path();
		// Only tile[2] and tile[3] are used. Scaled by tileSize and added to the tile radii, they
		// give the screen position (width, height) where the centre itself is drawn, before
		// TileMapView.scale is applied.
		double[] tile = TileMath.getTileInfo(
				mapIndex.centerCoords[0],
				mapIndex.centerCoords[1],
				mapIndex.zoomLevel);
		// For example, tileRadiusX 2, tileSize 256 and tile[2] 0.5 give width 512 + 128 = 640.
		int width = TileMapView.tileRadiusX * TileMapView.tileSize
				+ (int) (tile[2] * TileMapView.tileSize);
		int height = TileMapView.tileRadiusY * TileMapView.tileSize
				+ (int) (tile[3] * TileMapView.tileSize);

		// With fewer than two points nothing is drawn, not even the connectors.
		if ((AppState.routePoints != null)
				&& (AppState.routePoints.size() > 1)) {
			int i = 0;
			while (i < AppState.routePoints.size() - 1) {
				long[] point = (long[]) AppState.routePoints.get(i);
				long[] nextPoint = (long[]) AppState.routePoints.get(i + 1);
				long lng = point[0];
				long lat = point[1];
				long nextLng = nextPoint[0];
				long nextLat = nextPoint[1];
				int x1 = 0;
				int y1 = 0;
				int x2 = 0;
				int y2 = 0;
				// Route points are stored at zoom level 15; scale them to the current zoom.
				if (mapIndex.zoomLevel > 15) {
					// At zoom 17 the scale is 4. A point 10 units left of centre gets x1 = 40 and
					// is drawn at width - 40, while a point right of centre gets a negative offset
					// and lands past width.
					double scale = Math.pow(2.0D, mapIndex.zoomLevel - 15);
					x1 = (int) ((centerPx[0] - lng) * scale);
					y1 = (int) ((centerPx[1] - lat) * scale);
					x2 = (int) ((centerPx[0] - nextLng) * scale);
					y2 = (int) ((centerPx[1] - nextLat) * scale);
				} else {
					// At zoom 15 or below the offset is divided instead. Zoom 13 divides by 4, and
					// the int cast truncates toward zero, so offsets of 1 to 3 units collapse onto
					// the centre.
					double scale = Math.pow(2.0D, 15 - mapIndex.zoomLevel);
					x1 = (int) ((centerPx[0] - lng) / scale);
					y1 = (int) ((centerPx[1] - lat) / scale);
					x2 = (int) ((centerPx[0] - nextLng) / scale);
					y2 = (int) ((centerPx[1] - nextLat) / scale);
				}

				// Only the first segment moves the pen. Each iteration then appends its second
				// point, so n points give one connected polyline of n - 1 segments.
				if (i == 0) {
					path.moveTo((int) ((width - x1) * TileMapView.scale),
							(int) ((height - y1) * TileMapView.scale));
				}
				path.lineTo((int) ((width - x2) * TileMapView.scale),
						(int) ((height - y2) * TileMapView.scale));

				i++;
			}

			canvas.drawPath(path, paint);

			// routeStart and routeEnd must be non-null whenever two or more points exist.
			int[] startPx = TileMath.getPixelXY(
					AppState.routeStart.getLongitude(),
					AppState.routeStart.getLatitude());
			int sx = startPx[0];
			int sy = startPx[1];
			int[] endPx = TileMath.getPixelXY(
					AppState.routeEnd.getLongitude(),
					AppState.routeEnd.getLatitude());
			int ex = endPx[0];
			int ey = endPx[1];
			// The first and last route points are projected below with the same zoom rule as the
			// loop, so the connector ends meet the polyline ends exactly.
			long[] first = (long[]) AppState.routePoints.get(0);
			long fx = first[0];
			long fy = first[1];
			long[] last = (long[]) AppState.routePoints
					.get(AppState.routePoints.size() - 1);
			long lx = last[0];
			long ly = last[1];

			int sWidth = 0;
			int sHeight = 0;
			int eWidth = 0;
			int eHeight = 0;

			int fWidth = 0;
			int fHeight = 0;
			int lWidth = 0;
			int lHeight = 0;
			// The same power-of-two rule as the loop is applied to the two stations and to the
			// route's two ends.
			if (mapIndex.zoomLevel > 15) {
				double scale = Math.pow(2.0D, mapIndex.zoomLevel - 15);
				sWidth = (int) ((centerPx[0] - sx) * scale);
				sHeight = (int) ((centerPx[1] - sy) * scale);
				fWidth = (int) ((centerPx[0] - fx) * scale);
				fHeight = (int) ((centerPx[1] - fy) * scale);
				lWidth = (int) ((centerPx[0] - lx) * scale);
				lHeight = (int) ((centerPx[1] - ly) * scale);
				eWidth = (int) ((centerPx[0] - ex) * scale);
				eHeight = (int) ((centerPx[1] - ey) * scale);
			} else {
				double scale = Math.pow(2.0D, 15 - mapIndex.zoomLevel);
				sWidth = (int) ((centerPx[0] - sx) / scale);
				sHeight = (int) ((centerPx[1] - sy) / scale);
				fWidth = (int) ((centerPx[0] - fx) / scale);
				fHeight = (int) ((centerPx[1] - fy) / scale);
				lWidth = (int) ((centerPx[0] - lx) / scale);
				lHeight = (int) ((centerPx[1] - ly) / scale);
				eWidth = (int) ((centerPx[0] - ex) / scale);
				eHeight = (int) ((centerPx[1] - ey) / scale);
			}

			// As in the loop, each offset is subtracted from the centre position and then
			// multiplied by TileMapView.scale.
			int startX = (int) ((width - sWidth) * TileMapView.scale);
			int startY = (int) ((height - sHeight) * TileMapView.scale);

			int firstX = (int) ((width - fWidth) * TileMapView.scale);
			int firstY = (int) ((height - fHeight) * TileMapView.scale);
			int lastX = (int) ((width - lWidth) * TileMapView.scale);
			int lastY = (int) ((height - lHeight) * TileMapView.scale);
			int endX = (int) ((width - eWidth) * TileMapView.scale);
			int endY = (int) ((height - eHeight) * TileMapView.scale);
			// Gray connectors from the start point to the route and from the route to the end point.
			Paint connectorPaint = new Paint();
			connectorPaint.setAntiAlias(true);
			connectorPaint.setStyle(Paint.Style.STROKE);
			connectorPaint.setColor(getResources().getColor(R.color.color_gray));
			connectorPaint.setStrokeWidth(8.0F);
			connectorPaint.setAlpha(128);
			// The connectors run from the start station to the first route point and from the last
			// route point to the end station. When a station coincides with a route end, the
			// connector has zero length.
			canvas.drawLine(startX, startY, firstX, firstY, connectorPaint);
			canvas.drawLine(lastX, lastY, endX, endY, connectorPaint);
		}
	}
}
