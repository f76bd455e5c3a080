/*
 * Main window of the client. It has a button bar at the top, a one-cell center panel that shows
 * one view at a time (settings, WatchForm or ControlForm) and a status bar at the bottom. A single
 * DreamboxAPI is created here and passed to every view, and both the StatusBar and the frame
 * register as its listeners. The Zap and Control buttons are enabled when a connection event
 * reports true. actionPerformed swaps the view by matching the button's text: WatchForm and
 * ControlForm are created on first use and reused afterwards. main tries to set the Windows look
 * and feel, ignores any failure, then opens the frame.
 */
package com.weldebex.dreambox.tv;

import com.weldebex.dreambox.api.DreamboxAPI;
import com.weldebex.dreambox.api.DreamboxListener;
import com.weldebex.dreambox.api.service.Audio;
import com.weldebex.dreambox.api.services.Services;
import com.weldebex.dreambox.api.status.Status;
import com.weldebex.dreambox.api.streaminfo.StreamInfo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class DreamboxTV extends JFrame implements DreamboxListener, ActionListener {
	private static final long serialVersionUID = 130061741597177021L;
    /**
     * The one API instance shared with every view and with the status bar.
     */
    private DreamboxAPI dba;
    private JPanel center;
    /**
     * The watch and control views stay null until their button is first pressed; the settings view
     * is created in the constructor.
     */
    private WatchForm wf;
    private SettingsForm settingsForm;
    private ControlForm controlForm;
	/**
	 * Kept as fields so that view switching and connection events can enable or disable them; the
	 * button for the view on screen is disabled.
	 */
	private AbstractButton zapButton;
	private AbstractButton controlButton;
	private AbstractButton settingsButton;

    public DreamboxTV() {
        super("DreamboxTV");
        
        this.setIconImage(new ImageIcon(getClass().getResource("/logo32.png")).getImage());
        
        // DreamboxAPI
        dba = new DreamboxAPI("192.168.1.150", 8888, "root", "dreambox");

        // Layout
        this.setLayout(new BorderLayout());
        
        JPanel north = new JPanel();
        north.setLayout(new FlowLayout(FlowLayout.TRAILING));
        
		zapButton = new JButton("Zap", new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Find16.gif")));
		north.add(zapButton);
		// Zap and Control start disabled until a connection event enables them; Settings starts
		// disabled because the settings view is the first one shown.
		zapButton.setEnabled(false);
		zapButton.addActionListener(this);

		controlButton = new JButton("Control", new ImageIcon(getClass().getResource("/toolbarButtonGraphics/development/WebComponent16.gif")));
		north.add(controlButton);
		controlButton.setEnabled(false);
		controlButton.addActionListener(this);
		
		settingsButton = new JButton("Settings", new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Preferences16.gif")));
		settingsButton.setEnabled(false);
		north.add(settingsButton);
		settingsButton.addActionListener(this);
		
		JButton about = new JButton("About", new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/About16.gif")));
		about.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JOptionPane.showMessageDialog((Component)e.getSource(), "http://project-home.example/", "DreamboxTV V1.0", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		north.add(about);

		JButton exit = new JButton("Exit", new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Stop16.gif")));
		north.add(exit);
        
		north.setBackground(Color.white);
		
		ImageIcon icon = new ImageIcon(getClass().getResource("/logo.png"));
        JLabel label = new JLabel(icon, SwingConstants.CENTER);
		north.add(label);
        
        // Exit is handled by the frame's actionPerformed, which recognizes it by its "Exit" text.
        exit.addActionListener(this);
        this.add(north, BorderLayout.NORTH);
       
        // Center
        center = new JPanel(new GridLayout(1, 1));
        this.add(center, BorderLayout.CENTER);

        // Status Bar
        StatusBar sb = new StatusBar();
        this.add(sb, BorderLayout.SOUTH);
        // The status bar is registered before the frame, so it hears connection events in that
        // registration order if the API keeps it.
        dba.addDreamboxListener(sb);

        // Initial view
        settingsForm = new SettingsForm(dba);
        // settingsForm is created here, so it is never null when the Settings branch re-adds it.
        center.add(settingsForm);
        
        dba.addDreamboxListener(this);
        
        this.pack();
        // setSize after pack overrides the packed size with a fixed 640x480 window.
        this.setSize(640, 480);
        this.setVisible(true);
    }

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// Views are chosen by button text, so renaming a button's label breaks its branch. The
		// four checks are separate ifs, but at most one can match a given label.
		if (e.getSource() instanceof JButton) {
			if (((JButton)e.getSource()).getText().equals("Zap")) {
				if (wf == null) {
		 	 	    wf = new WatchForm(dba);
				}
				// removeAll, add and revalidate must run together: without revalidate the new
				// child is not laid out, and repaint clears what the old view drew.
				center.removeAll();	
				center.add(wf);
				center.revalidate();
				zapButton.setEnabled(false);
				controlButton.setEnabled(true);
				settingsButton.setEnabled(true);
				this.repaint();
			}
			if (((JButton)e.getSource()).getText().equals("Control")) {
				center.removeAll();	
				if (controlForm == null) {
					controlForm = new ControlForm(dba);
				}
				center.add(controlForm);
				center.revalidate();
				controlButton.setEnabled(false);
				zapButton.setEnabled(true);
				settingsButton.setEnabled(true);
				this.repaint();
			}
			if (((JButton)e.getSource()).getText().equals("Settings")) {
				center.removeAll();	
				center.add(settingsForm);
				center.revalidate();
				settingsButton.setEnabled(false);
				zapButton.setEnabled(true);
				controlButton.setEnabled(true);
				this.repaint();
			}
			if (((JButton)e.getSource()).getText().equals("Exit")) {
				System.exit(0);
			}
		}
	}

	@Override
	public void handleServicesLoadedEvent(Services services) {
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
	public void handleRecordingChangedEvent(Status status) {
	}

	@Override
	public void handleProgramNameChangedEvent(Status status) {
	}

	@Override
	public void handleServiceReferenceChangedEvent(Status status) {
	}

	@Override
	public void handleProgramStartTimeChangedEvent(Status status) {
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
	public void handleServiceNameChanged(Status status) {
	}

	/**
	 * Only Zap and Control follow the connection state; Settings and the view on screen are left
	 * unchanged.
	 */
	@Override
	public void handleConnectionStatusChangedEvent(boolean connected) {
		zapButton.setEnabled(connected);
		controlButton.setEnabled(connected);
	}

	@Override
	public void handleAudioChangedEvent(List<Audio> audio) {
	}

	@Override
	public void handleStreamInfoChangedEvent(StreamInfo streamInfo) {
	}

	public static void main(String[] args) {
		try {
			// If this look and feel is missing, the exception is ignored and Swing keeps its
			// default one.
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {
		}
		  // The constructor shows the frame itself, so no reference needs to be kept.
		  new DreamboxTV();
	}
}
