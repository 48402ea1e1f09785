// Stand-in for TileView (com.qozix.tileview), which no registry serves: a small map view with the members the app
// calls. The map has a base size; detail levels name asset tiles (256 px, pattern formatted with column and row);
// the tiles of the level that fits the scale (the smallest level >= scale, else the largest) are shown as ImageViews
// (tag: asset path) in getScalingLayout(); children added by the app (e.g. a background at index 0) are laid out at
// the scaled map size under the tiles; markers sit above. Scrolling is View scrolling; drag pans, pinch zooms, and a
// single tap inside a HotSpot calls its listener with the tap at the current scale. Scale goes from the smallest
// that fills the view (before layout: the smallest detail level) to 1. With defineBounds, positions are fractions.
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qozix.tileview.hotspots.HotSpot;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class TileView extends FrameLayout {
    private static final int TILE = 256;
    private final TreeMap<Float, String> levels = new TreeMap<>();
    private final List<HotSpot> hotSpots = new ArrayList<>();
    private final TileLayer tiles;
    private final MarkerLayout markers;
    private final GestureDetector gestures;
    private final ScaleGestureDetector pinch;
    private int baseWidth, baseHeight;
    private float scale = 1f, wanted = 1f;
    private double[] bounds;
    private double pendingX = Double.NaN, pendingY;
    private boolean paused, destroyed, renderWhilePanning, panning;

    public TileView(Context context) {
        super(context);
        tiles = new TileLayer(context);
        markers = new MarkerLayout(context);
        addView(tiles);
        addView(markers);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { return true; }

            @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                panning = true;
                scrollBy(Math.round(dx), Math.round(dy));
                return true;
            }

            @Override public boolean onSingleTapUp(MotionEvent e) {
                int x = Math.round(e.getX()) + getScrollX(), y = Math.round(e.getY()) + getScrollY();
                for (int i = hotSpots.size() - 1; i >= 0; i--) {
                    HotSpot h = hotSpots.get(i);
                    if (h.contains((int) (x / scale), (int) (y / scale))) {
                        if (h.getHotSpotTapListener() != null) h.getHotSpotTapListener().onHotSpotTap(h, x, y);
                        return true;
                    }
                }
                return false;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override public boolean onScale(ScaleGestureDetector d) {
                float old = scale, fx = d.getFocusX(), fy = d.getFocusY();
                setScale(scale * d.getScaleFactor());
                scrollTo(Math.round((getScrollX() + fx) * scale / old - fx), Math.round((getScrollY() + fy) * scale / old - fy));
                return true;
            }
        });
    }

    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        applyScale(wanted);
        requestLayout();
    }

    public int getBaseWidth() { return baseWidth; }
    public int getBaseHeight() { return baseHeight; }

    public void addDetailLevel(float detailScale, String pathPattern) {
        levels.put(detailScale, pathPattern);
        tiles.requestLayout();
    }

    public void setShouldRenderWhilePanning(boolean render) { renderWhilePanning = render; }

    public void setTransitionsEnabled(boolean enabled) {} // tiles appear at once: there is no fade to switch

    public void defineBounds(double left, double top, double right, double bottom) {
        bounds = new double[]{left, top, right, bottom};
    }

    public void undefineBounds() { bounds = null; }

    public TileLayer getScalingLayout() { return tiles; }

    public ViewGroup getMarkerLayout() { return markers; }

    public void setScale(float s) {
        wanted = s;
        applyScale(s);
    }

    public void scrollToAndCenter(double x, double y) { center(baseX(x), baseY(y)); }

    public void slideToAndCenterWithScale(double x, double y, float s) { // at once: no animation
        setScale(s);
        scrollToAndCenter(x, y);
    }

    public View addMarker(View view, double x, double y, Float anchorX, Float anchorY) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) lp = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        markers.addView(view, new Marker(lp.width, lp.height, baseX(x), baseY(y), anchorX == null ? -0.5f : anchorX, anchorY == null ? -1f : anchorY));
        return view;
    }

    public void addHotSpot(HotSpot hotSpot) { hotSpots.add(hotSpot); }

    public void pause() { paused = true; }

    public void resume() {
        paused = false;
        tiles.requestLayout();
    }

    public void destroy() {
        destroyed = true;
        tiles.removeAllViews();
        tiles.shown.clear();
    }

    private double baseX(double x) { return bounds == null ? x : (x - bounds[0]) / (bounds[2] - bounds[0]) * baseWidth; }
    private double baseY(double y) { return bounds == null ? y : (y - bounds[1]) / (bounds[3] - bounds[1]) * baseHeight; }
    private int scaled(int v) { return Math.round(v * scale); }
    private static int exactly(int size) { return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY); }

    private void applyScale(float s) {
        float min = getWidth() > 0 && getHeight() > 0 && baseWidth > 0 && baseHeight > 0
                ? Math.max((float) getWidth() / baseWidth, (float) getHeight() / baseHeight)
                : levels.isEmpty() ? 1f : levels.firstKey();
        s = Math.max(min, Math.min(s, Math.max(min, 1f)));
        if (s == scale) return;
        scale = s;
        if (!isInLayout()) requestLayout();
        tiles.requestLayout();
        scrollTo(getScrollX(), getScrollY());
    }

    private void center(double x, double y) {
        if (getWidth() == 0) {
            pendingX = x;
            pendingY = y;
            return;
        }
        pendingX = Double.NaN;
        scrollTo((int) Math.round(x * scale - getWidth() / 2d), (int) Math.round(y * scale - getHeight() / 2d));
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(0, Math.min(x, scaled(baseWidth) - getWidth())),
                Math.max(0, Math.min(y, scaled(baseHeight) - getHeight())));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        tiles.requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyScale(wanted);
        if (Double.isNaN(pendingX)) scrollTo(getScrollX(), getScrollY());
        else center(pendingX, pendingY);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        setMeasuredDimension(resolveSize(scaled(baseWidth), widthSpec), resolveSize(scaled(baseHeight), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = scaled(baseWidth), h = scaled(baseHeight);
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            int cw = c == markers ? Math.max(w, r - l) : w, ch = c == markers ? Math.max(h, b - t) : h;
            c.measure(exactly(cw), exactly(ch));
            c.layout(0, 0, cw, ch);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        pinch.onTouchEvent(e);
        if (!pinch.isInProgress()) gestures.onTouchEvent(e);
        int action = e.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && panning) {
            panning = false;
            tiles.requestLayout();
        }
        return true;
    }

    /** Shows the tiles that cover the visible part of the map; getScale() is the map's current scale. */
    public class TileLayer extends ViewGroup {
        final Map<String, ImageView> shown = new HashMap<>();
        private final Set<String> missing = new HashSet<>();

        TileLayer(Context context) { super(context); }

        public float getScale() { return scale; }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            Map.Entry<Float, String> level = levels.ceilingEntry(scale);
            if (level == null) level = levels.lastEntry();
            Set<String> keep = new HashSet<>();
            if (level != null && !destroyed) {
                float k = scale / level.getKey(), step = TILE * k;
                int cols = (int) Math.ceil(baseWidth * level.getKey() / TILE), rows = (int) Math.ceil(baseHeight * level.getKey() / TILE);
                int sx = TileView.this.getScrollX(), sy = TileView.this.getScrollY();
                int c1 = Math.min(cols - 1, (int) ((sx + TileView.this.getWidth() - 1) / step));
                int r1 = Math.min(rows - 1, (int) ((sy + TileView.this.getHeight() - 1) / step));
                for (int row = Math.max(0, (int) (sy / step)); row <= r1; row++) {
                    for (int col = Math.max(0, (int) (sx / step)); col <= c1; col++) {
                        String path = String.format(Locale.US, level.getValue(), col, row);
                        ImageView v = shown.get(path);
                        if (v == null && !paused && (renderWhilePanning || !panning)) v = load(path);
                        if (v == null) continue;
                        keep.add(path);
                        Bitmap bmp = ((BitmapDrawable) v.getDrawable()).getBitmap();
                        int left = Math.round(col * step), top = Math.round(row * step);
                        int w = Math.round(bmp.getWidth() * k), h = Math.round(bmp.getHeight() * k);
                        v.measure(exactly(w), exactly(h));
                        v.layout(left, top, left + w, top + h);
                    }
                }
            }
            for (Iterator<Map.Entry<String, ImageView>> it = shown.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, ImageView> e = it.next();
                if (!keep.contains(e.getKey())) {
                    removeViewInLayout(e.getValue());
                    it.remove();
                }
            }
        }

        private ImageView load(String path) {
            if (missing.contains(path)) return null;
            Bitmap bmp = null;
            try (InputStream in = getContext().getAssets().open(path)) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                // no such tile
            }
            if (bmp == null) {
                missing.add(path);
                return null;
            }
            ImageView v = new ImageView(getContext());
            v.setScaleType(ImageView.ScaleType.FIT_XY);
            v.setImageBitmap(bmp);
            v.setTag(path);
            addViewInLayout(v, -1, new ViewGroup.LayoutParams(0, 0), true);
            shown.put(path, v);
            return v;
        }
    }

    private class MarkerLayout extends ViewGroup {
        MarkerLayout(Context context) { super(context); }

        @Override
        protected void onMeasure(int widthSpec, int heightSpec) {
            int any = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            measureChildren(any, any);
            super.onMeasure(widthSpec, heightSpec);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                Marker m = (Marker) v.getLayoutParams();
                int w = v.getMeasuredWidth(), h = v.getMeasuredHeight();
                int x = (int) Math.round(m.x * scale + m.anchorX * w), y = (int) Math.round(m.y * scale + m.anchorY * h);
                v.layout(x, y, x + w, y + h);
            }
        }
    }

    private static class Marker extends ViewGroup.LayoutParams {
        final double x, y;
        final float anchorX, anchorY;

        Marker(int width, int height, double x, double y, float anchorX, float anchorY) {
            super(width, height);
            this.x = x;
            this.y = y;
            this.anchorX = anchorX;
            this.anchorY = anchorY;
        }
    }
}
