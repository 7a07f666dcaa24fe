package org.sollerel.BelraRo.widget.helper;

import support.Holder;
import tileloader.TileLoader;
import tileprovider.TileProvider;
import tilesource.UrlTileSource;

/** Tile source using a fixed tile URL template. */
public final class FixedUrlTileSource extends UrlTileSource {

	public FixedUrlTileSource(String name) {
		super(name, "/{Z}/{X}/{Y}.png?src=tiles.example", 12);
	}

	@Override public final TileProvider createProvider() {
		return new TileLoader(this, new Holder(15), getCache());
	}
}
