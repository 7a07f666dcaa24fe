/*
 * Renders one sound event's settings as a preference row: a master switch plus descriptions of the
 * sound, speech and notification, each with an icon and a strike-through showing whether it is
 * active. onBindViewHolder records the holder and its item id, binds the layout and applies the
 * stored state for this event. bindState can be called again later, but it only updates the views
 * while the holder still carries that item id.
 */
package org.sollerel.BelraRo.audio

import android.content.Context
import android.graphics.Paint
import android.net.Uri
import android.widget.LinearLayout
import android.widget.TextView

import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder

import java.util.Locale

import org.sollerel.BelraRo.R
import org.sollerel.BelraRo.config.AppConfig

import org.sollerel.BelraRo.audio.CheckedListener
import org.sollerel.BelraRo.audio.PreferenceClickListener


class SoundPreference(ctx: Context, val settings: SoundEvent) : Preference(ctx, null) {

    var binding: PreferencesSoundBinding? = null
    var stateChooser: SoundStateChooser? = null
    var clickHandler: SoundClickHandler? = null

    /**
     * holder and boundItemId are written together in onBindViewHolder; bindState compares them to
     * detect a holder that has been reused for another item.
     */
    var holder: PreferenceViewHolder? = null
    var boundItemId = -1L

    init {
        layoutResource = R.layout.preferences_sound
        key = settings.key
    }

    /**
     * Does nothing unless holder and binding are set and the holder still has the item id recorded
     * at bind time.
     */
    fun bindState(state: SoundState) {
        val soundFileUri = state.soundUri
        val voiceFileNameTable = state.voiceNames
        val speech = state.speech
        val sound = state.sound
        val tts = state.notification
        val tap = state.enabled
        val b = binding
        val h = holder
        if (!(h == null || h.itemId != boundItemId || b == null)) {
            val notificationDesc = b.notificationPreview
            val speechDesc = b.speechDescription
            val soundDesc = b.soundDescription
            val globalSwitch = b.switchAll
            // The listener is removed while the checked state is set, so this programmatic change
            // does not invoke it, and is then reattached. The switch is on when the event or its
            // notification is enabled.
            globalSwitch.setOnCheckedChangeListener(null)
            globalSwitch.setChecked(tap || tts)
            globalSwitch.setOnCheckedChangeListener(CheckedListener(6, this))

            val context = this.context

            val s = resolveSound(settings, soundFileUri, speech, sound, voiceFileNameTable)
            val titleRes = (s as? BundledSound)?.sound?.titleRes
            // With a custom file URI, the name is the file's display name, followed by the
            // formatted size in parentheses when fileSize returns non-null.
            var soundName = if (soundFileUri != null) {
                val uri = Uri.parse(soundFileUri)
                val name = FileUtils.displayName(uri, context.contentResolver)
                val size = FileUtils.fileSize(context, uri)
                val suffix = size?.let { " (${SoundState.formatSize(context, it.toLong())})" } ?: ""
                "$name$suffix"
            } else null

            var voiceName: String? = null
            // Without a file, an enabled sound shows the bundled sound's title or the default
            // string. A disabled sound always shows a dash, even when a file is set.
            if (sound) {
                if (soundName == null) soundName = context.getString(titleRes ?: R.string.defaultValue)
            } else {
                soundName = "-"
            }
            if (speech) {
                val profile = settings.texts
                val event = profile.event
                // The speech text id falls back to the notification text id. A voice name table,
                // if present, overrides the result: first by the app language (or the device
                // language when that setting is empty), then by English, then by the text.
                voiceName = profile.textFor(event.speechTextId ?: event.textId)
                if (voiceFileNameTable != null) {
                    val lang = AppConfig.language.get().ifEmpty { Locale.getDefault().language }
                    voiceName = voiceFileNameTable[lang] ?: voiceFileNameTable["en"] ?: voiceName
                }
            }
            val (sn, vn) = Pair(soundName, voiceName ?: "-")
            soundDesc.text = sn
            speechDesc.text = vn

            // Both descriptions are struck through whenever the event is disabled. Each icon shows
            // its off state when the event or that channel is off.
            val enableSound = tap && sound
            val enableVoice = tap && speech
            setStrikeThrough(soundDesc, !tap)
            setStrikeThrough(speechDesc, !tap)

            b.soundIcon.setImageResource(if (enableSound) R.drawable.volume_high else R.drawable.volume_variant_off)
            b.speechIcon.setImageResource(if (enableVoice) R.drawable.account_voice else R.drawable.account_voice_off)

            val notifName = settings.texts.let { it.textFor(it.event.textId) }
            val enableNotif = notifName.isNotEmpty() && tts
            // An empty notification text shows a placeholder that is never struck through; any
            // other text is struck through when notifications are off.
            if (notifName.isEmpty()) {
                notificationDesc.text = context.getString(R.string.prefSoundNoNotification)
                setStrikeThrough(notificationDesc, false)
            }
            else {
                notificationDesc.text = notifName
                setStrikeThrough(notificationDesc, !tts)
            }
            b.notificationIcon.setImageResource(if (enableNotif) R.drawable.notification_outline else R.drawable.notification_off_outline)
        }
    }

    /**
     * The state is looked up by this preference's SoundEvent; with no stored state, the views keep
     * their layout defaults. The click handler is attached only if it was set before binding.
     */
    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        this.holder = holder
        this.boundItemId = holder.itemId

        val root = holder.itemView as LinearLayout
        binding = PreferencesSoundBinding.bind(root)

        clickHandler?.let { h -> root.setOnClickListener(PreferenceClickListener(h, 18, this)) }

        val state = AppConfig.soundStates.get().states[settings]
        if (state != null) bindState(state)
    }

    companion object {
        /**
         * Sets or clears only the strike-through bit, leaving the other paint flags as they are.
         */
        fun setStrikeThrough(item: TextView, strikethrough: Boolean) {
            if (strikethrough) {
                item.paintFlags = item.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            } else {
                item.paintFlags = item.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
            }
        }

    }
}
