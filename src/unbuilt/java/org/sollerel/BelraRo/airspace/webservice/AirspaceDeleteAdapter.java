package org.sollerel.BelraRo.airspace.webservice;

import androidx.room.d_2;
import androidx.room.u_2;
import d2.g_2;
import org.sollerel.BelraRo.live.FlarmEntry;

public final class AirspaceDeleteAdapter extends d_2 {

    public final int kind;
    public final Object value;

    public AirspaceDeleteAdapter(Object obj, u_2 room, int i) {
        super(room, 0);
        this.kind = i;
        this.value = obj;
    }

    @Override
    public final String c() {
        if (this.kind != 0) {
            return "DELETE FROM `FlarmEntry` WHERE `flarmid` = ?";
        }
        return "DELETE FROM `ObstacleDeselection` WHERE `countryId` = ?";
    }

    @Override
    public final void e(g_2 statement, Object obj) {
        if (this.kind != 0) {
            FlarmEntry flarmEntry = (FlarmEntry) obj;
            if (flarmEntry.flarmid == null) {
                statement.U(1);
            } else {
                statement.I(1, flarmEntry.flarmid);
            }
        } else {
            statement.D0(1, ((ObstacleDeselection) obj).countryId);
        }
    }
}
