/*
 * Holds one snapshot of receiver state, parsed from text of script-style assignments such as var
 * volume = 42;. The parsing constructor reads the whole stream, closes it, then pulls each value
 * out with getValue; the no-argument constructor gives placeholder values instead. All setters are
 * private, so a Status is fixed once built.
 */
package com.weldebex.dreambox.api.status;

import com.weldebex.dreambox.api.Utils;
import com.weldebex.dreambox.api.bouquet.Bouquet;

import java.io.IOException;
import java.io.InputStream;

public class Status {
	private int volume;
	private long updateDelay;
	private boolean standby;
	private boolean mute;
	private boolean dolby;
	private boolean recording;
	private String VLCURL;
	private String serviceName;
	private String programName;
	private String programStartTime;
	private String nextProgramName;
	private String nextProgramStartTime;
	private String serviceReference;

	// Creates an empty Status object with default values.
	public Status() {
		// Volume and update delay use -1 and every string uses "", so getters on a default Status
		// never return null.
		setVolume(-1);
		setUpdateDelay(-1);
		setStandby(false);
		setMute(false);
		setDolby(false);
		setRecording(false);
		setVLCURL("");
		setServiceName("");
		setProgramName("");
		setNextProgramName("");
		setNextProgramStartTime("");
		setProgramStartTime("");
		setServiceReference("");
	}
	
	public Status(InputStream is) throws IOException {
		// The entire stream is buffered first because each getValue call searches the text from
		// its start, so the order of the calls below does not matter.
		StringBuffer sb = Utils.getStringBuffer(is);
		is.close();
		
		// Integer.parseInt here and Long.parseLong below throw NumberFormatException when the
		// extracted text is not a plain number, which aborts construction.
		setVolume(Integer.parseInt(getValue(sb, "var volume = ")));
		// Flags are true only for the exact text 1; 0, true or any other value gives false.
		setStandby(getValue(sb, "var standby = ").equals("1"));
		setMute(getValue(sb, "var mute = ").equals("1"));
		setRecording(getValue(sb, "var recording = ").equals("1"));
		setDolby(getValue(sb, "var dolby = ").equals("1"));
		// Quoted values pass through Bouquet.removeQuotes after trimming; the vlcparms value is
		// what gets stored as the VLC URL.
		setVLCURL(Bouquet.removeQuotes(getValue(sb, "var vlcparms = ")));
		setUpdateDelay(Long.parseLong(getValue(sb, "var updateCycleTime = ")));
		setServiceName(Bouquet.removeQuotes(getValue(sb, "var serviceName = ")));
		setProgramName(Bouquet.removeQuotes(getValue(sb, "var nowSt = ")));
		setProgramStartTime(Bouquet.removeQuotes(getValue(sb, "var nowT = ")));
		setNextProgramName(Bouquet.removeQuotes(getValue(sb, "var nextSt = ")));
		setNextProgramStartTime(Bouquet.removeQuotes(getValue(sb, "var nextT = ")));
		setServiceReference(Bouquet.removeQuotes(getValue(sb, "var serviceReference = ")));
	}	
	/**
	 * Returns the trimmed text between the first occurrence of the marker and the next semicolon
	 * after it. For "var volume = 42 ;" the start lands on the 4, the end on the semicolon, and
	 * trimming the trailing space leaves 42.
	 */
	private static String getValue(StringBuffer sb, String string) {
		int start = sb.indexOf(string)+string.length();
		int end = sb.indexOf(";", start);
		return sb.substring(start, end).trim();
	}

	public int getVolume() {
		return volume;
	}

	private void setVolume(int volume) {
		this.volume = volume;
	}

	public boolean isStandby() {
		return standby;
	}

	private void setStandby(boolean standby) {
		this.standby = standby;
	}

	public boolean isMute() {
		return mute;
	}

	private void setMute(boolean mute) {
		this.mute = mute;
	}

	public String getVLCURL() {
		return VLCURL;
	}

	private void setVLCURL(String vlcurl) {
		VLCURL = vlcurl;
	}

	public long getUpdateDelay() {
		return updateDelay;
	}

	private void setUpdateDelay(long updateDelay) {
		this.updateDelay = updateDelay;
	}

	public String getProgramName() {
		return programName;
	}

	private void setProgramName(String programName) {
		this.programName = programName;
	}

	public String getNextProgramName() {
		return nextProgramName;
	}

	private void setNextProgramName(String nextProgramName) {
		this.nextProgramName = nextProgramName;
	}

	public String getProgramStartTime() {
		return programStartTime;
	}

	private void setProgramStartTime(String programStartTime) {
		this.programStartTime = programStartTime;
	}

	public String getNextProgramStartTime() {
		return nextProgramStartTime;
	}

	private void setNextProgramStartTime(String nextProgramStartTime) {
		this.nextProgramStartTime = nextProgramStartTime;
	}

	public boolean isDolby() {
		return dolby;
	}

	private void setDolby(boolean dolby) {
		this.dolby = dolby;
	}

	public boolean isRecording() {
		return recording;
	}

	private void setRecording(boolean recording) {
		this.recording = recording;
	}

	public String getServiceReference() {
		return serviceReference;
	}

	private void setServiceReference(String serviceReference) {
		this.serviceReference = serviceReference;
	}

	public String getServiceName() {
		return serviceName;
	}

	private void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
	
}
