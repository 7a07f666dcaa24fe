/*
 * Wraps a sound player as a function; play and invoke both forward to playItem.
 */
package org.sollerel.BelraRo.info

class PlaySoundReference(private val receiver: VarioSoundPlayer) : (SampleBase) -> Unit {
    override fun invoke(soundType: SampleBase) {
        receiver.playItem(soundType)
    }

    fun play(soundType: SampleBase) = invoke(soundType)
}
