/*
 * Serves as the Room open-helper delegate for two different schemas, selected by variant. Variant
 * 0 is the set of three obstacle tables (ObstacleFileInfo, ObstacleDownloadInfo and
 * ObstacleDeselection), and any other value is the single FlarmEntry table. createAllTables builds
 * the tables for a fresh file and stamps room_master_table with a hash. onValidateSchema compares
 * the expected column layout of each table with the layout read from the file, and dropAllTables
 * removes the same tables. onOpen hands the opened database to the owning database object only
 * when that object is an AirwebDatabase.
 */
package org.sollerel.BelraRo.airspace.webservice;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import java.util.HashMap;
import java.util.HashSet;

public final class AirspaceDatabaseCallback extends RoomOpenHelper.Delegate {

    /**
     * Only 0 selects the obstacle schema. Every other value, including negatives, falls into the
     * default branches and gets the FlarmEntry schema, so one class serves both databases.
     */
    public final int variant;
    /**
     * Read only in onOpen, where it is passed the opened database if it is an AirwebDatabase.
     */
    public final RoomDatabase configuration;

    /**
     * The version is handed to the base delegate as the schema version Room compares against the
     * file on open.
     */
    public AirspaceDatabaseCallback(RoomDatabase database, int version, int variant) {
        super(version);
        this.variant = variant;
        this.configuration = database;
    }

    @Override
    public final void createAllTables(SupportSQLiteDatabase pDb) {
        int current = this.variant;
        switch (current) {
            case 0:
                pDb.execSQL("CREATE TABLE IF NOT EXISTS `ObstacleFileInfo` (`fileId` INTEGER NOT NULL, `countryId` INTEGER NOT NULL, `countryName` TEXT NOT NULL, `fileName` TEXT NOT NULL, `fileDescription` TEXT NOT NULL, `lastModified` TEXT NOT NULL, PRIMARY KEY(`fileId`))");
                pDb.execSQL("CREATE TABLE IF NOT EXISTS `ObstacleDownloadInfo` (`fileId` INTEGER NOT NULL, `lastModified` TEXT NOT NULL, `parsedCount` INTEGER NOT NULL, PRIMARY KEY(`fileId`))");
                pDb.execSQL("CREATE TABLE IF NOT EXISTS `ObstacleDeselection` (`countryId` INTEGER NOT NULL, PRIMARY KEY(`countryId`))");
                pDb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room reads row 42 on open and compares this hash with the one it was built with,
                // and it rejects the database if the two differ. The string therefore has to
                // change whenever these CREATE statements change.
                pDb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ba0d3d8174620e947bcd4a4c3e1b1914')");
                break;
            // The default branch covers every variant other than 0. It creates only FlarmEntry,
            // keyed by the text column flarmid.
            default:
                pDb.execSQL("CREATE TABLE IF NOT EXISTS `FlarmEntry` (`flarmid` TEXT NOT NULL, `user` TEXT NOT NULL, `source` TEXT NOT NULL, PRIMARY KEY(`flarmid`))");
                pDb.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                pDb.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cab6355d258e3c0d84f86e293fe29dfb')");
        }
    }

    @Override
    public final RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase pDb) {
        int current = this.variant;
        switch (current) {
            case 0:
                // Each Column takes the column name, type, not-null flag, position in the primary
                // key (1 for the key column and 0 otherwise), default value and source. This
                // layout must mirror the CREATE statement above exactly, or validation fails on a
                // freshly created file.
                HashMap hashMap = new HashMap(6);
                hashMap.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 1, null, 1));
                hashMap.put("countryId", new TableInfo.Column("countryId", "INTEGER", true, 0, null, 1));
                hashMap.put("countryName", new TableInfo.Column("countryName", "TEXT", true, 0, null, 1));
                hashMap.put("fileName", new TableInfo.Column("fileName", "TEXT", true, 0, null, 1));
                hashMap.put("fileDescription", new TableInfo.Column("fileDescription", "TEXT", true, 0, null, 1));
                hashMap.put("lastModified", new TableInfo.Column("lastModified", "TEXT", true, 0, null, 1));
                // The two sets are the expected foreign keys and indices, and both are empty. Any
                // foreign key or index found in the file therefore counts as a mismatch.
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                TableInfo expectedFileInfo = new TableInfo("ObstacleFileInfo", hashMap, hashSet, hashSet2);
                TableInfo foundFileInfo = TableInfo.read(pDb, "ObstacleFileInfo");
                // The method returns on the first table that differs, so later tables are not
                // checked and the message names only that one table.
                if (!expectedFileInfo.equals(foundFileInfo)) {
                    // The failure message embeds both the expected and the found descriptions, so
                    // a schema drift can be diagnosed from the log alone.
                    return new RoomOpenHelper.ValidationResult(false, "ObstacleFileInfo(org.sollerel.BelraRo.airspace.webservice.ObstacleFileInfo).\n Expected:\n" + expectedFileInfo + "\n Found:\n" + foundFileInfo);
                }
                HashMap hashMap2 = new HashMap(3);
                hashMap2.put("fileId", new TableInfo.Column("fileId", "INTEGER", true, 1, null, 1));
                hashMap2.put("lastModified", new TableInfo.Column("lastModified", "TEXT", true, 0, null, 1));
                hashMap2.put("parsedCount", new TableInfo.Column("parsedCount", "INTEGER", true, 0, null, 1));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(0);
                TableInfo expectedDownloadInfo = new TableInfo("ObstacleDownloadInfo", hashMap2, hashSet3, hashSet4);
                TableInfo foundDownloadInfo = TableInfo.read(pDb, "ObstacleDownloadInfo");
                if (!expectedDownloadInfo.equals(foundDownloadInfo)) {
                    return new RoomOpenHelper.ValidationResult(false, "ObstacleDownloadInfo(org.sollerel.BelraRo.airspace.webservice.ObstacleDownloadInfo).\n Expected:\n" + expectedDownloadInfo + "\n Found:\n" + foundDownloadInfo);
                }
                HashMap hashMap3 = new HashMap(1);
                hashMap3.put("countryId", new TableInfo.Column("countryId", "INTEGER", true, 1, null, 1));
                HashSet hashSet5 = new HashSet(0);
                HashSet hashSet6 = new HashSet(0);
                TableInfo expectedDeselection = new TableInfo("ObstacleDeselection", hashMap3, hashSet5, hashSet6);
                TableInfo foundDeselection = TableInfo.read(pDb, "ObstacleDeselection");
                if (!expectedDeselection.equals(foundDeselection)) {
                    return new RoomOpenHelper.ValidationResult(false, "ObstacleDeselection(org.sollerel.BelraRo.airspace.webservice.ObstacleDeselection).\n Expected:\n" + expectedDeselection + "\n Found:\n" + foundDeselection);
                }
                break;
            default:
                HashMap map = new HashMap(3);
                map.put("flarmid", new TableInfo.Column("flarmid", "TEXT", true, 1, null, 1));
                map.put("user", new TableInfo.Column("user", "TEXT", true, 0, null, 1));
                map.put("source", new TableInfo.Column("source", "TEXT", true, 0, null, 1));
                HashSet hashSet7 = new HashSet(0);
                HashSet hashSet8 = new HashSet(0);
                TableInfo expectedFlarm = new TableInfo("FlarmEntry", map, hashSet7, hashSet8);
                TableInfo foundFlarm = TableInfo.read(pDb, "FlarmEntry");
                if (!expectedFlarm.equals(foundFlarm)) {
                    return new RoomOpenHelper.ValidationResult(false, "FlarmEntry(org.sollerel.BelraRo.live.FlarmEntry).\n Expected:\n" + expectedFlarm + "\n Found:\n" + foundFlarm);
                }
                break;
        }
        // This is reached only when every table of the selected variant matched its expected
        // layout.
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    @Override
    public final void dropAllTables(SupportSQLiteDatabase pDb) {
        // Only the variant's own tables are dropped, and room_master_table is left in place.
        switch (this.variant) {
            case 0:
                pDb.execSQL("DROP TABLE IF EXISTS `ObstacleFileInfo`");
                pDb.execSQL("DROP TABLE IF EXISTS `ObstacleDownloadInfo`");
                pDb.execSQL("DROP TABLE IF EXISTS `ObstacleDeselection`");
                break;
            default:
                pDb.execSQL("DROP TABLE IF EXISTS `FlarmEntry`");
        }
    }

    /**
     * Intentionally empty: nothing extra runs after the tables are created.
     */
    @Override
    public final void onCreate(SupportSQLiteDatabase pDb) {
    }

    @Override
    public final void onOpen(SupportSQLiteDatabase pDb) {
        // The instanceof guard means any other RoomDatabase passed in gets no open callback at
        // all.
        if (configuration instanceof AirwebDatabase) {
            ((AirwebDatabase) configuration).onOpened(pDb);
        }
    }

    @Override
    public final void onPreMigrate(SupportSQLiteDatabase pDb) {
        // Room's helper removes any full-text-search sync triggers left in the file before
        // migrations run. None of the tables created here declare such tables.
        DBUtil.dropFtsSyncTriggers(pDb);
    }

    @Override
    public final void onPostMigrate(SupportSQLiteDatabase pDb) {
    }
}
