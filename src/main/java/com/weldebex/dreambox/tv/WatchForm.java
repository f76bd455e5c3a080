/*
 * Swing panel that shows the box's current channel, programme and next programme, and offers
 * volume, mute, play and stop controls, an audio track chooser and bouquet and channel lists. It
 * registers itself as a Dreambox listener, and the status events it receives refill the labels,
 * the slider, the mute state and the lists. User actions go back to the box through the API:
 * selecting a channel, setting the volume, toggling mute. Playing opens a VLCPlayerFrame on the
 * box's VLC URL. The playing flag, flipped by the play and stop buttons, decides whether a new VLC
 * URL restarts the player. The changing flag keeps volume updates from the box from being sent
 * straight back.
 */
package com.weldebex.dreambox.tv;

import com.weldebex.dreambox.api.DreamboxAPI;
import com.weldebex.dreambox.api.DreamboxListener;
import com.weldebex.dreambox.api.service.Audio;
import com.weldebex.dreambox.api.services.Bouquet;
import com.weldebex.dreambox.api.services.Service;
import com.weldebex.dreambox.api.services.Services;
import com.weldebex.dreambox.api.status.Status;
import com.weldebex.dreambox.api.streaminfo.StreamInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class WatchForm extends JPanel implements DreamboxListener, ListSelectionListener, ChangeListener, ItemListener {

	private static final long serialVersionUID = 8344051080686452441L;
	private static final Logger log = Logger.getAnonymousLogger();
	private JLabel channelName;
	private JButton programTime;
	private JLabel programName;
	private JButton nextProgramTime;
	private JLabel nextProgramName;
	private JSlider volume;
	private JList bouquets;
	private JPanel centerPanel;
	private JList channels;
	private VLCPlayerFrame vlcp;
	private DreamboxAPI dba;
	private JScrollPane scrollPane;
	/**
	 * Flipped only by the play and stop button handlers; handleVLCURLChangedEvent reads it to
	 * decide whether to reopen the stream.
	 */
	private boolean playing = false;
	/**
	 * Guards stateChanged against re-entry while a volume is being sent, and against sending back a
	 * volume the box reported.
	 */
	private boolean changing = false;
	private JPanel audioPanel;
	private JButton playButton;
	private JButton stopButton;
	private JButton muteButton;
	private JComboBox audioList;

	/**
	 * @param dbaapi the Dreambox API to use
	 */
	public WatchForm(DreamboxAPI dbaapi) {
		dba = dbaapi;

		setLayout(new BorderLayout());

		// Panel consisting of various fixed elements
		JPanel north = new JPanel(new BorderLayout());
		channelName = new JLabel("Waiting...");
		north.add(channelName, BorderLayout.NORTH);
		JPanel volumePanel = new JPanel(new BorderLayout());
		
		// The range is 0 to 63, starting at 31 until the box reports its real volume through
		// handleVolumeChangedEvent.
		volume = new JSlider(JSlider.HORIZONTAL);
		volume.setMinimum(0);
		volume.setMaximum(63);
		volume.setValue(31);
		volume.addChangeListener(this);
		JToolBar toolbar = new JToolBar();
		toolbar.setFloatable(false);
		playButton = new JButton(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/media/Play16.gif"), "Play"));
		toolbar.add(playButton);
		// The URL is read from the box when the button is pressed. On an IOException the handler
		// returns early, so the buttons and the playing flag stay as they were.
		playButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					play(dba.getStatus().getVLCURL());
				} catch (IOException e1) {
					e1.printStackTrace();
					return;
				}
				playButton.setEnabled(false);
				stopButton.setEnabled(true);
				// The two buttons enable each other in turn, so each flip here comes after a flip
				// from stop and the flag alternates in step, false to true on play.
				setPlaying(!isPlaying());
				
			}});
		stopButton = new JButton(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/media/Stop16.gif"), "Stop"));
		// The stop button starts disabled and is enabled only after a successful play, so vlcp has
		// been created by the time this runs.
		stopButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				vlcp.stop();
				playButton.setEnabled(true);
				stopButton.setEnabled(false);
				setPlaying(!isPlaying());
			}});
		toolbar.add(stopButton);
		// The text starts as "On" and handleMuteChangedEvent keeps it in step with the box; the
		// button only asks the box to toggle.
		muteButton = new JButton("On", new  ImageIcon(getClass().getResource("/toolbarButtonGraphics/media/Volume16.gif"), "Mute"));
		muteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					dba.toggleMute();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}});
		toolbar.add(muteButton);
		volumePanel.add(toolbar, BorderLayout.NORTH);
		playButton.setEnabled(true);
		stopButton.setEnabled(false);
		// Empty placeholder inside the toolbar; handleAudioChangedEvent puts the track combo box
		// in it.
		toolbar.add(audioPanel = new JPanel());
		volumePanel.add(volume, BorderLayout.SOUTH);
		volumePanel.setBorder(BorderFactory.createEtchedBorder());
		north.add(volumePanel, BorderLayout.EAST);

		JPanel programPanel = new JPanel();
		programPanel.setLayout(new BoxLayout(programPanel, BoxLayout.LINE_AXIS));
		// Pressing either time button opens the EPG event dialog, index 0 for the current
		// programme here and index 1 for the next one below.
		programTime = new JButton("??:??", new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Help16.gif")));
		programTime.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				try {
					showEventInfo(0);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}});
		programPanel.add(programTime);
		programName = new JLabel("Waiting...");
		programPanel.add(programName);
		
		JPanel eventPanel = new JPanel(new BorderLayout());
		eventPanel.setBorder(BorderFactory.createEtchedBorder());
		eventPanel.add(programPanel, BorderLayout.NORTH);
		JPanel nextProgramPanel = new JPanel(new BorderLayout());
		nextProgramTime = new JButton("??:??", new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Help16.gif")));
		nextProgramTime.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				try {
					showEventInfo(1);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
			}});

		nextProgramPanel.add(nextProgramTime, BorderLayout.WEST);
		nextProgramName = new JLabel("Waiting...");
		nextProgramPanel.add(nextProgramName, BorderLayout.CENTER);
		eventPanel.add(nextProgramPanel, BorderLayout.SOUTH);
		north.add(eventPanel, BorderLayout.CENTER);
		add(north, BorderLayout.NORTH);
		centerPanel = new JPanel(new BorderLayout());
		// Empty lists stand in until handleServicesLoadedEvent replaces them with lists wrapped in
		// scroll panes.
		bouquets = new JList();
		channels = new JList();
		centerPanel.add(bouquets, BorderLayout.WEST);
		centerPanel.add(channels, BorderLayout.CENTER);
		add(centerPanel, BorderLayout.CENTER);
		// The form registers as a listener before asking for a status fire, so its "Waiting..."
		// labels can be filled at once rather than only after the next change.
		dba.addDreamboxListener(this);
		try {
			dba.fireStatusChanged(this);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the EPG event at the given index in a dialog.
	 * 
	 * @throws IOException
	 * @throws SAXException
	 * @throws ParserConfigurationException
	 */
	private void showEventInfo(int index) throws IOException, SAXException, ParserConfigurationException {
		EventDialog ed = new EventDialog();
		ed.showEvent(dba.getEPG(),index);
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleServicesLoadedEvent(com.weldebex.dreambox.api.services.Services)
	 */
	public void handleServicesLoadedEvent(Services s) {
		// Both lists are rebuilt from scratch. Bouquet 0 is selected before the listener is added,
		// so this selection does not reach valueChanged. An empty bouquet list makes get(0) throw.
		centerPanel.removeAll();
		centerPanel.add(new JScrollPane(bouquets = new JList(s.getBouquets().toArray())), BorderLayout.WEST);
		bouquets.setSelectedIndex(0);
		bouquets.addListSelectionListener(this);
		centerPanel.add(scrollPane = new JScrollPane(channels = new JList(s.getBouquets().get(0).getServices().toArray())), BorderLayout.CENTER);
		channels.addListSelectionListener(this);
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleDolbyChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleDolbyChangedEvent(Status status) {
		// Not used
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleMuteChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleMuteChangedEvent(Status status) {
		System.out.println("MUTE:" + status.isMute());
		// While the box is muted the slider is disabled, and the button text shows the box's
		// state, "Mute" or "On".
		if (status.isMute()) {
			volume.setEnabled(false);
			muteButton.setText("Mute");
		} else {
			volume.setEnabled(true);
			muteButton.setText("On");
		}
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleNextProgramNameChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleNextProgramNameChangedEvent(Status status) {
		nextProgramName.setText(status.getNextProgramName());
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleNextProgramStartTimeChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleNextProgramStartTimeChangedEvent(Status status) {
		nextProgramTime.setText(status.getNextProgramStartTime());
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleRecordingChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleRecordingChangedEvent(Status status) {
		// Not used

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleProgramNameChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleProgramNameChangedEvent(Status status) {
		programName.setText(status.getProgramName());
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleServiceReferenceChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleServiceReferenceChangedEvent(Status status) {
		// Not used
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleProgramStartTimeChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleProgramStartTimeChangedEvent(Status status) {
		programTime.setText(status.getProgramStartTime());
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleStandbyChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleStandbyChangedEvent(Status status) {
		// Only entering standby stops the player; leaving standby starts nothing.
		if (status.isStandby()) {
			if (vlcp != null) {
				vlcp.stop();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleUpdateDelayChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleUpdateDelayChangedEvent(Status status) {
		// Unused

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleVLCURLChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleVLCURLChangedEvent(Status status) {
		// A URL change only reopens the stream while the form is marked as playing. The URL is
		// read again through getStatus rather than from the status passed in.
		if (isPlaying()) {

			try {
				// Switch to the new URL
				if (vlcp != null) {
					play(dba.getStatus().getVLCURL());
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stops and disposes any previous frame and creates a new one, since the audio track is fixed
	 * when a frame starts; the new frame is also registered as a listener, the old one removed. The
	 * track is -1 when no track is selected or none has arrived from the box yet.
	 */
	public void play(String url) {
		System.out.println("opening url " + url);

		// The old frame is stopped, disposed and unregistered before the new one is made, so a
		// single frame receives box events.
		if (vlcp != null) {
			vlcp.stop();
			vlcp.dispose();
			dba.removeDreamboxListener(vlcp);
		}
		// getSelectedIndex gives -1 when the combo box has no selection. For example, if the third
		// track is selected, the new frame starts VLC with "--audio-track=2".
		vlcp = new VLCPlayerFrame(audioList == null ? -1 : audioList.getSelectedIndex());
		dba.addDreamboxListener(vlcp);
		try {
			// Polling only fires changes, so the new frame is handed the service name and stream
			// size here.
			vlcp.handleServiceNameChanged(dba.getStatus());
			vlcp.handleStreamInfoChangedEvent(dba.getStreamInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If the new frame's VLC startup failed, this play call returns without showing anything.
		vlcp.play(url);

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleVolumeChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleVolumeChangedEvent(Status status) {
		// For example, when the box reports 40, setValue(40) fires stateChanged, which sees
		// changing set and returns, so 40 is not sent back to the box.
		changing = true;
		volume.setValue(status.getVolume());
		changing = false;
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleServiceNameChanged(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleServiceNameChanged(Status status) {
		channelName.setText(status.getServiceName());
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleAudioChangedEvent(java.util.List)
	 */
	public void handleAudioChangedEvent(List<Audio> audio) {
		// The listener is removed from the old combo box so it cannot keep calling setTrack after
		// being replaced.
		if (audioList != null) {
			audioList.removeItemListener(this);
		}
		audioPanel.removeAll();
		// A JComboBox built from a non-empty array starts on its first item; an empty list leaves
		// the selection at -1.
		audioPanel.add(audioList = new JComboBox(audio.toArray()));
		// Select an English track if there is one
		for (int i = 0;i < audio.size();i++) {
			// The non-short-circuit | still compares by name, and the loop does not stop at a
			// match, so the last English-named track wins. For tracks German, English, Anglais, it
			// ends on index 2.
			if (audio.get(i).getName().equals("English") |
					audio.get(i).getName().equals("Anglais") |
					audio.get(i).getName().equals("Englisch")) {				
				audioList.setSelectedIndex(i);
			}
		}
		// The listener is added only after the default selection, so choosing a track here does
		// not call setTrack.
		audioList.addItemListener(this);
		// The panel is revalidated so the new combo box is laid out and shown.
		audioPanel.revalidate();
	}


	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Listen for both bouquets and channels changes
		if (!e.getValueIsAdjusting()) {
			// valueChanged serves both lists, telling them apart by the event source; adjusting
			// events from mid-drag selections are skipped above.
			if (e.getSource() == bouquets) {
				log.info("Bouquet change " + ((JList)e.getSource()).getSelectedIndex());
				centerPanel.remove(scrollPane);
				Bouquet b = (Bouquet) ((JList)e.getSource()).getSelectedValue();
				// The old channel list loses this listener before it is replaced, and only the new
				// list is wired up.
				channels.removeListSelectionListener(this);
				centerPanel.add(scrollPane = new JScrollPane(channels = new JList(b.getServices().toArray())), BorderLayout.CENTER);
				channels.addListSelectionListener(this);
				centerPanel.revalidate();
			} else if (e.getSource() == channels) {
				log.info("Channel change " + channels.getSelectedValue());
				// Select the channel
				try {
					// Selecting a channel only asks the box to switch. Any new stream URL comes
					// back later through handleVLCURLChangedEvent.
					dba.selectService((Service) channels.getSelectedValue());
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(this, ex.getMessage(),"Error",JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleConnectionStatusChangedEvent(boolean)
	 */
	public void handleConnectionStatusChangedEvent(boolean connected) {
		// Any connection status change stops the player, whether it reports connected or
		// disconnected.
		if (vlcp != null) {
			vlcp.stop();
		}
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent event) {
		// Returns here while a box volume update is being shown, or while a send is in progress.
		if (changing) {
			return;
		}
		try {
			changing = true;
			// The guard is checked on every event, not only on a finished drag, so each value the
			// slider passes through while dragged is sent to the box.
			dba.setVolume(volume.getValue());
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			changing = false;
		}

	}

	/**
	 * Returns if video is playing or not
	 * 
	 * @return true if playing, false otherwise
	 */
	public boolean isPlaying() {
		return playing;
	}

	/**
	 * @param playing
	 */
	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public void itemStateChanged(ItemEvent e) {
		// A new combo selection fires DESELECTED for the old item and SELECTED for the new one, so
		// only the second leads to a setTrack call.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			log.info("Audio stream selected " + ((Audio)e.getItem()).getName());
			try {
				// The chosen index goes to setTrack, as play() hands it to a new frame. Throwable is
				// caught so native VLC failures, or a null vlcp before the first play, only print a
				// trace.
				vlcp.setTrack(audioList.getSelectedIndex());
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleStreamInfoChangedEvent(com.weldebex.dreambox.api.streaminfo.StreamInfo)
	 */
	public void handleStreamInfoChangedEvent(StreamInfo streamInfo) {
	}
}
