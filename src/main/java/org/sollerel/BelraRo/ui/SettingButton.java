/*
 * Touch area for one setting option. It keeps its group and setting ids, a label looked up from
 * AppConfig when built, a checked flag starting false and the listener to tell when chosen.
 */
package org.sollerel.BelraRo.ui;

import org.sollerel.BelraRo.config.AppConfig;

public final class SettingButton extends TouchArea {
    public final int groupId;
    public boolean checked;
    public final String label;
    public final IndexSelectionListener listener;
    public final int settingId;

    public SettingButton(int i, int i2, IndexSelectionListener indexSelectionListener) {
        this.groupId = i;
        this.settingId = i2;
        this.label = AppConfig.getSettingLabel(i2);
        this.listener = indexSelectionListener;
        this.checked = false;
    }
}
