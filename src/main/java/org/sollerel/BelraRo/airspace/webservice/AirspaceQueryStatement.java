/*
 * Supplies one of five fixed SQL statements, selected by kind, for Room to compile once and reuse.
 * Only kinds 1 and 3 contain placeholders, which the caller binds before each execution.
 */
package org.sollerel.BelraRo.airspace.webservice;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

public final class AirspaceQueryStatement extends SharedSQLiteStatement {

    public final int kind;
    public final Object value;
    
    public AirspaceQueryStatement(Object obj, RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
        this.value = obj;
    }

    @Override
    public final String createQuery() {
        switch (this.kind) {
            case 0:
                return "Delete from ObstacleFileInfo";
            case 1:
                // Placeholder 1 is the new parsedCount and placeholder 2 is the fileId whose row
                // is updated.
                return "update ObstacleDownloadInfo set parsedCount=? where fileId=?";
            case 2:
                return "delete from ObstacleDownloadInfo";
            case 3:
                return "delete from ObstacleDownloadInfo where fileId = ?";
            // Used for every kind other than 0 to 3, and clears the whole FlarmEntry table.
            default:
                return "DELETE FROM FlarmEntry";
        }
    }
}
