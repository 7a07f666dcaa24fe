/*
 * Keeps a bounded pool of ARGB_8888 bitmap pairs in two sizes, so tiles can reuse memory instead
 * of allocating it again. A unit budget caps allocation. It is derived from the display diagonal,
 * and a large pair costs two units while a small pair costs one. obtainBitmapPair first reuses a
 * pooled pair of the requested size, then recycles idle pairs of the other size to make room, and
 * only then allocates. releaseBitmapPair returns a pair to its pool without changing the unit
 * count, and counters are published to SystemInfo.cache under "terrainBmpCache".
 */
package org.sollerel.BelraRo.map;

import android.graphics.Bitmap;

import java.util.ArrayList;

import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.SystemInfo;
import org.sollerel.BelraRo.util.Logger;

public class ElevationBitmapFactory {

	/**
	 * Counters exposed through SystemInfo.cache; maxsizeInit keeps the starting budget, while
	 * maxsize follows it down after an allocation failure.
	 */
	static class Stats implements DontObfuscate {
		int maxsizeInit;
		int maxsize;
		int alloc;
		int allocFail;
		int reuse;
	}

	private Stats stats;
	/**
	 * Units held by every pair created here, whether handed out or pooled; only recycling a pair
	 * of the other size lowers it.
	 */
	private int usedUnits;
	private int maxUnits;

	private ArrayList<BitmapPair> largePool;
	private ArrayList<BitmapPair> smallPool;
	
	public ElevationBitmapFactory() {
		double diag = Math.sqrt(SystemInfo.getDeviceInfo().display.w * SystemInfo.getDeviceInfo().display.w + SystemInfo.getDeviceInfo().display.h * SystemInfo.getDeviceInfo().display.h);
		// One tile per 362 pixels of diagonal, plus two. For example, a 1080x1920 display has a
		// diagonal of about 2203, so s = 6 + 2 = 8 and maxUnits = 8 * 8 * 2 = 128.
		int s = (int) Math.floor(diag / 362.0) + 2;
		
		this.maxUnits = s * s * 2;
		// Small displays still get at least 16 units.
		this.maxUnits = this.maxUnits < 16 ? 16 : this.maxUnits; 
		this.usedUnits = 0;

		largePool = new ArrayList<BitmapPair>();
		smallPool = new ArrayList<BitmapPair>();
		
		stats = new Stats();
		stats.maxsizeInit = maxUnits;
		stats.maxsize = maxUnits;
		stats.alloc = 0;
		stats.allocFail = 0;
		stats.reuse = 0;
		SystemInfo.cache.put("terrainBmpCache", stats);
	}

	
	
	static public class BitmapPair {

		boolean large;
		Bitmap mainBitmap;
		Bitmap subBitmap;

		BitmapPair(boolean large, Bitmap main, Bitmap alt) {
			this.large = large;
			this.mainBitmap = main;
			this.subBitmap = alt;
		}

		/**
		 * Returns null instead of throwing when memory runs out; the catch recycles whichever
		 * bitmap was already made, so a half-built pair holds no memory.
		 */
		static BitmapPair create(boolean large) {
			int width;
			int altWidth;

			if (large) {
				width = 362;
				altWidth = 68;
			} else {
				width = 256;
				altWidth = 48;
			}

			Bitmap m = null;
			Bitmap a = null;

			try {
				m = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
				a = Bitmap.createBitmap(altWidth, altWidth, Bitmap.Config.ARGB_8888);

				return new BitmapPair(large, m, a);

			} catch (OutOfMemoryError e) {
				if (m != null)
					m.recycle();
				if (a != null)
					a.recycle();
				return null;
			}
		}

		void recycle() {
			this.mainBitmap.recycle();
			this.subBitmap.recycle();
		}

	}

	/**
	 * Get a bitmamp pair, reused or new
	 * 
	 * @param singleResolutionTile
	 *            large, 362x362, or small, 256x256
	 */
	public BitmapPair obtainBitmapPair(boolean singleResolutionTile) {

		ArrayList<BitmapPair> pool = singleResolutionTile ? largePool: smallPool;
		ArrayList<BitmapPair> other = singleResolutionTile ? smallPool : largePool;
		int units = singleResolutionTile ? 2 : 1;
		// Units freed by recycling one pair of the other size: a small pair frees 1 and a large
		// pair frees 2.
		int trash = singleResolutionTile ? 1 : 2;

		// reuse from pool
		if (pool.size() > 0) {
			stats.reuse++;
			// Pairs are taken from the end of the list, and their units were counted when they
			// were created, so usedUnits does not change on reuse.
			return pool.remove(pool.size() - 1);
		}

		// Get rid of items of the "other" size while over the limit
		while (other.size() > 0 && this.usedUnits + units > this.maxUnits) {
			other.remove(other.size() - 1).recycle();
			this.usedUnits -= trash;
		}

		if (this.usedUnits + units <= this.maxUnits) {
			
			// this can now return null - handle it
			BitmapPair b = BitmapPair.create(singleResolutionTile);
			
			if (b != null)  {
				this.usedUnits += units;
				stats.alloc++;
				return b;
			}
			else {
				
				Logger.logError("ElevationBitmapFactory: Bitmap pair allocation failed");
				
				// assume a new size
				this.maxUnits = this.usedUnits; 

				stats.maxsize = this.maxUnits;
				stats.allocFail++;
				
				return null;
			}
				
		} else
			return null;
	}
	
	/**
	 * Null is ignored. The pair goes to the pool that matches its size flag, and a later obtain
	 * may hand it out again.
	 */
	public void releaseBitmapPair(BitmapPair b) {
		if (b == null)
			return;
		
		if (b.large)
			largePool.add(b);
		else
			smallPool.add(b);
	}

}
