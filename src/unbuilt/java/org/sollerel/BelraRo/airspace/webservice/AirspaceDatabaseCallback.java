package org.sollerel.BelraRo.airspace.webservice;

import androidx.room.u_2;
import androidx.room.v_2;
import androidx.room.w_2;
import androidx.sqlite.db.framework.c_2;
import b2.a_2;
import b2.f_2;
import java.util.HashMap;
import java.util.HashSet;

public final class AirspaceDatabaseCallback extends v_2 {

    public final int variant;
    public final u_2 configuration;

    public AirspaceDatabaseCallback(u_2 database, int version, int variant) {
        super(version);
        this.variant = variant;
        this.configuration = database;
    }

    @Override
    public final void a(c_2 pDb) {
        int current = this.variant;
        switch (current) {
            case 0:
                pDb.G("CREATE TABLE IF NOT EXISTS `ObstacleFileInfo` (`fileId` INTEGER NOT NULL, `countryId` INTEGER NOT NULL, `countryName` TEXT NOT NULL, `fileName` TEXT NOT NULL, `fileDescription` TEXT NOT NULL, `lastModified` TEXT NOT NULL, PRIMARY KEY(`fileId`))");
                pDb.G("CREATE TABLE IF NOT EXISTS `ObstacleDownloadInfo` (`fileId` INTEGER NOT NULL, `lastModified` TEXT NOT NULL, `parsedCount` INTEGER NOT NULL, PRIMARY KEY(`fileId`))");
                pDb.G("CREATE TABLE IF NOT EXISTS `ObstacleDeselection` (`countryId` INTEGER NOT NULL, PRIMARY KEY(`countryId`))");
                pDb.G("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                pDb.G("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ba0d3d8174620e947bcd4a4c3e1b1914')");
                break;
            default:
                pDb.G("CREATE TABLE IF NOT EXISTS `FlarmEntry` (`flarmid` TEXT NOT NULL, `user` TEXT NOT NULL, `source` TEXT NOT NULL, PRIMARY KEY(`flarmid`))");
                pDb.G("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                pDb.G("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'cab6355d258e3c0d84f86e293fe29dfb')");
        }
    }

    @Override
    public final w_2 k(c_2 pDb) {
        int current = this.variant;
        switch (current) {
            case 0:
                HashMap hashMap = new HashMap(6);
                hashMap.put("fileId", new a_2("fileId", "INTEGER", true, 1, null, 1));
                hashMap.put("countryId", new a_2("countryId", "INTEGER", true, 0, null, 1));
                hashMap.put("countryName", new a_2("countryName", "TEXT", true, 0, null, 1));
                hashMap.put("fileName", new a_2("fileName", "TEXT", true, 0, null, 1));
                hashMap.put("fileDescription", new a_2("fileDescription", "TEXT", true, 0, null, 1));
                hashMap.put("lastModified", new a_2("lastModified", "TEXT", true, 0, null, 1));
                HashSet hashSet = new HashSet(0);
                HashSet hashSet2 = new HashSet(0);
                f_2 expectedFileInfo = new f_2("ObstacleFileInfo", hashMap, hashSet, hashSet2);
                f_2 foundFileInfo = f_2.a(pDb, "ObstacleFileInfo");
                if (!expectedFileInfo.equals(foundFileInfo)) {
                    return new w_2(false, "ObstacleFileInfo(org.sollerel.BelraRo.airspace.webservice.ObstacleFileInfo).\n Expected:\n" + expectedFileInfo + "\n Found:\n" + foundFileInfo);
                }
                HashMap hashMap2 = new HashMap(3);
                hashMap2.put("fileId", new a_2("fileId", "INTEGER", true, 1, null, 1));
                hashMap2.put("lastModified", new a_2("lastModified", "TEXT", true, 0, null, 1));
                hashMap2.put("parsedCount", new a_2("parsedCount", "INTEGER", true, 0, null, 1));
                HashSet hashSet3 = new HashSet(0);
                HashSet hashSet4 = new HashSet(0);
                f_2 expectedDownloadInfo = new f_2("ObstacleDownloadInfo", hashMap2, hashSet3, hashSet4);
                f_2 foundDownloadInfo = f_2.a(pDb, "ObstacleDownloadInfo");
                if (!expectedDownloadInfo.equals(foundDownloadInfo)) {
                    return new w_2(false, "ObstacleDownloadInfo(org.sollerel.BelraRo.airspace.webservice.ObstacleDownloadInfo).\n Expected:\n" + expectedDownloadInfo + "\n Found:\n" + foundDownloadInfo);
                }
                HashMap hashMap3 = new HashMap(1);
                hashMap3.put("countryId", new a_2("countryId", "INTEGER", true, 1, null, 1));
                HashSet hashSet5 = new HashSet(0);
                HashSet hashSet6 = new HashSet(0);
                f_2 expectedDeselection = new f_2("ObstacleDeselection", hashMap3, hashSet5, hashSet6);
                f_2 foundDeselection = f_2.a(pDb, "ObstacleDeselection");
                if (!expectedDeselection.equals(foundDeselection)) {
                    return new w_2(false, "ObstacleDeselection(org.sollerel.BelraRo.airspace.webservice.ObstacleDeselection).\n Expected:\n" + expectedDeselection + "\n Found:\n" + foundDeselection);
                }
                break;
            default:
                HashMap map = new HashMap(3);
                map.put("flarmid", new a_2("flarmid", "TEXT", true, 1, null, 1));
                map.put("user", new a_2("user", "TEXT", true, 0, null, 1));
                map.put("source", new a_2("source", "TEXT", true, 0, null, 1));
                HashSet hashSet7 = new HashSet(0);
                HashSet hashSet8 = new HashSet(0);
                f_2 expectedFlarm = new f_2("FlarmEntry", map, hashSet7, hashSet8);
                f_2 foundFlarm = f_2.a(pDb, "FlarmEntry");
                if (!expectedFlarm.equals(foundFlarm)) {
                    return new w_2(false, "FlarmEntry(org.sollerel.BelraRo.live.FlarmEntry).\n Expected:\n" + expectedFlarm + "\n Found:\n" + foundFlarm);
                }
                break;
        }
        return new w_2(true, null);
    }
}
