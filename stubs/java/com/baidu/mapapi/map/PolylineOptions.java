package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

/** Stand-in for the Baidu map SDK's PolylineOptions (the SDK is not served). */
public class PolylineOptions extends OverlayOptions {
    public List<LatLng> points;
    public int width = 5;
    public int color = 0xFF000000;
    public boolean dottedLine;
    public List<BitmapDescriptor> textures;
    public List<Integer> textureIndexes;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions dottedLine(boolean dottedLine) {
        this.dottedLine = dottedLine;
        return this;
    }

    public PolylineOptions customTextureList(List<BitmapDescriptor> textures) {
        this.textures = textures;
        return this;
    }

    public PolylineOptions textureIndex(List<Integer> textureIndexes) {
        this.textureIndexes = textureIndexes;
        return this;
    }

    /**
     * The SDK rejects fewer than two points; this stub accepts any list, even null, and MapView
     * skips empty ones.
     */
    @Override
    Overlay getOverlay() {
        Polyline polyline = new Polyline();
        polyline.points = points;
        polyline.width = width;
        polyline.color = color;
        polyline.dottedLine = dottedLine;
        polyline.textures = textures;
        if (textureIndexes != null) {
            polyline.textureIndexes = new int[textureIndexes.size()];
            for (int i = 0; i < polyline.textureIndexes.length; i++) polyline.textureIndexes[i] = textureIndexes.get(i);
        }
        return polyline;
    }
}
