/*
 * Appends the view to the shared list when it is an EditText, without checking for duplicates.
 */
package org.sollerel.BelraRo.navig

import android.widget.EditText
import kotlin.jvm.internal.Lambda

class CollectEditTextsAction(private val inputs: ArrayList<android.view.View>) : Lambda<Unit>(1), Function1<android.view.View, Unit> {
    override fun invoke(v: android.view.View) { (v as? EditText)?.let { inputs.add(it) } }
}
