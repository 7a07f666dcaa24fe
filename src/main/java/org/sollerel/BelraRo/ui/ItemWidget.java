/*
 * List entry describing a widget by its title and description resource ids, its type name and a
 * pro flag, with value equality over all four fields.
 */
package org.sollerel.BelraRo.ui;

import java.util.Objects;

public final class ItemWidget extends ListItem {

    public final int titleRes;
    public final int descriptionRes;
    public final boolean isPro;
    public final String typeName;

    public ItemWidget(int resTitle, int resDescription, String typeName, boolean isPro) {
        super();
        this.titleRes = resTitle;
        this.descriptionRes = resDescription;
        this.isPro = isPro;
        this.typeName = typeName;
    }

    @Override
    public final String toString() {
        return new StringBuilder()
                .append("ItemWidget(resTitle=")
                .append(this.titleRes)
                .append(", resDescription=")
                .append(this.descriptionRes)
                .append(", isPro=")
                .append(this.isPro)
                .append(", typeName=")
                .append(this.typeName)
                .append(')')
                .toString();
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other)
            return true;
        if (!(other instanceof ItemWidget))
            return false;
        
        ItemWidget that = (ItemWidget)other;
        if (this.titleRes != that.titleRes)
            return false;
        if (this.descriptionRes != that.descriptionRes)
            return false;
        if (this.isPro != that.isPro)
            return false;
        // Objects.equals, so two null type names count as equal.
        return Objects.equals(this.typeName, that.typeName);
    }

    @Override
    public final int hashCode() {
        // Fields are folded with the 31 multiplier in the same order as equals: title 2,
        // description 3 and not pro give 2015, then 31*2015 plus the type name's hash.
        int result = this.titleRes;
        result = 31 * result + this.descriptionRes;
        result = 31 * result + (this.isPro ? 1 : 0);
        result = 31 * result + this.typeName.hashCode();
        return result;
    }

    
}
