/*
 * Adds the given TextWatcher to a view when it is an EditText and skips any other view.
 */
package org.sollerel.BelraRo.navig

import android.widget.EditText
import kotlin.jvm.internal.Lambda

class AttachCoordsTextWatcherAction(private val coordsTextWatcher: android.text.TextWatcher) : Lambda<Unit>(1), Function1<android.view.View, Unit> {
    override fun invoke(v: android.view.View) { (v as? EditText)?.addTextChangedListener(coordsTextWatcher) }
}
