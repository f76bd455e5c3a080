/*
 * Shows a Dreambox stream in an AWT window using VLC's Java bindings. The constructor turns the
 * saved settings and the requested audio track into VLC start options, then creates the JVLC
 * instance and a list player. play() sends VLC's video to a blue canvas, loads one URL into a new
 * media list and shows the frame; stop() halts playback and hides the frame. As a Dreambox
 * listener it puts the service name in the title, resizes to the reported stream size and stops
 * when the connection ends, and ignores every other event. The audio track is fixed when the frame
 * is built, so changing it means building a new frame.
 */
package com.weldebex.dreambox.tv;

import com.weldebex.dreambox.api.DreamboxListener;
import com.weldebex.dreambox.api.service.Audio;
import com.weldebex.dreambox.api.services.Services;
import com.weldebex.dreambox.api.status.Status;
import com.weldebex.dreambox.api.streaminfo.StreamInfo;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.videolan.jvlc.JVLC;
import org.videolan.jvlc.MediaDescriptor;
import org.videolan.jvlc.MediaList;
import org.videolan.jvlc.MediaListPlayer;
import org.videolan.jvlc.MediaPlayer;

public class VLCPlayerFrame extends Frame implements DreamboxListener {

	private static Logger log = Logger.getAnonymousLogger();
	/**
	 * A one-cell grid makes the canvas fill the whole panel.
	 */
	private JPanel jvlcPanel;

	/**
	 * Set in initComponents; it stays null if the JVLC constructor throws.
	 */
	public JVLC jvlc;

	private static final long serialVersionUID = 7216006148845697829L;

	/**
	 * Title of the frame.
	 */
	private static final String DREAMBOXTV = "Dreambox TV";

	/**
	 * Surface that play() gives to VLC as its video output.
	 */
	public OverlayCanvas jvcanvas;

	/**
	 * Stays null when construction fails; play() and stop() test it before any use.
	 */
	private MediaListPlayer mlp;


	/**
	 * Constructor creates the component frame and initialises the components.
	 * 
	 * @param track The audio track to open
	 */
	public VLCPlayerFrame(int track) {
		super(DREAMBOXTV);
		initComponents(track);
	}

	/**
	 * Builds the canvas and then starts VLC with options taken from SettingsForm. If startup
	 * fails, the frame is left without a player, so later play() and stop() calls only return or
	 * log.
	 */
	private void initComponents(int track) {
		jvlcPanel = new JPanel(new GridLayout(1, 1));
		jvcanvas = new OverlayCanvas();
		jvcanvas.setBackground(Color.blue);
		jvlcPanel.add(jvcanvas);
		add(jvlcPanel);
		String vlclib = SettingsForm.getVlcPluginPath();
		log.info("Using jna.library.path=" + vlclib);

		// For example, track 1 with fullscreen off gives the options deinterlace,
		// no-plugins-cache, plugin-path, "--audio-track=1" and aspect-ratio, in that order.
		// Fullscreen adds one more option before the aspect ratio.
		List<String> params = new ArrayList<String>();
		params.add("--deinterlace-mode=blend");
		params.add("--no-plugins-cache");
		params.add("--plugin-path=" + vlclib);
		params.add("--audio-track=" + track);
		if (SettingsForm.isFullScreen()) {
			params.add("--fullscreen");
		}
		params.add("--aspect-ratio=" + SettingsForm.getAspectRatio());

		// Throwable is caught rather than Exception so that Errors, such as a native library
		// failing to load, also reach the dialog and do not end the caller.
		try {
			jvlc = new JVLC(params.toArray(new String[params.size()]));

			mlp = new MediaListPlayer(jvlc);
			// pack() realises the frame, and the fixed 640x480 size then replaces the packed size.
			this.pack();
			setSize(640,480);
		} catch (Throwable e) {

			JOptionPane.showMessageDialog(this,"Please ensure the vlc executable is in your system path","Error finding VideoLan Client",JOptionPane.ERROR_MESSAGE);
			setVisible(false);
		}

	}

	/**
	 * Play the video at the url specified by strUrl
	 *
	 * @param strUrl
	 *            url of stream (http...) to play
	 */
	public void play(String strUrl){
		// Stopping first halts any earlier stream and hides the frame; it is shown again just
		// below.
		stop();
		// A failed constructor has shown its error dialog and left no player to play on.
		if (mlp == null) {
			return;
		}
		setVisible(true);

		// The canvas is handed to VLC on every play, after the frame is visible.
		jvlc.setVideoOutput(jvcanvas);
		// A new single-entry list replaces the player's old list, so only this URL plays.
		MediaList mediaList = new MediaList(jvlc);
		mediaList.addMedia(strUrl);
		mlp.setMediaList(mediaList);
		mlp.play();
	}

	/**
	 * Stop playing the current video and hide the frame.
	 */
	public void stop(){
		// Covers a frame whose constructor failed, so mlp was never created.
		if (mlp == null) {
			log.warning("Problem stopping vlc - not initialised?");
			return;
		}
		// The frame is hidden whether or not anything was playing.
		if (mlp.isPlaying()) {
			mlp.stop();
		} else {
			log.warning("Ignoring stop command as video was not playing");
		}
		setVisible(false);
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleServicesLoadedEvent(com.weldebex.dreambox.api.services.Services)
	 */
	public void handleServicesLoadedEvent(Services s) {

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleServiceNameChanged(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleServiceNameChanged(Status status) {
		// WatchForm calls this once by hand right after creating the frame; later service changes
		// arrive here as events.
		setTitle(status.getServiceName());
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleDolbyChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleDolbyChangedEvent(Status status) {

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleMuteChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleMuteChangedEvent(Status status) {

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleNextProgramNameChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleNextProgramNameChangedEvent(Status status) {

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleNextProgramStartTimeChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleNextProgramStartTimeChangedEvent(Status status) {

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleProgramNameChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleProgramNameChangedEvent(Status status) {

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleProgramStartTimeChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleProgramStartTimeChangedEvent(Status status) {

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleRecordingChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleRecordingChangedEvent(Status status) {

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleServiceReferenceChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleServiceReferenceChangedEvent(Status status) {

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleStandbyChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleStandbyChangedEvent(Status status) {

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleUpdateDelayChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleUpdateDelayChangedEvent(Status status) {

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleVLCURLChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleVLCURLChangedEvent(Status status) {

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleVolumeChangedEvent(com.weldebex.dreambox.api.status.Status)
	 */
	public void handleVolumeChangedEvent(Status status) {

	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleConnectionStatusChangedEvent(boolean)
	 */
	public void handleConnectionStatusChangedEvent(boolean connected) {
		// Only a lost connection acts here; a restored one leaves the frame as it is.
		if (!connected) {
			log.info("Connection ended, stopping player");
			stop();
			setVisible(false);
		}
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleStreamInfoChangedEvent(com.weldebex.dreambox.api.streaminfo.StreamInfo)
	 */
	public void handleStreamInfoChangedEvent(StreamInfo streamInfo) {
		log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		log.info("xxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxxx");
		// For a reported stream of 720 by 576 this logs "720x576" and resizes the frame to
		// 720x576, replacing the 640x480 start size.
		log.info(String.valueOf(streamInfo.getStreamWidth()) + "x" + streamInfo.getStreamHeight());
		setSize(streamInfo.getStreamWidth(), streamInfo.getStreamHeight());
	}

	/* (non-Javadoc)
	 * @see com.weldebex.dreambox.api.DreamboxListener#handleAudioChangedEvent(java.util.List)
     */
    public void handleAudioChangedEvent(List<Audio> audio) {
	    
    }

    /**
     * Sets the audio track on the media player of a fixed test file,
     * printing the track before and after the change.
     */
	public void setTrack(int track) {
		// The player used here comes from a new MediaDescriptor, separate from the list player mlp
		// that play() drives.
		MediaDescriptor mediaDescriptor = new MediaDescriptor(jvlc,"test.ts");
		MediaPlayer mediaInstance = mediaDescriptor.getMediaPlayer();
		org.videolan.jvlc.Audio audio = new org.videolan.jvlc.Audio(jvlc);
		System.out.println(audio.getTrack(mediaInstance) + " before setTrack>>>>>" + track);
		audio.setTrack(mediaInstance,track);
		System.out.println(audio.getTrack(mediaInstance) + " after setTrack>>>>>" + track);
	}
	public static void main(String[] args) {
		// Track -1 starts VLC with no chosen audio track, the same value WatchForm passes when
		// nothing is selected.
		VLCPlayerFrame player = new VLCPlayerFrame(-1);
		player.setVisible(true);
		player.play("http://192.168.1.150:31339/0,0100,0200,0280,1ffe");
	}
}
