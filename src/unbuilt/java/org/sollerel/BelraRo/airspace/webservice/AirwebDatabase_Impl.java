package org.sollerel.BelraRo.airspace.webservice;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class AirwebDatabase_Impl extends AirwebDatabase {
    public static final int INITIAL_STATE = 0;
    public volatile ObstacleDao obstacleDaoInstance;

    @Override
    public final androidx.room.k_2 d() {
        HashMap shadowTablesMap = new HashMap(0);
        HashMap viewTables = new HashMap(0);
        return new androidx.room.k_2(this, shadowTablesMap, viewTables, "ObstacleFileInfo", "ObstacleDownloadInfo", "ObstacleDeselection");
    }

    @Override
    public final d2.d_2 e(androidx.room.b_2 config) {
        androidx.room.x_2 _openDelegate = new androidx.room.x_2(config, new AirwebDatabaseOpenDelegate(this, 5, 0), "ba0d3d8174620e947bcd4a4c3e1b1914", "79f0d42ff5c5797576572e5b8ee5493e");
        Context context = config.a;
        d2.b_2 _configuration = new d2.b_2(context, config.b, _openDelegate);
        return ((p5.f_2) config.c).m(_configuration);
    }

    @Override
    public final List f(LinkedHashMap autoMigrationSpecs) {
        return Arrays.asList(new com.activelook.activelooksdk.core.ble.a_2[0]);
    }

    @Override
    public final Set h() {
        return new HashSet();
    }

    @Override
    public final Map i() {
        Map _typeConvertersMap = new HashMap();
        _typeConvertersMap.put(ObstacleDao.class, Collections.emptyList());
        return _typeConvertersMap;
    }

    @Override
    public final ObstacleDao obstacleDao() {
        ObstacleDao obstacleDao_Impl;
        if (this.obstacleDaoInstance != null) {
            return (ObstacleDao)this.obstacleDaoInstance;
        }
        synchronized (this) {
            if (this.obstacleDaoInstance == null) {
                this.obstacleDaoInstance = new ObstacleDao(this);
            }
            obstacleDao_Impl = this.obstacleDaoInstance;
        }
        return obstacleDao_Impl;
    }
}
