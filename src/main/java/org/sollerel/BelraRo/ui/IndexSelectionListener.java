/*
 * Callback told the index of the option a user picked, as SettingButton holds one.
 */
package org.sollerel.BelraRo.ui;

public interface IndexSelectionListener {
    void onIndexSelected(int index);
}
