package org.sollerel.BelraRo.config

import android.content.Context
import android.util.AttributeSet
import android.widget.Button

import androidx.preference.Preference

import org.sollerel.BelraRo.R

import unnamed.ButtonClickListener
import unnamed.PreferenceHolder
import unnamed.Styleables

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

    private fun readAttributes(attrs: AttributeSet?) {
        val a = a_2.obtainStyledAttributes(attrs, Styleables.buttonPreference)
        try {
            label = a.getString(0)
            l()
        } finally {
            a.recycle()
        }
        x0 = R.layout.preference_button
    }

    override fun p(holder: PreferenceHolder) {
        super.p(holder)
        val b = holder.findView(R.id.button) as Button
        b.text = label ?: w
        b.setOnClickListener(ButtonClickListener(4, this))
    }
}
