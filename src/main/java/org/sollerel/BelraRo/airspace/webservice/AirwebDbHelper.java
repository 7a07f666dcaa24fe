/*
 * Creates and upgrades three separate SQLite databases, chosen by the variant passed to the
 * constructor. Variant 1 holds payments, and variant 0 holds airspace channels, files, fetch
 * records and validity ranges. Any other variant, such as 2, holds track logs and places. The
 * constructor fixes each file's name and schema version, and SQLiteOpenHelper then calls onCreate
 * for a new file or onUpgrade when the stored version is lower.
 */
package org.sollerel.BelraRo.airspace.webservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;

import org.sollerel.BelraRo.util.Logger;

public final class AirwebDbHelper extends SQLiteOpenHelper {
      public final int variant;

      public AirwebDbHelper(Context context, int variant) {
          // Variant 1 maps to the file Payments at version 2, and variant 2 to BelraRo at version
          // 3. Any other value, including 0, maps to airweb.db at version 4.
          super(context, variant == 1 ? "Payments" : variant == 2 ? "BelraRo" : "airweb.db", null, variant == 1 ? 2 : variant == 2 ? 3 : 4);
          this.variant = variant;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String str;
        int i = this.variant;
        // Only this branch falls through to the shared execSQL at the end; the other two branches
        // run their own statements and return.
        if (i == 1)
            str = "CREATE TABLE Payments(Id INTEGER PRIMARY KEY AUTOINCREMENT,PriceEurCent INTEGER NOT NULL,ProductId TEXT NOT NULL,PurchaseTime INTEGER NOT NULL,OrderId TEXT NOT NULL,PurchaseToken TEXT NOT NULL,PurchaseContext TEXT,IsSynchronized INTEGER NOT NULL)";
        else if (i == 0) {
            db.execSQL("CREATE TABLE channels (chanid int primary key, channame text not null)");
            db.execSQL("CREATE TABLE channelselection (chanid int primary key, chanselected int not null DEFAULT 1)");
            db.execSQL("CREATE TABLE oafiles (oaid int primary key, chanid int not null, name text not null, description text, lastupdate int not null)");
            db.execSQL("CREATE TABLE oaupdates (oaid int primary key, lastfetch int not null, etag text not null)");
            // One file can have several validity rows, so oaid is not a key in this table.
            db.execSQL("CREATE TABLE oavalidities (oaid int not null, valstart int, valend int)");
            return;
        } else {
            db.execSQL("CREATE TABLE Tracklogs(Id INTEGER PRIMARY KEY AUTOINCREMENT,Filename TEXT NOT NULL,MD5 Text UNIQUE NOT NULL,SolleRelURL TEXT,SolleRelFlightId INTEGER)");
            createPlacesTable(db);
            return;
        }
        db.execSQL(str);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        int i = this.variant;
        if (i == 1) {
            if (oldVersion == 1 && newVersion > 1) {
                db.execSQL("UPDATE Payments set IsSynchronized=0");
            }
        } else if (i == 0) {
            // An airspace file at version 3 keeps its data and gains the etag column; the default
            // fills existing rows so NOT NULL holds. Any other older version drops all five tables
            // and rebuilds them empty.
            if (oldVersion == 3)
                db.execSQL("alter table oaupdates add column etag text not null default '\"--\"'");
            else {
                db.execSQL("DROP TABLE IF EXISTS channels");
                db.execSQL("DROP TABLE IF EXISTS channelselection");
                db.execSQL("DROP TABLE IF EXISTS oafiles");
                db.execSQL("DROP TABLE IF EXISTS oaupdates");
                db.execSQL("DROP TABLE IF EXISTS oavalidities");
                onCreate(db);
            }
        } else if (oldVersion == 1) {
            db.execSQL("DROP TABLE SolleRelUsers");
            db.execSQL("DROP TABLE Tracklogs");
            onCreate(db);
        } else if (oldVersion == 2) {
            createPlacesTable(db);
        }
    }

    public static void createPlacesTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Places(Id INTEGER PRIMARY KEY AUTOINCREMENT,Type INTEGER NOT NULL,Size INTEGER NOT NULL,Lon REAL NOT NULL,Lat REAL NOT NULL,Alt REAL NOT NULL,Name TEXT NOT NULL,Country TEXT NOT NULL)");
        Logger.logDebug("Building indexes for places");
        // elapsedRealtime is monotonic, so the logged index build time is not skewed by wall-clock
        // changes.
        var start = SystemClock.elapsedRealtime();
        db.execSQL("CREATE INDEX idx_places_lon ON Places(Lon ASC)");
        db.execSQL("CREATE INDEX idx_places_lat ON Places(Lat ASC)");
        db.execSQL("CREATE INDEX idx_places_type ON Places(Type ASC)");
        db.execSQL("CREATE INDEX idx_places_name ON Places(Name ASC)");
        Logger.logDebug(String.format("Indexes built: t=%dms", SystemClock.elapsedRealtime() - start));
    }
}
