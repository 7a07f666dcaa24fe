/*
 * Streams a flight's positions to a live-tracking server and handles what the server sends back.
 * run() waits for a usable fix, registers the flight over a signed REST call, then opens a
 * websocket; reconnection and message handling are then driven by the websocket listener
 * callbacks. Positions enter trackpointQueue through onTrackpoint and leave it only when an
 * acknowledgement chunk confirms them, which also decides how soon sendTask runs next on the
 * private handler thread. The monitor of this object guards the queue against concurrent feeding
 * and acknowledging, and stopTracking ends the worker thread, the handler looper and the socket
 * together.
 */
package org.sollerel.BelraRo.live;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.google.gson.Gson;
import com.neovisionaries.ws.client.OpeningHandshakeException;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketExtension;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.ConcurrentLinkedDeque;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.sollerel.BelraRo.DispatchRunnable;
import org.sollerel.BelraRo.events.DebugFlags;
import org.sollerel.BelraRo.events.FlightEventType;
import org.sollerel.BelraRo.SensorsLocation;
import org.sollerel.BelraRo.TracklogWriter.IGCSystemInfo;
import org.sollerel.BelraRo.config.AppConfig;
import org.sollerel.BelraRo.info.FixProcessor;
import org.sollerel.BelraRo.info.SensorInfo;
import org.sollerel.BelraRo.rest.HttpClientFactory;
import org.sollerel.BelraRo.rest.UserAccount;
import org.sollerel.BelraRo.rest.XCUserAuthError;
import org.sollerel.BelraRo.rest.apis.AuthResult;
import org.sollerel.BelraRo.rest.apis.LivetrackApi;
import org.sollerel.BelraRo.tracklog.SolleRelUploadActivity;
import org.sollerel.BelraRo.util.Logger;
import org.sollerel.BelraRo.util.NativeLibrary;
import org.sollerel.BelraRo.util.SystemInfo;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class LiveSenderWorker extends WebSocketAdapter implements Runnable {

    public final FixProcessor fp;
    public Thread t;
    public WebSocket ws;
    public LiveTrackpointHP lastTrackpoint;
    /**
     * Cleared in handleCommand when an acknowledgement covers its first point or when it is empty;
     * volatile because it is read and written from several threads.
     */
    public volatile List<LiveTrackpointHP> pendingTrackpoints;
	public final LiveSendTask sendTask;
    public final LiveSendTask timeoutTask;
    /**
     * Delay between send rounds; handleCommand replaces it with the server's interval when that
     * interval is between 1 and 119 seconds.
     */
    public int ackIntervalMs = 60_000;
    public final ConcurrentLinkedDeque<LiveTrackpointHP> trackpointQueue;
    public boolean landed = false;
    public final boolean alwaysSend;
    public final HandlerThread handlerThread;
    public final Handler handler;
    public String uri;
    public boolean running = true;
    public String flightFilePath;
    /**
     * Only used after landing: each reconnect() waits this long and then doubles it.
     */
    public long reconnectDelayMs = 20_000;
	public final Gson gson = new Gson();
	
	// landing detection
    public double referenceAltitude = 0.0;
    /**
     * Time of the first reading in the current run of readings more than 150 m above ground, or
     * null when the latest reading was not that high.
     */
    public Long lastSwitchTime = null;
    /**
     * Set once in run() from the first accepted fix and compared with each later fix in
     * onTrackpoint.
     */
    public boolean lastLandedState;

    public LiveSenderWorker(FixProcessor fp, ConcurrentLinkedDeque<LiveTrackpointHP> trackpointQueue) {
        Logger.logDebugTagged("livetrack","LiveSenderWorker created");
        this.fp = fp;
	    // The given deque is copied, so later changes by the caller do not reach this worker's
	    // queue.
	    if (trackpointQueue == null) {
		    this.trackpointQueue = new ConcurrentLinkedDeque<>();
	    } else {
		    this.trackpointQueue = new ConcurrentLinkedDeque<>(trackpointQueue);
	    }

	    sendTask = new LiveSendTask(this, null);
        timeoutTask = new LiveSendTask(this);
        alwaysSend = (Boolean)AppConfig.alwaysSend.get();
        // The handler thread runs the send and timeout tasks and the websocket disconnect, and it
        // must be running before the worker thread starts so that callbacks can post to it.
        handlerThread = new HandlerThread("LiveWorkerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        t = new Thread(this);
        t.start();
    }

    public final synchronized void onTrackpoint(SensorsLocation l) {
        boolean realTp = l != null && (l.isReal || alwaysSend);
        // Only non-legacy mode queues points, and only while the fix's isReal differs from the
        // state recorded in run(); legacy mode instead feeds the landing detector.
        if (realTp && lastLandedState != l.isReal && !AppConfig.liveTrackLegacy.get()) {
            LiveTrackpointHP lt = new LiveTrackpointHP(l);
            // Skip trackpoints that are not newer (in whole seconds) than the last queued one
            if (lastTrackpoint == null || lt.timestamp.getTimeInMillis() / 1000 > lastTrackpoint.timestamp.getTimeInMillis() / 1000) {
                trackpointQueue.add(lt);
                lastTrackpoint = lt;
            }
        } else if (realTp && lastLandedState == !l.isReal && AppConfig.liveTrackLegacy.get()) { 
	            updateLandingDetection(l);
        }
    }

    public final String createFlight(SensorsLocation l) throws IOException, InterruptedException, LiveFlightRefused {

        Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(HttpClientFactory.create());
        builder.baseUrl(AppConfig.liveServerUrl());
        builder.addConverterFactory(GsonConverterFactory.create());
        LivetrackApi api = builder.build().create(LivetrackApi.class);

        LiveTrackpoint lt = new LiveTrackpoint(l);

        IGCSystemInfo si = new IGCSystemInfo();
        si.device = SystemInfo.getDeviceInfo();
        si.capabilities = SystemInfo.getCapabilities();
        si.belraro = SystemInfo.getBelraRoInfo();

        String gliderType = AppConfig.gliderType.get();
        String pilotName = AppConfig.getPilotName();
        Boolean publicFlag = AppConfig.getPublicFlag();

        // A fix that is not real marks the flight as a triangle flight in the request options.
        boolean faiTriangle = !l.isReal;
        boolean faiOnly  = AppConfig.faiOnly.get();
        boolean faiCertified = fp.flightLog != null ? fp.flightLog.faiCompliant : false;
        // first non-null id in the instrument map
        String instId;
        // The cache map is locked while scanning so entries cannot change mid-iteration; iteration
        // follows the sorted map's key order, so the first non-null radio id in that order wins,
        // and instId stays null if none is set.
        var cache = fp.cache;
        synchronized (cache) {
            instId = null;
            Iterator iterator = ((SortedMap) cache.getMap()).entrySet().iterator();
            while (iterator.hasNext()) {
                instId = ((SensorInfo) ((Map.Entry) iterator.next()).getValue()).flarmRadioId;
                if (instId != null) {
                    break;
                }
            }
        }

        LivetrackApi.FlightOptions fo = new LivetrackApi.FlightOptions(lt, si, gliderType, pilotName, publicFlag, faiTriangle, faiOnly, faiCertified, instId);

        String apiToken = AppConfig.livetrackToken.get();
        String authHeader = "Bearer " + apiToken;

        LivetrackApi.FlightInfo info;

        Logger.logInfoTagged("livetrack", "Creating file "+fo);
	    // The JSON body is built once here so that the HMAC below is computed over the same
	    // serialization that is sent.
	    String postBody = gson.toJson(fo);
	    // sign the request body with HMAC-SHA256
	    byte[] keyBytes = "HMAC_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
	    byte[] bodyBytes = postBody.getBytes(StandardCharsets.UTF_8);
	    byte[] hmac;
	    try {
		    Mac mac = Mac.getInstance("HmacSHA256");
		    mac.init(new SecretKeySpec(keyBytes, "HmacSHA256"));
		    hmac = mac.doFinal(bodyBytes);
	    } catch (Exception e) {
		    throw new RuntimeException("Failed to calculate hmac-sha256", e);
	    }
		// The Base64 HMAC goes out alongside the bearer token and the fixed client name, and
		// execute() blocks this thread until the response arrives.
		Response<LivetrackApi.FlightInfo> r = api.createFlight(fo, authHeader, "belraro",
				Base64.getEncoder().encodeToString(hmac)).execute();
		info = r.body();
	    // On 401 the login is retried every 20 s while it reports ERROR; after OK the loop ends
	    // without a flight, Retrofit leaves body() null for a non-2xx reply, so the IOException
	    // below is thrown and createFlightWithRetry tries again.
	    if (r.code() == 401) {
            Logger.logErrorTagged("livetrack", "Livetrack - 401 on create flight.");
		    fp.liveStatus.setState(LiveInitState.LIVE_DISCONNECTED);
		    AuthResult loginResult;
		    do {
			    loginResult = UserAccount.loginUser();
			    switch (loginResult) {
				    case OK:
					    Logger.logInfoTagged("createFlight", "Correctly re-authenticated, will retry in a few seconds...");
					    break;
				    case ERROR:
					    Thread.sleep(20_000);
					    break;
				    case FORBIDDEN:
					    Logger.logErrorTagged("createFlight", "Auth failed, user must re-login.");
					    EventBus.getDefault().post(new XCUserAuthError());
					    throw new LiveFlightRefused();
			    }
		    } while (loginResult == AuthResult.ERROR);
	    } else if (r.code() == 412) {
		    EventBus.getDefault().post(new LiveBadVersion());
		    fp.liveStatus.setState(LiveInitState.LIVE_DISCONNECTED);
		    throw new LiveFlightRefused();
	    } else if (r.code() == 403) {
		    Logger.logErrorTagged("livetrack", "Livetrack - 403 on create flight.");
		    fp.liveStatus.setState(LiveInitState.LIVE_DISCONNECTED);
		    throw new LiveFlightRefused();
        }

        if (info == null) {
            Logger.logErrorTagged("livetrack", String.format("Livetracking create-flight failed: %d, error: %s", r.code(), r.errorBody() != null ? r.errorBody().string() : "null"));
            fp.liveStatus.setState(LiveInitState.LIVE_DISCONNECTED);
            throw new IOException("Livetracking create-flight failed.");
        }
        fp.liveStatus.setState(LiveInitState.LIVE_WAITING);
        Logger.logInfoTagged("livetracking", "Flight created "+info.uri);
        return info.uri;
    }
    
    public final void updateLandingDetection(SensorsLocation l) {
		// An altitude of exactly 0.0 is treated as unset, so a later reading replaces it.
		if (referenceAltitude == 0.0) {
	    	this.referenceAltitude = l.altGps;
		}
		 
		// When no terrain elevation is known (NaN), the starting altitude is used as the ground
		// level.
		double groundAlt = NativeLibrary.getElevation(l.coord);
		if (Double.isNaN(groundAlt)) {
			groundAlt = this.referenceAltitude;
		}
		  
		// Legacy mode is switched off only after more than 120000 time units above 150 m AGL:
		// first high reading at time 1000, then a high reading at 121001 gives 120000 after
		// 1000... 121001 − 1000 = 120001 > 120000, so the switch happens; any low reading resets
		// the timer.
		if ((l.altGps - groundAlt) > 150.0) {
	    	if (lastSwitchTime == null) {
	        	lastSwitchTime = l.time;
    		} else if ((l.time - lastSwitchTime) > 120_000L) {
				AppConfig.liveTrackLegacy.set(false);
			    DebugFlags.fire(FlightEventType.LIVETRACK_ENABLED, false);
        	}
    	} else {
    	    lastSwitchTime = null;
    	}    
    }

	public final void handleCommand(LiveProto.ServerMessage msg) {
        if (msg instanceof LiveProto.SvrAckChunk) {
            LiveProto.SvrAckChunk ackChunk = (LiveProto.SvrAckChunk) msg;
            Logger.logInfoTagged("handleCommand", String.format("Ackchunk: %s", ackChunk.lastTstamp));
		
			// SYNCHRONIZED block
            long delta;
            // Guarded by this object's monitor, the same one onTrackpoint holds, so queue trimming
            // and scheduling never interleave with new points being added.
            synchronized (this) {
                if (ackChunk.lastTstamp == null) {
                    // A chunk without a timestamp removes nothing and only reports the oldest
                    // still-queued point as the acknowledged time.
                    if (!trackpointQueue.isEmpty()) {
                        fp.liveStatus.ackTime.set(trackpointQueue.getFirst().timestamp.getTimeInMillis());
                    }
                } else {
                    fp.liveStatus.ackTime.set(ackChunk.lastTstamp.getTimeInMillis());
                    // Every queued point at or before the acknowledged timestamp is removed from
                    // the head, since the server already holds it.
                    while (trackpointQueue.size() > 0 && (trackpointQueue.getFirst().timestamp.before(ackChunk.lastTstamp)
                            || trackpointQueue.getFirst().timestamp.equals(ackChunk.lastTstamp))) {
                        trackpointQueue.removeFirst();
                    }
                    boolean reset = pendingTrackpoints != null &&
							(pendingTrackpoints.size() == 0 
							  || pendingTrackpoints.get(0).timestamp.equals(ackChunk.lastTstamp)
                              || pendingTrackpoints.get(0).timestamp.before(ackChunk.lastTstamp));
                    if (reset) {
                        pendingTrackpoints = null;
                    }
                }
                // The next send round is due at once after landing, after a full interval when
                // nothing is queued, and otherwise after the interval minus the span the queue
                // already covers; with 60000 ms and a queue spanning 45 s the delay is 15000 ms,
                // and a 70 s span gives 0.
                if (landed) {
                    delta = 0;
                } else if (trackpointQueue.size() == 0) {
                    delta = ackIntervalMs;
                } else {
                    long queueMs = trackpointQueue.getLast().timestamp.getTimeInMillis() - trackpointQueue.getFirst().timestamp.getTimeInMillis();
                    delta = Math.max(ackIntervalMs - queueMs, 0);
                }
                // Removing before posting keeps at most one pending send round.
                handler.removeCallbacks(sendTask);
                handler.postDelayed(sendTask, delta); 
            }   // SYNCHRONIZED ends here
            fp.liveStatus.setState(LiveInitState.LIVE_WAITING);
	    } else if (msg instanceof LiveProto.SvrLandingAck) {
            Logger.logInfoTagged("handleCommand", "Livetrack - landing ACK");
		    fp.liveStatus.setState(LiveInitState.LIVE_LANDING_ACKNOWLEDGED);
		  
            LiveProto.SvrLandingAck la = (LiveProto.SvrLandingAck) msg;

            String flightHash = null;
            // The tracklog is recorded only when both a local flight file and a server URL exist,
            // and only if hashing succeeded.
            String filePath = flightFilePath;
            if(filePath != null && la.url != null) {
                byte[] dataBuf = new byte[(int) new File(filePath).length()];
                try {
                    FileInputStream fis = new FileInputStream(new File(filePath).getAbsolutePath());
                    fis.read(dataBuf);
                    fis.close();
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(dataBuf);
                    byte[] digest = md.digest();
                    // Formats the MD5 digest as 32 lowercase hex digits, left-padded with zeros;
                    // BigInteger with signum 1 keeps a leading high bit from making it negative.
                    flightHash = String.format("%032x", new BigInteger(1, digest));
                } catch (IOException | NoSuchAlgorithmException e) {
                    Logger.logVerboseException(e);
                }
                if (flightHash != null) {
                    SolleRelUploadActivity.insertTracklog(flightFilePath, flightHash, la.xcFlightId, la.url);
                }
            }
            // A landing acknowledgement ends the session whether or not the tracklog was recorded.
            stopTracking();
        } else if (msg instanceof LiveProto.SvrFlightInfos) {
            Logger.logInfoTagged("handleCommand", "Livetrack - svrFlightInfos");
            LiveProto.SvrFlightInfos svrFlightInfos = (LiveProto.SvrFlightInfos) msg;
            this.fp.liveUpdater.onFlightInfos(svrFlightInfos.infos);
        } else if (msg instanceof LiveProto.SvrFlightPositions) {
            Logger.logInfoTagged("handleCommand", "Livetrack - svrFlightPositions");
            LiveProto.SvrFlightPositions svrFlightPositions = (LiveProto.SvrFlightPositions) msg;
            this.fp.liveUpdater.onFlightPositions(svrFlightPositions.positions);
        } else if (msg instanceof LiveProto.SvrFlightChunk) {
            Logger.logInfoTagged("handleCommand", "Livetrack - svrFlightChunk");
            LiveProto.SvrFlightChunk svrFlightChunk = (LiveProto.SvrFlightChunk) msg;
            this.fp.liveUpdater.onFlightChunk(svrFlightChunk.flightId, svrFlightChunk);
        } else if (msg instanceof LiveProto.SvrMessage) {
            LiveProto.SvrMessage m = (LiveProto.SvrMessage) msg;
            Logger.logInfoTagged("handleCommand", "Livetrack - message");
            this.fp.liveUpdater.onMessage(m);
        } else if (msg instanceof LiveProto.SvrAckMsg) {
            LiveProto.SvrAckMsg msgAck = (LiveProto.SvrAckMsg) msg;
            Logger.logInfoTagged("handleCommand", "Livetrack - message ack");
            this.fp.liveUpdater.onMessageAck(msgAck);
        } else if (msg instanceof LiveProto.SvrAckMsgSvr) {
            LiveProto.SvrAckMsgSvr msgAckSvr = (LiveProto.SvrAckMsgSvr) msg;
            Logger.logInfoTagged("handleCommand", "Livetrack - message ack");
            this.fp.liveUpdater.onMessageAckServer(msgAckSvr);
        } else if (msg instanceof LiveProto.SvrServerInfo) {
            LiveProto.SvrServerInfo svrServerInfo = (LiveProto.SvrServerInfo) msg;
            Logger.logInfoTagged("handleCommand", "Livetrack - server info");
            this.fp.liveUpdater.onServerInfo(svrServerInfo);
            // The server sends the interval in seconds; it is stored in milliseconds, so 30
            // becomes 30000, and 0 or values of 120 or more are ignored.
            if (svrServerInfo.interval > 0 && svrServerInfo.interval < 120) {
                Logger.logInfoTagged("handleCommand", String.format("Livetrack - set interval: %d", svrServerInfo.interval));
                ackIntervalMs = svrServerInfo.interval * 1000;
            }
        } else if (msg instanceof LiveProto.SvrError) {
            Logger.logErrorTagged("handleCommand", String.format("Livetracking server reporting error: %s", ((LiveProto.SvrError) msg).error));
        } else {
            Logger.logErrorTagged("liveSenderWorker","Unknown liveserver message: " + msg.toString());
        }
    }

    public final String createFlightWithRetry(SensorsLocation l) throws InterruptedException, LiveFlightRefused {
        String uri;
        // Thread.interrupted() clears the interrupt flag as it tests it; the loop ends on
        // interruption or once stopTracking sets running to false, and either way it exits through
        // InterruptedException.
        while (!Thread.interrupted() && running) {
		    try {
			    uri = createFlight(l);
			    return uri;
		    } catch (IOException e) {
			    Logger.logErrorException(e);
			    fp.liveStatus.setState(LiveInitState.LIVE_DISCONNECTED);
			    Thread.sleep(20_000);
		    }
	    }
	    throw new InterruptedException();
    }

    public final synchronized void setLanded() {
        Logger.logDebugTagged("livetrack", "Livetrack setLanded.");
        // Only the first call acts; with an open session a send round is scheduled at once so the
        // final points go out, otherwise there is nothing to flush and tracking stops immediately.
        if (!landed) {
            landed = true;
            if (uri != null && ws != null) {
                handler.removeCallbacks(sendTask);
                handler.postDelayed(sendTask, 0);
            } else {
                stopTracking();
            }
        }
    }

    public final synchronized void stopTracking() {
        Logger.logInfoTagged("livetrack","Stop tracking.");
        // running is cleared first so that onDisconnected, triggered by the close below, does not
        // post its follow-up work and reconnect() does not recreate the socket.
        running = false;
        if (t != null && t.isAlive()) {
            t.interrupt();
        }
	    t = null;
        handler.removeCallbacks(sendTask);

        if (ws != null) {
			final WebSocket closing = ws;
			// The disconnect is posted before quitSafely, which still runs messages already due,
			// so the close executes on the handler thread before its looper exits; delayed tasks
			// such as the timeout are dropped.
			handler.post(closing::disconnect);
        }
        Looper looper = handlerThread.getLooper();
        if (looper != null) {
            looper.quitSafely();
        }

        ws = null;
        fp.liveStatus.setState(LiveInitState.LIVE_INIT);
    }

	public final void connectWebSocket() {
		try {
			WebSocketFactory factory = new WebSocketFactory();
			// On API level 23 and below the socket factory gets a custom SSL socket factory built
			// for this URI.
			if (Build.VERSION.SDK_INT <= 23) {
			    SniSocketFactory customFactory = new SniSocketFactory(uri);
			    factory.setSSLSocketFactory(customFactory);
			}
			if (uri == null) {
			    throw new IllegalArgumentException("The given URI is null.");
			}
	
			// 15000 is the connect timeout in milliseconds; a failure here leaves ws unchanged and
			// only marks the state disconnected.
			ws = factory.createSocket(URI.create(uri), 15000);
		} catch (IOException ex) {
			fp.liveStatus.setState(LiveInitState.LIVE_DISCONNECTED);
		    Logger.logVerboseWithException("live-wsConnect", ex);
		    return;
		}
		   
		// add the authorization header to the opening handshake
		String authHeader = "Bearer " + AppConfig.livetrackToken.get();
		ws.addHeader("Authorization", authHeader);
		ws.addListener(this);
		ws.addExtension(WebSocketExtension.PERMESSAGE_DEFLATE);
		Logger.logInfoTagged("live-wsConnect", "Connecting to: "+uri);
		fp.liveStatus.setState(LiveInitState.LIVE_CONNECTING);
		// connect asynchronously
		ws.connectAsynchronously();
	}

	public final void reconnect() {
        // Before landing every retry waits 20 s; after landing the wait starts at reconnectDelayMs
        // and doubles, so delays run 20 s, 40 s and so on to 10240 s, and the next value, 20480 s,
        // exceeds the 5-hour limit and ends retrying after ten attempts.
        long delay = 20_000;
        if (landed) {
            delay = reconnectDelayMs;
            if (delay > 5 * 3_600_000) {
                Logger.logInfoTagged("livetrack", "Giving up reconnecting.");
                return;
            }
            reconnectDelayMs = reconnectDelayMs * 2;
        }
        try {
            // The sleep blocks whichever thread called reconnect().
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            Logger.logInfoTagged("livetrack", "Reconnect sleep interrupted, exiting");
            return;
        }
	    try {
            if (running) {
                // recreate() builds a new socket with the same settings, since a websocket that
                // has failed or closed cannot be reconnected.
                ws = ws.recreate();
                fp.liveStatus.setState(LiveInitState.LIVE_CONNECTING);
                ws.connectAsynchronously();
            }
	    } catch (IOException ex) {
            fp.liveStatus.setState(LiveInitState.LIVE_DISCONNECTED);
            Logger.logVerboseWithException("live-wsrestart", ex);
  		}
	}

	// WebSocket connect error
    @Override
	public final void onConnectError(WebSocket websocket, WebSocketException ex) {
		Logger.logErrorTagged("onConnectError", String.format("Error connecting WS: %s %s", uri, ex.toString()));
		fp.liveStatus.setState(LiveInitState.LIVE_DISCONNECTED);
		if (ex instanceof OpeningHandshakeException) {
            int code = ((OpeningHandshakeException)ex).getStatusLine().getStatusCode();
            // A 401, 403 or 404 on the handshake abandons this flight: the worker stops and the
            // queued points are handed to the current LiveSender, locked on fp, to start a new
            // one; any other error leads to a delayed reconnect.
            if (code == 404 || code == 403 || code == 401) {
                Logger.logInfoTagged("livetrack", String.format("Got %d, force-landing this flight, starting a new one.", code));
                stopTracking();
                synchronized (fp) {
                    LiveSender sender = fp.liveSession;
                    if (sender != null) {
                        sender.setLanded(true, trackpointQueue);
                    }
                }
                return;
            }
        }
		reconnect();
	}

	// WebSocket connected
    @Override
	public final void onConnected(WebSocket ws, Map<String, List<String>> headers) {
		if (ws.getAgreedExtensions() != null) {
            Logger.logInfoTagged("live-onConnected", "Connected to WS, extensions: "+ws.getAgreedExtensions().toString());
		} else {
            Logger.logInfoTagged("live-onConnected", "Connected to WS, no extensions.");
		}
		fp.liveStatus.setState(LiveInitState.LIVE_WAITING);
		// restart the timeout for server responses
		handler.removeCallbacks(timeoutTask);
		// The server-response timeout is re-armed for 180 s here and again on every incoming text
		// message.
		handler.postDelayed(timeoutTask, 180_000);
		FlarmRegistry u = fp.liveUpdater;
		u.clear();
		u.setConnected(true);
		synchronized (u) {
			LiveSender s = u.senderRef.getLiveSender();
			if (s != null) {
				// For each message already sent, the targets whose acknowledgement is still null
				// are collected and a status request is sent for them, so acknowledgements missed
				// while offline can be recovered.
				for (SentMessage m : u.sentMessages.values()) {
					ArrayList<String> gt = new ArrayList<>();
					for (Map.Entry<String,GregorianCalendar> att : m.attachments.entrySet()) {
						String tgt = att.getKey();
						GregorianCalendar ack = att.getValue();
						if (ack == null) {
							gt.add(tgt);
						}
					}
					s.sendMessage(new LiveProto.XCGetMessageStatus(m.message.uuid, gt));
				}
			}
		}
		// Held messages are flushed only after the status requests above, and the sequence counter
		// is then reset to 0.
		u.flushPending();
		u.sequence = 0;
    }
    
	// WebSocket disconnected
    @Override
	public final void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
        Logger.logDebugTagged("livetrack","WS disconnected.");
		handler.removeCallbacks(timeoutTask);
        // The follow-up runnable is posted only while running, so a close started by stopTracking
        // posts nothing.
        if(running) {
            fp.liveStatus.setState(LiveInitState.LIVE_DISCONNECTED);
			handler.post(new DispatchRunnable(4, this));
        }
	}

	// WebSocket text message
    @Override
	public final void onTextMessage(WebSocket websocket, String textMessage) {
        Logger.logInfoTagged("live", "Got text message: "+textMessage);
		handler.removeCallbacks(timeoutTask);
		handler.postDelayed(timeoutTask, 180_000);
		try {
            // Every text frame is parsed as a JSON array of server messages, handled in order; any
            // parse or handling exception is logged and rethrown to the websocket library.
            LiveProto.ServerMessage[] msg = LiveGson.gson.fromJson(textMessage, LiveProto.ServerMessage[].class);
            for (LiveProto.ServerMessage m : msg) {
                handleCommand(m);
            }
        } catch (Exception ex) {
            Logger.logVerboseWithException("live-onTextMessage", ex);
            throw ex;
        }
    }

	/** Sends one client message on the websocket (runs on the worker's handler thread). */
	public final void sendMessage(LiveProto.ClientMessage msg) {
		// Reading ws once into a local keeps the null check and the send on the same socket, even
		// if stopTracking sets ws to null in between.
		WebSocket w = ws;
		if (w == null) {
			Logger.logErrorTagged("livetrack", "No websocket, message not sent: " + msg);
			return;
		}
		w.sendText(gson.toJson(msg));
	}

	@Override
    public final void run() {
        Logger.logDebugTagged("livesender-run", "LiveSenderWorker thread started");
        // An empty token ends the thread before any fix is requested or flight is created.
        if (AppConfig.livetrackToken.get().equals("")) {
            Logger.logErrorTagged("livetrack", "Cannot do livetracking with no token; this should not happen.");
            fp.liveStatus.setState(LiveInitState.LIVE_DISCONNECTED);
            return;
        }
        SensorsLocation l = fp.getCurrentFix();
        while(true) {
	        try {
		        // Without a fix, or with a non-real fix while alwaysSend is off, the loop polls
		        // again every 20 s.
		        if (l == null || !(l.isReal || alwaysSend)) {
			        Thread.sleep(20_000);
			        l = fp.getCurrentFix();
			        continue;
			    } else {
			        this.fp.liveStatus.setState(LiveInitState.LIVE_PREPARE);
			        // Records the state of the first accepted fix, which onTrackpoint compares
			        // against later fixes.
			        lastLandedState = !l.isReal;
			        uri = createFlightWithRetry(l);
			        connectWebSocket();
			    }
	        } catch (InterruptedException e) {
				Logger.logErrorTagged("livesender-run", "Livesender-run interrupted.");
			} catch (LiveFlightRefused ex) {
				Logger.logErrorTagged("livesender-run", "Livesender-run stop trying");
			}
            // The thread runs a single create-and-connect pass and then ends; interruption or a
            // refused flight also ends it, and any later reconnection is driven by the websocket
            // callbacks.
            break;
        }
    }
}
