/*
 * Reads adverts back from a cache directory where each file is named by an advert id and holds
 * that advert's JSON, which Gson parses into AdvertApi.Advert.
 */
package org.sollerel.BelraRo.rest.apis;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;

import org.sollerel.BelraRo.util.Logger;

public abstract class AdvertFileLoader {
    /**
     * Reads each file on its own. A file that is unreadable or malformed is logged and skipped,
     * and a null parse result is dropped, so the result can be shorter than the id list.
     */
    public static ArrayList<AdvertApi.Advert> loadAdverts(File cachedAdvertsPath) {
        ArrayList<Integer> ids = listAdvertIds(cachedAdvertsPath);
        ArrayList<AdvertApi.Advert> list = new ArrayList<>(ids.size());
        for(int id : ids) {
            try {
                AdvertApi.Advert a = readAdvert(cachedAdvertsPath, id);
                if (a != null) {
                    list.add(a);
                }
            } catch (Exception e) {
                Logger.logDebugException(e);
            }
        }
        return list;
    }

    /**
     * A null directory, or one that listFiles cannot read, gives an empty list. Names that are not
     * integers, such as "12.tmp", are skipped, while "12" yields 12. The order follows listFiles
     * and is unspecified.
     */
    public static ArrayList<Integer> listAdvertIds(File cachedAdvertsPath) {
        ArrayList<Integer> ids = new ArrayList<>();
        File[] entries;
        if (cachedAdvertsPath != null && (entries = cachedAdvertsPath.listFiles()) != null) {
            for(File f : entries) {
                try {
                    ids.add(Integer.parseInt(f.getName()));
                } catch (NumberFormatException e) {
                    // Unexpected file, ignore.
                    Logger.logDebugException(e);
                }
            }
        }
        return ids;
    }

    /**
     * Throws FileNotFoundException when no file exists for the id.
     */
    public static AdvertApi.Advert readAdvert(File cachedAdvertsPath, int id) throws FileNotFoundException {
        return new com.google.gson.Gson()
                .fromJson(new com.google.gson.stream.JsonReader(
                    new FileReader(new File(cachedAdvertsPath, Integer.toString(id)))), AdvertApi.Advert.class);
    }
}
