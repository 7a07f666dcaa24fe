/*
 * Reads and writes the obstacle tables through Room statements and cursors. The server's file list
 * is replaced as a whole. Download records are inserted, counted or deleted per file. Country
 * deselections exclude files from the download list. Each write runs in its own transaction, and
 * statements are released in finally blocks, even when the update fails.
 */
package org.sollerel.BelraRo.airspace.webservice;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Data access of the obstacle tables of {@link AirwebDatabase} (ObstacleFileInfo: the files the
 * server offers; ObstacleDownloadInfo: the files downloaded; ObstacleDeselection: countries left out),
 * as Room generates it.
 */
public final class ObstacleDao {
    public final RoomDatabase db;
    public final AirspaceInsertAdapter insertFileInfo;
    public final AirspaceInsertAdapter insertDeselection;
    public final AirspaceInsertAdapter insertDownloadInfo;
    public final AirspaceDeleteAdapter deleteDeselection;
    public final AirspaceQueryStatement deleteAllFileInfos;
    public final AirspaceQueryStatement updateParsedCount;
    public final AirspaceQueryStatement deleteAllDownloadInfos;
    public final AirspaceQueryStatement deleteDownloadInfo;

    public ObstacleDao(RoomDatabase db) {
        this.db = db;
        this.insertFileInfo = new AirspaceInsertAdapter(this, db, 0);
        this.insertDeselection = new AirspaceInsertAdapter(this, db, 1);
        this.insertDownloadInfo = new AirspaceInsertAdapter(this, db, 2);
        this.deleteDeselection = new AirspaceDeleteAdapter(this, db, 0);
        this.deleteAllFileInfos = new AirspaceQueryStatement(this, db, 0);
        this.updateParsedCount = new AirspaceQueryStatement(this, db, 1);
        this.deleteAllDownloadInfos = new AirspaceQueryStatement(this, db, 2);
        this.deleteDownloadInfo = new AirspaceQueryStatement(this, db, 3);
    }

    /**
     * Binds the arguments as longs at 1-based positions, in the order given. It runs the update in
     * its own transaction and always hands the statement back.
     */
    private void execute(AirspaceQueryStatement statement, long... args) {
        // Room's check that no suspending transaction is open on this thread.
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement stmt = statement.acquire();
        for (int i = 0; i < args.length; i++) {
            stmt.bindLong(i + 1, args[i]);
        }
        try {
            db.beginTransaction();
            try {
                stmt.executeUpdateDelete();
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            statement.release(stmt);
        }
    }

    /**
     * A SQL NULL becomes a null entry in the list instead of 0.
     */
    private List<Integer> queryInts(String sql) {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            ArrayList<Integer> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(cursor.isNull(0) ? null : cursor.getInt(0));
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /** Replaces the list of files offered by the server. */
    public void replace(List<ObstacleFileInfo> files) {
        // The outer transaction makes the delete and the inserts commit together, so a failed
        // insert also rolls back the delete. The transaction opened inside execute nests within
        // it.
        db.beginTransaction();
        try {
            execute(deleteAllFileInfos);
            insertFileInfo.insert(files);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Ids of downloaded files the server no longer offers. */
    public List<Integer> allObstaclesNotInOriginal() {
        return queryInts("select fileId from ObstacleDownloadInfo where fileId not in (select fileId from ObstacleFileInfo)");
    }

    /** Ids of offered files of countries not left out that are not downloaded or changed since. */
    public List<Integer> allObstaclesToDownload() {
        // A file with no download row (join column null) is listed, as is one whose stored
        // lastModified string differs from the offered one, in either direction. Files of
        // countries in ObstacleDeselection are excluded.
        return queryInts("select ObstacleFileInfo.fileId from ObstacleFileInfo left join ObstacleDownloadInfo on (ObstacleFileInfo.fileId = ObstacleDownloadInfo.fileId)"
                + " where ObstacleFileInfo.countryId not in (select countryId from ObstacleDeselection)"
                + " and (ObstacleDownloadInfo.fileId is null or ObstacleDownloadInfo.lastModified != ObstacleFileInfo.lastModified)");
    }

    public void deleteObstacle(int fileId) {
        execute(deleteDownloadInfo, fileId);
    }

    public void insertOrReplaceFileInfo(DownloadInfoRecord record) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertDownloadInfo.insert(record);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void updateObstacleCount(int fileId, int count) {
        // The count is bound first and fileId second, matching the parameter order of that
        // statement.
        execute(updateParsedCount, count, fileId);
    }

    /** Forgets all offered and downloaded files. */
    public void deleteAll() {
        // Runs as two separate transactions, so file infos and download infos are deleted
        // independently.
        execute(deleteAllFileInfos);
        execute(deleteAllDownloadInfos);
    }

    public List<ObstacleFileInfo> getObstacleFiles() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from ObstacleFileInfo order by countryName, fileName", 0);
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            ArrayList<ObstacleFileInfo> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Columns are looked up by name, so a missing column throws instead of reading the
                // wrong index.
                result.add(new ObstacleFileInfo(
                        cursor.getInt(cursor.getColumnIndexOrThrow("fileId")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("countryId")),
                        cursor.getString(cursor.getColumnIndexOrThrow("countryName")),
                        cursor.getString(cursor.getColumnIndexOrThrow("fileName")),
                        cursor.getString(cursor.getColumnIndexOrThrow("fileDescription")),
                        cursor.getString(cursor.getColumnIndexOrThrow("lastModified"))));
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /** Ids of the countries in ObstacleDeselection. */
    public List<Integer> getSelectedCountries() {
        return queryInts("select countryId from ObstacleDeselection");
    }

    public List<DownloadInfoRecord> getDownloadInfo() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from ObstacleDownloadInfo", 0);
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            ArrayList<DownloadInfoRecord> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new DownloadInfoRecord(
                        cursor.getString(cursor.getColumnIndexOrThrow("lastModified")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("fileId")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("parsedCount"))));
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Adding a country here removes its files from allObstaclesToDownload().
     */
    public void insert(ObstacleDeselection deselection) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            insertDeselection.insert(deselection);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Removing the deselection lets that country's files be listed for download again.
     */
    public void delete(ObstacleDeselection deselection) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            deleteDeselection.handle(deselection);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
