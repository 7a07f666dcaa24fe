package org.sollerel.BelraRo.live;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.sollerel.BelraRo.airspace.webservice.DatabaseDelegate;

public final class LiveDatabase_Impl extends LiveDatabase {
    public volatile FlarmDao flarmDao;

    @Override
    public final androidx.room.k_2 d() {
        return new androidx.room.k_2(this, new HashMap(0), new HashMap(0), "FlarmEntry");
    }

    @Override
    public final d2.d_2 e(androidx.room.b_2 databaseConfiguration) {
        androidx.room.x_2 openHelper = new androidx.room.x_2(
                databaseConfiguration,
                new DatabaseDelegate(this, 1, 1),
                "cab6355d258e3c0d84f86e293fe29dfb",
                "ada50a878f1f84dfa4e7700afab0bd9c"
        );
        Context context = databaseConfiguration.a;
        d2.b_2 helperConfiguration = new d2.b_2(context, databaseConfiguration.b, openHelper);
        return ((p5.f_2) databaseConfiguration.c).m(helperConfiguration);
    }

    @Override
    public final List f(LinkedHashMap linkedHashMap) {
        return Arrays.asList(new com.activelook.activelooksdk.core.ble.a_2[0]);
    }

    @Override
    public final Map i() {
        HashMap hashMap = new HashMap();
        hashMap.put(FlarmDao.class, Collections.emptyList());
        return hashMap;
    }

    @Override
    public final Set h() {
        return new HashSet();
    }

    @Override
    public final FlarmDao getFlarmDao() {
        FlarmDao flarmDao;
        if (this.flarmDao != null) {
            return this.flarmDao;
        }
        synchronized (this) {
            if (this.flarmDao == null) {
                this.flarmDao = new FlarmDao(this);
            }
            flarmDao = this.flarmDao;
        }
        return flarmDao;
    }
}
