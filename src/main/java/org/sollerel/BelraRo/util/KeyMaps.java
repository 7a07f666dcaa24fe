/*
 * Holds two fixed lookup tables keyed by integer key codes: one gives the character a key types,
 * the other the string resource id that names a key with no character. Both are built once when
 * the class loads, and nothing in this class changes them.
 */
package org.sollerel.BelraRo.util;

import java.util.Map;

import org.sollerel.BelraRo.R;
import kotlin.Pair;
import kotlin.collections.MapsKt;

public abstract class KeyMaps {

    /**
     * Digit codes 7 to 16 map to "0" to "9" and letter codes 29 to 54 map to "A" to "Z" in order,
     * so code 31 gives "C"; 77 gives "@". A code that is not listed gets null from get.
     */
    public static final Map keyCharMap = MapsKt.mapOf(new Pair[]{new Pair(7, "0"), new Pair(8, "1"), new Pair(9, "2"), new Pair(10, "3"), new Pair(11, "4"), new Pair(12, "5"), new Pair(13, "6"), new Pair(14, "7"), new Pair(15, "8"), new Pair(16, "9"), new Pair(29, "A"), new Pair(30, "B"), new Pair(31, "C"), new Pair(32, "D"), new Pair(33, "E"), new Pair(34, "F"), new Pair(35, "G"), new Pair(36, "H"), new Pair(37, "I"), new Pair(38, "J"), new Pair(39, "K"), new Pair(40, "L"), new Pair(41, "M"), new Pair(42, "N"), new Pair(43, "O"), new Pair(44, "P"), new Pair(45, "Q"), new Pair(46, "R"), new Pair(47, "S"), new Pair(48, "T"), new Pair(49, "U"), new Pair(50, "V"), new Pair(51, "W"), new Pair(52, "X"), new Pair(53, "Y"), new Pair(54, "Z"), new Pair(77, "@")});

    /**
     * Values are R.string ids boxed as Integer, which the caller must resolve to text. The key -2
     * is paired with the proximity label, so callers must not assume that codes are non-negative.
     */
    public static final Map keyResourceMap = MapsKt.mapOf(new Pair[]{new Pair(66, Integer.valueOf(R.string.keyEnter)), new Pair(3, Integer.valueOf(R.string.keyHome)), new Pair(61, Integer.valueOf(R.string.keyTab)), new Pair(82, Integer.valueOf(R.string.keyMenu)), new Pair(4, Integer.valueOf(R.string.keyBack)), new Pair(5, Integer.valueOf(R.string.keyCall)), new Pair(23, Integer.valueOf(R.string.keyCenter)), new Pair(21, Integer.valueOf(R.string.keyLeft)), new Pair(22, Integer.valueOf(R.string.keyRight)), new Pair(19, Integer.valueOf(R.string.keyUp)), new Pair(20, Integer.valueOf(R.string.keyDown)), new Pair(6, Integer.valueOf(R.string.keyEndCall)), new Pair(64, Integer.valueOf(R.string.keyBrowser)), new Pair(24, Integer.valueOf(R.string.keyVolumeUp)), new Pair(25, Integer.valueOf(R.string.keyVolumeDown)), new Pair(62, Integer.valueOf(R.string.keySpace)), new Pair(26, Integer.valueOf(R.string.keyPower)), new Pair(27, Integer.valueOf(R.string.keyCamera)), new Pair(87, Integer.valueOf(R.string.keyMediaNext)), new Pair(88, Integer.valueOf(R.string.keyMediaPrev)), new Pair(85, Integer.valueOf(R.string.keyMediaPlayPause)), new Pair(-2, Integer.valueOf(R.string.keyProximity))});

}
