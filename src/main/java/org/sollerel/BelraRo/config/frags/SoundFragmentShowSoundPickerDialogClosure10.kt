/*
 * Queues a PreviewButtonUpdater on the button through View.post, so it runs on the UI thread with
 * the stored playback task and image view.
 */
package org.sollerel.BelraRo.config.frags

import android.widget.Button
import android.widget.ImageView

import org.sollerel.BelraRo.config.frags.PreviewButtonUpdater
import org.sollerel.BelraRo.config.frags.PreviewPlayback

class SoundFragmentShowSoundPickerDialogClosure10(val button: Button, val task: PreviewPlayback, val imageView: ImageView) {
    fun postUpdate() {
        button.post(PreviewButtonUpdater(task, button, imageView, 0))
    }
}
