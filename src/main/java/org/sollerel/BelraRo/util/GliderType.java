/*
 * Holds a static list of glider types, each a name plus aliases, seeded from
 * GliderManufacturer.brands, and stores it as gliders.json in the app cache directory. saveGliders
 * serializes the current list there, and loadGliders replaces the static list from that file when
 * it exists. indexOfGlider searches whichever list is current, so its results change after a load.
 */
package org.sollerel.BelraRo.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import com.google.gson.stream.JsonReader;

public final class GliderType {
    public final String name;
    public final String[] aliases;

    /**
     * Sized to the brand count for the seeding below; loadGliders may swap in a new list object.
     */
    public static ArrayList<GliderType> gliders = new ArrayList<GliderType>(GliderManufacturer.brands.length);

    static {
        for (GliderManufacturer brand : GliderManufacturer.brands) {
            gliders.add(new GliderType(brand.name, brand.models));
        }
    }

    public static void saveGliders(Context context) {
        Writer out = null;
        try {
            File file = new File(context.getCacheDir(), "gliders.json");
            Gson gson = new Gson();
            String str = gson.toJson(gliders, new TypeToken<ArrayList<GliderType>>() {}.getType());

            // The writer is closed in the finally block even when the write fails; I/O errors are
            // only logged.
            out = new FileWriter(file);
            out.write(str);
        } catch (IOException e) {
            Logger.logErrorWithException("ParagliderProducer", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                    Logger.logErrorWithException("ParagliderProducer", e2);
                }
            }
        }
    }

    public static int indexOfGlider(String search) {
        for (int j = 0; j < gliders.size(); ++j) {
            // The name must be a prefix of search followed by the end or a space, so for name
            // "Foo", "Foo X2" matches but "Foobar" does not; the first match in list order wins.
            if (search.startsWith(gliders.get(j).name) &&
                    (search.length() == gliders.get(j).name.length() ||
                     search.charAt(gliders.get(j).name.length()) == ' ')) {
                return j;
            }
        }
        return -1;
    }

    public static void loadGliders(Context context) {
        File file = new File(context.getCacheDir(), "gliders.json");
        if (!file.exists()) {
            return;
        }

        try {
            Gson gson = new Gson();
            // On any parse or read error the exception is logged and the current list stays in
            // place.
            gliders = (ArrayList<GliderType>) gson.fromJson(new JsonReader(new FileReader(file)), new TypeToken<ArrayList<GliderType>>() {}.getType());
        } catch (Exception e) {
            Logger.logErrorWithException("ParagliderProducer", e);
        }
    }

    public GliderType(String name, String[] aliases) {
        this.name = name;
        this.aliases = aliases;
    }

    @Override
    public String toString() {
        return name;
    }

}
