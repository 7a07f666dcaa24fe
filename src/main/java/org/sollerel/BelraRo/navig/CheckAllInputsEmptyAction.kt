/*
 * Sets the shared flag to false for any EditText with text, and never sets it back to true.
 */
package org.sollerel.BelraRo.navig

import android.widget.EditText
import kotlin.jvm.internal.Lambda
import kotlin.jvm.internal.Ref

class CheckAllInputsEmptyAction(private val allEmpty: Ref.BooleanRef) : Lambda<Unit>(1), Function1<android.view.View, Unit> {
    override fun invoke(v: android.view.View) {
        (v as? EditText)?.let { if (it.text.isNotEmpty()) allEmpty.element = false }
    }
}
