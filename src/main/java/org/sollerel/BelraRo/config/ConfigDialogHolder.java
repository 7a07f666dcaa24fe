package org.sollerel.BelraRo.config;

/**
 * The state of a key-binding dialog: the action ({@link MapKeyAction}) whose key is being set.
 * Its "clear" button (DialogClickHandler kind 2) removes the key of {@link #item}.
 */
public final class ConfigDialogHolder {
    /**
     * The action the dialog was opened for; it stays fixed for the dialog's life.
     */
    public final MapKeyAction item;

    public ConfigDialogHolder(MapKeyAction item) {
        this.item = item;
    }
}
