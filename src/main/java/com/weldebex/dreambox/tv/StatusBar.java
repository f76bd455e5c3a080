/*
 * A non-floatable toolbar at the bottom of the window that shows the connection state next to a
 * fixed image. It is a DreamboxListener, and only the connection-status callback changes anything:
 * it switches the label's text and icon between ONLINE and OFFLINE. The label reads OFFLINE until
 * the first such event arrives.
 */
package com.weldebex.dreambox.tv;

import com.weldebex.dreambox.api.DreamboxListener;
import com.weldebex.dreambox.api.service.Audio;
import com.weldebex.dreambox.api.services.Services;
import com.weldebex.dreambox.api.status.Status;
import com.weldebex.dreambox.api.streaminfo.StreamInfo;

import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EtchedBorder;

public class StatusBar extends JToolBar implements DreamboxListener {
	private static final long serialVersionUID = 7166323910672090007L;
	private JLabel connLabel, recordingLabel; 
	
	public StatusBar() {
		super();
		
		this.setFloatable(false);
		this.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		
		// Connection Status
		JPanel connPanel = new JPanel();
		// The starting text and icon are the same ones the offline branch sets, so the bar looks
		// the same before any event as after a disconnect.
		connPanel.add(connLabel = new JLabel("OFFLINE"));
		connLabel.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Information16.gif")));
		connPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		this.add(connPanel);
		
		this.add(new JLabel(new ImageIcon(getClass().getResource("/dreambox.png"))));
	}

	/**
	 * This callback and the other empty ones below leave the bar unchanged.
	 */
	@Override
	public void handleAudioChangedEvent(List<Audio> audio) {
	}


	@Override
	public void handleServicesLoadedEvent(Services services) {
	}


	@Override
	public void handleConnectionStatusChangedEvent(boolean connected) {
		// The icon is loaded again from the classpath on each event rather than cached.
		if (connected) {
			connLabel.setText("ONLINE");
			connLabel.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/TipOfTheDay16.gif")));
		} else {
			connLabel.setText("OFFLINE");
			connLabel.setIcon(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Information16.gif")));
		}
	}


	@Override
	public void handleDolbyChangedEvent(Status status) {
	}


	@Override
	public void handleMuteChangedEvent(Status status) {
	}


	@Override
	public void handleNextProgramNameChangedEvent(Status status) {
	}


	@Override
	public void handleNextProgramStartTimeChangedEvent(Status status) {
	}


	@Override
	public void handleProgramNameChangedEvent(Status status) {
	}


	@Override
	public void handleProgramStartTimeChangedEvent(Status status) {
	}


	@Override
	public void handleRecordingChangedEvent(Status status) {
	}


	@Override
	public void handleServiceNameChanged(Status status) {
	}


	@Override
	public void handleServiceReferenceChangedEvent(Status status) {
	}


	@Override
	public void handleStandbyChangedEvent(Status status) {
	}


	@Override
	public void handleUpdateDelayChangedEvent(Status status) {
	}


	@Override
	public void handleVLCURLChangedEvent(Status status) {
	}


	@Override
	public void handleVolumeChangedEvent(Status status) {
	}


	@Override
	public void handleStreamInfoChangedEvent(StreamInfo streamInfo) {
	}
}
