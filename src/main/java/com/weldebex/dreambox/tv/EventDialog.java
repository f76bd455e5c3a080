/*
 * Pages through the events of one EPG, one event at a time. A one-row table shows the date, start,
 * duration and genre. A titled border carries the event's description, with its details in the
 * text area inside. A label shows the position as "n of m", and the back and forward buttons move
 * by one. showEvent(EPG, int) must be called before the arrows are used, because the private
 * overload reads the stored epg. Any index outside the event list is ignored, and the current
 * event stays on screen.
 */
package com.weldebex.dreambox.tv;

import com.weldebex.dreambox.api.epg.EPG;
import com.weldebex.dreambox.api.epg.Event;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

public class EventDialog extends JDialog {
	private TitledBorder title;
	private JTextArea description;
	private DefaultTableModel model;
	/**
	 * The EPG being browsed and the zero-based position of the event now on screen.
	 */
	private EPG epg;
	private int index;
	private JLabel page;
	private static final long serialVersionUID = -8440451687360205830L;

	public EventDialog() {
		super();
		
		this.setIconImage(new ImageIcon(getClass().getResource("/logo32.png")).getImage());
		
		this.setLayout(new BorderLayout());
		
		JPanel north = new JPanel(new BorderLayout());
		
		// A placeholder row keeps the model at exactly one row, which showEvent replaces by
		// removing row 0 and inserting a new one.
		String data[][] = { { "??", "??", "??", "??" } };
		String col[] = { "Date", "Start", "Duration", "Genre" };
		model = new DefaultTableModel(data, col);
		JTable table = new JTable(model);
		north.add(table, BorderLayout.CENTER);
		north.add(table.getTableHeader(), BorderLayout.NORTH);
		this.add(north, BorderLayout.NORTH);
		
		JPanel center = new JPanel(new GridLayout(1, 1));
		// The border is kept in a field so its title can be set to each event's description.
		center.setBorder(title = BorderFactory.createTitledBorder(""));
		center.add(description = new JTextArea());
		description.setEditable(false);
		description.setWrapStyleWord(true);
		description.setLineWrap(true);
		this.add(center, BorderLayout.CENTER);
		
		JPanel south = new JPanel();
		south.add(page = new JLabel());
		JButton button;
		south.add(button = new JButton(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/navigation/Back16.gif"))));
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Below the first event, index - 1 is -1, so showEvent returns and nothing
				// changes.
				showEvent(index - 1);
			}
		});
		south.add(button = new JButton(new ImageIcon(getClass().getResource("/toolbarButtonGraphics/navigation/Forward16.gif"))));
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				showEvent(index + 1);
			}
		});
		south.add(new JButton(new ImageIcon(getClass().getResource("/timer.png"))));
		this.add(south, BorderLayout.SOUTH);

		this.pack();
		this.setSize(320, 240);
	}
	
	/**
	 * Public entry point: it stores the EPG and shows the given event, opening the dialog.
	 */
	public void showEvent(EPG epg, int index) {
		this.epg = epg;
		this.index = index; 
		this.showEvent(index);
	}
	
	private void showEvent(int nindex) {
		// Bounds check: with 3 events at index 2, Forward asks for 3, and 3 >= 3 returns early.
		if (nindex < 0) return;
		if (nindex >= epg.getEvents().size()) return;
		
		this.index = nindex;

		Event event = epg.getEvents().get(index);
		// Positions are one-based for display: index 0 of 5 events reads "1 of 5".
		page.setText((index + 1) + " of " + epg.getEvents().size());
		this.setTitle(epg.getServiceName());
		title.setTitle(event.getDescription());
		description.setText(event.getDetails());
		// Removing before inserting keeps the table at a single row instead of adding one row per
		// page.
		model.removeRow(0);
		model.insertRow(0, new String[] {event.getDate(), event.getTime(), event.getDuration(), event.getGenre()});
		// Calling setVisible on every display means the first call opens the dialog, and later
		// calls keep it shown.
		this.setVisible(true);
		this.repaint();
	}
}
