/*
 * Polls a set-top box's HTTP interface and turns the differences between successive answers into
 * listener calls on the Swing thread. run() registers its thread in poller, announces the
 * connection, loads the services once, and then loops: it fetches the status, the audio tracks and
 * the stream info, compares them with the previous round, hands the changes to every listener
 * through invokeAndWait, and sleeps for the delay the box reports. stop() clears poller and
 * interrupts the thread, and a poller that finds itself no longer registered ends. The one-shot
 * calls (commands, volume, zapping) and the getters each make their own authenticated GET through
 * get(), built from the current connection fields.
 */
package com.weldebex.dreambox.api;

import com.weldebex.dreambox.api.epg.EPG;
import com.weldebex.dreambox.api.service.Audio;
import com.weldebex.dreambox.api.services.Service;
import com.weldebex.dreambox.api.services.Services;
import com.weldebex.dreambox.api.status.Status;
import com.weldebex.dreambox.api.streaminfo.StreamInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Client of the box's web interface. Run on its own thread, it polls the box every
 * updateCycleTime milliseconds and fires the changes to its listeners.
 */
public class DreamboxAPI implements Runnable {
	/**
	 * The constant's name goes lowercased into the admin query, so REBOOT becomes
	 * "command=reboot".
	 */
	public enum Command { STANDBY, WAKEUP, SHUTDOWN, REBOOT }

	private static final Logger log = Logger.getAnonymousLogger();
	/**
	 * These four fields are read again by get() on every request, so a setter call applies from
	 * the next request on, including one made by a running poller.
	 */
	private String host;
	private int port;
	private String username;
	private String password;
	/**
	 * Forms add themselves while the poller fires.
	 */
	private final List<DreamboxListener> listeners = new CopyOnWriteArrayList<DreamboxListener>();
	/**
	 * The thread that polls, null when none does. A poller ends once it is no longer this one.
	 */
	private final AtomicReference<Thread> poller = new AtomicReference<Thread>();

	/**
	 * Only stores the settings; nothing reaches the box until the first request.
	 */
	public DreamboxAPI(String host, int port, String username, String password) {
		setHost(host);
		setPort(port);
		setUsername(username);
		setPassword(password);
	}

	public void addDreamboxListener(DreamboxListener listener) {
		listeners.add(listener);
	}

	public void removeDreamboxListener(DreamboxListener listener) {
		listeners.remove(listener);
	}

	/**
	 * One GET to the box with Basic authentication; anything but 200 throws.
	 */
	private InputStream get(String path) throws IOException {
		// Each request gets its own connection, built from the host and port current at that
		// moment; path carries the query string.
		HttpURLConnection con = (HttpURLConnection) new URL("http", host, port, path).openConnection();
		// User and password are joined by a colon, UTF-8 encoded and Base64'd: user "u" with
		// password "p" gives "Basic dTpw".
		con.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((username + ":" + password).getBytes("UTF-8")));
		// getResponseCode sends the request, so a refused connection surfaces here as an
		// IOException; a wrong password becomes an IOException whose message contains 401.
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException("Dreambox answered " + con.getResponseCode() + " " + con.getResponseMessage() + " to " + path);
		}
		// The caller owns the stream: send closes it at once, and the XML readers pass it to
		// Utils.parse, which closes it after parsing.
		return con.getInputStream();
	}

	/**
	 * For requests whose answer body is of no interest; only the status check in get() matters.
	 */
	private void send(String path) throws IOException {
		get(path).close();
	}

	public void checkConnection() throws IOException {
		send("/data");
	}

	public Status getStatus() throws IOException {
		return new Status(get("/data"));
	}

	public void command(Command command) throws IOException {
		// Example: Command.STANDBY sends "/cgi-bin/admin?command=standby".
		send("/cgi-bin/admin?command=" + command.name().toLowerCase());
	}

	public void setVolume(int volume) throws IOException {
		// The value is passed on as given, with no range check here.
		send("/cgi-bin/audio?volume=" + volume);
	}

	public void toggleMute() throws IOException {
		// The same request each time; the tests show that it flips mute, so two calls restore the
		// state.
		send("/cgi-bin/audio?mute=1");
	}

	public void selectService(Service service) throws IOException {
		// The reference is URL-encoded so it stays one query value: "1:0:1:" is sent as
		// "1%3A0%3A1%3A".
		send("/cgi-bin/zapTo?path=" + URLEncoder.encode(service.getReference(), "UTF-8"));
	}

	/**
	 * The EPG of the current service.
	 */
	public EPG getEPG() throws IOException, SAXException, ParserConfigurationException {
		// Two requests: /data for the current service reference, then the guide for that
		// reference.
		return new EPG(get("/xml/serviceepg?ref=" + URLEncoder.encode(getStatus().getServiceReference(), "UTF-8")));
	}

	private Services getServices() throws IOException, ParserConfigurationException, SAXException {
		return new Services(get("/xml/services?mode=0&submode=4"));
	}

	public StreamInfo getStreamInfo() throws IOException, ParserConfigurationException, SAXException {
		return new StreamInfo(get("/xml/streaminfo"));
	}

	/**
	 * One Audio per channel element, in document order; an answer without channel elements gives
	 * an empty list.
	 */
	private List<Audio> getAudio() throws IOException, ParserConfigurationException, SAXException {
		List<Audio> audio = new ArrayList<Audio>();
		NodeList rows = Utils.parse(get("/xml/currentservicedata")).getElementsByTagName("channel");
		for (int i = 0; i < rows.getLength(); i++) {
			audio.add(new Audio((Element) rows.item(i)));
		}
		return audio;
	}

	/**
	 * Hands one listener the box's current state, so that a form opened while connected fills
	 * itself.
	 */
	public void fireStatusChanged(DreamboxListener listener) throws IOException, ParserConfigurationException, SAXException {
		// A null old makes fireStatus call every status handler; the services, audio and stream
		// info handlers follow unconditionally. Runs on the calling thread.
		fireStatus(listener, null, getStatus());
		listener.handleServicesLoadedEvent(getServices());
		listener.handleAudioChangedEvent(getAudio());
		listener.handleStreamInfoChangedEvent(getStreamInfo());
	}

	/**
	 * Fires each handler whose value differs between old and status; every one if old is null.
	 */
	private void fireStatus(DreamboxListener l, Status old, Status status) {
		// Numbers and flags are compared with !=, texts with equals.
		boolean all = old == null;
		if (all || old.getVolume() != status.getVolume()) l.handleVolumeChangedEvent(status);
		if (all || old.isDolby() != status.isDolby()) l.handleDolbyChangedEvent(status);
		if (all || old.isMute() != status.isMute()) l.handleMuteChangedEvent(status);
		if (all || old.getUpdateDelay() != status.getUpdateDelay()) l.handleUpdateDelayChangedEvent(status);
		if (all || !old.getVLCURL().equals(status.getVLCURL())) l.handleVLCURLChangedEvent(status);
		if (all || !old.getProgramName().equals(status.getProgramName())) l.handleProgramNameChangedEvent(status);
		if (all || !old.getNextProgramName().equals(status.getNextProgramName())) l.handleNextProgramNameChangedEvent(status);
		if (all || !old.getProgramStartTime().equals(status.getProgramStartTime())) l.handleProgramStartTimeChangedEvent(status);
		if (all || !old.getNextProgramStartTime().equals(status.getNextProgramStartTime())) l.handleNextProgramStartTimeChangedEvent(status);
		if (all || !old.getServiceReference().equals(status.getServiceReference())) l.handleServiceReferenceChangedEvent(status);
		if (all || !old.getServiceName().equals(status.getServiceName())) l.handleServiceNameChanged(status);
		if (all || old.isRecording() != status.isRecording()) l.handleRecordingChangedEvent(status);
		if (all || old.isStandby() != status.isStandby()) l.handleStandbyChangedEvent(status);
	}

	/**
	 * The copy-on-write list iterates over a snapshot, so a listener added during this loop is
	 * first called in a later round.
	 */
	private void fireConnectionStatusChanged(boolean connected) {
		for (DreamboxListener l : listeners) {
			l.handleConnectionStatusChangedEvent(connected);
		}
	}

	/**
	 * Loads the services once, then polls until stop() or a failed request. Listeners are called
	 * on the Swing thread, as the forms that listen expect.
	 */
	public void run() {
		// Setting poller replaces any earlier poller, which ends at its next loop check once its
		// sleep is over.
		Thread me = Thread.currentThread();
		poller.set(me);
		try {
			// invokeAndWait blocks until the listeners have run; an exception thrown by a listener
			// arrives wrapped and ends polling through the general catch below.
			SwingUtilities.invokeAndWait(() -> fireConnectionStatusChanged(true));
			Services services = getServices();
			SwingUtilities.invokeAndWait(() -> {
				for (DreamboxListener l : listeners) {
					l.handleServicesLoadedEvent(services);
				}
			});
			// Blank baselines instead of null, so the first round fires each value that differs
			// from the blank one.
			Status last = new Status();
			List<Audio> lastAudio = new ArrayList<Audio>();
			StreamInfo lastStreamInfo = new StreamInfo();
			while (poller.get() == me) {
				// old and status are fresh locals in every round, which lets the lambda below
				// capture them while last moves on.
				Status old = last, status = getStatus();
				List<Audio> oldAudio = lastAudio, audio = getAudio();
				StreamInfo oldStreamInfo = lastStreamInfo, streamInfo = getStreamInfo();
				// All three requests finish before this hand-over, so no network call runs on the
				// Swing thread.
				SwingUtilities.invokeAndWait(() -> {
					for (DreamboxListener l : listeners) {
						fireStatus(l, old, status);
						// List.equals compares the tracks pairwise by name, so a change in order
						// also counts as a change.
						if (!audio.equals(oldAudio)) {
							l.handleAudioChangedEvent(audio);
						}
						if (!streamInfo.equals(oldStreamInfo)) {
							l.handleStreamInfoChangedEvent(streamInfo);
						}
					}
				});
				// The baselines advance only after the listeners have seen this round.
				last = status;
				lastAudio = audio;
				lastStreamInfo = streamInfo;
				// The pause comes from the box in every round: 2000 gives two seconds. A negative
				// value makes sleep throw and ends polling through the general catch; an interrupt
				// from stop() lands in the first catch.
				Thread.sleep(status.getUpdateDelay());
			}
		} catch (InterruptedException e) {
			// stop() wakes the poller.
		} catch (Exception e) {
			// Any failed request or parse ends polling; there is no retry.
			log.warning("Polling ended: " + e);
		}
		// Clears poller only if it still holds this thread, so a newer poller's registration
		// survives.
		poller.compareAndSet(me, null);
		// A poller that was replaced by a newer one leaves the connection state to it.
		if (poller.get() == null) {
			SwingUtilities.invokeLater(() -> fireConnectionStatusChanged(false));
		}
	}

	/**
	 * False before run() has registered itself, so it can briefly read false just after a thread
	 * is started.
	 */
	public boolean isRunning() {
		return poller.get() != null;
	}

	public void stop() {
		// getAndSet hands the thread to only one caller, so concurrent stops interrupt it once;
		// with no poller, nothing happens.
		Thread t = poller.getAndSet(null);
		if (t != null) {
			t.interrupt();
		}
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
