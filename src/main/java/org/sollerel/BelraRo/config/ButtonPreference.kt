/*
 * Provides a preference row whose layout holds a button. The button's text comes from a styled
 * attribute read at construction, falling back to the preference title. Clicks go to the
 * preference's click listener, and buttonText and refresh let callers change the label and redraw.
 */
package org.sollerel.BelraRo.config

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

import androidx.preference.Preference

import org.sollerel.BelraRo.R

import androidx.preference.PreferenceViewHolder

class ButtonPreference : Preference {
    var label: String? = null

    constructor(ctx: Context, attrs: AttributeSet, defStyleAttr: Int) : super(ctx, attrs, defStyleAttr) {
        readAttributes(attrs)
    }

    constructor(ctx: Context, attrs: AttributeSet) : super(ctx, attrs) {
        readAttributes(attrs)
    }

    constructor(ctx: Context) : super(ctx, null) {
        readAttributes(null)
    }

    /**
     * Reads index 0 of the ButtonPreference styleable into label. The typed array is recycled in
     * finally even if reading throws.
     */
    private fun readAttributes(attrs: AttributeSet?) {
        val a = context.obtainStyledAttributes(attrs, R.styleable.ButtonPreference)
        try {
            label = a.getString(0)
            notifyChanged()
        } finally {
            a.recycle()
        }
        layoutResource = R.layout.preference_button
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val b = holder.findViewById(R.id.button) as Button
        // The label takes precedence; the title is used only while label is null.
        b.text = label ?: title
        // Only clicks on the button reach the listener, and a null listener makes a click do
        // nothing.
        b.setOnClickListener { onPreferenceClickListener?.onPreferenceClick(this) }
    }

    /** The button's text (the label). */
    var buttonText: String?
        get() = label
        set(value) { label = value }

    /** Shows a changed label or summary. */
    fun refresh() = notifyChanged()
}
