package org.sollerel.BelraRo;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.location.ActivityRecognition;

import geodesy.LonLat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.sollerel.BelraRo.activelook.GlassManager;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.events.DebugFlags;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.info.QnhManager;
import org.sollerel.BelraRo.live.LiveSender;
import org.sollerel.BelraRo.sensors.SensorConfig;
import org.sollerel.BelraRo.sensors.SensorFilter;
import org.sollerel.BelraRo.sensors.SensorHub;
import org.sollerel.BelraRo.navig.WaypointManager;
import org.sollerel.BelraRo.ui.MainActivity;
import org.sollerel.BelraRo.util.Logger;

/**
 * The foreground tracking service. It owns the flight model ({@link #fixProcessor}), the IGC
 * recorder ({@link #tracklogWriter}) and the position and pressure sources chosen in the settings
 * (internal GPS, internal barometer, compass, IGC replay, external devices). MainActivity binds it
 * through {@link TrackServiceConnection}, which then starts it in the foreground; the intent action
 * "stopTracking" stops it.
 *
 * The flight model is reached as {@code TrackService.fixProcessor} (also info, flightInfo,
 * sharedInfo, getInfo()); the waypoint manager is {@code fixProcessor.navigator} (also the
 * running service's waypointManager).
 */
public final class TrackService extends Service {

    /**
     * Used by the notification's stop action and matched in onStartCommand.
     */
    public static final String ACTION_STOP = "stopTracking";
    /**
     * The ongoing notification's id. A notification posted again with this id replaces it.
     */
    public static final int NOTIFICATION_ID = 1;

    /** The running service, null when it is not running. */
    public static TrackService instance;
    /** The flight model; App creates it (setFixProcessor), the service feeds it. */
    public static FixProcessor fixProcessor;
    /** The same flight model under the names other callers use. */
    public static FixProcessor info;
    public static FixProcessor flightInfo;
    public static FixProcessor sharedInfo;
    /** The IGC recorder of the flight model. */
    public static TracklogWriter tracklogWriter;
    /** The sensors of the newer sensor model, when a connection is made through it (the sensors screen shows their state). */
    public SensorHub sensorHub;
    /** The compass reader, when the compass is used. */
    public static CompassSensorListener compassListener;
    /** The event bus the service listens on (RestartGps). */
    public static final EventBus registry = EventBus.getDefault();
    /** The internal GPS position source. */
    public static final LocationSource locationSource = new LocationSource();

    /** The fixes of the position sources. */
    public static final Sensors sensors = new Sensors();

    public static final class Sensors {
        /** The current fix, or null while the position source has no signal. */
        public SensorsLocation currentLocation() {
            FixProcessor p = fixProcessor;
            // 4 is the state set when the GPS has a signal. In any other state there is no current
            // fix.
            return p == null || p.gpsState != 4 ? null : p.getLastFix();
        }

        /** The last fix received, also from an earlier signal. */
        public SensorsLocation getLastFix() {
            FixProcessor p = fixProcessor;
            return p == null ? null : p.getLastGpsFix();
        }
    }

    /** Posted on the EventBus to restart the position source (e.g. after a GPS rollover change). */
    public static final class RestartGps {
    }

    public NotificationManager notificationManager;
    /** The flight model's waypoint manager and glasses manager. */
    public WaypointManager waypointManager;
    public GlassManager glassManager;
    /** True while tracking runs (between start and "stopTracking"). */
    public boolean isActive;
    /** True between the start and the stop of tracking (the airspace update messages are handled only then). */
    public boolean running;
    /** The landing state that the landing confirmation sets. */
    public static final LandingState state = new LandingState();

    public static final class LandingState {
        public void setEnabled(boolean landed) {
            DebugFlags.landed = landed;
        }
    }
    /** Gets every fix of the position source (GPS rollover calibration screen). */
    public LocationListener rolloverListener;

    public BaroListener baroListener;
    public IGCReplayGPS igcReplay;
    public WakeLockHolder serialFanet;
    public UsbSerialManager usbSerialManager;
    public BluetoothReader bluetoothReader;
    public Thread bluetoothThread;
    public PendingIntent activityIntent;

    public final Handler handler = new Handler(Looper.getMainLooper());
    public DeviceWorker noFixWorker;

    private final TrackServiceBinder binder = new TrackServiceBinder(this);

    /** Installs the flight model under all its names. */
    public static void setFixProcessor(FixProcessor processor) {
        // All four names must point to the same object. Assigning only one of them would let
        // callers see different flight models.
        fixProcessor = processor;
        info = processor;
        flightInfo = processor;
        sharedInfo = processor;
    }

    public static TrackService getInstance() {
        return instance;
    }

    public static FixProcessor getInfo() {
        return fixProcessor;
    }

    public static boolean isBluetoothSupported() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        App.initialize(getApplicationContext());
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(NotificationUtils.createTrackServiceChannel());
        // Keeps the flight model App already created. A new one is made only when there is none.
        if (fixProcessor == null)
            setFixProcessor(new FixProcessor());
        waypointManager = fixProcessor.navigator;
        glassManager = fixProcessor.glassManager;
        // A new recorder each time the service is created, handed to the flight model below.
        tracklogWriter = new TracklogWriter();
        tracklogWriter.init2(getApplicationContext());
        fixProcessor.setFlightLog(tracklogWriter);
        // register on the EventBus from the main thread
        handler.post(new DispatchRunnable(1, this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Sources are stopped before leaving the foreground. START_NOT_STICKY keeps the system
        // from restarting the stopped service.
        if (intent != null && ACTION_STOP.equals(intent.getAction())) {
            stopTracking();
            stopForeground(true);
            stopSelf();
            return START_NOT_STICKY;
        }
        // Called on every start command, before startTracking, so the service enters the
        // foreground as soon as it is started.
        startForeground(NOTIFICATION_ID, buildNotification(getString(R.string.notifTrackingActive)));
        // Repeated start commands do not start the sources a second time.
        if (!isActive)
            startTracking();
        // The system may recreate the service with a null intent, which the null check above lets
        // through as a normal start.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Returns at once when tracking is not active, so a destroy after the stop action does no
        // second stop.
        stopTracking();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        // A newer instance that has already replaced this one is left in place.
        if (instance == this)
            instance = null;
        super.onDestroy();
    }

    /** Starts the position and pressure sources that the settings choose. */
    public synchronized void startTracking() {
        Logger.logInfoTagged("TrackService", "Starting tracking");
        isActive = true;
        running = true;
        // Must be set before the listener is registered below. stopTracking calls sensorHub.stop()
        // without a null check.
        sensorHub = SensorHub.of(this);
        Context ctx = getApplicationContext();
        // This local shadows the static field info. Both hold the same flight model.
        FixProcessor info = fixProcessor;
        // a new session of the flight model (its counterpart is fixProcessor.stop() in stopTracking)
        info.clearAll();
        // the vario sound and the altitude lags as the settings say
        info.fixFilter.applySettings();
        // QNH from the weather server, when the settings ask for it
        if ((Boolean) AppConfig.qnhAutoFetch.getValue())
            QnhManager.INSTANCE.startUpdater();

        // live tracking: the live sender opens the flight on the live server and sends it
        if ((Boolean) AppConfig.liveEnabled.getValue() && !(Boolean) AppConfig.livetrackTempDisabled.getValue())
            info.setLiveSession(new LiveSender(info));

        // position: IGC replay or the internal GPS (when the sensors page's internal sensors give it)
        if (AppConfig.testingGpsSource.getValue() == AltSource.IGC) {
            // If the replay cannot be read, the internal GPS is used, even when the sensors page
            // does not give it position.
            String path = (String) AppConfig.igcReplayFilename.getValue();
            try {
                igcReplay = new IGCReplayGPS(ctx, path);
                igcReplay.start2();
            } catch (IGCReplayGPS.IGCReadException e) {
                Logger.logErrorWithException("IGC replay of " + path, e);
                igcReplay = null;
                locationSource.start(this);
            }
        } else if (internalGives(SensorFilter.GPS)) {
            locationSource.start(this);
        }

        // pressure: internal barometer
        if (hasBarometer() && (Boolean) AppConfig.useInternalBaro.getValue() && internalGives(SensorFilter.BARO)) {
            // Needs a pressure sensor, the internal-baro setting, and the sensors page giving
            // pressure, all three.
            baroListener = new BaroListener(ctx, info);
            baroListener.start(ctx);
        }

        // heading: compass
        if ((Boolean) AppConfig.useCompass.getValue() || internalGives(SensorFilter.COMPASS)) {
            // Started when either the older setting or the sensors page asks for it.
            compassListener = new CompassSensorListener(ctx, info);
            compassListener.startListening();
        }

        // external devices
        if ((Boolean) AppConfig.serialFanet.getValue() || internalGives(SensorFilter.FLARM)) {
            serialFanet = new WakeLockHolder(ctx, info);
            serialFanet.start3();
        }
        EnumSet<?> sensors = (EnumSet<?>) AppConfig.enabledSensors.getValue();
        if (sensors.contains(SensorType.SENSOR_USB)) {
            usbSerialManager = new UsbSerialManager(ctx, info);
            usbSerialManager.register(ctx);
        }
        String btAddress = (String) AppConfig.bluetoothAddress.getValue();
        // An empty address skips Bluetooth. A malformed address makes getRemoteDevice throw, which
        // the catch logs.
        if (sensors.contains(SensorType.SENSOR_BT) && !btAddress.isEmpty() && isBluetoothSupported()) {
            try {
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(btAddress);
                bluetoothReader = new BluetoothReader(device, info);
                bluetoothThread = new Thread(bluetoothReader);
                bluetoothThread.start();
            } catch (Exception e) {
                Logger.logErrorWithException("Bluetooth device " + btAddress, e);
            }
        }
        // the devices of the sensors page (USB, UDP, TCP, Bluetooth, BLE), restarted when the page changes them
        sensorHub.start(externalSensors());
        // Registered only after the hub has started. stopTracking removes it before stopping the
        // hub.
        AppConfig.registerListener(sensorsListener);

        // activity recognition (walking, in vehicle...) for the flight model
        try {
            Intent ai = new Intent(ctx, DetectedActivitiesIntentService.class);
            // Mutable because the system adds the recognition result to this intent.
            activityIntent = PendingIntent.getService(ctx, 0, ai,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
            // Asks for a detection about every 30000 ms (30 s).
            ActivityRecognition.getClient(ctx).requestActivityUpdates(30000L, activityIntent);
        } catch (Throwable e) {
            Logger.logInfoTagged("TrackService", "No activity recognition: " + e);
            activityIntent = null;
        }

        // writes the last fix again while no fix comes in
        noFixWorker = new DeviceWorker(1, handler);
        // The first run comes 5 s after the start.
        handler.postDelayed(noFixWorker, 5000);
    }

    /** Starts and stops the devices of the sensors page as it adds, changes or removes them. */
    private final SharedPreferences.OnSharedPreferenceChangeListener sensorsListener = (prefs, key) -> {
        // Only a change of the sensors page restarts devices. The null check covers a change that
        // arrives after the stop.
        if (AppConfig.sensors.key.equals(key) && sensorHub != null)
            sensorHub.update(externalSensors());
    };

    /** The sensors of the sensors page that are devices of their own; the device's own sensors are started from their settings above. */
    static List<SensorConfig> externalSensors() {
        List<SensorConfig> list = new ArrayList<>();
        for (SensorConfig sensor : AppConfig.sensors.get())
            if (SensorHub.connectionType(sensor) != null)
                list.add(sensor);
        return list;
    }

    /**
     * True when the device's own sensors are set, in the sensors page, to give this: position (the GPS),
     * pressure (the barometer), heading (the compass) or FLARM (the built-in FANET/FLARM module on its serial port).
     */
    static boolean internalGives(SensorFilter filter) {
        for (SensorConfig sensor : AppConfig.sensors.get())
            if (sensor instanceof SensorConfig.InternalDeviceConfig && sensor.filters().contains(filter))
                return true;
        return false;
    }

    /** Stops every source started by startTracking and closes the flight. */
    public synchronized void stopTracking() {
        // A stop without a start, or a second stop, does nothing.
        if (!isActive)
            return;
        Logger.logInfoTagged("TrackService", "Stopping tracking");
        isActive = false;
        running = false;
        // Removed first, so a settings change cannot update a hub that is being stopped.
        AppConfig.unregisterListener(sensorsListener);
        sensorHub.stop();
        sensorHub = null;
        Context ctx = getApplicationContext();
        if (noFixWorker != null) {
            // Drops the pending run, so no fix is written again after the stop.
            handler.removeCallbacks(noFixWorker);
            noFixWorker = null;
        }
        locationSource.stop();
        if (igcReplay != null) {
            igcReplay.stop();
            igcReplay = null;
        }
        if (baroListener != null) {
            baroListener.stop(ctx);
            baroListener = null;
        }
        if (compassListener != null) {
            ((SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(compassListener);
            compassListener = null;
        }
        if (serialFanet != null) {
            serialFanet.stop();
            serialFanet = null;
        }
        if (usbSerialManager != null) {
            usbSerialManager.unregister(ctx);
            usbSerialManager = null;
        }
        if (bluetoothReader != null) {
            // The flag tells the reader loop to end. The interrupt wakes a thread that is sleeping
            // or waiting.
            bluetoothReader.running = false;
            bluetoothThread.interrupt();
            bluetoothReader = null;
            bluetoothThread = null;
        }
        if (activityIntent != null) {
            try {
                ActivityRecognition.getClient(ctx).removeActivityUpdates(activityIntent);
            } catch (Throwable e) {
                Logger.logVerboseException(e);
            }
            activityIntent = null;
        }
        kotlinx.coroutines.Job qnhUpdater = QnhManager.INSTANCE.getUpdaterJob();
        if (qnhUpdater != null)
            qnhUpdater.cancel(null);
        // The flight model is stopped last, after all sources are stopped.
        if (fixProcessor != null)
            fixProcessor.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestartGps(RestartGps event) {
        // Only restarts the internal GPS when it was started and no IGC replay is running.
        if (isActive && igcReplay == null && locationSource.service != null) {
            locationSource.stop();
            locationSource.start(this);
        }
    }

    /** The ongoing notification of the service: opens the flight screen, offers to stop. */
    public Notification buildNotification(String text) {
        Intent open = new Intent(this, MainActivity.class);
        // Brings back an activity already on top instead of stacking a new one.
        open.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openIntent = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_IMMUTABLE);
        Intent stop = new Intent(ACTION_STOP);
        stop.setClass(this, TrackService.class);
        // Request code 1 keeps this PendingIntent apart from the content intent, which uses code
        // 0.
        PendingIntent stopIntent = PendingIntent.getService(this, 1, stop, PendingIntent.FLAG_IMMUTABLE);
        // An app icon of 0 falls back to a system icon.
        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_menu_mylocation;
        return NotificationUtils.createNotificationBuilder(this, "channel_trackservice")
                .setSmallIcon(icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(text)
                .setOngoing(true)
                .setContentIntent(openIntent)
                .addAction(new Notification.Action.Builder(null, getString(R.string.notifStopTracking), stopIntent).build())
                .build();
    }

    /** True when the device has a pressure sensor. */
    public boolean hasBarometer() {
        return getBarometer() != null;
    }

    /** Name and vendor of the pressure sensor, as written in the IGC header. */
    public String getBarometerName() {
        Sensor sensor = getBarometer();
        // "" when the device has no pressure sensor.
        return sensor == null ? "" : sensor.getVendor() + " " + sensor.getName();
    }

    private Sensor getBarometer() {
        SensorManager sm = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // Null when the device has no pressure sensor.
        return sm == null ? null : sm.getDefaultSensor(Sensor.TYPE_PRESSURE);
    }

    /**
     * The device's own GPS: fixes go to the flight model and to the service's rolloverListener;
     * with the internal NMEA setting, its NMEA sentences give the number of satellites in use.
     */
    public static final class LocationSource implements android.location.LocationListener {
        private TrackService service;
        private NmeaForwarder nmeaForwarder;
        /** Satellites used in the last fix ($xxGGA), -1 when unknown. */
        public volatile int satellites = -1;

        /** A raw NMEA sentence of the internal GPS (NmeaForwarder). */
        public void onNmeaReceived(long timestamp, String nmea) {
            // Matches sentences such as "$GPGGA,…": "GGA" after '$' and a two-letter talker.
            if (nmea == null || nmea.length() < 7 || !nmea.startsWith("GGA", 3))
                return;
            String[] f = nmea.split(",", -1);
            // The geoid is updated from every GGA sentence, with or without a fix.
            FixProcessor.geoid.updateFromGga(f);
            // An empty field keeps the previous count. An unparsable one resets it to -1.
            if (f.length > 7 && !f[7].isEmpty()) {
                try {
                    satellites = Integer.parseInt(f[7]);
                } catch (NumberFormatException e) {
                    satellites = -1;
                }
            }
        }

        public synchronized void start(TrackService service) {
            if (service == null)
                return;
            this.service = service;
            // Without the permission, requestLocationUpdates would throw a SecurityException.
            if (ContextCompat.checkSelfPermission(service, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Logger.logErrorTagged("TrackService", "No location permission, GPS not started");
                return;
            }
            LocationManager lm = (LocationManager) service.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null || !lm.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                Logger.logErrorTagged("TrackService", "No GPS on this device");
                return;
            }
            // State 2 is set on start and when the provider is enabled. It becomes 4 on the first
            // fix, and 1 on stop or when the provider is disabled.
            fixProcessor.setGpsState(2);
            // A 1000 ms minimum interval and 0 m minimum distance give every fix, at most about
            // once a second, delivered on the main thread.
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, this, Looper.getMainLooper());
            if ((Boolean) AppConfig.internalGpsNmea.getValue()) {
                nmeaForwarder = new NmeaForwarder(this);
                // The NMEA callbacks also run on the main thread, through the service's handler.
                lm.addNmeaListener(nmeaForwarder, service.handler);
            }
        }

        public synchronized void stop() {
            // A stop without a start, or a second stop, does nothing.
            TrackService s = service;
            if (s == null)
                return;
            LocationManager lm = (LocationManager) s.getSystemService(Context.LOCATION_SERVICE);
            if (lm != null) {
                lm.removeUpdates(this);
                if (nmeaForwarder != null)
                    lm.removeNmeaListener(nmeaForwarder);
            }
            nmeaForwarder = null;
            // Once cleared, fixes still in flight are no longer passed on to rolloverListener.
            service = null;
            if (fixProcessor != null)
                fixProcessor.setGpsState(1);
        }

        @Override
        public void onLocationChanged(Location location) {
            // Speed and bearing go in twice. The altitude is Location.getAltitude(), above the
            // WGS84 ellipsoid.
            SensorsLocation loc = new SensorsLocation(true, true, location.getTime(),
                    new LonLat(location.getLongitude(), location.getLatitude()),
                    location.getAltitude(), location.getSpeed(), location.getBearing(),
                    null, null, null, null,
                    location.getSpeed(), location.getBearing(), 0.0, 0.0);
            FixProcessor info = fixProcessor;
            if (info != null) {
                // 4: the GPS has a signal
                if (info.gpsState != 4)
                    info.setGpsState(4);
                info.addLocation(loc);
            }
            TrackService s = service;
            // Read into locals because stop() can clear the service while a fix is being handled.
            LocationListener l = s == null ? null : s.rolloverListener;
            if (l != null)
                l.onGpsData(loc);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            if (fixProcessor != null)
                fixProcessor.setGpsState(2);
        }

        @Override
        public void onProviderDisabled(String provider) {
            if (fixProcessor != null)
                fixProcessor.setGpsState(1);
        }
    }
}
