/*
 * Draws no map data. It draws a grid of tile-sized squares at the current zoom, then the shapes,
 * then the pins, all placed by Web Mercator projection around the camera's centre. Overlays,
 * camera, limits and style live only in the fields of this view.
 */
package maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map renderer behind the map widget (the maps SDK's map view, its tiles and
 * projection): a view that draws a plain grid in place of the tiles and the overlays it is given
 * at their Web Mercator positions, keeps the camera (centre, zoom, the box that the centre may not
 * leave) and answers the visible bounds. Boxes are {south, west, north, east} in degrees.
 */
public class MapRenderer extends View {
    public static final int PIN = 0, POLYLINE = 1, POLYGON = 2, CIRCLE = 3;
    /** The world's width in pixels at zoom 0; the Earth's mean radius in metres. */
    private static final double TILE = 256, EARTH_RADIUS = 6371008.7714;

    /** What the map shows: points are lat, lon pairs; a pin's callout text is null while hidden. */
    public static final class Overlay {
        public final int kind;
        public final double[] points;
        public final double radius;
        public final String callout;

        public Overlay(int kind, double[] points, double radius, String callout) {
            this.kind = kind;
            this.points = points;
            this.radius = radius;
            this.callout = callout;
        }
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private List<Overlay> overlays = new ArrayList<>();
    private double lat, lon, zoom = 1;
    private double[] limits, pendingFit;
    private String style;

    public MapRenderer(Context context) {
        super(context);
        dp = context.getResources().getDisplayMetrics().density;
        setMinimumHeight(Math.round(300 * dp));
    }

    public void setOverlays(List<Overlay> overlays) {
        this.overlays = overlays;
        invalidate();
    }

    public List<Overlay> getOverlays() {
        return overlays;
    }

    public double getLatitude() {
        return lat;
    }

    public double getLongitude() {
        return lon;
    }

    public double getZoom() {
        return zoom;
    }

    /** Moves the camera; the centre stays in the limits, the zoom in 0..21. */
    public void moveCamera(double lat, double lon, double zoom) {
        this.lat = limits == null ? lat : Math.max(limits[0], Math.min(limits[2], lat));
        this.lon = limits == null ? lon : Math.max(limits[1], Math.min(limits[3], lon));
        this.zoom = Math.max(0, Math.min(21, zoom));
        invalidate();
    }

    /** The box that the camera's centre may not leave. */
    public void setLimits(double[] box) {
        limits = box;
        moveCamera(lat, lon, zoom);
    }

    /** Shows the box whole (once the view has a size). */
    public void fit(double[] box) {
        pendingFit = box;
        layoutNow();
        applyFit();
    }

    private void applyFit() {
        if (pendingFit == null || getWidth() == 0) {
            return;
        }
        double west = x(pendingFit[1]), east = x(pendingFit[3]), north = y(pendingFit[2]), south = y(pendingFit[0]);
        pendingFit = null;
        moveCamera(latOf((north + south) / 2), lonOf((west + east) / 2),
                Math.log(Math.min(getWidth() / (east - west), getHeight() / (south - north))) / Math.log(2));
    }

    /** The visible box. */
    public double[] visibleBounds() {
        layoutNow();
        double scale = Math.pow(2, zoom), halfWidth = getWidth() / 2.0 / scale, halfHeight = getHeight() / 2.0 / scale;
        return new double[]{latOf(y(lat) + halfHeight), lonOf(x(lon) - halfWidth), latOf(y(lat) - halfHeight), lonOf(x(lon) + halfWidth)};
    }

    /** Takes a style (JSON, an array of rules; null is the default), kept but not drawn here; false when it is no style. */
    public boolean setStyle(String json) {
        try {
            style = json == null ? null : new JSONArray(json).toString();
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /** Lays the window out now when this view has not been yet: scripts ask before the next frame. */
    private void layoutNow() {
        View root = getRootView();
        if (!isLaidOut() && root != this && root.getWidth() > 0) {
            root.measure(MeasureSpec.makeMeasureSpec(root.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(root.getHeight(), MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        applyFit();
    }

    private static double x(double lon) {
        return (lon + 180) / 360 * TILE;
    }

    private static double y(double lat) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE;
    }

    private static double lonOf(double x) {
        return x / TILE * 360 - 180;
    }

    private static double latOf(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / TILE))));
    }

    private float screenX(double lon) {
        return (float) ((x(lon) - x(this.lon)) * Math.pow(2, zoom) + getWidth() / 2.0);
    }

    private float screenY(double lat) {
        return (float) ((y(lat) - y(this.lat)) * Math.pow(2, zoom) + getHeight() / 2.0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(232, 236, 226));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(200, 204, 196));
        float tile = (float) (TILE * Math.pow(2, zoom - Math.floor(zoom)));
        for (float gx = screenX(-180) % tile; gx < getWidth(); gx += tile) {
            canvas.drawLine(gx, 0, gx, getHeight(), paint);
        }
        for (float gy = screenY(0) % tile; gy < getHeight(); gy += tile) {
            canvas.drawLine(0, gy, getWidth(), gy, paint);
        }
        // the shapes first, the pins and their callouts over them
        for (Overlay overlay : overlays) {
            if (overlay.kind != PIN) {
                drawOverlay(canvas, overlay);
            }
        }
        for (Overlay overlay : overlays) {
            if (overlay.kind == PIN) {
                drawOverlay(canvas, overlay);
            }
        }
    }

    private void drawOverlay(Canvas canvas, Overlay overlay) {
        float px = screenX(overlay.points[1]), py = screenY(overlay.points[0]);
        if (overlay.kind == PIN) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(211, 47, 47));
            canvas.drawCircle(px, py, 8 * dp, paint);
            if (overlay.callout != null) {
                drawCallout(canvas, overlay.callout, px, py - 12 * dp);
            }
        } else if (overlay.kind == CIRCLE) {
            double metresPerPixel = Math.cos(Math.toRadians(overlay.points[0])) * 2 * Math.PI * EARTH_RADIUS / (TILE * Math.pow(2, zoom));
            drawArea(canvas, null, px, py, (float) (overlay.radius / metresPerPixel), Color.rgb(239, 108, 0));
        } else {
            Path path = new Path();
            path.moveTo(px, py);
            for (int i = 2; i < overlay.points.length; i += 2) {
                path.lineTo(screenX(overlay.points[i + 1]), screenY(overlay.points[i]));
            }
            if (overlay.kind == POLYGON) {
                path.close();
                drawArea(canvas, path, 0, 0, 0, Color.rgb(46, 125, 50));
            } else {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(4 * dp);
                paint.setColor(Color.rgb(21, 101, 192));
                canvas.drawPath(path, paint);
            }
        }
    }

    /** A polygon's path, or else a circle, filled half see-through and edged in the colour. */
    private void drawArea(Canvas canvas, Path path, float cx, float cy, float radius, int color) {
        for (Paint.Style style : new Paint.Style[]{Paint.Style.FILL, Paint.Style.STROKE}) {
            paint.setStyle(style);
            paint.setStrokeWidth(2 * dp);
            paint.setColor(style == Paint.Style.FILL ? Color.argb(96, Color.red(color), Color.green(color), Color.blue(color)) : color);
            if (path != null) {
                canvas.drawPath(path, paint);
            } else {
                canvas.drawCircle(cx, cy, radius, paint);
            }
        }
    }

    /** The callout's lines in a white box above the point. */
    private void drawCallout(Canvas canvas, String text, float px, float bottom) {
        String[] lines = text.split("\n");
        paint.setTextSize(14 * dp);
        float width = 0, line = 18 * dp;
        for (String each : lines) {
            width = Math.max(width, paint.measureText(each));
        }
        RectF box = new RectF(px - width / 2 - 6 * dp, bottom - lines.length * line - 8 * dp, px + width / 2 + 6 * dp, bottom);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(box, 4 * dp, 4 * dp, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(box, 4 * dp, 4 * dp, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], box.left + 6 * dp, box.top + 4 * dp + (i + 1) * line - 4 * dp, paint);
        }
    }
}
