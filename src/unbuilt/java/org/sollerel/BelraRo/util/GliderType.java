package org.sollerel.BelraRo.util;

import android.content.Context;

import com.google.gson.h_2;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;

import m7.a_2;

public final class GliderType {
    public final String name;
    public final String[] aliases;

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
            h_2 gson = new h_2();
            String str = gson.i(gliders, new TypeToken<ArrayList<GliderType>>() {}.getType());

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
            h_2 gson = new h_2();
            gliders = (ArrayList<GliderType>) gson.d(new a_2(new FileReader(file)), new TypeToken<ArrayList<GliderType>>() {}.getType());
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
