/*
 * Builds a vertical toolbar of three buttons that send standby or wakeup, shutdown and reboot
 * commands to the box through the shared DreamboxAPI. The first button's label is chosen once from
 * a status query in the constructor, and each click flips it. Each click queries status again and
 * picks WAKEUP or STANDBY from that answer, so the command sent follows the box's state rather
 * than the label text. An IOException is printed, and the label then stays as it was. Every
 * DreamboxListener callback here is empty, so pushed events change nothing on this panel.
 */
package com.weldebex.dreambox.tv;

import com.weldebex.dreambox.api.DreamboxAPI;
import com.weldebex.dreambox.api.DreamboxListener;
import com.weldebex.dreambox.api.service.Audio;
import com.weldebex.dreambox.api.services.Services;
import com.weldebex.dreambox.api.status.Status;
import com.weldebex.dreambox.api.streaminfo.StreamInfo;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public class ControlForm extends JPanel implements DreamboxListener {
	private static final long serialVersionUID = 8344051080686452441L;
	/**
	 * The same object as the constructor's dba argument; the listeners use both names for it.
	 */
	private final DreamboxAPI dbapi;
	private JButton standbyButton;
	private JButton rebootButton;
	private JButton shutdownButton;
	
	public ControlForm(final DreamboxAPI dba) {
		dbapi = dba;
		
		// If the status query fails, a freshly constructed Status is used instead, so the panel
		// can still be built while offline, and that object's standby flag picks the first label.
		Status status;
		try {
			status = dba.getStatus();
		} catch (IOException e1) {
			status = new Status();
		}
		
		JToolBar tools = new JToolBar(JToolBar.VERTICAL);
		
		// Buttons
		if (status.isStandby()) {
			tools.add(standbyButton = new JButton("Wakeup", new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Information16.gif"))));
		} else {
			tools.add(standbyButton = new JButton("Standby", new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Information16.gif"))));
		}
		// The label is toggled only after a command call returns, so a failed call leaves the old
		// text in place.
		standbyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// Status is read again on each click rather than trusting the label, because
					// the label was set earlier and the box may have changed state since then.
					Status status = dba.getStatus();
					if (status.isStandby()) {
						dbapi.command(DreamboxAPI.Command.WAKEUP);
						((JButton)e.getSource()).setText("Standby");
					} else {
						dbapi.command(DreamboxAPI.Command.STANDBY);
						((JButton)e.getSource()).setText("Wakeup");
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}	
		});
		
		// Shutdown and reboot each send a single command and change nothing in the UI, whatever
		// the outcome.
		tools.add(shutdownButton = new JButton("Shutdown", new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Stop16.gif"))));
		shutdownButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					dbapi.command(DreamboxAPI.Command.SHUTDOWN);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}	
		});
		
		tools.add(rebootButton = new JButton("Reboot", new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Redo16.gif"))));
		rebootButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					dbapi.command(DreamboxAPI.Command.REBOOT);
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		});

		this.add(tools);
		// A non-floatable toolbar cannot be dragged out of the panel into its own window.
		tools.setFloatable(false);
	}

	/**
	 * This callback and all the ones below are empty, so events pushed to this panel have no
	 * effect.
	 */
	@Override
	public void handleAudioChangedEvent(List<Audio> audio) {
	}

	@Override
	public void handleServicesLoadedEvent(Services services) {
	}

	@Override
	public void handleConnectionStatusChangedEvent(boolean connected) {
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
