/*
 * Completion listener that resets and then releases the player it was built with once playback
 * ends.
 */
package org.sollerel.BelraRo.ui;

import android.media.MediaPlayer;

public final class MediaPlayerReleaser implements MediaPlayer.OnCompletionListener {
 
	public final MediaPlayer player;

	public MediaPlayerReleaser(MediaPlayer mp) {
		this.player = mp;
	}
	
	@Override
	public final void onCompletion(MediaPlayer mp) {
        player.reset();
        player.release();
	}
	
}
