/*
 * Reads and writes the FlarmEntry table directly. Reads run raw SQL through the Room database and
 * build each entry from the cursor by column position; writes go through the open helper's
 * writable database. Sources are stored as enum names and turned back into int codes with
 * FlarmIds, so a name that is not a Source constant cannot be read back.
 */
package org.sollerel.BelraRo.live;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SimpleSQLiteQuery;

import java.util.ArrayList;
import java.util.List;

/** Access to the `FlarmEntry` table of the {@link LiveDatabase}. */
public final class FlarmDao {
    private final RoomDatabase db;

    public FlarmDao(RoomDatabase db) {
        this.db = db;
    }

    /**
     * Every SELECT must list flarmid, user and source in that order. An unknown source name makes
     * sourceFromName throw part way through; the finally block still closes the cursor.
     */
    private List<FlarmEntry> query(String sql, Object[] args) {
        ArrayList<FlarmEntry> result = new ArrayList<>();
        Cursor c = db.query(new SimpleSQLiteQuery(sql, args));
        try {
            while (c.moveToNext()) {
                result.add(new FlarmEntry(c.getString(0), c.getString(1), FlarmIds.sourceFromName(c.getString(2))));
            }
        } finally {
            c.close();
        }
        return result;
    }

    /** All entries, by FLARM id. */
    public List<FlarmEntry> getFlarmInfos() {
        return query("SELECT `flarmid`, `user`, `source` FROM `FlarmEntry` ORDER BY `flarmid`", null);
    }

    public List<FlarmEntry> getEntryForSource(FlarmIds.Source source) {
        return query("SELECT `flarmid`, `user`, `source` FROM `FlarmEntry` WHERE `source` = ?", new Object[]{source.name()});
    }

    /**
     * Returns null when no row matches, otherwise the first row the query returns.
     */
    public FlarmEntry getEntry(String flarmid) {
        List<FlarmEntry> l = query("SELECT `flarmid`, `user`, `source` FROM `FlarmEntry` WHERE `flarmid` = ?", new Object[]{flarmid});
        return l.isEmpty() ? null : l.get(0);
    }

    /** Inserts or replaces the entry of this FLARM id. */
    public void save(FlarmEntry entry) {
        ContentValues v = new ContentValues();
        v.put("flarmid", entry.flarmid);
        v.put("user", entry.user);
        v.put("source", FlarmIds.sourceName(entry.source));
        // CONFLICT_REPLACE makes a clash on a unique constraint replace the old row instead of
        // failing. sourceName throws for a code outside 1..3 before anything is written.
        db.getOpenHelper().getWritableDatabase().insert("FlarmEntry", SQLiteDatabase.CONFLICT_REPLACE, v);
    }

    public void insert(FlarmEntry entry) {
        save(entry);
    }

    public void deleteFlarm(FlarmEntry entry) {
        db.getOpenHelper().getWritableDatabase().delete("FlarmEntry", "`flarmid` = ?", new Object[]{entry.flarmid});
    }

    public void deleteAll() {
        db.getOpenHelper().getWritableDatabase().execSQL("DELETE FROM `FlarmEntry`");
    }
}
