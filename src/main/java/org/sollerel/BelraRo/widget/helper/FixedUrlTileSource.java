package org.sollerel.BelraRo.widget.helper;

import org.oscim.tiling.source.bitmap.BitmapTileSource;

/** Tile source using a fixed tile URL template. */
public final class FixedUrlTileSource extends BitmapTileSource {

	public FixedUrlTileSource(String name) {
		// name is the base URL that the tile path is appended to, and zoom levels range from 1 to
		// 12.
		super(name, "/{Z}/{X}/{Y}.png?src=tiles.example", 1, 12);
	}
}
