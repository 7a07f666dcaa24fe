package org.sollerel.BelraRo.theme;

import android.content.Context;

import java.io.File;

import org.oscim.android.theme.AssetsRenderTheme;
import org.oscim.theme.ExternalRenderTheme;
import org.oscim.theme.IRenderTheme;
import org.oscim.theme.ThemeLoader;
import org.oscim.theme.VtmThemes;

/**
 * The VTM render theme a map is drawn with: one of VTM's built-in themes, a theme shipped in
 * the app's assets (under vtm_themes/), or a theme file on the device.
 */
public final class MapThemeSource {

    public enum Kind { BUILTIN, ASSET, EXTERNAL }

    public final String name;
    public final Kind kind;

    /** A theme named by a setting: an absolute path is a file, a VTM theme name is built in, else an asset. */
    public MapThemeSource(String name) {
        this.name = name;
        if (name.startsWith("/")) {
            this.kind = Kind.EXTERNAL;
        } else {
            Kind k;
            try {
                VtmThemes.valueOf(name);
                k = Kind.BUILTIN;
            } catch (IllegalArgumentException e) {
                k = Kind.ASSET;
            }
            this.kind = k;
        }
    }

    /** A theme in the app's assets, path relative to vtm_themes/. */
    public MapThemeSource(String assetPath, int unused) {
        this.name = assetPath;
        this.kind = Kind.ASSET;
    }

    /** One of VTM's built-in themes. */
    public MapThemeSource(VtmThemes theme) {
        this.name = theme.name();
        this.kind = Kind.BUILTIN;
    }

    /** Loads the theme. */
    public IRenderTheme load(Context context) throws IRenderTheme.ThemeException {
        switch (kind) {
            case BUILTIN:
                return ThemeLoader.load(VtmThemes.valueOf(name));
            case ASSET:
                File assetFile = new File("vtm_themes", name);
                return ThemeLoader.load(new AssetsRenderTheme(context.getAssets(), assetFile.getParent(), "/" + assetFile.getName()));
            default:
                return ThemeLoader.load(new ExternalRenderTheme(name));
        }
    }
}
