/*
 * Gson adapter that stores a list of LiveTrackpoint values as one compact string. Writing packs
 * each point into an int row, replaces every row after the first with its difference from the row
 * before, and encodes the rows with PlacesPaymentsDb.encodeWinch. Reading runs decodeWinch,
 * splitRows and accumulateRows on the string, then builds one LiveTrackpoint from each row.
 */
package org.sollerel.BelraRo.live;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.util.PlacesPaymentsDb;

class LiveCompressAdapter extends TypeAdapter<Object> {
    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // The row width of 6 matches the six ints of toPackedInts: lat, lon, seconds, gpsAlt,
        // baroAlt and elevation.
        ArrayList rows = PlacesPaymentsDb.splitRows(6, PlacesPaymentsDb.decodeWinch(jsonReader.nextString()));
        PlacesPaymentsDb.accumulateRows(rows);
        ArrayList points = new ArrayList();

        for (int[] row : (ArrayList<int[]>) rows) {
            points.add(new LiveTrackpoint(row));
        }

        return points;
    }

    @Override
    public final void write(JsonWriter writer, Object obj) throws IOException {
        // The cast assumes obj is a List of LiveTrackpoint. Because toPackedInts can be
        // overridden, each point's own class decides its packing.
        List<LiveTrackpoint> list = (List) obj;
        ArrayList rows = new ArrayList();

        for (LiveTrackpoint liveTrackpoint : list) {
            rows.add(liveTrackpoint.toPackedInts());
        }

        // Turn every row except the first into the difference to its predecessor;
        // walking backwards keeps the predecessor's original values available.
        for (int index = rows.size() - 1; index > 0; index--) {
            int[] previous = (int[]) rows.get(index - 1);
            int[] current = (int[]) rows.get(index);

            // The loop uses the earlier row's length, so all rows are expected to be the same
            // width. Example: rows [100, 200] and [103, 198] become [100, 200] and [3, -2].
            for (int k = 0; k < previous.length; k++) {
                current[k] = current[k] - previous[k];
            }
        }

        writer.value(PlacesPaymentsDb.encodeWinch(rows));
    }

    public LiveCompressAdapter() {}
}
