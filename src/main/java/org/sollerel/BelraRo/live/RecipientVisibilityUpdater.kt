/*
 * Shows the recipient text field and hint list when the user radio button is checked, and only the
 * group list otherwise. As a result, exactly one kind of recipient input is visible at a time.
 */
package org.sollerel.BelraRo.live

import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import org.sollerel.BelraRo.R

class RecipientVisibilityUpdater(private val view: View) : () -> Boolean {
    override fun invoke(): Boolean {
        val user = view.findViewById<RadioButton>(R.id.liveRecipUser).isChecked
        view.findViewById<EditText>(R.id.textRecipient).visibility = if (user) View.VISIBLE else View.GONE
        view.findViewById<ListView>(R.id.hints).visibility = if (user) View.VISIBLE else View.GONE
        view.findViewById<ListView>(R.id.groupList).visibility = if (user) View.GONE else View.VISIBLE
        // The result is always true, whatever the button state.
        return true
    }
}
