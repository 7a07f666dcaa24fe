/*
 * Keeps one shared, replaceable list of glider producers and their model names in the static ALL
 * field. ALL starts from the built-in GliderManufacturer brands and can be replaced by follow with
 * a GliderType list. saveToCache writes it to gliders.json in the app cache, and loadFromCache
 * reads that file back, replacing ALL only when the file exists and parses. findIndex and other
 * readers see whichever list was assigned last.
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
import java.util.List;

import com.google.gson.stream.JsonReader;

public class ParagliderProducer implements DontObfuscate {
    public static ArrayList<ParagliderProducer> ALL;
    public String name;
    public String[] models;

    static {
        ArrayList arrayList = new ArrayList(67);
        ALL = arrayList;
        for (int i = 0; i < GliderManufacturer.brands.length; i++) {
            GliderManufacturer gliderSpec = GliderManufacturer.brands[i];
            ALL.add(new ParagliderProducer((String) gliderSpec.name, (String[]) gliderSpec.models));
        }
    }

    public ParagliderProducer(String name, String[] models) {
        this.name = name;
        this.models = models;
    }

    public static void saveToCache(Context context) {
        File file = new File(context.getCacheDir(), "gliders.json");
        // The TypeToken carries the generic element type, so Gson writes each producer's name and
        // models fields.
        String json = new Gson().toJson(ALL, new TypeToken<List<ParagliderProducer>>() {
        }.getType());
        Writer writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(json);
        } catch (IOException e) {
            Logger.logErrorWithException("ParagliderProducer", e);
        } finally {
            // writer stays null when the FileWriter constructor itself threw, so then there is
            // nothing to close.
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException closeError) {
                    Logger.logErrorWithException("ParagliderProducer", closeError);
                }
            }
        }
    }

    /** The producers and models of the glider list that GliderType holds (the built-in one, or the one downloaded). */
    public static void follow(java.util.List<GliderType> gliders) {
        ArrayList<ParagliderProducer> producers = new ArrayList<>(gliders.size());
        for (GliderType glider : gliders) {
            // Each glider's aliases become that producer's models.
            producers.add(new ParagliderProducer(glider.name, glider.aliases));
        }
        ALL = producers;
    }

    public static int findIndex(String gliderName) {
        for (int i = 0; i < ALL.size(); i++) {
            String producerName = ALL.get(i).name;
            // Matches only a whole leading word, because the character right after the prefix must
            // be a space or the end of the string. For example, producer Ozone matches both Ozone
            // Rush 5 and Ozone, but not Ozonex. gliderName must not be null.
            if (producerName != null && gliderName.startsWith(producerName) && (gliderName.length() == producerName.length() || gliderName.charAt(producerName.length()) == ' ')) {
                return i;
            }
        }
        // Also returned when ALL is empty.
        return -1;
    }

    public static void loadFromCache(Context context) {
        File file = new File(context.getCacheDir(), "gliders.json");
        if (file.exists()) {
            try {
                // If reading or parsing throws, ALL keeps its previous list.
                ALL = (ArrayList) new Gson().fromJson(new JsonReader(new FileReader(file)), TypeToken.get(new TypeToken<List<ParagliderProducer>>() {
                }.getType()));
            } catch (Exception e) {
                Logger.logErrorWithException("ParagliderProducer", e);
            }
        }
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
