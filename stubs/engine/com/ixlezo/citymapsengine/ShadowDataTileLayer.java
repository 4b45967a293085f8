package com.ixlezo.citymapsengine;

import com.ixlezo.citymapsengine.options.LayerOptions;
import com.ixlezo.citymapsengine.options.TileLayerOptions;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for libMapEngine's loading of a data tile layer (not rebuilt here): while the layer is visible on a
 * map whose zoom is in the layer's range, the tiles of its first level of detail that the map shows are fetched
 * from the layer's web data source ({zoom}, {x}, {y} filled in) and handed to its listener as they are, each once
 * until the layer's tiles are reset. It loads when the tiles are reset and when the map has moved (ShadowMapView).
 */
@Implements(DataTileLayer.class)
public class ShadowDataTileLayer extends ShadowTileLayer {

    @RealObject
    protected DataTileLayer mRealLayer;

    private DataTileLayerListener mListener;
    private final Set<String> mLoaded = new HashSet<>();

    @Implementation
    protected void nativeSetListener(long enginePointer, Object listener) {
        mListener = (DataTileLayerListener) listener;
    }

    @Implementation
    protected void nativeResetTiles(long enginePtr) {
        synchronized (mLoaded) {
            mLoaded.clear();
        }
        for (MapView map : ShadowMapView.views()) {
            if (layers(map).contains(mRealLayer)) {
                load(map);
            }
        }
    }

    /** Loads what the map shows of its data tile layers. */
    static void loadVisibleTiles(MapView map) {
        for (Layer layer : layers(map)) {
            if (layer instanceof DataTileLayer) {
                ((ShadowDataTileLayer) Shadow.extract(layer)).load(map);
            }
        }
    }

    private static List<Layer> layers(MapView map) {
        List<Layer> layers = ReflectionHelpers.getField(map, "mLayers");
        synchronized (layers) {
            return new ArrayList<>(layers);
        }
    }

    private void load(MapView map) {
        LayerOptions options = ReflectionHelpers.getField(mRealLayer, "mOptions");
        List<Integer> levels = ((TileLayerOptions) options).getLODZooms();
        String template = ((WebDataSource) mRealLayer.getDataSource()).getURL();
        float zoom = map.getZoom();
        if (mListener == null || !mRealLayer.isVisible() || levels.isEmpty() || template == null || template.isEmpty()
                || zoom < options.getMinZoom() || zoom > options.getMaxZoom()) {
            return;
        }
        int level = levels.get(0);
        LonLatBounds extents = map.getExtents();
        GridPoint min = nativeGetGridPointForLonLat(0, extents.min.longitude, extents.max.latitude, level);
        GridPoint max = nativeGetGridPointForLonLat(0, extents.max.longitude, extents.min.latitude, level);
        for (int x = min.x; x <= max.x; x++) {
            for (int y = min.y; y <= max.y; y++) {
                synchronized (mLoaded) {
                    if (!mLoaded.add(level + "/" + x + "/" + y)) {
                        continue;
                    }
                }
                fetch(template.replace("{zoom}", String.valueOf(level)).replace("{x}", String.valueOf(x))
                        .replace("{y}", String.valueOf(y)), new GridPoint(x, y, level));
            }
        }
    }

    private void fetch(String url, GridPoint tile) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int status = connection.getResponseCode();
            if (status != 200) {
                mListener.onTileFailed(mRealLayer, tile, status == 404
                        ? DataTileLayerListener.DataTileNotFound : DataTileLayerListener.DataTileUnknownError);
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            mListener.onTileLoaded(mRealLayer, tile, bytes.toByteArray());
        } catch (IOException e) {
            mListener.onTileFailed(mRealLayer, tile, DataTileLayerListener.DataTileTimedOut);
        }
    }
}
