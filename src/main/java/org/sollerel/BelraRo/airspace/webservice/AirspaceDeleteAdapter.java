/*
 * Builds and binds Room delete statements for one of two entities, selected by kind. Kind 0
 * deletes an ObstacleDeselection row by countryId, and any other kind deletes a FlarmEntry by
 * flarmid. bind casts the entity to the type that matches kind, so passing the other type throws
 * ClassCastException.
 */
package org.sollerel.BelraRo.airspace.webservice;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import org.sollerel.BelraRo.live.FlarmEntry;

public final class AirspaceDeleteAdapter extends EntityDeletionOrUpdateAdapter<Object> {

    public final int kind;
    public final Object value;

    public AirspaceDeleteAdapter(Object obj, RoomDatabase room, int i) {
        super(room);
        this.kind = i;
        this.value = obj;
    }

    @Override
    public final String createQuery() {
        if (this.kind != 0) {
            return "DELETE FROM `FlarmEntry` WHERE `flarmid` = ?";
        }
        return "DELETE FROM `ObstacleDeselection` WHERE `countryId` = ?";
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        if (this.kind != 0) {
            FlarmEntry flarmEntry = (FlarmEntry) obj;
            // A null flarmid is bound as SQL NULL. Because `=` never matches NULL, no row is
            // deleted in that case.
            if (flarmEntry.flarmid == null) {
                statement.bindNull(1);
            } else {
                statement.bindString(1, flarmEntry.flarmid);
            }
        } else {
            statement.bindLong(1, ((ObstacleDeselection) obj).countryId);
        }
    }
}
