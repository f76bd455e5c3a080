/*
 * Runs DreamboxAPI against a local box stub and records each handler call by name through a proxy
 * listener. For a Boolean argument, the value is appended, so connection true and false can be
 * told apart. A second client on the same stub changes the volume, giving the poller under test a
 * change it did not make itself. The tests cover full firing on the first round, change-only
 * firing after it, stopping, and replacing a poller.
 */
package com.weldebex.dreambox.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import boxstub.DreamboxStub;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The poller: which handlers it fires, and when it ends. */
public class DreamboxAPITest {
	private DreamboxStub box;
	private DreamboxAPI api;
	private DreamboxAPI other;
	private final List<String> events = new CopyOnWriteArrayList<String>();

	@Before
	public void start() throws Exception {
		box = new DreamboxStub(0, 100);
		api = new DreamboxAPI("127.0.0.1", box.getPort(), "root", "dreambox");
		other = new DreamboxAPI("127.0.0.1", box.getPort(), "root", "dreambox");
		// Every interface method lands in this one handler; it reads args[0], so it relies on each
		// handler taking one argument.
		api.addDreamboxListener((DreamboxListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { DreamboxListener.class },
				(proxy, method, args) -> events.add(method.getName() + (args[0] instanceof Boolean ? args[0] : ""))));
	}

	@After
	public void end() {
		api.stop();
		box.stop();
	}

	private void waitFor(String event) throws InterruptedException {
		// Up to 100 checks 50 ms apart, about five seconds, before the assertion fails.
		for (int i = 0; i < 100 && !events.contains(event); i++) {
			Thread.sleep(50);
		}
		assertTrue(event + " in " + events, events.contains(event));
	}

	private void firstPoll() throws Exception {
		events.clear();
		new Thread(api).start();
		waitFor("handleStreamInfoChangedEvent");
	}

	@Test
	public void pollerFiresEverythingFirstThenOnlyWhatChanged() throws Exception {
		firstPoll();
		assertTrue(events.containsAll(List.of("handleConnectionStatusChangedEventtrue", "handleServicesLoadedEvent", "handleVolumeChangedEvent",
				"handleServiceNameChanged", "handleProgramNameChangedEvent", "handleAudioChangedEvent")));
		events.clear();
		other.setVolume(12);
		waitFor("handleVolumeChangedEvent");
		// Waits further to catch late extra events; only the volume handler may have fired.
		Thread.sleep(400);
		assertEquals(List.of("handleVolumeChangedEvent"), events);
	}

	@Test
	public void stopEndsPollingWithConnectionFalse() throws Exception {
		// Stopping with no poller running does nothing.
		api.stop();
		firstPoll();
		assertTrue(api.isRunning());
		api.stop();
		waitFor("handleConnectionStatusChangedEventfalse");
		assertFalse(api.isRunning());
	}

	@Test
	public void connectingAgainLeavesOnePoller() throws Exception {
		firstPoll();
		api.stop();
		// The first poller was stopped just before, so after the restart a single volume event
		// shows that only one poller remains and that the replaced one sent no disconnect.
		firstPoll();
		events.clear();
		other.setVolume(7);
		waitFor("handleVolumeChangedEvent");
		Thread.sleep(400);
		assertEquals(1, Collections.frequency(events, "handleVolumeChangedEvent"));
		assertFalse(events.contains("handleConnectionStatusChangedEventfalse"));
		assertTrue(api.isRunning());
	}
}
