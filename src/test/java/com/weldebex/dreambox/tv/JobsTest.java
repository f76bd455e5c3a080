package com.weldebex.dreambox.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import boxstub.DreamboxStub;

import com.weldebex.dreambox.api.DreamboxAPI;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.CellRendererPane;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of jobs.md, run as a user runs them: the program's windows under a display, the box
 * stand-in on 127.0.0.1, buttons pressed with doClick.
 */
public class JobsTest {
	private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	private static PrintStream stdout;
	private DreamboxStub stub;
	private DreamboxAPI box;
	private DreamboxTV tv;

	@BeforeClass
	public static void capture() {
		stdout = System.out;
		// Autoflush, so printed text is in the buffer by the time an assertion reads it.
		System.setOut(new PrintStream(printed, true));
	}

	@AfterClass
	public static void release() {
		System.setOut(stdout);
	}

	@Before
	public void start() throws IOException {
		// Cleared per test, so a check sees only this test's output.
		printed.reset();
		stub = new DreamboxStub(0, 200);
		box = new DreamboxAPI("127.0.0.1", stub.getPort(), "root", "dreambox");
	}

	@After
	public void end() throws Exception {
		stub.stop();
		// Disposed on the Swing thread, so no window outlives its test.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	// Helpers

	/** Finds the components of a type, leaving out the renderers a table or list holds while it paints. */
	static <T> List<T> all(Container c, Class<T> type) {
		// Depth-first in component order, so indexes such as get(0) follow the layout's order.
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			// Renderer panes are skipped so a table's or list's painting components are not
			// counted.
			if (child instanceof Container && !(child instanceof CellRendererPane)) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	static JButton button(Container c, String text) {
		for (JButton b : all(c, JButton.class)) {
			// Matches the text, or for icon-only buttons the description of an ImageIcon; the
			// first match in tree order wins.
			if (text.equals(b.getText()) || b.getIcon() instanceof ImageIcon && text.equals(((ImageIcon) b.getIcon()).getDescription())) {
				return b;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** Waits until the condition holds, checked on the Swing thread between two events. */
	static void waitFor(String what, BooleanSupplier condition) throws Exception {
		// One-element array so the lambda run on the Swing thread can hand back its answer.
		boolean[] met = new boolean[1];
		// Up to 200 rounds of 50 ms, about ten seconds.
		for (int i = 0; i < 200 && !met[0]; i++) {
			Thread.sleep(50);
			// Checked on the Swing thread because the condition reads component state.
			onEdt(() -> met[0] = condition.getAsBoolean());
		}
		assertTrue(what, met[0]);
	}

	/** Clicks on the Swing thread and returns once the click is handled or a modal dialog is up. */
	static void click(JButton b) throws Exception {
		SwingUtilities.invokeLater(b::doClick);
		// The empty task runs only after the queued click; a click that opens a modal dialog still
		// lets it run, since the dialog keeps dispatching events.
		SwingUtilities.invokeAndWait(() -> { });
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Closes the open message dialog and returns "title: message". */
	static String closeDialog() throws Exception {
		JDialog[] dialog = new JDialog[1];
		waitFor("a message dialog", () -> {
			for (Window w : Window.getWindows()) {
				// Takes any showing dialog that holds an option pane; with several, the last one
				// found is used.
				if (w instanceof JDialog && w.isShowing() && !all((JDialog) w, JOptionPane.class).isEmpty()) {
					dialog[0] = (JDialog) w;
				}
			}
			return dialog[0] != null;
		});
		// Read before dispose, since the text comes from the dialog's own components.
		String text = dialog[0].getTitle() + ": " + all(dialog[0], JOptionPane.class).get(0).getMessage();
		onEdt(dialog[0]::dispose);
		return text;
	}

	private void open() throws Exception {
		// The main window is built on the Swing thread.
		onEdt(() -> tv = new DreamboxTV());
	}

	private JLabel statusLabel() {
		// The first label inside the status bar carries the OFFLINE/ONLINE text and icon.
		return all(all(tv, StatusBar.class).get(0), JLabel.class).get(0);
	}

	/** Fills in host, port, user, password and VLC home, then clicks Connect. */
	private void settings(String port, String password, String vlcHome) throws Exception {
		onEdt(() -> {
			// Relies on the field order: host, port, user, password, player home.
			List<JTextField> fields = all(tv, JTextField.class);
			fields.get(0).setText("127.0.0.1");
			fields.get(1).setText(port);
			fields.get(2).setText("root");
			fields.get(3).setText(password);
			fields.get(4).setText(vlcHome);
		});
		click(button(tv, "Connect"));
	}

	private void connect() throws Exception {
		open();
		// The temp directory exists, so it passes the player-home check.
		settings(Integer.toString(stub.getPort()), "dreambox", System.getProperty("java.io.tmpdir"));
		// Waits until the status bar reads ONLINE and Zap is enabled.
		waitFor("online", () -> "ONLINE".equals(statusLabel().getText()) && button(tv, "Zap").isEnabled());
		// The first poll fires every value; after it only changes are fired.
		Thread.sleep(800);
	}

	private WatchForm zap() throws Exception {
		click(button(tv, "Zap"));
		WatchForm wf = all(tv, WatchForm.class).get(0);
		// The watch form is ready once both lists (bouquets, services) and the audio combo box
		// exist.
		waitFor("services listed", () -> all(wf, JList.class).size() == 2 && all(wf, JComboBox.class).size() == 1);
		return wf;
	}

	/**
	 * Label texts, then button texts, each ended by "|", so tests can check sequences such as
	 * "|20:00|20:15|".
	 */
	private static String labels(Container c) {
		StringBuilder sb = new StringBuilder();
		for (JLabel l : all(c, JLabel.class)) {
			sb.append(l.getText()).append('|');
		}
		for (JButton b : all(c, JButton.class)) {
			sb.append(b.getText()).append('|');
		}
		return sb.toString();
	}

	/** The showing window of a type, or null. */
	private static <T extends Window> T showing(Class<T> type) {
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing()) {
				return type.cast(w);
			}
		}
		return null;
	}

	private static VLCPlayerFrame player() {
		return showing(VLCPlayerFrame.class);
	}

	private static void select(JList<?> list, int index) throws Exception {
		onEdt(() -> list.setSelectedIndex(index));
	}

	private static String eventTitle(EventDialog ed) {
		// The event title is the title of the border around the text area's parent.
		return ((TitledBorder) ((JComponent) all(ed, JTextArea.class).get(0).getParent()).getBorder()).getTitle();
	}

	// One test a job

	@Test
	public void j01MainWindow() throws Exception {
		DreamboxTV.main(new String[0]);
		// Waits until the last frame opened by main is showing, and takes it as the main window.
		waitFor("main window", () -> Frame.getFrames().length > 0 && Frame.getFrames()[Frame.getFrames().length - 1].isShowing());
		tv = (DreamboxTV) Frame.getFrames()[Frame.getFrames().length - 1];
		assertFalse(button(tv, "Zap").isEnabled());
		assertFalse(button(tv, "Control").isEnabled());
		assertFalse(button(tv, "Settings").isEnabled());
		assertTrue(button(tv, "About").isEnabled() && button(tv, "Exit").isEnabled());
		assertEquals(1, all(tv, SettingsForm.class).size());
		assertEquals("OFFLINE", statusLabel().getText());
		assertTrue(((ImageIcon) statusLabel().getIcon()).getDescription().endsWith("Information16.gif"));
		// Two labels show only an icon and no text.
		assertEquals(2, all(tv, JLabel.class).stream().filter(l -> l.getIcon() != null && l.getText() == null).count());
	}

	@Test
	public void j02About() throws Exception {
		open();
		click(button(tv, "About"));
		assertEquals("DreamboxTV V1.0: http://project-home.example/", closeDialog());
	}

	/** Run in a child JVM by j03Exit: opens the window and clicks Exit. */
	public static void main(String[] args) throws Exception {
		// Runs in the child JVM: it opens the main window and clicks Exit.
		SwingUtilities.invokeAndWait(() -> button(new DreamboxTV(), "Exit").doClick());
		// If Exit has not ended the JVM within 60 seconds, it exits with 3, which j03Exit does not
		// accept.
		Thread.sleep(60000);
		System.exit(3);
	}

	@Test
	public void j03Exit() throws Exception {
		// Starts this class's main in a new JVM with the same classpath and shares its console
		// output.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java", "-cp",
				System.getProperty("java.class.path"), JobsTest.class.getName()).inheritIO().start();
		assertTrue("ended", p.waitFor(30, TimeUnit.SECONDS));
		// The child must end within 30 seconds with exit code 0.
		assertEquals(0, p.exitValue());
	}

	@Test
	public void j04Connect() throws Exception {
		connect();
		assertTrue(button(tv, "Disconnect").isEnabled());
		assertTrue(button(tv, "Zap").isEnabled() && button(tv, "Control").isEnabled());
	}

	@Test
	public void j04ConnectErrorsShowTheDialogAndChangeNothing() throws Exception {
		open();
		String port = Integer.toString(stub.getPort());
		String home = System.getProperty("java.io.tmpdir");
		// Four failures in turn: a missing player home, an empty port whose number parse fails, a
		// wrong password that answers 401, and a stopped stub that refuses the connection.
		settings(port, "dreambox", "/no/such/vlc/home");
		assertEquals("Error: VLC Home does not exist", closeDialog());
		settings("", "dreambox", home);
		assertTrue(closeDialog().startsWith("Error: For input string"));
		settings(port, "wrong", home);
		assertTrue(closeDialog().contains("401"));
		stub.stop();
		settings(port, "dreambox", home);
		assertTrue(closeDialog().contains("Connection refused"));
		assertEquals("OFFLINE", statusLabel().getText());
		assertFalse(button(tv, "Zap").isEnabled());
		// button() throws if Connect cannot be found, so this asserts that it is still offered.
		button(tv, "Connect");
	}

	@Test
	public void j05Disconnect() throws Exception {
		connect();
		WatchForm wf = zap();
		click(button(wf, "Play"));
		waitFor("playing", () -> player() != null);
		click(button(tv, "Settings"));
		click(button(tv, "Disconnect"));
		waitFor("offline", () -> "OFFLINE".equals(statusLabel().getText()));
		assertFalse(button(tv, "Zap").isEnabled() || button(tv, "Control").isEnabled());
		assertNull(player());
		assertTrue(printed.toString().contains("[VLC stand-in] stopped"));
		button(tv, "Connect");
	}

	@Test
	public void j06Revert() throws Exception {
		connect();
		// Every field is set to "x"; Revert brings back the connected host, port, user and
		// password, but the last field keeps "x".
		onEdt(() -> all(tv, JTextField.class).forEach(f -> f.setText("x")));
		click(button(tv, "Revert"));
		List<JTextField> fields = all(tv, JTextField.class);
		assertEquals("127.0.0.1", fields.get(0).getText());
		assertEquals(Integer.toString(stub.getPort()), fields.get(1).getText());
		assertEquals("root", fields.get(2).getText());
		assertEquals("dreambox", fields.get(3).getText());
		assertEquals("x", fields.get(4).getText());
	}

	@Test
	public void j07PlayerOptions() throws Exception {
		SettingsForm sf = new SettingsForm(box);
		JCheckBox fullScreen = all(sf, JCheckBox.class).get(0);
		onEdt(() -> {
			// Turns full screen on and picks the 16x9 ratio; the player built next with track 1
			// must print these three options.
			fullScreen.doClick();
			all(sf, JComboBox.class).get(0).setSelectedItem("16x9");
		});
		onEdt(() -> new VLCPlayerFrame(1).dispose());
		// The second click turns full screen off again.
		onEdt(fullScreen::doClick);
		assertTrue(printed.toString().contains("--audio-track=1, --fullscreen, --aspect-ratio=16x9]"));
	}

	@Test
	public void j08LiveStatus() throws Exception {
		// Changed before connecting, so the first poll already shows volume 20 and mute.
		box.setVolume(20);
		box.toggleMute();
		connect();
		WatchForm wf = zap();
		JSlider volume = all(wf, JSlider.class).get(0);
		// Service, programme, next programme, then the two start times, in label order.
		waitFor("status shown", () -> labels(wf).startsWith("Das Erste|Tagesschau|Tatort|") && labels(wf).contains("|20:00|20:15|"));
		assertEquals(20, volume.getValue());
		// While muted, the button reads Mute and the volume slider is disabled.
		assertTrue(labels(wf).contains("|Mute|") && !volume.isEnabled());
		box.toggleMute();
		box.setVolume(40);
		waitFor("volume followed", () -> volume.getValue() == 40);
		waitFor("mute followed", () -> labels(wf).contains("|On|") && volume.isEnabled());
	}

	@Test
	public void j09Bouquets() throws Exception {
		connect();
		WatchForm wf = zap();
		JList<?> bouquets = all(wf, JList.class).get(0);
		assertEquals("Favourites (TV)", bouquets.getModel().getElementAt(0).toString());
		select(bouquets, 1);
		JList<?> services = all(wf, JList.class).get(1);
		assertEquals("BR Fernsehen S\u00fcd", services.getModel().getElementAt(0).toString());
		assertEquals("arte HD", services.getModel().getElementAt(1).toString());
	}

	@Test
	public void j10ZapToAChannel() throws Exception {
		connect();
		WatchForm wf = zap();
		// Selecting a service zaps at once, so the box reports it straight after.
		select(all(wf, JList.class).get(1), 1);
		assertEquals("ZDF", box.getStatus().getServiceName());
		waitFor("new channel shown", () -> labels(wf).startsWith("ZDF|heute|Wetter & mehr|") && labels(wf).contains("|19:00|19:20|"));
	}

	@Test
	public void j11Volume() throws Exception {
		connect();
		WatchForm wf = zap();
		onEdt(() -> all(wf, JSlider.class).get(0).setValue(10));
		// The slider's change reaches the box before setValue returns.
		assertEquals(10, box.getStatus().getVolume());
	}

	@Test
	public void j12Mute() throws Exception {
		connect();
		WatchForm wf = zap();
		JSlider volume = all(wf, JSlider.class).get(0);
		// The mute button's text shows the current state: On, then Mute after the click.
		click(button(wf, "On"));
		assertTrue(box.getStatus().isMute());
		waitFor("muted", () -> labels(wf).contains("|Mute|") && !volume.isEnabled());
		click(button(wf, "Mute"));
		assertFalse(box.getStatus().isMute());
		waitFor("on", () -> labels(wf).contains("|On|") && volume.isEnabled());
	}

	@Test
	public void j13PlayAndStop() throws Exception {
		connect();
		WatchForm wf = zap();
		click(button(wf, "Play"));
		waitFor("playing", () -> player() != null);
		assertEquals("Das Erste", player().getTitle());
		// The window takes its size from the stream info: 720 by 576 here, 1280 by 720 for the
		// second channel of bouquet 1.
		assertEquals(new Dimension(720, 576), player().getSize());
		assertTrue(printed.toString().contains("--audio-track=1,"));
		assertTrue(printed.toString().contains("playing [http://127.0.0.1:31339/0,0065,00ff,0100]"));

		// Second bouquet, then its second service; the player restarts on that channel.
		select(all(wf, JList.class).get(0), 1);
		select(all(wf, JList.class).get(1), 1);
		waitFor("restarted on arte", () -> player() != null && "arte HD".equals(player().getTitle()));
		assertEquals(new Dimension(1280, 720), player().getSize());
		assertTrue(printed.toString().contains("playing [http://127.0.0.1:31339/0,0068,1401,1402]"));

		click(button(wf, "Stop"));
		assertNull(player());
		click(button(wf, "Play"));
		waitFor("playing again", () -> player() != null);
		// Standby on the box closes the player.
		box.command(DreamboxAPI.Command.STANDBY);
		waitFor("stopped on standby", () -> player() == null);
	}

	@Test
	public void j13PlayBeforeAnyAudioTrackArrived() throws Exception {
		// The wrong password lets the form's first requests fail, so no audio track has arrived
		// when Play is clicked, and the player is started with track -1.
		box.setPassword("wrong");
		WatchForm[] wf = new WatchForm[1];
		onEdt(() -> wf[0] = new WatchForm(box));
		box.setPassword("dreambox");
		click(button(wf[0], "Play"));
		waitFor("playing", () -> player() != null);
		assertTrue(printed.toString().contains("--audio-track=-1,"));
	}

	@Test
	public void j14AudioTracks() throws Exception {
		connect();
		WatchForm wf = zap();
		JComboBox<?> audio = all(wf, JComboBox.class).get(0);
		// Two tracks, with the second selected at first.
		assertEquals(2, audio.getItemCount());
		assertEquals("English", audio.getSelectedItem().toString());
		click(button(wf, "Play"));
		waitFor("playing", () -> player() != null);
		onEdt(() -> audio.setSelectedIndex(0));
		assertTrue(printed.toString().contains("[VLC stand-in] audio track 0"));
	}

	@Test
	public void j15ProgrammeDetails() throws Exception {
		connect();
		WatchForm wf = zap();
		waitFor("times shown", () -> labels(wf).contains("|20:15|"));
		// Opens the guide at the next programme, entry 2 of 3.
		click(button(wf, "20:15"));
		waitFor("event dialog", () -> showing(EventDialog.class) != null);
		EventDialog ed = showing(EventDialog.class);
		JTable table = all(ed, JTable.class).get(0);
		assertEquals("Das Erste", ed.getTitle());
		assertEquals("2 of 3|", labels(ed).substring(0, 7));
		assertEquals("20:15", table.getValueAt(0, 1));
		assertEquals("5400", table.getValueAt(0, 2));
		assertEquals("Crime", table.getValueAt(0, 3));
		assertEquals("Tatort", eventTitle(ed));
		List<JButton> buttons = all(ed, JButton.class);
		click(buttons.get(0));
		// The second click on the first button stays at 1 of 3, so the first entry is the lower
		// bound.
		click(buttons.get(0));
		assertTrue(labels(ed).startsWith("1 of 3|"));
		assertEquals("The evening news.", all(ed, JTextArea.class).get(0).getText());
		click(buttons.get(1));
		// From 1, two clicks on the second button reach 3 of 3.
		click(buttons.get(1));
		assertTrue(labels(ed).startsWith("3 of 3|"));
		assertEquals("Tagesthemen", eventTitle(ed));
	}

	@Test
	public void j16BoxControl() throws Exception {
		connect();
		click(button(tv, "Control"));
		ControlForm cf = all(tv, ControlForm.class).get(0);
		click(button(cf, "Standby"));
		assertTrue(box.getStatus().isStandby());
		click(button(cf, "Wakeup"));
		assertFalse(box.getStatus().isStandby());
		// Standby must still be offered after Wakeup.
		button(cf, "Standby");
		box.setVolume(5);
		click(button(cf, "Reboot"));
		// After the volume was set to 5, Reboot leaves the box at 31.
		assertEquals(31, box.getStatus().getVolume());
		click(button(cf, "Shutdown"));
		// After Shutdown, the box stops answering, and checkConnection throws.
		waitFor("box gone", () -> {
			try {
				box.checkConnection();
				return false;
			} catch (IOException e) {
				return true;
			}
		});
	}

	@Test
	public void j17StatusBar() throws Exception {
		connect();
		assertTrue(((ImageIcon) statusLabel().getIcon()).getDescription().endsWith("TipOfTheDay16.gif"));
		// Losing the box makes the poller's next request fail, which ends polling and turns the
		// status bar to OFFLINE.
		stub.stop();
		waitFor("offline when the box is lost", () -> "OFFLINE".equals(statusLabel().getText()));
		assertTrue(((ImageIcon) statusLabel().getIcon()).getDescription().endsWith("Information16.gif"));
		assertFalse(button(tv, "Zap").isEnabled());
	}

	@Test
	public void j19PlayerAlone() throws Exception {
		VLCPlayerFrame.main(new String[0]);
		waitFor("player", () -> player() != null);
		assertTrue(printed.toString().contains("[VLC stand-in] playing [http://192.168.1.150:31339/0,0100,0200,0280,1ffe]"));
	}
}
