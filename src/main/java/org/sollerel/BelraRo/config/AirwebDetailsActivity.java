/*
 * Shows one airspace channel's name and, for each of its files, the name, description and validity
 * periods read from the AirwebStorage database. onCreate reads the channel id from the intent and
 * queries the channel, then its files joined with their update times, then each file's validity
 * rows. It builds FileRecord objects and inflates one item view per record. Storage is opened in
 * onCreate and closed in onDestroy.
 */
package org.sollerel.BelraRo.config;

import android.database.Cursor;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.time.Instant;

import java.util.ArrayList;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.airspace.webservice.AirwebStorage;
import org.sollerel.BelraRo.airspace.webservice.FileRecord;
import org.sollerel.BelraRo.airspace.xcgson.DateRange;
import org.sollerel.BelraRo.airspace.xcgson.DateRanges;

public class AirwebDetailsActivity extends BaseActivity
{
    public AirwebStorage airwebHelper;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.initActivity(this);

        androidx.appcompat.app.ActionBar a = getSupportActionBar();
        if (a != null) {
            a.setTitle(R.string.airspaceDetailsTitle);
            a.show();
            a.setDisplayHomeAsUpEnabled(true);
        }

        this.setContentView(R.layout.activity_airweb_details);
        // A missing extra yields 0, which leaves the empty layout on screen and never opens
        // storage.
        int chanid = this.getIntent().getIntExtra("AirwebDetailsActivity.CHANID", 0);
        if(chanid == 0) {
            return;
        }
        airwebHelper = new AirwebStorage(this);

        ArrayList<FileRecord> fileRecords;

        // Load channel details
        Cursor c = AirwebStorage.database.rawQuery("SELECT chanid, channame FROM channels where chanid=?", new String[]{Integer.valueOf(chanid).toString()});
        // A channels row for chanid must exist, because its columns are read right after
        // moveToNext.
        c.moveToNext();
        @SuppressWarnings("unused") int chanid2 = c.getInt(0);
        String channame = c.getString(1);
        fileRecords = new ArrayList<>();
        c.close();

        // Load file details
        c = AirwebStorage.database.rawQuery("SELECT oafiles.oaid,name,description,lastupdate,lastfetch from oafiles left outer join oaupdates on oafiles.oaid=oaupdates.oaid where chanid=?", new String[]{Integer.valueOf(chanid).toString()});
        // The left outer join keeps files that have no oaupdates row; for those, lastupdate and
        // lastfetch come back null, hence the isNull checks below.
        while (c.moveToNext()) {
            int file_oaid = c.getInt(0);
            String file_name = c.getString(1);
            String file_description = c.getString(2);

            // Both times are stored as epoch milliseconds.
            Instant file_lastupdate = (c.isNull(3) ? null : Instant.ofEpochMilli(c.getLong(3)));
            Instant file_lastfetch = (c.isNull(4) ? null : Instant.ofEpochMilli(c.getLong(4)));

            // Load ranges
            DateRanges file_ranges = new DateRanges();
            // Runs one validity query per file, and each row becomes a DateRange from valstart to
            // valend.
            Cursor c2 = AirwebStorage.database.rawQuery("select valstart,valend from oavalidities where oaid=?", new String[]{Integer.valueOf(file_oaid).toString()});
            while (c2.moveToNext()) {
                Instant start = Instant.ofEpochMilli(c2.getLong(0));
                Instant end = Instant.ofEpochMilli(c2.getLong(1));
                file_ranges.add(new DateRange(start, end));
            }
            // Closed before moving to the next file, so at most one inner cursor is open at a
            // time.
            c2.close();
            fileRecords.add(new FileRecord(file_name, file_description, file_lastupdate, file_lastfetch, file_ranges));
        }
        c.close();

        ((TextView) this.findViewById(R.id.chanName)).setText(channame);

        LinearLayout layout = (LinearLayout) this.findViewById(R.id.oaFiles);
        for (FileRecord fr : fileRecords) {
            LinearLayout frv = (LinearLayout) LinearLayout.inflate(this, R.layout.activity_airweb_details_item, null);

            ((TextView) frv.findViewById(R.id.oaName)).setText(fr.name);

            // Without a description, the item keeps the default text from its layout.
            if (fr.description != null) {
                ((TextView) frv.findViewById(R.id.oaDescription)).setText(fr.description);
            }

            LinearLayout layoutValidities = (LinearLayout) frv.findViewById(R.id.validityBlock);
            TextView validties = frv.findViewById(R.id.validities);

            // The validity block stays hidden while lastFetch is null.
            if (fr.lastFetch == null || fr.validity == null) {
                layoutValidities.setVisibility(View.GONE);
            } else {
                layoutValidities.setVisibility(View.VISIBLE);

                String validityStr = fr.validity.formatActivations(DateRange.now().zone, null, false);
                // An empty activation string shows the no-valid-data message instead.
                if (validityStr.length() == 0) {
                    validties.setText(R.string.airspaceNoValidData);
                } else {
                    validties.setText(validityStr);
                }
            }

            layout.addView(frv);
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppConfig.resumeActivity(this);
    }

    @Override
    public final void onDestroy() {
        // Releases the storage when the activity is destroyed, matching the open in onCreate.
        AirwebStorage.close();
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Reports -1000 as the result code to the caller before closing.
                setResult(-1000);
                finish();
                return true;
            default:
                return false;
        }
    }
}
