/*
 * Feeds fixed texts to the parsers through in-memory streams and checks the values read and the
 * fallbacks. The texts cover the variable assignments of the status answer, the XML of services,
 * stream info and guide, and the array script that Channel reads.
 */
package com.weldebex.dreambox.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.weldebex.dreambox.api.bouquet.Channel;
import com.weldebex.dreambox.api.epg.EPG;
import com.weldebex.dreambox.api.epg.Event;
import com.weldebex.dreambox.api.services.Bouquet;
import com.weldebex.dreambox.api.services.Services;
import com.weldebex.dreambox.api.status.Status;
import com.weldebex.dreambox.api.streaminfo.StreamInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

/** J18: the parsers read the values of their text, with the fallbacks their comments name. */
public class ParsersTest {

	/**
	 * UTF-8 bytes, so non-ASCII names reach the parsers as the box would send them.
	 */
	private static InputStream in(String s) {
		return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void statusReadsNumbersQuotedStringsAndOnlyABareOneAsTrue() throws Exception {
		// Only mute's bare 1 counts as true: standby's quoted "1", recording's true and dolby's 0
		// all read as false.
		Status s = new Status(in("var volume = 42;\nvar mute = 1;\nvar standby = \"1\";\nvar recording = true;\nvar dolby = 0;\n"
				+ "var updateCycleTime = 2000;\nvar vlcparms = \"http://h:31339/0,0065\";\nvar serviceName = \"Br\u00fccke\";\n"
				+ "var serviceReference = \"1:0:1:\";\nvar nowT = \"20:00\";\nvar nowSt = \"News\";\nvar nextT = \"20:15\";\nvar nextSt = \"Film\";\n"));
		assertEquals(42, s.getVolume());
		assertEquals(2000, s.getUpdateDelay());
		assertTrue(s.isMute());
		assertFalse(s.isStandby());
		assertFalse(s.isRecording());
		assertEquals("http://h:31339/0,0065", s.getVLCURL());
		assertEquals("Br\u00fccke", s.getServiceName());
		assertEquals("News", s.getProgramName());
		assertEquals("20:15", s.getNextProgramStartTime());
		assertEquals("1:0:1:", s.getServiceReference());
	}

	@Test
	public void servicesDecodeNamesAndReadProviders() throws Exception {
		// Names arrive percent-escaped: "+" becomes a space and %28/%29 become parentheses. The
		// provider element is not counted as a bouquet.
		Services s = new Services(in("<?xml version=\"1.0\" encoding=\"US-ASCII\"?><bouquets>"
				+ "<bouquet><reference>1:15:0</reference><name>Favourites+%28TV%29</name>"
				+ "<service><reference>1:0:1:a</reference><name>BR+S%C3%BCd</name><provider>ARD</provider><orbital_position>192</orbital_position></service>"
				+ "<service><reference>1:0:1:b</reference><name>ZDF</name><provider>ZDFvision</provider></service></bouquet>"
				+ "<bouquet><reference>1:15:1</reference><name>Radio</name></bouquet>"
				+ "<provider><reference>1:7:1</reference><name>ARD</name><service><reference>1:0:1:a</reference><name>X</name></service></provider>"
				+ "</bouquets>"));
		List<Bouquet> bouquets = s.getBouquets();
		// Two bouquet elements give two bouquets; the provider element after them does not add
		// one.
		assertEquals(2, bouquets.size());
		assertEquals("Favourites (TV)", bouquets.get(0).getName());
		assertEquals("1:15:0", bouquets.get(0).getReference());
		assertEquals("BR S\u00fcd", bouquets.get(0).getServices().get(0).getName());
		assertEquals("ARD", bouquets.get(0).getServices().get(0).getProvider());
		assertEquals("1:0:1:b", bouquets.get(0).getServices().get(1).getReference());
		// A bouquet without service elements gives an empty list, not null.
		assertTrue(bouquets.get(1).getServices().isEmpty());
	}

	/**
	 * Varies only the video format, the frequency and the video PID, the three inputs the
	 * stream-info tests play with.
	 */
	private static StreamInfo streamInfo(String format, String frequency, String vpid) throws Exception {
		return new StreamInfo(in("<streaminfo><service><name>ZDF</name><reference>1:0:1</reference></service><provider>ZDFvision</provider>"
				+ "<vpid>" + vpid + "</vpid><video_format>" + format + "</video_format><frequency>" + frequency + "</frequency></streaminfo>"));
	}

	@Test
	public void streamInfoReadsSizeAndRatioWithFallbacks() throws Exception {
		// The format splits on spaces into size, ratio and a third part: "720x576 16:9 25" gives
		// 720 wide, 576 high and 16:9.
		StreamInfo si = streamInfo("720x576 16:9 25", "11953", "0x006e");
		assertEquals("ZDF", si.getServiceName());
		assertEquals("ZDFvision", si.getProvider());
		assertEquals("", si.getModulation());
		assertEquals(720, si.getStreamWidth());
		assertEquals(576, si.getStreamHeight());
		assertEquals("16:9", si.getAspectRatio());

		// With only two parts, the width is still read, but the ratio falls back to 4:3.
		StreamInfo oneSpace = streamInfo("1280x720 16:9", "11953", "0x006e");
		assertEquals(1280, oneSpace.getStreamWidth());
		assertEquals("4:3", oneSpace.getAspectRatio());

		// A format without a size falls back to 640 by 480.
		StreamInfo unreadable = streamInfo("unknown", "11953", "0x006e");
		assertEquals(640, unreadable.getStreamWidth());
		assertEquals(480, unreadable.getStreamHeight());
	}

	@Test
	public void streamInfoEqualityIgnoresPidsOnly() throws Exception {
		// Equality ignores the video PID but not the frequency or the ratio, and a blank
		// StreamInfo equals none of these.
		StreamInfo si = streamInfo("720x576 16:9 25", "11953", "0x006e");
		assertEquals(si, streamInfo("720x576 16:9 25", "11953", "0x0000"));
		assertNotEquals(si, streamInfo("720x576 16:9 25", "11954", "0x006e"));
		assertNotEquals(si, streamInfo("720x576 4:3 25", "11953", "0x006e"));
		assertNotEquals(si, new StreamInfo());
	}

	@Test
	public void channelsPairNamesWithRefsByPosition() {
		// Names and refs are paired by position: block 1 has three names and two refs, so its
		// third channel gets ""; block 2 has one name, so its second ref is dropped.
		String body = "channels[1] = new Array(\"A\", \"B\", \"C\");\nchannelRefs[1] = new Array(\"r1\", \"r2\");\n"
				+ "channels[2] = new Array(\"X\");\nchannelRefs[2] = new Array(\"x1\", \"x2\");\n";
		List<Channel> one = Channel.setChannels(body, 1);
		assertEquals(3, one.size());
		assertEquals("B", one.get(1).getName());
		assertEquals("r2", one.get(1).getRef());
		assertEquals("", one.get(2).getRef());
		List<Channel> two = Channel.setChannels(body, 2);
		assertEquals(1, two.size());
		assertEquals("x1", two.get(0).getRef());
	}

	@Test
	public void epgReadsServiceAndEventsInOrder() throws Exception {
		// The service name comes from the first service element; the events follow in document
		// order.
		EPG epg = new EPG(in("<service_epg><service><reference>1:0:1</reference><name>Das Erste</name></service>"
				+ "<event><date>16.12.2026</date><time>20:00</time><duration>900</duration><description>Tagesschau</description>"
				+ "<genre>News</genre><details>The news.</details></event>"
				+ "<event><date>16.12.2026</date><time>20:15</time><duration>5400</duration><description>Tatort</description></event></service_epg>"));
		assertEquals("Das Erste", epg.getServiceName());
		assertEquals(2, epg.getEvents().size());
		Event now = epg.getEvents().get(0);
		assertEquals("16.12.2026 20:00 900 News Tagesschau The news.",
				String.join(" ", now.getDate(), now.getTime(), now.getDuration(), now.getGenre(), now.getDescription(), now.getDetails()));
		// The second event has no genre element, so its genre reads as "".
		assertEquals("", epg.getEvents().get(1).getGenre());
	}
}
