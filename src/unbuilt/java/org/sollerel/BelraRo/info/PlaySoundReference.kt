package org.sollerel.BelraRo.info

class PlaySoundReference(private val receiver: VarioSoundPlayer) : (VarioSoundType) -> Unit {
    override fun invoke(soundType: VarioSoundType) {
        receiver.playSound(soundType)
    }
}
