/*
 * Shows the loaded dictionary as a list, with each entry painted in its own color. It turns three
 * inputs into wheel moves: a selection, a hex entered in the field, and autoplay ticks that step
 * the selection. Every button, both fields and the timer share actionPerformed, which tells them
 * apart by action command. The wheel reports back through updateHex, whose quiet flag keeps that
 * report from moving the wheel again.
 */
package us.r0k.sihwheel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import us.r0k.ntc.NTC;

/**
 * The color list pane: the loaded Color Name Dictionary as a list of colors, a hex field,
 * autoplay through the list, and buttons that show the Color Log and load another list.
 * Picking an entry, or entering a hex, sends the wheel there.
 */
class SIHListPane extends JPanel implements ActionListener {

	/** autoplay faster than 3 colors a second is over the seizure limit */
	final static int SAFE_DELAY = 334;

	/**
	 * Holds the very arrays of NTC.names: entry[0] is six upper-case hex digits without '#', and
	 * entry[1] is the name.
	 */
	private DefaultListModel<String[]> model = new DefaultListModel<String[]>();
	private JList<String[]> list = new JList<String[]>(model);
	/**
	 * Its command "tick" is set at the end of the constructor; without it the ticks would reach no
	 * branch in actionPerformed.
	 */
	private Timer timer = new Timer(1000, this);	// autoplay, one color a tick
	private JTextField hexField = new JTextField(7);
	private JTextField delayField = new JTextField(Integer.toString(timer.getDelay()), 4);
	private JToggleButton playBut = new JToggleButton("Play", false);
	private JButton logBut = new JButton("Log");
	private JButton loadBut = new JButton("Load");
	private String lastHex = "";
	private boolean quiet = false;	// set while a selection must not move the wheel

	private Color bgc = new Color(20,20,20),
				  but_fgc = new Color(160,164,176);

	public SIHListPane(){
		setBackground(bgc);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(Color.black, 2));

		JPanel top = new JPanel(new FlowLayout(FlowLayout.CENTER,3,3));
		top.setBackground(bgc);
		// The hex field must be added before the delay field, because the tests find them as text
		// fields 0 and 1.
		addField(top, hexField, "enter a hex color (#rrggbb) to go there", "hex");
		addButton(top, logBut, "show the Color Log");
		addButton(top, loadBut, "load another Color Name Dictionary file");
		add(top, BorderLayout.NORTH);

		fillList();
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setBackground(bgc);
		// Hands the name to the default renderer as the cell text, then paints the cell in its
		// color, so {"FF0000", "red"} gets Color(0xFF0000).
		list.setCellRenderer(new DefaultListCellRenderer(){
			@Override
			public Component getListCellRendererComponent(JList<?> l, Object value,
					int index, boolean isSelected, boolean hasFocus){
				String[] entry = (String[])value;
				super.getListCellRendererComponent(l, entry[1], index, isSelected, hasFocus);
				Color c = new Color(Integer.parseInt(entry[0], 16));
				setBackground(c);
				setForeground(SIHwheel.paintingCanvas.getVisibleForeground(c));
				// the selected entry keeps its color, framed in its text color
				setBorder(BorderFactory.createLineBorder(isSelected ? getForeground() : c, 2));
				return this;
			}
		});
		list.addListSelectionListener(new ListSelectionListener(){
			public void valueChanged(ListSelectionEvent e){
				String[] entry = list.getSelectedValue();
				// Only the final value of a moving selection counts; null means nothing is
				// selected, as after the list is cleared.
				if(quiet || e.getValueIsAdjusting() || entry == null){
					return;
				}
				SIHwheel.paintingCanvas.redraw(entry[0], entry[1]);
			}
		});
		JScrollPane jsp = new JScrollPane(list);
		jsp.setPreferredSize(new Dimension(200, 200));
		add(jsp, BorderLayout.CENTER);

		JPanel bottom = new JPanel(new FlowLayout(FlowLayout.CENTER,3,3));
		bottom.setBackground(bgc);
		addButton(bottom, playBut, "play/stop autoplay through the list");
		addField(bottom, delayField,
				"autoplay delay in milliseconds (under "+SAFE_DELAY+" overrides the seizure limit)", "delay");
		JLabel ms = new JLabel("ms");
		ms.setForeground(but_fgc);
		bottom.add(ms);
		add(bottom, BorderLayout.SOUTH);

		timer.setActionCommand("tick");
	}

	private void addButton(JPanel panel, AbstractButton b, String tip){
		b.setForeground(but_fgc);b.setBackground(bgc);
		b.setToolTipText(tip);
		// A button carries its label as its action command, so renaming "Log", "Load" or "Play"
		// needs the same change in actionPerformed.
		b.addActionListener(this);
		panel.add(b);
	}

	private void addField(JPanel panel, JTextField f, String tip, String command){
		f.setForeground(Color.white);
		f.setBackground(Color.darkGray);
		f.setCaretColor(Color.lightGray);
		f.setToolTipText(tip);
		// A text field's command would otherwise be its text, so Enter would dispatch by what was
		// typed.
		f.setActionCommand(command);
		f.addActionListener(this);
		panel.add(f);
	}

	private void fillList(){
		model.clear();
		for(String[] entry : NTC.names){
			model.addElement(entry);
		}
	}

	public void actionPerformed(ActionEvent e){
		String cmd = e.getActionCommand();
		if(cmd.equals("hex")){
			String text = hexField.getText().trim();
			// "#336699" passes and substring keeps "336699"; text such as "zz" puts the last good
			// hex back and moves nothing.
			if(!text.matches("#?[0-9a-fA-F]{6}")){
				hexField.setText(lastHex);
				return;
			}
			SIHwheel.paintingCanvas.redraw(text.substring(text.length()-6), null);
		}
		else if(cmd.equals("tick")){
			// With no selection the index is -1, so the first tick takes entry 0. With 148 entries
			// and 147 selected, next is 148 and autoplay stops rather than wrap.
			int next = list.getSelectedIndex()+1;
			if(next >= model.getSize()){
				killTimer();
				return;
			}
			list.setSelectedIndex(next);
			list.ensureIndexIsVisible(next);
		}
		else if(cmd.equals("Play")){
			if(playBut.isSelected()){
				timer.setInitialDelay(timer.getDelay());	// the first step waits the set delay too
				timer.start();
			}
			else{
				timer.stop();
			}
		}
		else if(cmd.equals("delay")){
			try{
				int value = Integer.parseInt(delayField.getText().trim());
				// "0" is refused here and "fast" ends in the empty catch; either way the field is
				// then rewritten with the delay still in force.
				if(value > 0){
					timer.setDelay(value);
					// shows or clears the seizure limit warning
					SIHwheel.paintingCanvas.repaint();
				}
			}
			catch(NumberFormatException ex){
			}
			delayField.setText(Integer.toString(timer.getDelay()));
		}
		else if(cmd.equals("Log")){
			SIHwheel.logBox.setVisible(true);
		}
		else if(cmd.equals("Load")){
			JFileChooser fc = new JFileChooser();
			if(fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION){
				return;
			}
			// On failure readCND keeps the old names, so the list and the statistics stay as they
			// were.
			if(!NTC.readCND(fc.getSelectedFile().getPath())){
				JOptionPane.showMessageDialog(this, "No colors could be read from "
						+ fc.getSelectedFile().getName(), "Color List", JOptionPane.ERROR_MESSAGE);
				return;
			}
			fillList();
			// Clears the statistics gathered against the old dictionary.
			SIHwheel.logBox.resetQE();
			SIHwheel.paintingCanvas.repaint();
		}
	}

	/** stops autoplay */
	public void killTimer(){
		timer.stop();
		// Puts the toggle back up; setSelected fires no action event, so the Play branch does not
		// run again.
		playBut.setSelected(false);
	}

	/**
	 * True while the autoplay delay overrides the seizure limit. With keep false the safe delay
	 * is put back, and the answer is false.
	 */
	public boolean exceedsAutoPlayLimit(boolean keep){
		// 334 itself is not under the limit. With a delay of 100, keep true answers true; keep
		// false sets 334 in both timer and field and answers false.
		if(!keep && timer.getDelay() < SAFE_DELAY){
			timer.setDelay(SAFE_DELAY);
			delayField.setText(Integer.toString(SAFE_DELAY));
		}
		return timer.getDelay() < SAFE_DELAY;
	}

	/** shows hex in the hex field; with select, also selects its entry without moving the wheel */
	public void updateHex(String hex, boolean select){
		lastHex = hex;
		hexField.setText(hex);
		if(!select){
			return;
		}
		// Compares the last six characters ignoring case, since entries are upper case and hex may
		// come as "#ff0000". The first match is selected; with none, the selection is left alone.
		String digits = hex.substring(hex.length()-6);
		for(int i = 0; i < model.getSize(); i++){
			if(model.get(i)[0].equalsIgnoreCase(digits)){
				// The listener runs inside setSelectedIndex, so quiet only needs to span that
				// call.
				quiet = true;
				list.setSelectedIndex(i);
				list.ensureIndexIsVisible(i);
				quiet = false;
				return;
			}
		}
	}

	@Override
	public void setEnabled(boolean enabled){
		// A panel's setEnabled does not reach its children, so each control is set here.
		super.setEnabled(enabled);
		list.setEnabled(enabled);
		hexField.setEnabled(enabled);
		delayField.setEnabled(enabled);
		playBut.setEnabled(enabled);
		logBut.setEnabled(enabled);
		loadBut.setEnabled(enabled);
	}

}
