// Stand-in for the m4b maps SDK's UrlTileProvider (a renderer no registry serves): fetches each tile from the URL
// the subclass gives.
package com.google.android.m4b.maps.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class UrlTileProvider implements TileProvider {
    private static final int TIMEOUT_MS = 10000;

    private final int width;
    private final int height;

    public UrlTileProvider(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** The tile's URL, or null for no tile at x, y, zoom. */
    public abstract URL getTileUrl(int x, int y, int zoom);

    @Override
    public final Tile getTile(int x, int y, int zoom) {
        URL url = getTileUrl(x, y, zoom);
        if (url == null) {
            return NO_TILE;
        }
        try {
            URLConnection connection = url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            return new Tile(width, height, read(connection));
        } catch (IOException e) {
            return null;
        }
    }

    private static byte[] read(URLConnection connection) throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
