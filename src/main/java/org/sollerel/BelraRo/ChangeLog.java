package org.sollerel.BelraRo;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.util.Logger;

/**
 * The program's change log, newest version first, read from the asset "changelog.txt":
 * an entry starts with a line "&lt;versionCode&gt; &lt;title&gt;", followed by its items as lines "* item".
 */
public final class ChangeLog {

    public static final String ASSET = "changelog.txt";

    public static final class Entry {
        public final int version;
        public final String title;
        public final String[] items;

        public Entry(int version, String title, String[] items) {
            this.version = version;
            this.title = title;
            this.items = items;
        }
    }

    /** The entries of the change log, newest first; empty when the program carries none. */
    public static List<Entry> entries(Context ctx) {
        ArrayList<Entry> entries = new ArrayList<>();
        try (BufferedReader r = new BufferedReader(
                new InputStreamReader(ctx.getAssets().open(ASSET), StandardCharsets.UTF_8))) {
            // Set by the first header line. Item lines before any header are cleared there and
            // never kept.
            int version = -1;
            String title = null;
            ArrayList<String> items = new ArrayList<>();
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty())
                    continue;
                if (line.startsWith("*")) {
                    items.add(line.substring(1).trim());
                    continue;
                }
                // A header line closes the entry before it.
                if (title != null)
                    entries.add(new Entry(version, title, items.toArray(new String[0])));
                int space = line.indexOf(' ');
                // "123 Bug fixes" gives version 123 and title "Bug fixes". A header with only a
                // number gives an empty title. A non-numeric header throws, which ends reading.
                version = Integer.parseInt(space < 0 ? line : line.substring(0, space));
                title = space < 0 ? "" : line.substring(space + 1).trim();
                items.clear();
            }
            // The last entry has no header after it to close it.
            if (title != null)
                entries.add(new Entry(version, title, items.toArray(new String[0])));
        } catch (FileNotFoundException e) {
            // no change log in this build
        } catch (IOException | NumberFormatException e) {
            // The entries read before the failure are still returned.
            Logger.logErrorWithException("changelog", e);
        }
        return entries;
    }
}
