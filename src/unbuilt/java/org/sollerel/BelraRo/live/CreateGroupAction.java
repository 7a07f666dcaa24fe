package org.sollerel.BelraRo.live;

import com.google.android.gms.internal.mlkit_vision_common.n9_2;

public final class CreateGroupAction extends LiveAction {

    public final String name;

    public CreateGroupAction(String name) {
        super();
        n9_2.i("name", name);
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
            if (!n9_2.c(name, other.name)) {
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
