/*
 * Carries the name for a new live-tracking group as an action, which LiveActionTask turns into a
 * createGroup request whose body holds this name. The name must be non-null. It is the only value
 * compared and hashed, so two actions with the same name are equal.
 */
package org.sollerel.BelraRo.live;

import kotlin.jvm.internal.Intrinsics;

public final class CreateGroupAction extends LiveAction {

    public final String name;

    public CreateGroupAction(String name) {
        super();
        Intrinsics.checkNotNullParameter(name, "name");
        this.name = name;
    }

    @Override
    public final String toString() {
        return "NewGroup(name=" + name + ")";
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else {
            if (!(o instanceof CreateGroupAction)) {
                return false;
            }

            CreateGroupAction other = (CreateGroupAction) o;
            if (!Intrinsics.areEqual(name, other.name)) {
                return false;
            }

            return true;
        }
    }

    @Override
    public final int hashCode() {
        return ((Object) name).hashCode();
    }
}
