/*
 * Draws a one-row status bar. Each onDraw refills two lists of reusable label renderers. The left
 * list holds the GPS, replay or recording icon, an optional sensor mark, one icon per sensor and
 * the live-tracking label. The right list holds an optional clock, the device battery and sensor
 * batteries. Each item is measured, all are scaled down together if they overflow the width, and
 * they are drawn inward from both edges. onFinish caches the altitude source and sensor-mark flag
 * that onDraw reads. onDraw also dereferences the two check boxes set by createDefaultSettings, so
 * that call must come first.
 */
package org.sollerel.BelraRo.widget.w;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;


import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.sollerel.BelraRo.info.SensorStates;
import org.sollerel.BelraRo.AltSource;
import org.sollerel.BelraRo.R;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.BatteryState;
import org.sollerel.BelraRo.info.ConnectionType;
import org.sollerel.BelraRo.info.SensorInfo;
import org.sollerel.BelraRo.live.FlarmIds;
import org.sollerel.BelraRo.live.LiveInitState;
import org.sollerel.BelraRo.util.UnitFormatter2;
import org.sollerel.BelraRo.widget.BaseWidget;
import app.widget.settings.CheckBoxSetting;
import app.widget.draw.GaugeRenderer;
import org.sollerel.BelraRo.events.DebugFlags;

public final class WStatusLine extends BaseWidget {
    public CheckBoxSetting showTimeSetting;
    public CheckBoxSetting showLiveLabelSetting;
    public AltSource altSource;
    public boolean showSensorMark;
    /**
     * Cycles through 0, 1 and 2 to pick one of three recording icons; it only changes while
     * recording is drawn.
     */
    public int recordingFrame;
    public final Paint textPaint = new Paint();
    /**
     * Both lists are refilled on every draw and their insertion order is the draw order: left
     * items go from the left edge rightward, right items from the right edge leftward, so the
     * first right item ends up rightmost.
     */
    public final ArrayList<AbstractLabelRenderer> leftItems = new ArrayList<>();
    public final ArrayList<AbstractLabelRenderer> rightItems = new ArrayList<>();
    public final TextLabelRenderer timeItem = new TextLabelRenderer(this);
    public final TextLabelRenderer sensorMarkItem = new TextLabelRenderer(this);
    public final IconItem gpsItem = new IconItem();
    /**
     * Holds one entry per ConnectionType, built once in the constructor, so the lookups in onDraw
     * find an entry for every key.
     */
    public final EnumMap<ConnectionType, SensorStatusEntry> sensorEntries;
    public final IconItem batteryIcon;
    public final TextLabelRenderer batteryText;
    public final LiveStatusItem liveItem;
    /**
     * The pattern "0'%'" rounds to a whole number and appends a literal percent sign, for example
     * 73.4 gives "73%".
     */
    public final DecimalFormat percentFormat;
    /**
     * Time in milliseconds of the last recording-frame step; starting at -1 makes the first
     * recording draw step at once.
     */
    public long lastFrameTime;
    public final Paint.FontMetrics fontMetrics;

    public WStatusLine(Context context) {
        super(context, 100, 1);
        ConnectionType[] values = ConnectionType.values();
        // Sizes the temporary map for every enum constant, with a floor of 16. The entries are
        // then copied into the EnumMap.
        int capacity = kotlin.collections.MapsKt.mapCapacity(values.length);
        Map<ConnectionType, SensorStatusEntry> entries = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (ConnectionType type : values) {
            entries.put(type, new SensorStatusEntry(this));
        }
        this.sensorEntries = new EnumMap<>(entries);
        this.batteryIcon = new IconItem();
        this.batteryText = new TextLabelRenderer(this);
        this.liveItem = new LiveStatusItem(this);
        this.percentFormat = new DecimalFormat("0'%'");
        this.lastFrameTime = -1L;
        this.textPaint.setTypeface(AppConfig.widgetTypeface);
        this.textPaint.setAntiAlias(true);
        this.fontMetrics = new Paint.FontMetrics();
        // Fixed text of the mark shown when altitude comes from a sensor.
        this.sensorMarkItem.text = "E";
    }

    @Override
    public final ArrayList createDefaultSettings() {
        ArrayList defaultSettings = createSettings(true);
        CheckBoxSetting timeSetting = new CheckBoxSetting(R.string.widgetSettingsShowTime, 0, "showTime", false);
        this.showTimeSetting = timeSetting;
        defaultSettings.add(timeSetting);
        CheckBoxSetting liveLabelSetting = new CheckBoxSetting(R.string.widgetSettingsShowLiveLabel, 0, "showLiveLabel", true);
        this.showLiveLabelSetting = liveLabelSetting;
        defaultSettings.add(liveLabelSetting);
        return defaultSettings;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // Read once so the clock fallback and the recording animation use the same instant.
        long currentTime = System.currentTimeMillis();
        SensorsLocation location = info.getCurrentFix();
        GaugeRenderer style = this.theme;
        Paint solidPaint = style.fillPaint;
        solidPaint.setColor(style.getPrimaryColor());
        // Fills the whole widget with the primary color before any item is drawn over it.
        canvas.drawRect(0.0f, 0.0f, getWidth(), getHeight(), solidPaint);
        this.textPaint.setColor(this.theme.getTertiaryColor());
        // The lists are fields, so without clearing them items would pile up with every frame.
        this.leftItems.clear();
        this.rightItems.clear();
        if (this.showTimeSetting.checked) {
            TextLabelRenderer timeLabel = this.timeItem;
            // With a fix, the clock shows the fix time normally. Without a fix, it shows the
            // device time highlighted.
            if (location != null) {
                timeLabel.text = UnitFormatter2.formatTimeOfDay(location.time);
                timeLabel.highlighted = false;
            } else {
                timeLabel.text = UnitFormatter2.formatTimeOfDay(currentTime);
                timeLabel.highlighted = true;
            }
            this.rightItems.add(timeLabel);
        }
        BatteryState batteryInfo = info.waypointStore;
        float pct = batteryInfo.level;
        // A NaN or infinite level counts as unknown and takes the "? %" branch.
        boolean batteryKnown = !Float.isInfinite(pct) && !Float.isNaN(pct);
        TextLabelRenderer batteryLabel = this.batteryText;
        IconItem batteryIconItem = this.batteryIcon;
        if (batteryKnown) {
            int batteryResource;
            double d = batteryInfo.level;
            // Level is a fraction, so for example 0.55 fails the first two tests and picks the 50
            // icon.
            if (d < 0.2d) {
                batteryResource = R.drawable.widget_status_battery0;
            } else if (d < 0.4d) {
                batteryResource = R.drawable.widget_status_battery25;
            } else if (d < 0.6d) {
                batteryResource = R.drawable.widget_status_battery50;
            } else if (d < 0.8d) {
                batteryResource = R.drawable.widget_status_battery75;
            } else {
                batteryResource = R.drawable.widget_status_battery100;
            }
            batteryIconItem.setIcon(batteryResource);
            // Set after setIcon, so the charging icon replaces the level icon.
            if (batteryInfo.charging) {
                batteryIconItem.iconRes = R.drawable.widget_status_battery_charging;
            }
            batteryIconItem.highlighted = false;
            // The fraction is scaled to percent first, so 0.734 is shown as "73%".
            batteryLabel.text = this.percentFormat.format(batteryInfo.level * 100);
            batteryLabel.highlighted = false;
        } else {
            batteryLabel.text = "? %";
            batteryLabel.highlighted = true;
            batteryIconItem.setIcon(R.drawable.widget_status_battery0);
            batteryIconItem.highlighted = true;
        }
        // Added after the clock, so the percent sits left of the clock and the battery icon sits
        // left of the percent.
        this.rightItems.add(batteryLabel);
        this.rightItems.add(batteryIconItem);
        int gpsStatus = info.gpsState;
        ArrayList<AbstractLabelRenderer> left = this.leftItems;
        IconItem gpsIcon = this.gpsItem;
        // Without a fix, gpsState 1 or 2 keeps the unavailable icon and any other value gives the
        // no-signal icon. Both are highlighted.
        if (location == null) {
            int gpsResource = R.drawable.widget_status_gps_unavailable;
            if (gpsStatus != 1 && gpsStatus != 2) {
                gpsResource = R.drawable.widget_status_gps_nosignal;
            }
            gpsIcon.setIcon(gpsResource);
            gpsIcon.highlighted = true;
            left.add(gpsIcon);
        } else if (!location.isReal) {
            gpsIcon.setIcon(R.drawable.widget_status_replay);
            gpsIcon.highlighted = false;
            left.add(gpsIcon);
        } else if (DebugFlags.recording) {
            // advance the recording animation every 500 ms
            if (currentTime >= this.lastFrameTime + 500) {
                this.lastFrameTime = currentTime;
                this.recordingFrame = (this.recordingFrame + 1) % 3;
            }
            // Frame 0, 1 and 2 map to recording icons 1, 2 and 3.
            int frame = this.recordingFrame;
            int recordingResource;
            if (frame == 0) {
                recordingResource = R.drawable.widget_status_recording1;
            } else if (frame == 1) {
                recordingResource = R.drawable.widget_status_recording2;
            } else {
                recordingResource = R.drawable.widget_status_recording3;
            }
            gpsIcon.setIcon(recordingResource);
            gpsIcon.highlighted = false;
            left.add(gpsIcon);
        } else {
            gpsIcon.setIcon(R.drawable.widget_status_gps_ok);
            gpsIcon.highlighted = false;
            left.add(gpsIcon);
        }
        // The mark copies the GPS icon's highlight so both stand out together.
        if (this.altSource == AltSource.SENSOR && this.showSensorMark) {
            TextLabelRenderer markLabel = this.sensorMarkItem;
            markLabel.highlighted = gpsIcon.highlighted;
            left.add(markLabel);
        }
        SensorStates sensors = info.cache;
        Set<ConnectionType> sensorKeys;
        // Only the key set is fetched under the cache's lock; each sensor is then read by key.
        synchronized (sensors) {
            sensorKeys = sensors.entries.keySet();
        }
        for (ConnectionType connectionType : sensorKeys) {
            SensorInfo sensor = sensors.get(connectionType);
            // Sensors are only shown when altitude comes from a sensor; keys whose sensor is null
            // are skipped.
            if (sensor != null && this.altSource == AltSource.SENSOR) {
                EnumMap<ConnectionType, SensorStatusEntry> entries = this.sensorEntries;
                TextLabelRenderer text = ((SensorStatusEntry) kotlin.collections.MapsKt.getValue(entries, connectionType)).batteryText;
                IconItem batteryItem = ((SensorStatusEntry) kotlin.collections.MapsKt.getValue(entries, connectionType)).batteryIcon;
                IconItem statusItem = ((SensorStatusEntry) kotlin.collections.MapsKt.getValue(entries, connectionType)).statusIcon;
                int okResource;
                int errorResource;
                // icons chosen by the position of the connection type in its enum
                switch (connectionType.ordinal()) {
                    // Ordinals 2, 3 and any above 4 fall to the network icons in the default
                    // branch.
                    case 0:
                        okResource = R.drawable.widget_status_bt;
                        errorResource = R.drawable.widget_status_bt_error;
                        break;
                    case 1:
                        okResource = R.drawable.widget_status_usb;
                        errorResource = R.drawable.widget_status_usb_error;
                        break;
                    case 4:
                        okResource = R.drawable.widget_status_serial_fanet;
                        errorResource = R.drawable.widget_status_serial_fanet_error;
                        break;
                    default:
                        errorResource = R.drawable.widget_status_network_error;
                        okResource = R.drawable.widget_status_network;
                        break;
                }
                // Only state 3 shows the normal icon and battery. Every other state shows the
                // highlighted error icon and no battery items.
                if (sensor.state == 3) {
                    int percent = sensor.batteryPct;
                    // Negative percent means no percentage. The text then falls back to voltage
                    // and the icon stays at battery0. For example, 45 passes the first two tests
                    // and picks the 50 icon.
                    int batteryResource = R.drawable.widget_status_bt_battery0;
                    if (percent >= 0) {
                        if (percent >= 20) {
                            if (percent < 40) {
                                batteryResource = R.drawable.widget_status_bt_battery25;
                            } else if (percent < 60) {
                                batteryResource = R.drawable.widget_status_bt_battery50;
                            } else {
                                batteryResource = percent < 80 ? R.drawable.widget_status_bt_battery75 : R.drawable.widget_status_bt_battery100;
                            }
                        }
                        text.text = this.percentFormat.format(percent);
                    } else if (!Double.isNaN(sensor.batteryVoltage)) {
                        double voltage = sensor.batteryVoltage;
                        // A positive voltage such as 3.74 gives "3.7V"; zero or below gives "?".
                        text.text = voltage > 0.0 ? String.format("%.1fV", voltage) : "?";
                    }
                    // The battery pair is added only when either a percentage or a voltage is
                    // known.
                    if (sensor.batteryPct >= 0 || !Double.isNaN(sensor.batteryVoltage)) {
                        batteryItem.setIcon(batteryResource);
                        if (sensor.charging) {
                            batteryItem.iconRes = R.drawable.widget_status_battery_charging;
                        }
                        this.rightItems.add(text);
                        this.rightItems.add(batteryItem);
                    }
                    statusItem.setIcon(okResource);
                    statusItem.highlighted = false;
                } else {
                    statusItem.setIcon(errorResource);
                    statusItem.highlighted = true;
                }
                // Every shown sensor contributes its status icon to the left side, whatever its
                // state.
                this.leftItems.add(statusItem);
            }
        }
        // The live item appears only while live tracking is enabled in the configuration.
        if ((Boolean) AppConfig.liveTrackingEnabled.getValue()) {
            String label = this.showLiveLabelSetting.checked ? "LIVE" : "";
            // The pilot count is appended only when above zero. For example, with the label on and
            // 3 pilots the label is "LIVE⌖3".
            int numFlarmVisible = info.liveUpdater.pilots.size();
            if (numFlarmVisible > 0) {
                String flarmCount = String.format("⌖%d", Arrays.copyOf(new Object[]{Integer.valueOf(numFlarmVisible)}, 1));
                label = label.concat(flarmCount);
            }
            LiveInitState initState = info.liveStatus.initState;
            LiveInitState connState = info.liveStatus.connState;
            int liveCase;
            // liveStateMap turns the enum ordinal into the case numbers below. A null init state
            // takes -1 and lands in the default branch.
            if (initState == null) {
                liveCase = -1;
            } else {
                liveCase = SwitchMapHolder.liveStateMap[initState.ordinal()];
            }
            switch (liveCase) {
                case 1:
                    this.liveItem.highlighted = false;
                    if (connState == LiveInitState.LIVE_LANDING_ACKNOWLEDGED) {
                        this.liveItem.text = FlarmIds.concat("✔", label);
                    } else {
                        this.liveItem.text = FlarmIds.concat("○", label);
                    }
                    this.liveItem.color = this.theme.getTertiaryColor();
                    break;
                case 2:
                    this.liveItem.highlighted = false;
                    this.liveItem.text = FlarmIds.concat("⬤", label);
                    this.liveItem.color = DebugFlags.recording ? this.theme.getBorderColor() : this.theme.getTertiaryColor();
                    break;
                case 3:
                    this.liveItem.highlighted = true;
                    this.theme.resetPaints();
                    this.liveItem.color = -65536;
                    // The error case appends the live status message to the symbol and label.
                    this.liveItem.text = FlarmIds.concat("!○", label, info.liveStatus.getStatusMessage());
                    break;
                case 4:
                    // This case is shown highlighted only when the connection state is
                    // disconnected.
                    if (connState == LiveInitState.LIVE_DISCONNECTED) {
                        this.liveItem.highlighted = true;
                        this.theme.resetPaints();
                        this.liveItem.color = -65536;
                    } else {
                        this.liveItem.highlighted = false;
                        this.liveItem.color = this.theme.getTertiaryColor();
                    }
                    this.liveItem.text = FlarmIds.concat("◍", label);
                    break;
                case 5:
                case 6:
                    this.liveItem.highlighted = false;
                    this.liveItem.color = this.theme.getBorderColor();
                    this.liveItem.text = FlarmIds.concat("⬤⇅", label);
                    break;
                case 7:
                    this.liveItem.highlighted = false;
                    this.liveItem.color = this.theme.getBorderColor();
                    this.liveItem.text = FlarmIds.concat("✔", label);
                    break;
                case 8:
                    this.liveItem.highlighted = false;
                    this.liveItem.color = this.theme.getTertiaryColor();
                    this.liveItem.text = FlarmIds.concat("○", label);
                    break;
                default:
                    this.liveItem.text = "IMPOSS";
                    break;
            }
            // Blinking is re-read from the configuration on every draw.
            this.liveItem.blink = (Boolean) AppConfig.liveStatusBlink.getValue();
            this.leftItems.add(this.liveItem);
        }
        // Sums the measured widths plus padding over both lists. Each item is measured at the
        // widget height minus 4.
        float totalWeight = 0.0f;
        Iterator<AbstractLabelRenderer> it = this.leftItems.iterator();
        while (it.hasNext()) {
            AbstractLabelRenderer item = it.next();
            // padding on both sides, wider for highlighted items
            float padding = (item.highlighted ? 12 : 5) * 2;
            item.weight = item.measureWidth(getWidth(), getHeight() - 4) + padding;
            totalWeight += item.weight;
        }
        for (AbstractLabelRenderer item : this.rightItems) {
            float padding = (item.highlighted ? 12 : 5) * 2;
            item.weight = item.measureWidth(getWidth(), getHeight() - 4) + padding;
            totalWeight += item.weight;
        }
        float unitWidth;
        // When items overflow, every weight is scaled by width over total. For example, width 300
        // and total 400 give 0.75, so an item of weight 80 gets 60. Otherwise items keep natural
        // width and the gap stays in the middle.
        if (totalWeight > getWidth()) {
            unitWidth = getWidth() / totalWeight;
        } else {
            unitWidth = 1.0f;
        }
        float offset = 0.0f;
        // Left items are laid end to end from x = 0.
        for (AbstractLabelRenderer item : this.leftItems) {
            GaugeRenderer theme = this.theme;
            item.drawItem(canvas, theme, unitWidth, offset, (item.weight * unitWidth) + offset, getHeight());
            offset += item.weight * unitWidth;
        }
        float rightOffset = getWidth();
        // The offset is moved left before drawing, so each right item ends where the previous one
        // began.
        for (AbstractLabelRenderer item : this.rightItems) {
            rightOffset -= item.weight * unitWidth;
            GaugeRenderer theme = this.theme;
            item.drawItem(canvas, theme, unitWidth, rightOffset, (item.weight * unitWidth) + rightOffset, getHeight());
        }
        // The two 1-pixel lines sit at 0.5 and height minus 0.5 so each stroke centers on the top
        // and bottom pixel rows.
        Paint bodyPaint = this.theme.outlinePaint;
        bodyPaint.setStrokeWidth(1.0f);
        bodyPaint.setColor(this.theme.getSecondaryColor());
        canvas.drawLine(0.0f, 0.5f, getWidth(), 0.5f, bodyPaint);
        canvas.drawLine(0.0f, getHeight() - 0.5f, getWidth(), getHeight() - 0.5f, bodyPaint);
    }

    @Override
    public final void onFinish() {
        this.altSource = (AltSource) AppConfig.altitudeSource.getValue();
        this.showSensorMark = (Boolean) AppConfig.markSensorAltitude.getValue();
    }
}
