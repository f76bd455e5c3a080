/*
 * Callback contract for change notifications about the receiver's state. Most handlers receive the
 * whole current Status rather than the single changed value, so an implementation reads whichever
 * field its event names. Loaded service lists, connection state, audio tracks and stream info each
 * arrive with their own argument type instead.
 */
package com.weldebex.dreambox.api;

import com.weldebex.dreambox.api.service.Audio;
import com.weldebex.dreambox.api.services.Services;
import com.weldebex.dreambox.api.status.Status;
import com.weldebex.dreambox.api.streaminfo.StreamInfo;

import java.util.List;

public interface DreamboxListener {
	public void handleVolumeChangedEvent(Status status);
	public void handleDolbyChangedEvent(Status status);
	public void handleMuteChangedEvent(Status status);
	public void handleUpdateDelayChangedEvent(Status status);
	public void handleVLCURLChangedEvent(Status status);
	public void handleProgramNameChangedEvent(Status status);
	public void handleNextProgramNameChangedEvent(Status status);
	public void handleProgramStartTimeChangedEvent(Status status);
	public void handleNextProgramStartTimeChangedEvent(Status status);
	public void handleServiceReferenceChangedEvent(Status status);
	public void handleServiceNameChanged(Status status);
	public void handleRecordingChangedEvent(Status status);
	public void handleServicesLoadedEvent(Services services);
	public void handleStandbyChangedEvent(Status status);
	/**
	 * Gets only the new connected flag; no Status snapshot comes with it.
	 */
	public void handleConnectionStatusChangedEvent(boolean connected);
	public void handleAudioChangedEvent(List<Audio> audios);
	public void handleStreamInfoChangedEvent(StreamInfo streamInfo);	
}
