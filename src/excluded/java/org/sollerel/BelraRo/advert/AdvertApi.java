/*
 * Pairs two interface calls with the data classes they return, and adds helpers that read adverts
 * stored one per file in a directory, each file named by its integer id. listAdvertIds turns file
 * names into ids, loadAdverts parses each id's file through loadAdvert, and both getActiveAdverts
 * and chooseWeightedAdverts start from loadAdverts. From there they build either a filtered list
 * ranked by weight or a weight-biased random order. Files whose names are not numbers, or that
 * fail to load, are logged and skipped, so callers get whatever could be read.
 */
package org.sollerel.BelraRo.advert;

import com.google.gson.Gson;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;

import d.b.f;
import d.b.s;
import d.b.t;
import d.b_2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.LinkedList;

import org.sollerel.BelraRo.util.ByteArrayAdapter;
import org.sollerel.BelraRo.util.DontObfuscate;
import org.sollerel.BelraRo.util.GregorianCalendarAdapter;
import org.sollerel.BelraRo.util.Log;

public interface AdvertApi {

    @f(a = "advert")
    b_2<LinkedList<ActiveAdvert>> listActiveAdverts(@t(a = "username") String pilotName);

    @f(a = "advert/{id}")
    b_2<Advert> getAdvert(@s(a = "id") Integer id);

    @SuppressWarnings("unused")
    class Advert implements DontObfuscate {
        public Integer id;
        public String category;
        public String name;
        public String altText;
        public String uri;
        public String mime;
        /**
         * Gson decodes this field through ByteArrayAdapter rather than its default array handling;
         * the calendar fields below likewise go through GregorianCalendarAdapter.
         */
        @JsonAdapter(ByteArrayAdapter.class)
        public byte[] image;
        @JsonAdapter(GregorianCalendarAdapter.class)
        public GregorianCalendar lastChange;
        @JsonAdapter(GregorianCalendarAdapter.class)
        public GregorianCalendar start;
        @JsonAdapter(GregorianCalendarAdapter.class)
        public GregorianCalendar end;
        /**
         * Serves both as the ranking key in getActiveAdverts, higher first, and as the relative
         * chance of being drawn early in chooseWeightedAdverts.
         */
        public double weight;
    }

    @SuppressWarnings("unused")
    class ActiveAdvert implements DontObfuscate {
        public int id;
        @JsonAdapter(GregorianCalendarAdapter.class)
        public GregorianCalendar lastChange;
    }

    class AdvertFiles {
        /**
         * A name such as 12 gives id 12; any other name is logged and skipped. A null dir, or a
         * listFiles result of null, yields an empty list, and the order follows listFiles without
         * sorting.
         */
        public static ArrayList<Integer> listAdvertIds(File dir) {
            ArrayList<Integer> ls = new ArrayList<>();
            if (dir == null)
                return ls;
            File[] files = dir.listFiles();
            if (files == null)
                return ls;
            for (File f : files)
                try {
                    ls.add(Integer.parseInt(f.getName()));
                } catch (NumberFormatException e) {
                    Log.error("advert sync", e);
                }
            return ls;
        }


        public static ArrayList<Advert> loadAdverts(File dir) {
            ArrayList<Integer> advertIds = listAdvertIds(dir);
            ArrayList<Advert> ads = new ArrayList<>(advertIds.size());
            for (int id : advertIds) {
                try {
                    // Any exception from one file, such as a missing file or malformed JSON, is
                    // logged and that advert dropped, so the result can be shorter than the id
                    // list.
                    ads.add(loadAdvert(dir, id));
                } catch (Exception e) {
                    Log.error("advert sync", e);
                }
            }
            return ads;
        }

        /**
         * Uses a fresh Gson so the field adapters on Advert apply; throws FileNotFoundException
         * when no file carries this id under dir.
         */
        public static Advert loadAdvert(File dir, int id) throws FileNotFoundException {
            return new Gson().fromJson(
                    new JsonReader(
                            new FileReader(new File(dir, Integer.toString(id)))),
                    Advert.class);
        }

        public static ArrayList<Advert> getActiveAdverts(File dir, GregorianCalendar now) {
            ArrayList<Advert> ads = loadAdverts(dir);

            // Higher weight first, then by name
            Collections.sort(ads, new Comparator<Advert>() {
                @Override
                public int compare(Advert a, Advert b) {
                    if (a.weight > b.weight)
                        return -1;
                    if (a.weight < b.weight)
                        return 1;
                    return a.name.compareToIgnoreCase(b.name);
                }
            });

            ArrayList<Advert> activeAds = new ArrayList<>();
            for (Advert a : ads) {
                // GregorianCalendar.before returns false for a null start, so such an advert is
                // not skipped here; a null end means the advert never expires.
                if (now.before(a.start))
                    continue;
                if (a.end != null && now.after(a.end))
                    continue;
                // Only the category normal passes; a null category is filtered out because the
                // constant is the receiver of equals.
                if (!"normal".equals(a.category))
                    continue;
                activeAds.add(a);
            }

            return activeAds;
        }

        /**
         * Returns every loaded advert once, in a random order where each remaining advert is drawn
         * with probability proportional to its weight.
         */
        public static ArrayList<Advert> chooseWeightedAdverts(File dir) {
            ArrayList<Advert> ads = loadAdverts(dir);
            ArrayList<Advert> choosen = new ArrayList<>(ads.size());

            // Total weight of all adverts
            double totalWeight = 0;
            for (Advert a : ads) {
                totalWeight += a.weight;
            }

            // With a total of zero no target could fall inside any weight, so a uniform shuffle of
            // the loaded list is returned instead.
            if (totalWeight == 0) {
                // just shuffle them uniformly
                Collections.shuffle(ads);
                return ads;
            }

            while (!ads.isEmpty()) {
                double needWeight = Math.random() * totalWeight;

                Advert c = null;
                double currWeight = 0;
                // Walks cumulative weights until one passes the target: with A=3, B=1 and total 4,
                // a target of 2.5 picks A (0+3>2.5) and 3.5 picks B (3+1>3.5).
                for (Advert a : ads) {
                    if (currWeight + a.weight > needWeight) {
                        c = a;
                        break;
                    }
                    currWeight += a.weight;
                }
                if (c == null) // should not happen, but you never know
                    c = ads.get(0);

                ads.remove(c);
                // Subtracting the drawn weight keeps later targets within the remaining total, so
                // once A is taken the range is 0 to 1 and B is certain.
                totalWeight -= c.weight;
                choosen.add(c);
            }

            return choosen;
        }

    }

}
