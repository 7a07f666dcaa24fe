/*
 * Room database base type. flarmDao() simply delegates to the abstract getFlarmDao().
 */
package org.sollerel.BelraRo.live;

public abstract class LiveDatabase extends androidx.room.RoomDatabase {
    public abstract FlarmDao getFlarmDao();

    public FlarmDao flarmDao() {
        return getFlarmDao();
    }
}
