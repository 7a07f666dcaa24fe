package org.sollerel.BelraRo.airspace.webservice;

import androidx.room.u_2;

import io.ktor.client.g_2;

public abstract class AirwebDatabase extends u_2 {
    public abstract ObstacleDao obstacleDao();

    public static final ba.k_2 dispatcher = new ba.k_2(g_2.k0);
}
