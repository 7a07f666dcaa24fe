package org.sollerel.BelraRo.airspace.webservice;

import androidx.room.d_2;
import androidx.room.u_2;
import d2.g_2;
import org.sollerel.BelraRo.live.FlarmEntry;
import org.sollerel.BelraRo.live.FlarmIds;

public final class AirspaceInsertAdapter extends d_2 {

    public final int kind;
    public final Object value;

    public AirspaceInsertAdapter(Object obj, u_2 database, int kind) {
        super(database, 1);
        this.kind = kind;
        this.value = obj;
    }

    @Override
    public final String c() {
        int current = this.kind;
        switch (current) {
            case 0:
                return "INSERT OR ABORT INTO `ObstacleFileInfo` (`fileId`,`countryId`,`countryName`,`fileName`,`fileDescription`,`lastModified`) VALUES (?,?,?,?,?,?)";
            case 1:
                return "INSERT OR REPLACE INTO `ObstacleDeselection` (`countryId`) VALUES (?)";
            case 2:
                return "INSERT OR REPLACE INTO `ObstacleDownloadInfo` (`fileId`,`lastModified`,`parsedCount`) VALUES (?,?,?)";
            default:
                return "INSERT OR REPLACE INTO `FlarmEntry` (`flarmid`,`user`,`source`) VALUES (?,?,?)";
        }
    }

    @Override
    public final void e(g_2 statement, Object obj) {
        int current = this.kind;
        switch (current) {
            case 0:
                ObstacleFileInfo fileInfo = (ObstacleFileInfo) obj;
                statement.D0(1, fileInfo.getFileId());
                statement.D0(2, fileInfo.getCountryId());
                if (fileInfo.getCountryName() == null) {
                    statement.U(3);
                } else {
                    statement.I(3, fileInfo.getCountryName());
                }
                if (fileInfo.getFileName() == null) {
                    statement.U(4);
                } else {
                    statement.I(4, fileInfo.getFileName());
                }
                if (fileInfo.getFileDescription() == null) {
                    statement.U(5);
                } else {
                    statement.I(5, fileInfo.getFileDescription());
                }
                if (fileInfo.getLastModified() == null) {
                    statement.U(6);
                } else {
                    statement.I(6, fileInfo.getLastModified());
                }
                break;
            case 1:
                statement.D0(1, ((ObstacleDeselection) obj).countryId);
                break;
            case 2:
                DownloadInfoRecord record = (DownloadInfoRecord) obj;
                statement.D0(1, record.fileId);
                if (record.lastModified == null) {
                    statement.U(2);
                } else {
                    statement.I(2, record.lastModified);
                }
                statement.D0(3, record.parsedCount);
                return;
            default:
                FlarmEntry flarmEntry = (FlarmEntry) obj;
                if (flarmEntry.flarmid == null) {
                    statement.U(1);
                } else {
                    statement.I(1, flarmEntry.flarmid);
                }
                if (flarmEntry.user == null) {
                    statement.U(2);
                } else {
                    statement.I(2, flarmEntry.user);
                }
                int source = flarmEntry.source;
                b2.b_2.z("src", source);
                statement.I(3, FlarmIds.sourceName(source));
        }
    }
}
