/*
 * Wraps an upload task reference in an object typed as CatalogMarker.
 */
package org.sollerel.BelraRo.tracklog;

import org.sollerel.BelraRo.util.CatalogMarker;

public final class UploadTaskBinder implements CatalogMarker {
	public final SolleRelUploadTask task;
	
	public UploadTaskBinder(SolleRelUploadTask task) {
		this.task = task;
	}
}
