package org.sollerel.BelraRo.util;

import java.util.Map;

import org.sollerel.BelraRo.R;
import maputil.MapFactory;
import tuples.Pair2;

public abstract class KeyMaps {

    public static final Map keyCharMap = MapFactory.mapOf(new Pair2[]{new Pair2(7, "0"), new Pair2(8, "1"), new Pair2(9, "2"), new Pair2(10, "3"), new Pair2(11, "4"), new Pair2(12, "5"), new Pair2(13, "6"), new Pair2(14, "7"), new Pair2(15, "8"), new Pair2(16, "9"), new Pair2(29, "A"), new Pair2(30, "B"), new Pair2(31, "C"), new Pair2(32, "D"), new Pair2(33, "E"), new Pair2(34, "F"), new Pair2(35, "G"), new Pair2(36, "H"), new Pair2(37, "I"), new Pair2(38, "J"), new Pair2(39, "K"), new Pair2(40, "L"), new Pair2(41, "M"), new Pair2(42, "N"), new Pair2(43, "O"), new Pair2(44, "P"), new Pair2(45, "Q"), new Pair2(46, "R"), new Pair2(47, "S"), new Pair2(48, "T"), new Pair2(49, "U"), new Pair2(50, "V"), new Pair2(51, "W"), new Pair2(52, "X"), new Pair2(53, "Y"), new Pair2(54, "Z"), new Pair2(77, "@")});

    public static final Map keyResourceMap = MapFactory.mapOf(new Pair2[]{new Pair2(66, Integer.valueOf(R.string.keyEnter)), new Pair2(3, Integer.valueOf(R.string.keyHome)), new Pair2(61, Integer.valueOf(R.string.keyTab)), new Pair2(82, Integer.valueOf(R.string.keyMenu)), new Pair2(4, Integer.valueOf(R.string.keyBack)), new Pair2(5, Integer.valueOf(R.string.keyCall)), new Pair2(23, Integer.valueOf(R.string.keyCenter)), new Pair2(21, Integer.valueOf(R.string.keyLeft)), new Pair2(22, Integer.valueOf(R.string.keyRight)), new Pair2(19, Integer.valueOf(R.string.keyUp)), new Pair2(20, Integer.valueOf(R.string.keyDown)), new Pair2(6, Integer.valueOf(R.string.keyEndCall)), new Pair2(64, Integer.valueOf(R.string.keyBrowser)), new Pair2(24, Integer.valueOf(R.string.keyVolumeUp)), new Pair2(25, Integer.valueOf(R.string.keyVolumeDown)), new Pair2(62, Integer.valueOf(R.string.keySpace)), new Pair2(26, Integer.valueOf(R.string.keyPower)), new Pair2(27, Integer.valueOf(R.string.keyCamera)), new Pair2(87, Integer.valueOf(R.string.keyMediaNext)), new Pair2(88, Integer.valueOf(R.string.keyMediaPrev)), new Pair2(85, Integer.valueOf(R.string.keyMediaPlayPause)), new Pair2(-2, Integer.valueOf(R.string.keyProximity))});

}
