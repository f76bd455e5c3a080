/*
 * Settings panel for the shared DreamboxAPI's connection values and for the VLC options. The VLC
 * options are kept in static fields that other classes read through the public static getters.
 * Edited host, port, user and password reach the API only on Connect. Connect checks that the VLC
 * path exists, stops the API, applies the fields, checks the connection and starts the API on a
 * new thread. Revert copies the API's current values back into the fields. The fullscreen and
 * aspect-ratio choices are written to their statics as soon as they change.
 */
package com.weldebex.dreambox.tv;

import com.weldebex.dreambox.api.DreamboxAPI;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;

public class SettingsForm extends JPanel {
	private static final long serialVersionUID = -4256812033804296170L;
	private final DreamboxAPI dbapi;
	private JTextField host;
	private JTextField port;
	private JTextField user;
	private JPasswordField password;
	private JTextField vlcPluginHomeEdit;
	private JCheckBox fullScreenCheckbox;
	private JComboBox aspectRatioSelect;

	/**
	 * Static, so the values are shared by every instance and readable without a SettingsForm
	 * reference; they start from the OS-based defaults below.
	 */
	private static String vlcPluginPath;
	private static boolean fullScreen;
	/**
	 * Matches the combo box's first entry, which is selected when the box is built.
	 */
	private static String aspectRatio = "4x3";
	
	static {
		// Different defaults per OS
	    if (System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0) {
			vlcPluginPath = "C:\\Program Files\\VideoLAN\\VLC\\plugins";
	    } else {
	    	vlcPluginPath = "/usr/lib/vlc";
	    }
	    fullScreen = false;
	 }
    
	public SettingsForm(DreamboxAPI dba) {
		dbapi = dba;
		
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		
		// Dreambox
		JPanel dreamForm = new JPanel();
		dreamForm.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Dreambox"));
		dreamForm.setLayout(new GridLayout(5, 2));
		dreamForm.add(new JLabel("Dreambox hostname", SwingConstants.RIGHT));
		dreamForm.add(host = new JTextField(dba.getHost(), 15));
		dreamForm.add(new JLabel("Dreambox port", SwingConstants.RIGHT));
		dreamForm.add(port = new JTextField(Integer.toString(dba.getPort()), 4));
		dreamForm.add(new JLabel("Username", SwingConstants.RIGHT));
		dreamForm.add(user = new JTextField(dba.getUsername(), 8));
		dreamForm.add(new JLabel("Password", SwingConstants.RIGHT));
		dreamForm.add(password = new JPasswordField(dba.getPassword(), 8));
		this.add(dreamForm);
	     
		// VLC
		JPanel vlcForm = new JPanel(new GridLayout(5, 2));
		vlcForm.setBorder(BorderFactory.createTitledBorder(new EtchedBorder(), "Videolan client"));
		vlcForm.add(new JLabel("VLC home", SwingConstants.RIGHT));
		vlcForm.add(vlcPluginHomeEdit = new JTextField(getVlcPluginPath(), 25));
		vlcForm.add(new JLabel(" ", SwingConstants.RIGHT));
		vlcForm.add(fullScreenCheckbox = new JCheckBox("Run in fullscreen mode", isFullScreen()));
		fullScreenCheckbox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setFullScreen(((JCheckBox)e.getSource()).isSelected());
			}
		});
		vlcForm.add(new JLabel("Aspect ratio", SwingConstants.RIGHT));
		aspectRatioSelect = new JComboBox(new String[] {"4x3", "16x9"});
		aspectRatioSelect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setAspectRatio(aspectRatioSelect.getSelectedItem().toString());
			}
		});
		vlcForm.add(aspectRatioSelect);
		this.add(vlcForm);
		
		// Buttons
		JPanel buttonForm = new JPanel();
		buttonForm.setLayout(new BoxLayout(buttonForm, BoxLayout.X_AXIS));
		ImageIcon icon = new ImageIcon(getClass().getResource("/toolbarButtonGraphics/development/WebComponent16.gif"), "Connect");
		JButton button;
		// The label is chosen from isRunning once, but the click handler checks isRunning again,
		// so it connects or disconnects according to the API's state rather than the label.
		buttonForm.add(button = new JButton(dbapi.isRunning() ? "Disconnect" : "Connect", icon));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (dbapi.isRunning()) {
					disconnect((JButton)e.getSource());
				} else {
					connect((JButton)e.getSource());
				}
			}	
		});
		
		icon = new ImageIcon(getClass().getResource("/toolbarButtonGraphics/general/Redo16.gif"), "Revert");
		buttonForm.add(button = new JButton("Revert", icon));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				revert();
			}
		});
		this.add(buttonForm);
	}
	
	private void connect(JButton src) {
		System.out.println("Connect");
		try {
			// The path must exist as a file or directory; otherwise the thrown message is shown in
			// the error dialog and nothing else is changed.
			if (!(new File(vlcPluginHomeEdit.getText()).exists())) {
				throw new Exception("VLC Home does not exist");
			}
 			
			// The path is stored before any connection step, so it is kept even if a later step
			// fails.
			setVlcPluginPath(vlcPluginHomeEdit.getText());
			
			// Any running API is stopped before its host and credentials are replaced.
			dbapi.stop();

			dbapi.setHost(host.getText());
			// A non-numeric port such as "88a" throws NumberFormatException here. By then the API
			// is stopped and its host is already set; the error goes to the dialog below.
			dbapi.setPort(Integer.parseInt(port.getText()));
			dbapi.setUsername(user.getText());
			dbapi.setPassword(new String(password.getPassword()));
			// If this check throws, no thread is started and the button keeps the "Connect" label.
			dbapi.checkConnection();
			
			setAspectRatio(aspectRatioSelect.getSelectedItem().toString());
				
			// DreamboxAPI is run as a Runnable on its own thread, so its work does not block the
			// event thread.
			new Thread(dbapi).start();
			
			src.setText("Disconnect");
		} catch (Throwable t) {
			JOptionPane.showMessageDialog(this, t.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void disconnect(JButton src) {
		System.out.println("Disconnect");
		dbapi.stop();
		src.setText("Connect");
	}
	
	/**
	 * Only the four connection fields are restored; the VLC path, fullscreen and aspect-ratio
	 * settings keep their current values.
	 */
	private void revert() {
		host.setText(dbapi.getHost());
		port.setText(Integer.toString(dbapi.getPort()));
		user.setText(dbapi.getUsername());
		password.setText(dbapi.getPassword());
	}
	
	public static String getVlcPluginPath() {
		return vlcPluginPath;
	}

	private static void setVlcPluginPath(String vlcHome) {
		SettingsForm.vlcPluginPath = vlcHome;
	}

	public static boolean isFullScreen() {
		return fullScreen;
	}

	private static void setFullScreen(boolean fs) {
		fullScreen = fs;
	}
	
	public static String getAspectRatio() {
		return aspectRatio;
	}
	
	private static void setAspectRatio(String s) {
		aspectRatio = s;
	}
}
