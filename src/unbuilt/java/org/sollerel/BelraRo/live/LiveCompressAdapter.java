package org.sollerel.BelraRo.live;

import java.util.ArrayList;
import java.util.List;

import org.sollerel.BelraRo.util.PlacesPaymentsDb;

class LiveCompressAdapter extends com.google.gson.t_2 {
    @Override
    public final Object b(m7.a_2 jsonReader) {
        ArrayList rows = PlacesPaymentsDb.splitRows(6, PlacesPaymentsDb.decodeValues(jsonReader.D()));
        PlacesPaymentsDb.accumulateRows(rows);
        ArrayList points = new ArrayList();

        for (int[] row : (ArrayList<int[]>) rows) {
            points.add(new LiveTrackpoint(row));
        }

        return points;
    }

    @Override
    public final void c(m7.b_2 writer, Object obj) {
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

            for (int k = 0; k < previous.length; k++) {
                current[k] = current[k] - previous[k];
            }
        }

        writer.y(PlacesPaymentsDb.encodeValues(rows));
    }

    public LiveCompressAdapter() {}
}
