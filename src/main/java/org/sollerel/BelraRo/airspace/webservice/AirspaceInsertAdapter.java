/*
 * Builds and binds Room insert statements for four tables, chosen by kind. Kind 0 is
 * ObstacleFileInfo, 1 is ObstacleDeselection, 2 is ObstacleDownloadInfo, and every other value is
 * FlarmEntry. In bind, the index of each placeholder follows the column order in the matching
 * query, and the entity is cast to the type for that kind.
 */
package org.sollerel.BelraRo.airspace.webservice;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;
import org.sollerel.BelraRo.live.FlarmEntry;
import org.sollerel.BelraRo.live.FlarmIds;

public final class AirspaceInsertAdapter extends EntityInsertionAdapter<Object> {

    public final int kind;
    public final Object value;

    public AirspaceInsertAdapter(Object obj, RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
        this.value = obj;
    }

    @Override
    public final String createQuery() {
        int current = this.kind;
        switch (current) {
            case 0:
                // OR ABORT makes inserting an existing fileId fail with a constraint error rather
                // than overwrite the row, unlike the other three kinds, which use OR REPLACE.
                return "INSERT OR ABORT INTO `ObstacleFileInfo` (`fileId`,`countryId`,`countryName`,`fileName`,`fileDescription`,`lastModified`) VALUES (?,?,?,?,?,?)";
            case 1:
                // OR REPLACE makes re-inserting a deselected countryId a no-op in effect instead
                // of an error.
                return "INSERT OR REPLACE INTO `ObstacleDeselection` (`countryId`) VALUES (?)";
            case 2:
                return "INSERT OR REPLACE INTO `ObstacleDownloadInfo` (`fileId`,`lastModified`,`parsedCount`) VALUES (?,?,?)";
            default:
                return "INSERT OR REPLACE INTO `FlarmEntry` (`flarmid`,`user`,`source`) VALUES (?,?,?)";
        }
    }

    @Override
    public final void bind(SupportSQLiteStatement statement, Object obj) {
        int current = this.kind;
        switch (current) {
            case 0:
                ObstacleFileInfo fileInfo = (ObstacleFileInfo) obj;
                statement.bindLong(1, fileInfo.getFileId());
                statement.bindLong(2, fileInfo.getCountryId());
                // A null text value is bound as NULL. Since every one of these columns is NOT NULL
                // in the schema, the insert then fails with a constraint error.
                if (fileInfo.getCountryName() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, fileInfo.getCountryName());
                }
                if (fileInfo.getFileName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, fileInfo.getFileName());
                }
                if (fileInfo.getFileDescription() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, fileInfo.getFileDescription());
                }
                if (fileInfo.getLastModified() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, fileInfo.getLastModified());
                }
                break;
            case 1:
                statement.bindLong(1, ((ObstacleDeselection) obj).countryId);
                break;
            case 2:
                // The DownloadInfoRecord constructor already rejects a null lastModified. The null
                // check here guards the binding regardless.
                DownloadInfoRecord record = (DownloadInfoRecord) obj;
                statement.bindLong(1, record.fileId);
                if (record.lastModified == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, record.lastModified);
                }
                statement.bindLong(3, record.parsedCount);
                return;
            default:
                FlarmEntry flarmEntry = (FlarmEntry) obj;
                if (flarmEntry.flarmid == null) {
                    statement.bindNull(1);
                } else {
                    statement.bindString(1, flarmEntry.flarmid);
                }
                if (flarmEntry.user == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, flarmEntry.user);
                }
                // A source of 0 is treated as missing and throws before anything is bound to index
                // 3. Any other value is stored as the text FlarmIds.sourceName returns for it, not
                // as the number.
                int source = flarmEntry.source;
                if (source == 0) throw new NullPointerException("src");
                statement.bindString(3, FlarmIds.sourceName(source));
        }
    }
}
