/*
 * List entry for a group heading, identified only by its title resource id; equals and hashCode
 * both use it, so headings with the same title are equal.
 */
package org.sollerel.BelraRo.ui;

public final class ItemGroup extends ListItem {

    public final int titleRes;

    public ItemGroup(int resTitle) {
        super();
        this.titleRes = resTitle;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof ItemGroup)) return false;

        ItemGroup that = (ItemGroup)other;
        if (this.titleRes != that.titleRes) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        return this.titleRes;
    }

    @Override
    public final String toString() {
        return "ItemGroup(resTitle=" + this.titleRes + ")";
    }
}
