/*
 * Stand-in for the native library libbelraro-native (see README), which cannot be had: the
 * JNI side of util.NativeLibrary with no terrain data and no key material. getTerrainElevation
 * answers NaN (no terrain, as its callers expect without map data), init gives no key (so the
 * track log gets no G-record), the elevation tiles stay as they are.
 */
#include <jni.h>
#include <math.h>

JNIEXPORT jbyteArray JNICALL
Java_org_sollerel_BelraRo_util_NativeLibrary_init(JNIEnv *env, jclass cls, jstring mapPath, jdouble displayDpi) {
    return NULL;
}

JNIEXPORT jdouble JNICALL
Java_org_sollerel_BelraRo_util_NativeLibrary_getTerrainElevation(JNIEnv *env, jclass cls, jdouble lon, jdouble lat) {
    return NAN;
}

JNIEXPORT void JNICALL
Java_org_sollerel_BelraRo_util_NativeLibrary_renderElevationTile(JNIEnv *env, jclass cls, jobject bitmap,
        jint level, jint x, jint y, jint intensity, jboolean cog) {
}

JNIEXPORT void JNICALL
Java_org_sollerel_BelraRo_util_NativeLibrary_clearElevationTileCache(JNIEnv *env, jclass cls) {
}
