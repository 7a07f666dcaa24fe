/*
 * Stores the airspace catalogue in one shared SQLite connection opened through AirwebDbHelper
 * variant 0, plus one cached JSON file per file id. Each constructed instance opens the connection
 * if needed and is counted, and close shuts the connection when the last one is released. The
 * channel queries use the connection without taking lock. The fetch-record, validity and
 * description helpers take lock and do nothing while the connection is closed.
 */
package org.sollerel.BelraRo.airspace.webservice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.time.Instant;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import org.sollerel.BelraRo.airspace.xcgson.DateRange;
import org.sollerel.BelraRo.airspace.xcgson.GsonHolder;

import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.util.Logger;

public final class AirwebStorage {

    /**
     * Number of constructed instances not yet matched by close; the connection closes when this
     * returns to 0.
     */
    public static int openCount = 0;

    public AirwebStorage(Context ctx) {
        synchronized (lock) {
            if (database == null)
                database = new AirwebDbHelper(ctx, 0).getWritableDatabase();
            openCount++;
        }
    }

    /**
     * Call once per constructed instance. The last call closes the connection and sets it to null,
     * so the unlocked queries below need another instance first.
     */
    public static void close() {
        synchronized (lock) {
            openCount--;
            if (openCount == 0) {
                database.close();
                database = null;
            }
        }
    }

    public static final Object lock = new Object();
    public static SQLiteDatabase database = null;
    /**
     * A channel with no channelselection row gets NULL from the left join and is left out, and a
     * channel with no files is dropped by the inner join.
     */
    public static ArrayList getSelectedOaIds() {
        Cursor cursor = database.query("channels inner join oafiles on channels.chanid=oafiles.chanid left outer join oaupdates on oafiles.oaid=oaupdates.oaid left outer join channelselection on channels.chanid=channelselection.chanid", new String[]{"oafiles.oaid"}, "chanselected", null, null, null, null);
        ArrayList arrayList = new ArrayList();
        while (cursor.moveToNext()) {
            arrayList.add(cursor.getInt(0));
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Groups rows by chanid in a SparseArray, so one channel row becomes many FileRecords. For
     * example, rows for channel 7 "B" (selected, files x and a) and channel 3 "A" (no selection
     * row) give [A unselected, B selected with files a, x].
     */
    public static ArrayList loadChannels() {
        Cursor cursor = database.rawQuery("SELECT channels.chanid,channame,chanselected,oafiles.oaid,name,description,lastupdate,lastfetch from channels inner join oafiles on channels.chanid=oafiles.chanid left outer join oaupdates on oafiles.oaid=oaupdates.oaid left outer join channelselection on channels.chanid=channelselection.chanid", null);
        SparseArray sparseArray = new SparseArray();
        while (true) {
            boolean moveToNext = cursor.moveToNext();
            // Reset on every row; it only matters for the row that creates a new channel.
            boolean selected = true;
            if (!moveToNext) break;

            int chanId = cursor.getInt(0);
            if (sparseArray.get(chanId) == null) {
                String chanName = cursor.getString(1);
                if (cursor.isNull(2) || cursor.getInt(2) == 0) {
                    selected = false;
                }
                sparseArray.put(chanId, new Channel(chanId, chanName, selected));
            }
            Channel created = (Channel) sparseArray.get(chanId);
            cursor.getInt(3);
            FileRecord file = new FileRecord(cursor.getString(4), cursor.getString(5),
                    cursor.isNull(6) ? null : Instant.ofEpochMilli(cursor.getLong(6)),
                    cursor.isNull(7) ? null : Instant.ofEpochMilli(cursor.getLong(7)), null);
            created.files.add(file);
        }
        cursor.close();
        ArrayList channels = new ArrayList(sparseArray.size());
        for(int i = 0; i < sparseArray.size(); i++) {
            channels.add(sparseArray.get(sparseArray.keyAt(i)));
            Collections.sort(((Channel) channels.get(i)).files, new AirspaceComparator(0));
        }
        Collections.sort(channels, new AirspaceComparator(1));

        return channels;
    }

    /**
     * Conflict mode 5 turns this into an upsert keyed on chanid, so repeated calls overwrite the
     * flag instead of failing.
     */
    public static void setChannelSelected(int id, boolean b) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("chanid", id);
        contentValues.put("chanselected", b ? 1 : 0);
        database.insertWithOnConflict("channelselection", null, contentValues, 5); // CONFLICT_REPLACE
    }

    /**
     * Returns null both while the connection is closed and when the file has no fetch record.
     */
    public static FetchInfo getUpdateInfo(Integer id) {
        synchronized (lock) {
            if (AirwebStorage.database == null) return null;
            Cursor fi = AirwebStorage.database.rawQuery("SELECT lastfetch,etag FROM oaupdates where oaid=?", new String[]{id.toString()});
            FetchInfo info = null;
            if (fi.moveToNext()) {
                info = new FetchInfo(fi.getLong(0), fi.getString(1));
            }
            fi.close();
            return info;
        }
    }

    /**
     * Returns null and keeps the file when it is missing or unreadable. Malformed JSON, a number
     * format error or a missing required field is logged, and then deleteCache drops the file and
     * its fetch record.
     */
    public static AirwebFile readAirwebFile(Integer id) {
        File jsonFile = getJsonFile(id, null);
        try {
            // The inner try closes the reader before either catch runs, so deleteCache never
            // deletes a file that is still open.
            try (FileReader reader = new FileReader(jsonFile)){
                Gson gson = GsonHolder.gson;

                AirwebFile res = gson.fromJson(reader, AirwebFile.class);
                // Gson returns null for an empty file, so an empty file is handled like one with
                // missing fields.
                if (res == null || res.name == null || res.channame == null || null == res.airspaces)
                    throw new JsonSyntaxException("Incorrect json fields in AirwebFile.");
                return res;
            }
        }  catch (JsonParseException | NumberFormatException e1) {
            Logger.logErrorWithException("jsparse", e1);
            deleteCache(id);
        } catch (IOException jsonFile1) {
            return null;
        }
        return null;
    }

    /**
     * Removes the JSON file and its oaupdates row but keeps the oafiles and oavalidities rows.
     */
    public static void deleteCache(Integer id) {
        synchronized (lock) {
            if (database != null) {
                File jsonFile = getJsonFile(id, null);
                if (jsonFile.exists()) jsonFile.delete();
                database.delete("oaupdates", "oaid=?", new String[] { id.toString() });
            }
        }
    }


    public static void saveValidities(Integer id) {
        // Parsed before taking lock, so reading the file does not hold up other locked callers.
        AirwebFile afi = readAirwebFile(id);
        synchronized (lock) {
            if (AirwebStorage.database == null) return;
            // Old ranges are deleted first, so a missing file or a file without valid leaves this
            // id with no validity rows.
            AirwebStorage.database.delete("oavalidities", "oaid=?", new String[]{id.toString()});
            if (afi == null || afi.valid == null) return;
            for (DateRange dr : afi.valid) {
                ContentValues val = new ContentValues();
                val.put("oaid", id);
                // Stored as epoch milliseconds; each range needs both a start and an end.
                val.put("valstart", dr.start.toEpochMilli());
                val.put("valend", dr.end.toEpochMilli());
                AirwebStorage.database.insert("oavalidities", null, val);
            }
        }
    }

    public static void updateDescription(Integer id) {
        // A null description is written as NULL and replaces any earlier text.
        AirwebFile afi = readAirwebFile(id);
        synchronized (lock) {
            if (afi != null && AirwebStorage.database != null) {
                ContentValues vals = new ContentValues();
                vals.put("description", afi.description);
                AirwebStorage.database.update("oafiles", vals, "oaid=?", new String[]{id.toString()});
            }
        }
    }

    /**
     * fi must not be null. Mode 5 replaces an existing row, so each file keeps one fetch record.
     */
    public static void saveUpdateInfo(int id, FetchInfo fi) {
        synchronized (lock) {
            if (database != null) {
                ContentValues cv = new ContentValues();
                cv.put("oaid", id);
                cv.put("lastfetch", fi.lastModified);
                cv.put("etag", fi.etag);
                database.insertWithOnConflict("oaupdates", null, cv, 5); //CONFLICT_REPLACE
            }
        }
    }

    /**
     * Builds the name id plus ".json" plus suffix, so id 42 with suffix ".tmp" gives 42.json.tmp
     * and a null suffix gives 42.json. The folder is created if it is missing.
     */
    public static File getJsonFile(Integer id, String suffix) {
        if (suffix == null)
            suffix = "";
        File path;
        if (Build.VERSION.SDK_INT >= 22)
            // Avoid Auto Backup for Airweb files
            path = new File(AppConfig.appContext().getNoBackupFilesDir(), "Airspaces.web");
        else
            path = AppConfig.appContext().getDir("Airspaces.web", Context.MODE_PRIVATE);
        path.mkdirs();
        return new File(path.getAbsolutePath(), id.toString() + ".json" + suffix);
    }
}
