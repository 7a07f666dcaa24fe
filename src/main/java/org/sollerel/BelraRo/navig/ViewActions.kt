package org.sollerel.BelraRo.navig

import android.view.View
import android.view.ViewGroup

/** Walks a view tree: the action runs on the view and on every view below it. */
object ViewActions {
    @JvmStatic
    fun attach(root: View, action: (View) -> Unit) {
        // The parent gets the action before its children; recursion goes as deep as the tree.
        action(root)
        if (root is ViewGroup) {
            for (i in 0 until root.childCount) {
                attach(root.getChildAt(i), action)
            }
        }
    }
}
