/*
 * Sets the i_2 as the focus-change listener on a view if it is an EditText, and ignores any other
 * view.
 */
package org.sollerel.BelraRo.navig

import android.widget.EditText
import com.google.android.material.datepicker.i_2
import kotlin.jvm.internal.Lambda

class AttachFocusValidatorAction(private val validator: i_2) : Lambda<Unit>(1), Function1<android.view.View, Unit> {
    override fun invoke(v: android.view.View) { (v as? EditText)?.onFocusChangeListener = validator }
}
