/*
 * Bundles many unrelated deferred actions into one Runnable type: the constructor stores an
 * integer id and a target object, and run() switches on the id, casts the target to the type that
 * case expects and acts on it. The actions range from a BLE scan step and terrain-map rendering to
 * account sync, dialog dismissal and UI timeouts. A target whose type doesn't match its id fails
 * with ClassCastException at run time. Any id other than 0 to 11 treats the target as a WWebView.
 */
package org.sollerel.BelraRo;

import android.app.Dialog;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;

import org.sollerel.BelraRo.config.maps.BorderOutline;
import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

import geodesy.BoundingBox;
import geodesy.ChartView;
import app.pageedit.PageSetView;
import app.terrain.DownloadQueue;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.config.GpsRolloverActivity;
import org.sollerel.BelraRo.config.maps.TerrainMapView;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.live.LiveSenderWorker;
import org.sollerel.BelraRo.navig.TaskCompetitionConfig;
import org.sollerel.BelraRo.rest.XCUser;
import org.sollerel.BelraRo.rest.ProStatusMessage;
import org.sollerel.BelraRo.rest.UserAccount;
import org.sollerel.BelraRo.rest.apis.AuthResult;
import org.sollerel.BelraRo.ui.InteractionMode;
import org.sollerel.BelraRo.ui.MainScreen;
import org.sollerel.BelraRo.ui.ProViewModel;
import org.sollerel.BelraRo.util.DrawableUtils;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.RotMatrix;
import org.sollerel.BelraRo.widget.w.WWebView;

// Runs one of several posted actions on its target, chosen by id.
public final class DispatchRunnable implements Runnable {
    /**
     * Selects the branch in run(); 0 to 11 each have a case and every other value falls to the
     * WWebView default.
     */
    public final int id;
    /**
     * Object the chosen action works on; each branch casts it unchecked, so its runtime type must
     * match the id.
     */
    public final Object target;

    public DispatchRunnable(int id, Object target) {
        this.id = id;
        this.target = target;
    }

    @Override
    public final void run() {
        int actionId = this.id;
        switch (actionId) {
            case 0:
                // Case 0 is one BLE scan step: a first run starts a filtered scan, and a run while
                // leScanner is still set treats that scan as unanswered, stops it and messages the
                // scanner's handler.
                BleConnection bleConnection = (BleConnection) this.target;
                BleScanner bleScanner = bleConnection.scanner;
                Boolean falseFlag = Boolean.FALSE;
                if (bleScanner.device == null || bleScanner.adapter == null) {
                    Logger.logInfoTagged("BLE", "scan: bluetoothDevice or bluetoothAdapter is null");
                } else if (bleScanner.leScanner == null) {
                    // The filter limits results to the one known device address; scan mode 2 is
                    // the platform's low-latency mode.
                    ScanFilter scanFilter = new ScanFilter.Builder().setDeviceAddress(bleScanner.device.getAddress()).build();
                    ScanSettings scanSettings = new ScanSettings.Builder().setScanMode(2).build();
                    bleScanner.leScanner = bleScanner.adapter.getBluetoothLeScanner();
                    if (bleScanner.leScanner == null) {
                        Logger.logInfoTagged("BLE", "scan: bluetoothLeScanner is null");
                    } else {
                        // The callback is stored on bleScanner because stopScan must be given the
                        // same callback instance.
                        bleScanner.scanCallback = new BleScanCallback(bleScanner, falseFlag);
                        try {
                            // If startScan throws, leScanner stays set, so the next run of this
                            // case takes the stop branch.
                            bleScanner.leScanner.startScan(Arrays.asList(scanFilter), scanSettings, bleScanner.scanCallback);
                        } catch (Exception startException) {
                            Logger.log(2, "BLE", "Exception during startScan", startException);
                        }
                    }
                } else {
                    Logger.logInfoTagged("BLE", "Scanner didn't call back. Canceling scanning and trying to connect.");
                    try {
                        bleScanner.leScanner.stopScan(bleScanner.scanCallback);
                    } catch (Exception stopException) {
                        Logger.log(2, "BLE", "Exception during stopScan", stopException);
                    }
                    // Clearing leScanner lets a later run of this case start a fresh scan.
                    bleScanner.leScanner = null;
                    // Message 10 with FALSE is sent whether or not stopScan succeeded.
                    bleScanner.handler.obtainMessage(10, falseFlag).sendToTarget();
                }
                return;
            case 1:
                TrackService trackService = (TrackService) this.target;
                FixProcessor old = TrackService.sharedInfo;
                trackService.getClass();
                TrackService.registry.register(trackService);
                return;
            case 2:
                GpsRolloverActivity gpsRolloverActivity = (GpsRolloverActivity) this.target;
                int offsetNone = GpsRolloverActivity.OFFSET_NONE;
                Intrinsics.checkNotNullParameter(gpsRolloverActivity, "this$0");
                DrawableUtils.showMessage(gpsRolloverActivity, R.string.prefSensorsGpsRolloverFixCannotShiftDuringFlight, false);
                return;
            case 3:
                // Case 3 renders the terrain overview into a new view-sized bitmap: cells of a 720
                // by 360 grid row by row, then border lines on top, and finally swaps the result
                // into cachedBitmap.
                TerrainMapView terrainMapView = (TerrainMapView) this.target;
                int noTile = TerrainMapView.NO_TILE;
                Intrinsics.checkNotNullParameter(terrainMapView, "this$0");
                Bitmap bitmap = Bitmap.createBitmap(terrainMapView.getWidth(), terrainMapView.getHeight(), Bitmap.Config.RGB_565);
                bitmap.eraseColor(-1);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(-1);
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.FILL);
                paint.setStrokeWidth(1.0f);
                ChartView chartView = new ChartView();
                // A fresh ChartView copies the map's viewport and zoom; width and height are then
                // set and transforms recomputed so the projection below matches the view's current
                // size.
                chartView.updateView(terrainMapView.viewport, 1.2d, terrainMapView.zoom, terrainMapView.getWidth(), terrainMapView.getHeight(), 0.0d, true);
                int width = terrainMapView.getWidth();
                int height = terrainMapView.getHeight();
                chartView.width = width;
                chartView.height = height;
                chartView.recomputeTransforms();
                // Corner bounds feed only the vertical culling of border segments further down.
                BoundingBox cornerBounds = chartView.getCornerBounds();
                // pixel size of one terrain cell, the grid has 720 cells around the globe
                float cellSize = ChartView.ZOOM_SCALES[chartView.zoomIndex] / 720.0f;
                // Anti-aliasing and the inset gaps between cells are used only once a cell is at
                // least 5 pixels wide; smaller cells are drawn edge to edge.
                boolean antiAlias = cellSize >= 5.0f;
                paint.setAntiAlias(antiAlias);
                // The world x at the left screen edge, scaled by 720 and floored, is the first
                // visible column; indices outside 0 to 719 are wrapped when the cell is read.
                int firstColumn = (int) Math.floor(chartView.inverseX(0.0f, 0.0f) * 720);
                // Adds as many columns as fit across the width, rounded up: width 1080 and
                // cellSize 4 give 270 more, so 271 columns are visited.
                int lastColumn = ((int) Math.ceil(terrainMapView.getWidth() / cellSize)) + firstColumn;
                // If more than a full circle of columns would be visible, the range is clamped to
                // one pass over 0 to 719 so no column index repeats.
                if ((lastColumn - firstColumn) + 1 > 720) {
                    lastColumn = 719;
                    firstColumn = 0;
                }
                int row = DownloadQueue.rowIndex(chartView.inverseY(0.0f, 0.0f));
                int lastRow = DownloadQueue.rowIndex(chartView.inverseY(0.0f, terrainMapView.getHeight()));
                // Both loops walk inclusive ranges and break on the last index, so when row
                // exceeds lastRow nothing is drawn.
                if (row <= lastRow) {
                    while (true) {
                        double rowTopY = DownloadQueue.rowY(row);
                        RotMatrix topMatrix = chartView.transform.matrix;
                        // Screen y is the projected y divided by w; top comes from this row's edge
                        // and bottom from the next row's edge.
                        float top = (float) (topMatrix.projectY(0.0d, rowTopY) / topMatrix.projectW(0.0d, rowTopY));
                        int nextRow = row + 1;
                        double rowBottomY = DownloadQueue.rowY(nextRow);
                        RotMatrix bottomMatrix = chartView.transform.matrix;
                        float bottom = (float) (bottomMatrix.projectY(0.0d, rowBottomY) / bottomMatrix.projectW(0.0d, rowBottomY));
                        double columnX = firstColumn / 720.0d;
                        RotMatrix leftMatrix = chartView.transform.matrix;
                        // left is projected once per row at firstColumn and then stepped by
                        // cellSize per column instead of being reprojected.
                        float left = (float) (leftMatrix.projectX(columnX, 0.0d) / leftMatrix.projectW(columnX, 0.0d));
                        if (firstColumn <= lastColumn) {
                            int column = firstColumn;
                            while (true) {
                                DownloadQueue downloadQueue = terrainMapView.tiles;
                                // tiles must be set before rendering; otherwise Kotlin's
                                // uninitialised-property exception is thrown.
                                if (downloadQueue == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("_tiles");
                                    throw null;
                                }
                                byte cell;
                                // Each cell is read while holding the queue's monitor, ordering it
                                // against other code that synchronizes on the same queue.
                                synchronized (downloadQueue) {
                                    // Rows outside 0 to 359 read as 0, the empty type, which is
                                    // not painted.
                                    if (row >= 0 && row < 360) {
                                        int wrappedColumn;
                                        // Columns wrap around the globe: 725 maps to 5, -1 to 719
                                        // - 720 % 720 = 719, and -720 to 719 - 1439 % 720 = 0.
                                        if (column >= 720) {
                                            wrappedColumn = column % 720;
                                        } else if (column < 0) {
                                            wrappedColumn = 719 - (719 - column) % 720;
                                        } else {
                                            wrappedColumn = column;
                                        }
                                        // The grid is row-major with 720 bytes per row.
                                        cell = ((byte[]) downloadQueue.data)[row * 720 + wrappedColumn];
                                    } else {
                                        cell = 0;
                                    }
                                }
                                // bit 0x40 lightens the color, the remaining bits give the cell type
                                int shade = (cell & 0x40) != 0 ? 3355443 : 0;
                                // The byte is sign-extended, so a cell with its top bit set yields
                                // a negative cellType and gets the fallback color.
                                int cellType = cell & ~0x40;
                                if (cellType != 0) {
                                    // Type 1 ignores the shade, types 2 to 4 add it to a base
                                    // color, and any other nonzero type gets one fixed color.
                                    if (cellType == 1) {
                                        paint.setColor(-5592321);
                                    } else if (cellType == 2) {
                                        paint.setColor(shade - 5000269);
                                    } else if (cellType == 3) {
                                        paint.setColor(shade - 3355563);
                                    } else if (cellType == 4) {
                                        paint.setColor(shade - 12277180);
                                    } else {
                                        paint.setColor(-65536);
                                    }
                                    if (antiAlias) {
                                        // The inset leaves a gap on every side: cellSize 6 gives
                                        // 0.2 pixels.
                                        float inset = cellSize / 30.0f;
                                        canvas.drawRect(left + inset, top + inset, left + cellSize - inset, bottom - inset, paint);
                                    } else {
                                        canvas.drawRect(left, top, left + cellSize, bottom, paint);
                                    }
                                }
                                // left advances even for empty cells so later columns stay
                                // aligned.
                                left += cellSize;
                                if (column == lastColumn) {
                                    break;
                                }
                                column++;
                            }
                        }
                        if (row == lastRow) {
                            break;
                        }
                        row = nextRow;
                    }
                }
                // Border lines are stroked over the cells, 1 pixel wide at zoom index 6 and below
                // and 2 pixels above it.
                paint.setStyle(Paint.Style.STROKE);
                if (chartView.zoomIndex <= 6) {
                    paint.setStrokeWidth(1.0f);
                    paint.setColor(-2143289344);
                } else {
                    paint.setStrokeWidth(2.0f);
                    paint.setColor(1614807040);
                }
                // The y band is widened by a fixed margin so a segment starting just outside the
                // view whose deltas run into it is still drawn.
                double minY = cornerBounds.minY - 0.094731111613116d;
                double maxY = cornerBounds.maxY + 0.094731111613116d;
                // segments holds triples of start index into deltas, packed x and packed y; a
                // segment's deltas end where the next triple's start begins, read as
                // segments[offset + 3].
                for (int segment = 0; segment < 1074; segment++) {
                    short[] segments = BorderOutline.segments;
                    int offset = segment * 3;
                    short start = segments[offset];
                    short end = segments[offset + 3];
                    // Masking with 65535 reads the short as unsigned, so dividing by 65536 gives x
                    // in [0, 1).
                    double x = (segments[offset + 1] & 65535) / 65536.0d;
                    double centerX = chartView.center.x;
                    // x moves to the copy within half a world of the chart center: with center
                    // 0.9, x 0.1 is below 0.4 and becomes 1.1.
                    if (x < centerX - 0.5d) {
                        x += 1.0d;
                    } else if (x > centerX + 0.5d) {
                        x -= 1.0d;
                    }
                    double y = (segments[offset + 2] & 65535) / 65536.0d;
                    // Segments are culled only by their starting y; x is never tested.
                    if (y >= minY && y <= maxY) {
                        RotMatrix startMatrix = chartView.transform.matrix;
                        double projectedX = startMatrix.projectX(x, y);
                        double projectedW = startMatrix.projectW(x, y);
                        RotMatrix startMatrixY = chartView.transform.matrix;
                        float lineY = (float) (startMatrixY.projectY(x, y) / startMatrixY.projectW(x, y));
                        float lineX = (float) (projectedX / projectedW);
                        // Deltas are consumed as x, y byte pairs; each pair moves the point by a
                        // scaled step and draws one line from the previous projected point.
                        for (int i = start; i < end; i += 2) {
                            byte[] deltas = BorderOutline.deltas;
                            x += deltas[i] * 3.77077163847087E-5d;
                            y += deltas[i + 1] * 3.77077163847087E-5d;
                            RotMatrix nextMatrix = chartView.transform.matrix;
                            float nextX = (float) (nextMatrix.projectX(x, y) / nextMatrix.projectW(x, y));
                            RotMatrix nextMatrixY = chartView.transform.matrix;
                            float nextY = (float) (nextMatrixY.projectY(x, y) / nextMatrixY.projectW(x, y));
                            canvas.drawLine(lineX, lineY, nextX, nextY, paint);
                            lineX = nextX;
                            lineY = nextY;
                        }
                    }
                }
                // The finished bitmap replaces cachedBitmap in one assignment, and postInvalidate
                // requests the redraw, which it may do from a non-UI thread.
                terrainMapView.cachedBitmap = bitmap;
                terrainMapView.postInvalidate();
                return;
            case 4:
                ((LiveSenderWorker) this.target).reconnect();
                return;
            case 5:
                ((Runnable) this.target).run();
                return;
            case 6:
                TaskCompetitionConfig taskCompetitionConfig = (TaskCompetitionConfig) this.target;
                int defaultPage = TaskCompetitionConfig.DEFAULT_PAGE;
                taskCompetitionConfig.refreshTabFragment(0);
                return;
            case 7:
                // Case 7 posts exactly one ProStatusMessage to accountInfo on every path: the sync
                // result, a bad-credentials text, or the network-error text with the exception
                // message.
                ProViewModel model = (ProViewModel) this.target;
                try {
                    // syncPro may throw UserUnauthorized without declaring it
                    if (false) {
                        throw (XCUser.UserUnauthorized) null;
                    }
                    ProStatusMessage proStatusMessageSyncPro = UserAccount.syncPro();
                    model.accountInfo.postValue(proStatusMessageSyncPro);
                    return;
                } catch (XCUser.UserUnauthorized unauthorized) {
                    Logger.log(3, "XCUser", "Exception during syncPro", unauthorized);
                    // Only FORBIDDEN maps to the bad-credentials text; every other status is
                    // reported like a network error.
                    if (unauthorized.status == AuthResult.FORBIDDEN) {
                        ProStatusMessage proStatusMessage = new ProStatusMessage(AppConfig.getString(R.string.liveLoginErrorMsgBadCredentials));
                        model.accountInfo.postValue(proStatusMessage);
                        return;
                    } else {
                        ProStatusMessage proStatusMessage2 = new ProStatusMessage(String.format("%s (%s)", AppConfig.getString(R.string.proNetworkError), unauthorized.getMessage()));
                        model.accountInfo.postValue(proStatusMessage2);
                        return;
                    }
                } catch (Exception syncException) {
                    Logger.logErrorWithException("Error during contacting sollerel", syncException);
                    ProStatusMessage proStatusMessage3 = new ProStatusMessage(String.format("%s (%s)", AppConfig.getString(R.string.proNetworkError), syncException.getMessage()));
                    model.accountInfo.postValue(proStatusMessage3);
                    return;
                }
            case 8:
                Dialog dialog = (Dialog) this.target;
                try {
                    // Only a showing dialog is cancelled; an IllegalArgumentException from the
                    // dialog ends the action silently.
                    if (dialog.isShowing()) {
                        dialog.cancel();
                        return;
                    }
                    return;
                } catch (IllegalArgumentException ignored) {
                    return;
                }
            case 9:
                MainScreen mainScreen = (MainScreen) this.target;
                int initialId = MainScreen.INITIAL_ID;
                mainScreen.getClass();
                // menuShownAt and widgetShownAt are compared against uptimeMillis, so they must be
                // recorded on that clock.
                long uptimeMillis = SystemClock.uptimeMillis();
                InteractionMode interactionMode = mainScreen.state;
                InteractionMode menuMode = InteractionMode.MENU;
                InteractionMode renderMode = InteractionMode.RENDER;
                // The menu falls back to RENDER after 10 seconds and the widget state after 65
                // seconds; any other state is left alone.
                if (interactionMode == menuMode && uptimeMillis >= mainScreen.menuShownAt + 10000) {
                    mainScreen.setState(renderMode);
                }
                if (mainScreen.state == InteractionMode.WIDGET && uptimeMillis >= mainScreen.widgetShownAt + 65000) {
                    mainScreen.setState(renderMode);
                    return;
                }
                return;
            case 10:
                PageSetView pageSetView = (PageSetView) this.target;
                int noIndex = PageSetView.NO_INDEX;
                Intrinsics.checkNotNullParameter(pageSetView, "this$0");
                // Case 10 ends a pending move: the moving index becomes the dragged index, the
                // scroll view stops intercepting touches, and DeviceWorker action 12 is posted 50
                // ms later; with no pending move nothing happens.
                Number number = pageSetView.movingIndex;
                if (number != null) {
                    pageSetView.draggedIndex = number.intValue();
                    pageSetView.movingIndex = null;
                    pageSetView.scrollView.interceptTouches = false;
                    pageSetView.invalidate();
                    pageSetView.postDelayed(new DeviceWorker(12, pageSetView), 50L);
                    return;
                }
                return;
            case 11:
                androidx.fragment.app.DialogFragment dialogFragment = (androidx.fragment.app.DialogFragment) this.target;
                // Dismisses only while the fragment is resumed; an IllegalStateException from
                // dismiss is logged and otherwise ignored.
                if (dialogFragment.isResumed()) {
                    try {
                        dialogFragment.dismiss();
                        return;
                    } catch (IllegalStateException dismissException) {
                        Logger.logErrorWithException("mapwidget", dismissException);
                        return;
                    }
                }
                return;
            default:
                // Every id without its own case lands here and reloads the web view's URL.
                WWebView wWebView = (WWebView) this.target;
                int defaultValue = WWebView.DEFAULT_VALUE;
                wWebView.loadUrl();
                return;
        }
    }
}
