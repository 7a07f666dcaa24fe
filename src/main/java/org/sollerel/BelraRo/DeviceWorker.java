/*
 * Runnable that runs one of many small background or UI jobs, chosen by the integer type, on the
 * object held in target. Each case casts target without checking, so type and target class must
 * match or a ClassCastException is thrown. Types 0 (GATT read scheduler) and 2 (USB scanner) loop
 * on their own thread until interrupted. Types 1, 10 and the default case repost themselves: type
 * 1 every 5000 ms, type 10 every 3000 ms, and the default every 50 ms while a drag is active. The
 * other types run once per post, and any type outside 0 to 11 falls to the default page-strip
 * auto-scroll job.
 */
package org.sollerel.BelraRo;

import android.bluetooth.BluetoothGatt;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.HashMap;

import app.pageedit.PageSetView;
import app.pageedit.WidgetBitmapCache;
import org.sollerel.BelraRo.config.AirspaceDetailsDialog;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.ConnectionType;
import org.sollerel.BelraRo.info.FixProcessor;
import app.pageedit.WidgetDrawer;
import org.sollerel.BelraRo.live.LiveSender;
import org.sollerel.BelraRo.navig.NavCompetitionResultFragment;
import org.sollerel.BelraRo.navig.TaskCompetitionConfigWaypoint;
import org.sollerel.BelraRo.ui.LocalPurchases;
import org.sollerel.BelraRo.ui.NotificationView;
import org.sollerel.BelraRo.ui.ProViewModel;
import org.sollerel.BelraRo.ui.ProximityController;
import org.sollerel.BelraRo.ui.pageedit.PageEditActivity;
import org.sollerel.BelraRo.ui.pageedit.PageSetNavigationsActivity;
import org.sollerel.BelraRo.util.Logger;

public final class DeviceWorker implements Runnable {
    public int type;
    public final Object target;

    /**
     * General constructor; the convenience constructors below fix the type for their target class
     * (1 for Handler, 4 for LiveSender, 8 for ProViewModel).
     */
    public DeviceWorker(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    public DeviceWorker(Handler target) {
        this(1, target);
    }

    public DeviceWorker(LiveSender target) {
        this(4, target);
    }

    public DeviceWorker(ProViewModel target) {
        this(8, target);
    }

    @Override
    public void run() {
        switch (this.type) {
            case 0:
                // The queue monitor is held for the whole loop; wait() releases it while blocked,
                // so other threads can change requests and busy under the same lock.
                synchronized (((GattQueue) this.target).requests) {
                    while (true) {
                        try {
                            long currentTime = SystemClock.elapsedRealtime();
                            // Only the head of the list is considered, so later requests wait
                            // behind it even if they fall due earlier.
                            GattReadRequest req = ((((GattQueue) this.target).requests.size() != 0) ? (GattReadRequest) ((GattQueue) this.target).requests.get(0) : null);
                            // If the queue is empty or a read is still outstanding, block until
                            // notified, then re-read both the head and the clock.
                            if ((req == null) || (((GattQueue) this.target).busy)) {
                                ((GattQueue) this.target).requests.wait();
                                continue;
                            } else {
                                // If the head is not due yet, sleep for the remaining time
                                // (nextRunTime 1500 at now 1200 waits 300 ms), then recheck,
                                // because the queue may have changed in the meantime.
                                if (req.nextRunTime > currentTime) {
                                    ((GattQueue) this.target).requests.wait(req.nextRunTime - currentTime);
                                    continue;
                                }

                                BluetoothGatt gatt = (BluetoothGatt) ((GattQueue) this.target).gatt;
                                // After the read is issued busy is set, so the next pass blocks
                                // until another thread clears it.
                                gatt.readCharacteristic(req.characteristic);
                                if (req.period > 0) {
                                    // A negative nextRunTime marks a periodic request that has not
                                    // run yet, so its schedule starts from now.
                                    if (req.nextRunTime < 0)
                                        req.nextRunTime = currentTime;

                                    req.nextRunTime += req.period;
                                    // If reads fell more than a period behind, the schedule
                                    // restarts from now rather than firing catch-up reads;
                                    // nextRunTime 1000, period 200 and now 1500 give 1200, which
                                    // is clamped to 1500.
                                    if (req.nextRunTime < currentTime)
                                        req.nextRunTime = currentTime;

                                    ((GattQueue) this.target).processNext(0);
                                } else {
                                    ((GattQueue) this.target).requests.remove(0);
                                }
                                ((GattQueue) this.target).busy = true;
                            }
                        } catch (InterruptedException ignored) {
                            // An interrupt is the only way out of this loop.
                            return;
                        }
                    }
                }
            case 1:
                Object target = this.target;
                try {
                    // A static field that stays null until a processor exists; in that case the
                    // job does nothing but still reposts itself.
                    FixProcessor fp = TrackService.fixProcessor;
                    if (fp != null) {
                        Logger.logDebugTagged("Nofix worker", String.format("Nofix wake up %d > %d", SystemClock.elapsedRealtime(), fp.getLastFixTime() + 5000));
                        // Acts only when the alt source is not IGC and more than 5000 ms have
                        // passed since the last fix.
                        if (AppConfig.altSource.getValue() != AltSource.IGC && (SystemClock.elapsedRealtime() > (fp.getLastFixTime() + 5000))) {
                            long ts = fp.getGpsTime();
                            SensorsLocation loc = fp.lastGpsFix;

                            // A GPS time of 0, or no earlier fix, leaves nothing to repeat.
                            if (ts != 0 && loc != null) {
                                Logger.logDebugTagged("Nofix worker", "Nofix, writing point at " + ts);
                                // Repeats the last fix stamped with the current GPS time; withTime
                                // marks the copy as not valid and drops its pressure.
                                SensorsLocation newLoc = loc.withTime(ts);
                                fp.addLocation(newLoc);
                            }
                        }
                    }
                } catch (Exception ex) {
                    Logger.log(Log.DEBUG, "Nofix worker", "Exception writing no fix point to tracklog", ex);
                } finally {
                    // Posting from finally keeps the 5000 ms cycle running even when the work
                    // above throws.
                    long fixDelay = 5000;
                    ((Handler) target).postDelayed(this, fixDelay);
                }
                break;
            case 2:
                Logger.logInfo("Running USB scanner worker.");

                //noinspection InfiniteLoopStatement
                while (true) {
                    // Checked on every pass, so an interrupt that arrives between sleeps also ends
                    // the scanner.
                    if (Thread.interrupted())
                        return;

                    UsbSerialManager usm = (UsbSerialManager) this.target;
                    usm.tracker.sensorState.setConnectionType(ConnectionType.TYPE_USB);
                    UsbDevice dev = null;
                    HashMap<String, UsbDevice> usbDevices = usm.usbManager.getDeviceList();
                    if (usbDevices != null) {
                        for (UsbDevice device : usbDevices.values()) {
                            Logger.logDebugTagged("USBConnection", String.format("USB found device: %s", device.toString()));
                        }
                        // Takes the first device that matches any check. The checks run top to
                        // bottom for each device, so the specific vendor and product pairs win
                        // over the generic isSupportedDevice, isFtdiDevice and isSerialAdapter
                        // tests, while HashMap order decides between several matching devices.
                        for (UsbDevice device : usbDevices.values()) {
                            int vid = device.getVendorId();
                            int pid = device.getProductId();

                            // Each recognised branch stores its own code in attempts, which
                            // records which branch matched.
                            if ((vid == 0x16d0) && (pid == 0x0ba9)) {
                                Logger.logDebugTagged("USBConnection", "USB Found GpsBipBip");
                                dev = device;
                                usm.attempts = 1;
                                break;
                            } else if ((vid == 0x16c0) && (pid == 0x0483)) {
                                Logger.logDebugTagged("USBConnection", "USB Found XCTracer");
                                dev = device;
                                usm.attempts = 2;
                                break;
                            } else if ((vid == 0x1B4F) && (pid == 0x0008)) {
                                Logger.logDebugTagged("USBConnection", "USB Found IOIO-OTG board");
                                dev = device;
                                usm.attempts = 3;
                                break;
                            } else if ((vid == 0x1209) && (pid == 0x6667)) {
                                Logger.logDebugTagged("USBConnection", "USB Found XCTracer II");
                                dev = device;
                                usm.attempts = 4;
                                break;
                            } else if ((vid == 0x1210) && (pid == 0x7666)) {
                                Logger.logDebugTagged("USBConnection", "USB Found XCTracer II FLARM");
                                dev = device;
                                usm.attempts = 10;
                                break;
                            } else if ((vid == 0x1208) && (pid == 0x6666)) {
                                Logger.logDebugTagged("USBConnection", "USB Found XCTracer II MINI");
                                dev = device;
                                usm.attempts = 12;
                                break;
                            } else if ((vid == 0x1209) && (pid == 0x6665)) {
                                Logger.logDebugTagged("USBConnection", "USB Found XCTracer III MINI");
                                dev = device;
                                usm.attempts = 13;
                                break;
                            } else if ((vid == 0x0483) && (pid == 0xA348)) {
                                Logger.logDebugTagged("USBConnection", "USB Found XCTracer MAXX");
                                dev = device;
                                usm.attempts = 11;
                                break;
                            } else if ((vid == 0x1A86) && (pid == 0x7523)) {
                                Logger.logDebugTagged("USBConnection", "USB Found Qinheng CH340");
                                dev = device;
                                usm.attempts = 5;
                                break;
                            } else if ((vid == 0x10C4) && (pid == 0xEA60)) {
                                Logger.logDebugTagged("USBConnection", "Silicon Labs CP210X USB to UART Bridge");
                                dev = device;
                                usm.attempts = 6;
                                break;
                            } else if (UsbSerialManager.isSupportedDevice(vid, pid)) {
                                Logger.logDebugTagged("USBConnection", "USB Found ACM device");
                                dev = device;
                                usm.attempts = 7;
                                break;
                            } else if (UsbSerialManager.isFtdiDevice(vid, pid)) {
                                Logger.logDebugTagged("USBConnection", "USB Found FTDI vario");
                                dev = device;
                                usm.attempts = 8;
                                break;
                            } else if (UsbSerialManager.isSerialAdapter(vid, pid)) {
                                Logger.logDebugTagged("USBConnection", "USB Found FlyMaster");
                                dev = device;
                                usm.attempts = 9;
                                break;
                            }
                        }
                    }
                    // A match ends the scan: permission is requested through grantIntent, the
                    // listener is stopped and the thread returns.
                    if (dev != null) {
                        Logger.logInfoTagged("USBConnection", "Requesting permission for USB device");
                        if (usm.usbManager != null) {
                            usm.usbManager.requestPermission(dev, usm.grantIntent);
                        }
                        usm.stopListener();
                        return;
                    }

                    try {
                        // Rescans every 3000 ms until a device appears; an interrupt during the
                        // sleep also ends the thread.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }

            case 3:
                AirspaceDetailsDialog dlg = (AirspaceDetailsDialog) this.target;
                // Only a resumed dialog is dismissed; otherwise this post has no effect.
                boolean goActive = dlg.isResumed();
                if (goActive)
                    ((AirspaceDetailsDialog) this.target).dismiss();
                break;

            case 5:
                // Refreshes the results and schedules the fragment's refreshTask 5000 ms later; if
                // updateResults throws, the error is only logged and that reschedule is skipped.
                try {
                    ((NavCompetitionResultFragment) this.target).updateResults();
                    ((NavCompetitionResultFragment) this.target).refreshHandler.postDelayed(((NavCompetitionResultFragment) this.target).refreshTask, 5000);
                } catch (Throwable ex) {
                    Logger.logVerboseException(ex);
                }
                break;

            case 6:
                try {
                    // Performs the pending automatic click, unless the activity is finishing or
                    // autoClick is off, then records the click as done.
                    if (!((TaskCompetitionConfigWaypoint) this.target).isFinishing() && ((TaskCompetitionConfigWaypoint) this.target).autoClick) {
                        ((TaskCompetitionConfigWaypoint) this.target).clickTarget.performClick();
                        ((TaskCompetitionConfigWaypoint) this.target).clickPending = false;
                        ((TaskCompetitionConfigWaypoint) this.target).clickDone = true;
                    }
                } catch (WindowManager.BadTokenException ex) {
                    // When the click throws BadTokenException, the exception is only logged and
                    // clickPending and clickDone keep their values.
                    Logger.logDebug("Bad token exc.");
                }
                break;

            case 4:
                // restartIfActive runs under the sender's own monitor, which serialises it with
                // any other code that locks the same object.
                synchronized ((LiveSender) this.target) {
                    ((LiveSender) this.target).restartIfActive();
                }
                break;

            case 7:
                long now = SystemClock.uptimeMillis();
                NotificationView nv = (NotificationView)this.target;
                // Hides the view only once the uptime clock has reached lastUpdate; a later
                // lastUpdate keeps the view visible.
                if(now >= nv.lastUpdate) {
                    nv.setVisibility(View.GONE);
                }
                break;

            case 8:
                Logger.logWarningTagged("Pro", "Dummy response for Play - 10s without a connection");
                ProViewModel viewModel = (ProViewModel) this.target;
                // Publishes a newly constructed LocalPurchases as the pro status, so observers
                // receive a value even without a reply.
                viewModel.proStatus.setValue(new LocalPurchases());
                break;

            case 9:
                long now2 = SystemClock.uptimeMillis();
                ProximityController probo = (ProximityController)this.target;
                // A negative nearSince means the near state is not active. The listener fires only
                // after that state has lasted at least 900 ms: nearSince 1000 fires at now 1950
                // but not at now 1800.
                if(probo.nearSince >= 0 && now2 - probo.nearSince >= 900) {
                    probo.listener.onTriggered();
                }
                break;

            case 10:
                Object w = this.target;

                WidgetDrawer tf = ((PageEditActivity) w).pageView.widgetDrawer;
                // Marks every cached widget bitmap dirty while holding the drawer's lock, then
                // invalidates the page view and repeats every 3000 ms.
                synchronized (tf) {
                    for (Object c : (ArrayList) tf.caches) {
                        ((WidgetBitmapCache) c).dirty = true;
                    }
                }
                ((PageEditActivity)w).pageView.invalidate();
                ((PageEditActivity)w).handler.postDelayed(this, 3000);
                break;

            // INVISIBLE hides the hint but keeps the space it takes in the layout.
            case 11:
                ((PageSetNavigationsActivity)this.target).hintView.setVisibility(View.INVISIBLE);
                break;

            default: {
                // Auto-scrolls the page strip while an item is dragged near its left or right
                // edge.
                PageSetView psTarget = (PageSetView)this.target;
                if (psTarget.draggedIndex != null) {
                    int scrollPos = psTarget.scrollView.getScrollX();
                    // Touch position within the visible area, in thousandths and clamped to
                    // 0..1000; viewWidth 1000, touchX 1100 and scrollPos 200 give 900.
                    int posPromille = Math.min(1000, Math.max(0, (1000 * (psTarget.touchX - scrollPos)) / psTarget.viewWidth));

                    // normalized position inside the view (-500 .. 500)
                    int normPos = posPromille - 500;

                    // speed of scroll (in pixels per 50 millis)
                    int speed = 0;
                    // The middle zone (normPos within ±300) does not scroll. Beyond it, speed
                    // grows by 1 px for each 10 units: normPos 400 gives 10 and normPos -450 gives
                    // -15.
                    if (Math.abs(normPos) > 300) {
                        speed = normPos - (int)Math.signum(normPos) * 300;
                        speed /= 10;
                    }

                    // Content width is both margins plus every page and the gaps between pages;
                    // leftOffset 20, pageWidth 300, 4 pages and pageGap 10 give 1270, and with
                    // viewWidth 1000 the scrollLimit is 270.
                    int totalWidth = psTarget.leftOffset * 2 + psTarget.pageWidth * psTarget.pages.size();
                    totalWidth += (psTarget.pages.size() - 1) * psTarget.pageGap; // separators
                    int scrollLimit = totalWidth - psTarget.viewWidth;

                    // if we can scroll (i.e. if we don't fit in the view)
                    if (scrollLimit > 0) {
                        // check scrolling limits
                        if (scrollPos + speed < 0)
                            speed = -scrollPos;
                        // Clamps the step so the scroll position stays within 0..scrollLimit.
                        if (scrollPos + speed > scrollLimit)
                            speed = scrollLimit - scrollPos;

                        if (speed != 0) {
                            int newPos = scrollPos + speed;
                            if (newPos < 0)
                                newPos = 0;
                            psTarget.scrollView.scrollTo(newPos, 0);
                            // touchX is in content coordinates, so it moves with the content to
                            // keep pointing at the spot under the unmoving finger.
                            psTarget.touchX += speed;
                            psTarget.invalidate();
                        }

                        // Reposts every 50 ms while the drag lasts and the content is wider than
                        // the view, even when speed is 0, so scrolling starts as soon as the
                        // finger enters an edge zone.
                        psTarget.postDelayed(this, 50);
                    }
                }
                break;
            }
        }
    }
}
