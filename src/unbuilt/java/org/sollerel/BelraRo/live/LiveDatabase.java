package org.sollerel.BelraRo.live;

public abstract class LiveDatabase extends androidx.room.u_2 {
    public abstract FlarmDao getFlarmDao();
}
