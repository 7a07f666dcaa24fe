/*
 * Declares the app's units and, for each measured quantity, a UnitPreference naming the unit a
 * value is shown in and, optionally, a larger secondary unit, such as metres with kilometres.
 * Every unit is created while the class loads; each one registers in Unit.registry and reads its
 * label through AppConfig.getString, so string resources must be reachable through AppConfig
 * before the class is first used. setUnits swaps the units of a preference at run time.
 */
package org.sollerel.BelraRo.util;

import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.config.AppConfig;

public final class UnitPreference {

	private static final Unit unitHPa = new Unit("hPa", R.string.unitHPa, 0.01);
	public static final UnitPreference pressure = new UnitPreference(unitHPa);

	public static final Unit unitMps = new Unit("m/s", R.string.unitMeter, R.string.unitSecond, 1.0);
	/**
	 * The factor is feet per metre times 60: 1 m/s gives about 196.85 ft/min.
	 */
	public static final Unit unitFtPerMin = new Unit("ft/min", AppConfig.getString(R.string.unitFoot), 196.85039370078738);
	/** The vertical speed unit shown in whole steps (ft/min). */
	public static final Unit wholeStepUnit = unitFtPerMin;
	/**
	 * A hundredth of the ft/min factor, so 1 m/s shows as about 1.97.
	 */
	public static final Unit unitHundredFtPerMin = new Unit("100ft/min", "100"+ AppConfig.getString(R.string.unitFoot), 1.968503937007874);
	public static final UnitPreference vario = new UnitPreference(unitMps);
	// the vertical speed units the altitude graph scales its climb bars by: the default unit, the
	// unit whose scale is taken in whole steps (m/s), and the step other units round the scale to
	public static final Unit varioUnitDefault = unitMps;
	public static final Unit varioUnitRounded = unitMps;
	public static final Unit varioUnitAuto = unitHundredFtPerMin;

	public static final Unit unitKmh = new Unit("km/h", R.string.unitKilometer, R.string.unitHour, 3.6);
	public static final Unit unitMph = new Unit("mph", R.string.unitMPH, 2.236936292054402);
	public static final Unit unitKnots = new Unit("kt", R.string.unitKnot, 1.943844);
	public static final UnitPreference speed = new UnitPreference(unitKmh);
    public static final UnitPreference groundSpeed = new UnitPreference(unitKmh);
    public static final UnitPreference verticalSpeed = new UnitPreference(unitMps);
    public static final UnitPreference speedMph = new UnitPreference(unitMph);
    public static final UnitPreference speedKnots = new UnitPreference(unitKnots);

    public static final UnitPreference airSpeed = new UnitPreference(unitKmh);

	public static final Unit unitMeters = new Unit("m", R.string.unitMeter, 1.0);
	public static final Unit unitKilometers = new Unit("km", R.string.unitKilometer, 0.001);
	public static final Unit unitFeet = new Unit("ft", R.string.unitFoot, 3.280839895013123);
	public static final Unit unitYards = new Unit("yd", R.string.unitYard, 1.0936132983377078);
	public static final Unit unitMiles = new Unit("mi", R.string.unitMile, 0.0006213711922373339);

    public static final UnitPreference altitude = new UnitPreference(unitMeters);


    public static final UnitPreference distance = new UnitPreference(unitMeters);

	public static final UnitPreference altitudeFeet = new UnitPreference(unitFeet);
	public static final UnitPreference distanceYards = new UnitPreference(unitYards);
    public static final UnitPreference height = new UnitPreference(unitMeters);
	public static final UnitPreference distanceMeters = new UnitPreference(unitMeters, unitKilometers);
	public static final UnitPreference distanceLong = new UnitPreference(unitMeters, unitKilometers);

	static {
		// only registered in the unit registry
		new Unit("s", R.string.unitSecond, 1.0);
	}
	/**
	 * Flight levels count hundreds of feet: 3048 m times 0.0328 gives 100.
	 */
	private static final Unit unitFL = new Unit("FL", R.string.unitFL, 0.03280839895013123);
	public static final UnitPreference flightLevel = new UnitPreference(unitFL);

	private static final Unit unitDeg = new Unit("deg", R.string.unitDegree, 1.0);
	public static final UnitPreference angle = new UnitPreference(unitDeg);

	public Unit primary;
	/**
	 * Null when the quantity has no larger unit; UnitFormatter then keeps the primary one.
	 */
	public Unit secondary;
	
	public UnitPreference(Unit p, Unit s) {
		primary = p;
		secondary = s;
	}

	public UnitPreference(Unit p) {
        primary = p;
		secondary = null;
	}

	/**
	 * The first entry becomes primary and the second secondary; extra entries are ignored. If the
	 * first entry is missing, the second moves up with no secondary, so {null, km} gives km alone.
	 * If neither is given, or units is null, both fields stay as they were, while a single unit
	 * clears the secondary.
	 */
	public final void setUnits(Unit[] units) {
		Unit p = null, s = null;
		if (units != null) {
            if (units.length >= 1) {
                p = units[0];
            }
			if (units.length >= 2) {
				s = units[1];
			}
		}
		if (p == null) {
			p = s;
			s = null;
		}
		if (p != null) {
			primary = p;
			secondary = s;
		}
	}
}
