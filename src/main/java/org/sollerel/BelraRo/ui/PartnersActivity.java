/*
 * Builds the partners list: loads the adverts cached in the cache directory's advert folder, sorts
 * them with AdvertWeightComparator, and keeps those whose start and end include the current time
 * and whose category is "normal". They are shown through PartnersAdapter, and AdvertClickListener
 * handles taps. The up button just finishes the activity.
 */
package org.sollerel.BelraRo.ui;

import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.sollerel.BelraRo.BaseActivity;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.rest.apis.AdvertApi;
import org.sollerel.BelraRo.rest.apis.AdvertFileLoader;
import org.sollerel.BelraRo.rest.apis.AdvertWeightComparator;

/**
 * The partners: the cached adverts of category "normal" that run now, by weight; a tap opens
 * the partner's link ({@link AdvertClickListener}).
 */
public class PartnersActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.applyTheme(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.partnersTitle);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setContentView(R.layout.partners_list);
        ListView listView = findViewById(R.id.list);

        // One timestamp is taken before the loop, so every advert is checked against the same
        // moment.
        GregorianCalendar now = new GregorianCalendar();
        ArrayList<AdvertApi.Advert> cached = AdvertFileLoader.loadAdverts(new File(getCacheDir(), "advert"));
        // Sorting before filtering is enough, because the loop keeps adverts in their sorted
        // order.
        Collections.sort(cached, new AdvertWeightComparator());
        ArrayList<AdvertApi.Advert> adverts = new ArrayList<>();
        for (AdvertApi.Advert advert : cached) {
            // A null start or end leaves that side open; an advert with only an end passes until
            // that end is past, and one starting exactly now is kept.
            if (advert.start != null && now.before(advert.start)) continue;
            if (advert.end != null && now.after(advert.end)) continue;
            if (!"normal".equals(advert.category)) continue;
            adverts.add(advert);
        }
        PartnersAdapter adapter = new PartnersAdapter(this, adverts);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdvertClickListener(this, adapter));
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
