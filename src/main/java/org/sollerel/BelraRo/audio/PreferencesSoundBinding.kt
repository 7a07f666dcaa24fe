/*
 * Holds the views of the preferences_sound layout for one sound preference row. inflate creates
 * the layout and passes it to bind, which looks up each child by id once, so callers read fields
 * instead of searching the view tree.
 */
package org.sollerel.BelraRo.audio

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.SwitchCompat

import org.sollerel.BelraRo.R

/** The views of layout preferences_sound (a [SoundPreference]), as view binding would hold them. */
class PreferencesSoundBinding(
    private val rootView: LinearLayout,
    @JvmField val switchAll: SwitchCompat,
    @JvmField val soundIcon: ImageView,
    @JvmField val soundDescription: TextView,
    @JvmField val speechIcon: ImageView,
    @JvmField val speechDescription: TextView,
    @JvmField val notificationIcon: ImageView,
    @JvmField val notificationPreview: TextView,
) {
    fun getRoot(): LinearLayout = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): PreferencesSoundBinding {
            // The layout is inflated without attaching it so that bind receives the layout's own
            // root; it is attached separately afterwards.
            val root = inflater.inflate(R.layout.preferences_sound, parent, false)
            // With a null parent, nothing is attached even when attachToParent is true.
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        /**
         * The root must be a LinearLayout, and each id must exist under it; otherwise construction
         * fails with an exception.
         */
        @JvmStatic
        fun bind(root: View): PreferencesSoundBinding = PreferencesSoundBinding(
            root as LinearLayout,
            root.findViewById(R.id.switchAll),
            root.findViewById(R.id.soundIcon),
            root.findViewById(R.id.soundDescription),
            root.findViewById(R.id.speechIcon),
            root.findViewById(R.id.speechDescription),
            root.findViewById(R.id.notificationIcon),
            root.findViewById(R.id.notificationPreview),
        )
    }
}
