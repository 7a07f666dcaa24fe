/*
 * Builds a tree of terrain tile groups from JSON and tracks which leaf groups have all their tiles
 * downloaded. A JSON object becomes an inner node whose children are named by its keys. A JSON
 * array becomes a leaf holding a tile bounding box, a bitmap of the tiles in that box that belong
 * to it, and a zoom level. updateDownloadStatus sets the downloaded flags that downloadedGroups
 * later collects, so it must run first for the result to be current.
 */
package org.sollerel.BelraRo.config.maps;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.sollerel.BelraRo.util.ErrorLog;

import app.terrain.DownloadQueue;
import app.terrain.TileKey;

public class TerrainTilesGroup {
    /**
     * Set only on leaves, by updateDownloadStatus; inner nodes never set it.
     */
    boolean downloaded;
    String name;
    /**
     * Non-null only for inner nodes, while leaves hold tiles instead; the recursive methods branch
     * on whether this is null.
     */
    TerrainTilesGroup[] children;
    ArrayList<TileKey> tiles;
    int zoom;
    /**
     * Inclusive tile bounds of a leaf's bitmap, as read from the JSON array.
     */
    int minX, maxX, minY, maxY;

    // just recursively collect the downloaded groups
    private void collectDownloaded(ArrayList<TerrainTilesGroup> ret)
    {
        if (children != null) {
            for (TerrainTilesGroup ch: children) {
                ch.collectDownloaded(ret);
            }
        } else {
            // Inner nodes are never added themselves; only leaves whose flag is set are added.
            if (downloaded) ret.add(this);
        }
    }
    static TerrainTilesGroup fromJson(byte[] json) {
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(TerrainTilesGroup.class, new TerrainTilesGroup.Deserializer())
                .create();
        try {
            // The registered Deserializer also handles nested children, because
            // context.deserialize goes back through this same Gson instance.
            return gson.fromJson(new String(json, "UTF-8"), TerrainTilesGroup.class);
        } catch (JsonParseException e) {
            // A parse failure is logged and returned as null, so callers must check the result.
            ErrorLog.error("TerrainTilesGroup JSON parse error", e);
            return null;
        } catch (UnsupportedEncodingException e) {
            // handle exception - don't understand UTF8? WTF?
            ErrorLog.warn("Don't understand UTF-8? wtf?");
            return null;
        }
    }
    ArrayList<TerrainTilesGroup> downloadedGroups() {
        ArrayList<TerrainTilesGroup> ret = new ArrayList<>();
        collectDownloaded(ret);
        return ret;
    }
    void updateDownloadStatus(DownloadQueue dlmap) {
        if (children != null) {
            for (TerrainTilesGroup ch: children) {
                ch.updateDownloadStatus(dlmap);
            }
        } else {
            // A leaf with no tiles ends up marked downloaded; otherwise the first tile not in
            // state 4 marks the leaf not downloaded and ends the scan.
            for (TileKey ti: tiles) {
                // state 4 means the tile is downloaded
                if (dlmap.getStatus(ti) != 4) {
                    downloaded = false;
                    return;
                }
            }
            downloaded = true;
        }
    }
    public static class Deserializer implements JsonDeserializer<TerrainTilesGroup>{
        @Override
        public TerrainTilesGroup deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            TerrainTilesGroup ret;
            // The leaf form is [minX, minY, maxX, maxY, base64 bitmap, zoom]; minY comes before
            // maxX.
            if (json instanceof JsonArray) {
                JsonArray ja = json.getAsJsonArray();
                int minX = ja.get(0).getAsInt();
                int minY = ja.get(1).getAsInt();
                int maxX = ja.get(2).getAsInt();
                int maxY = ja.get(3).getAsInt();
                int bmapwidth = maxX-minX+1;
                String bmp64 = ja.get(4).getAsString();
                // The bits cover the box row by row, taking the least significant bit of each byte
                // first.
                byte[] bmap = Base64.decode(bmp64, Base64.DEFAULT);
                int zoom = ja.get(5).getAsInt();
                int bitsPresent = bmap.length * 8;
                int bitsRequired = bmapwidth * (maxY-minY+1);
                ArrayList<TileKey> nuTiles;
                // Extra trailing bits are ignored, while too few bits to cover the box is a parse
                // error.
                if (bitsPresent >= bitsRequired) {
                    int ntiles = 0;
                    // The first pass counts the set bits only so the list can be sized exactly.
                    for (int i=0; i < bitsRequired; i++) {
                        if ((bmap[i/8] & 1<<(i%8)) != 0) ntiles++;
                    }
                    nuTiles = new ArrayList<>(ntiles);
                    for (int i=0; i < bitsRequired; i++) {
                        if ((bmap[i/8] & 1<<(i%8)) != 0) {
                            // For a box 3 tiles wide with minX 10 and minY 5, bit 4 is bit 4 of
                            // byte 0, which is column 1 and row 1, so the tile is (11, 6); x wraps
                            // at 720, so a box can cross that edge and continue from 0.
                            int tx = ((minX + (i % bmapwidth)) % 720);
                            int ty = minY + (i/bmapwidth);
                            nuTiles.add(new TileKey(tx, ty));
                        }
                    }
                } else {
                    throw new JsonParseException("TerrainTileGroup json parser - invalid bitmap");
                }
                TerrainTilesGroup nu = new TerrainTilesGroup();
                nu.tiles=nuTiles;
                nu.zoom = zoom;
                nu.minX = minX;
                nu.minY = minY;
                nu.maxX = maxX;
                nu.maxY = maxY;
                ret = nu;
            } else if (json instanceof JsonObject) {
                JsonObject jo = json.getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> children = jo.entrySet();
                // Children are stored in the order that entrySet yields them.
                TerrainTilesGroup[] newChildren = new TerrainTilesGroup[children.size()];
                int i = 0;
                for (Map.Entry<String, JsonElement> e: children) {
                    TerrainTilesGroup nu = context.deserialize(e.getValue(), TerrainTilesGroup.class);
                    // Each child takes its key as its name, and the root keeps a null name.
                    nu.name = e.getKey();
                    newChildren[i++] = nu;
                }
                TerrainTilesGroup nu = new TerrainTilesGroup();
                nu.children = newChildren;
                ret = nu;
            } else {
                throw new JsonParseException("TerrainTileGroup json parser - array or object expected");
            }
            return(ret);
        }
    }
}
