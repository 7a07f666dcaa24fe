#!/usr/bin/env bash
# Part of the Maven build (phase generate-sources, run by maven-antrun-plugin from the project's root).
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# compile and test classpath (target/classes, target/test-classes), runs Debian's aapt over the app's
# resources and the AARs' (R.java for the app and every AAR package, and the resource apk), and
# writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
framework=$1
top=$(pwd)
t=$top/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/aar"

unpack() {  # unpack AAR $1 into target/aar and its classes into $2
    local aar=$1 classes=$2 dir
    dir=$t/aar/$(basename "$aar" .aar)
    if [ ! -f "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            # aapt v1 rejects the <id name="x"/> shorthand and a format given again for a framework
            # attribute; core names android:lStar, an attribute newer than Debian's framework-res
            find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
                -e 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' \
                -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"/>#<attr name="\1"/>#g' \
                -e 's#<attr name="android:lStar"/>#<attr name="android_lStar" format="float"/>#g' {} +
            # aapt v1 wants an id created (@+id) before a layout refers to it (@id)
            find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        fi
        touch "$dir/.done"
    fi
    if [ -f "$dir/classes.jar" ] && [ ! -f "$classes/.aar-$(basename "$dir")" ]; then
        unzip -q -o "$dir/classes.jar" -d "$classes" -x 'META-INF/MANIFEST.MF'
        for lib in "$dir"/libs/*.jar; do [ -f "$lib" ] && unzip -q -o "$lib" -d "$classes" -x 'META-INF/MANIFEST.MF'; done
        touch "$classes/.aar-$(basename "$dir")"
    fi
}

res_args=() packages=()
for aar in "$t"/aars/main/*.aar; do
    [ -f "$aar" ] || continue
    unpack "$aar" "$t/classes"
    dir=$t/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
# AARs that only the tests bring (androidx.test:monitor ...)
for aar in "$t"/aars/test/*.aar; do
    [ -f "$aar" ] && [ ! -f "$t/aars/main/$(basename "$aar")" ] && unpack "$aar" "$t/test-classes"
done

assets=$top/src/main/assets
asset_args=()
[ -d "$assets" ] && asset_args=(-A "$assets")
stamp=$( { printf '%s\n' "${res_args[@]}"; find src/main/res src/main/AndroidManifest.xml "${asset_args[@]:1}" -type f -printf '%p %T@\n' 2>/dev/null; } | sort | md5sum)
if [ ! -f "$t/resources.ap_" ] || [ "$(cat "$t/aapt.stamp" 2>/dev/null)" != "$stamp" ]; then
    rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
    aapt package -f -m --auto-add-overlay \
        -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
        "${asset_args[@]}" -I "$framework" -F "$t/resources.ap_"
    # One R holds every resource id: the app's. Each AAR package's R inherits its fields (the AARs'
    # classes read them with getstatic, which finds a superclass's static field), instead of a full
    # copy of R per package.
    app_r=$t/generated-sources/r/org/sollerel/BelraRo/R.java
    sed -i 's/public static final class \([a-z]*\) {/public static class \1 {/' "$app_r"
    types=$(sed -n 's/^ *public static class \([a-z]*\) {/\1/p' "$app_r")
    for package in $(printf '%s\n' "${packages[@]}" | sort -u); do
        [ "$package" = org.sollerel.BelraRo ] && continue
        dir=$t/generated-sources/r/${package//.//}
        mkdir -p "$dir"
        {
            echo "package $package;"
            echo "public final class R {"
            for type in $types; do
                echo "    public static final class $type extends org.sollerel.BelraRo.R.$type {}"
            done
            echo "}"
        } > "$dir/R.java"
    done
    echo "$stamp" > "$t/aapt.stamp"
fi

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$assets
android_custom_package=org.sollerel.BelraRo
PROPS
