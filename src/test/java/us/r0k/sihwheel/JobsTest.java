/*
 * Runs each test against the whole program. setUp starts it as a user would; tearDown disposes its
 * windows and reloads the default dictionary, since a test may load another and NTC.names is
 * static. Input goes through App on the event thread as canvas clicks, button presses and Enter in
 * fields. Results are read from the Color Log's cells and, by reflection, from private fields.
 */
package us.r0k.sihwheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import us.r0k.ntc.NTC;

/** One test a job, each through the running program's window. */
public class JobsTest {

	// on the 640-pixel canvas at tile width 12: the wheel's centre, and its outer ring at hue 0
	static final int CX = 290, CY = 406, RED_X = CX + 210;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() throws Exception {
		App.start();
	}

	@After
	public void tearDown() throws Exception {
		App.stop();
		NTC.readCND(null);
	}

	static JTextField hexField() {
		// The hex field is the pane's first text field; the delay field, index 1, is the second.
		return App.field(SIHwheel.colorList, 0);
	}

	@SuppressWarnings("unchecked")
	static JList<String[]> list() {
		return App.all(SIHwheel.colorList, JList.class).get(0);
	}

	@Test
	public void startShowsTheDictionaryInTheFirstLogRow() throws Exception {
		assertTrue(SIHwheel.ownerFrame.isShowing());
		// The first log row records the dictionary's name and size.
		assertEquals("CND = 'css-colors.cnd'", App.cell(0, 0));
		assertEquals("148 names", App.cell(0, 1));
	}

	@Test
	public void appletLifecycleEnablesAndStops() throws Exception {
		// Disposes the window setUp opened, so the applet path builds its own. stop must disable
		// the controls and the list and halt a playing timer; destroy must halt one started again.
		App.stop();
		SIHwheel applet = new SIHwheel();
		applet.init();
		App.edt(() -> applet.start());
		App.settle();
		assertEquals("CND = 'css-colors.cnd'", App.cell(0, 0));
		App.press(SIHwheel.colorList, "Play");
		App.edt(() -> applet.stop());
		assertFalse(SIHwheel.controls.isEnabled());
		assertFalse(list().isEnabled());
		assertFalse(((Timer)App.state(SIHwheel.colorList, "timer")).isRunning());
		App.edt(() -> applet.start());
		App.press(SIHwheel.colorList, "Play");
		App.edt(() -> applet.destroy());
		assertFalse(((Timer)App.state(SIHwheel.colorList, "timer")).isRunning());
	}

	@Test
	public void pickOnTheWheelNamesAndLogsTheColor() throws Exception {
		int before = App.rows();
		App.click(RED_X, CY);
		// A pick adds exactly one row: column 0 holds the name with "~" for a near match, column 1
		// the distance, and column 2 the hex the field shows.
		assertEquals(before + 1, App.rows());
		assertEquals("~" + SIHwheel.paintingCanvas.getLastColorName(), App.cell(-1, 0));
		assertEquals(hexField().getText(), App.cell(-1, 2));
		assertTrue(Float.parseFloat(App.cell(-1, 1)) > 0);
		// at full intensity the outer ring at hue 0 is pure red, an exact dictionary color
		App.enter(App.field(SIHwheel.controls, 0), "74");
		App.click(RED_X, CY);
		// "=" marks an exact match, and the distance prints with three decimals.
		assertEquals("=red", App.cell(-1, 0));
		assertEquals("#ff0000", App.cell(-1, 2));
		assertEquals("0.000", App.cell(-1, 1));
	}

	@Test
	public void intensityFromTheWedgeButtonsAndText() throws Exception {
		JTextField intensity = App.field(SIHwheel.controls, 0);
		App.click(580, 289);	// 20 wedge steps below the top
		// Here the field shows one less than the stored value: 55 as 54, then 56 down two steps to
		// 54 shown as 53, and "30" typed stores 31.
		assertEquals(55, App.state(SIHwheel.paintingCanvas, "intensity"));
		assertEquals("54", intensity.getText());
		App.press(SIHwheel.controls, "+i");
		assertEquals(56, App.state(SIHwheel.paintingCanvas, "intensity"));
		App.press(SIHwheel.controls, "-i");
		App.press(SIHwheel.controls, "-i");
		assertEquals("53", intensity.getText());
		App.enter(intensity, "30");
		assertEquals(31, App.state(SIHwheel.paintingCanvas, "intensity"));
		App.enter(intensity, "bright");
		// Text that is no number leaves the field at its last value.
		assertEquals("30", intensity.getText());
	}

	@Test
	public void wheelStepsChangeTheWheel() throws Exception {
		for (int i = 0; i < 5; i++) {
			App.press(SIHwheel.controls, "+");
		}
		assertEquals(15, App.state(SIHwheel.paintingCanvas, "radDelta"));
		for (int i = 0; i < 7; i++) {
			App.press(SIHwheel.controls, "-");
		}
		assertEquals(10, App.state(SIHwheel.paintingCanvas, "radDelta"));
		App.press(SIHwheel.controls, "Rings");
		assertEquals(false, App.state(SIHwheel.paintingCanvas, "rings"));
		App.press(SIHwheel.controls, "C");
		App.press(SIHwheel.controls, "B");
		App.press(SIHwheel.controls, "M");
		App.press(SIHwheel.controls, "R");
		App.press(SIHwheel.controls, "-G");
		assertEquals(0x46, App.state(SIHwheel.paintingCanvas, "augments"));
	}

	@Test
	public void canvasToggles() throws Exception {
		App.click(CX, CY);	// the grey centre
		App.click(CX, CY);	// the same pixel again: a double click
		assertEquals(true, App.state(SIHwheel.paintingCanvas, "lumaOnly"));
		App.click(RED_X, CY);
		App.click(RED_X, CY);
		assertEquals(false, App.state(SIHwheel.paintingCanvas, "lumaOnly"));

		Rectangle luma = App.area(12);	// [luma] is drawn on a baseline
		App.click(luma.x + 2, luma.y - 2);
		assertEquals(1, App.state(SIHwheel.paintingCanvas, "lumaBarsOnlyMode"));
		App.clickIn(1);	// the saturation snake
		assertEquals(false, App.state(SIHwheel.paintingCanvas, "satSnakeLumaOnly"));
		App.clickIn(7);	// the brightness box
		assertEquals(true, App.state(SIHwheel.paintingCanvas, "showQerror"));
	}

	@Test
	public void swatchJumps() throws Exception {
		App.click(RED_X, CY);
		String red = hexField().getText();
		App.click(CX + 100, CY - 100);
		App.clickIn(6);	// last color
		assertEquals(red, hexField().getText());
		App.clickIn(16);	// complement of red: cyan's side of the wheel
		assertEquals(180, App.state(SIHwheel.paintingCanvas, "wedgeDegrees"));

		App.click(RED_X, CY);
		String name = SIHwheel.paintingCanvas.getLastColorName();
		App.clickIn(11);	// the dictionary match swatch
		// A swatch jump logs "=" or "@" before the name and selects that entry in the list. The
		// two QE checks show it was counted once, because the list's selection is quiet.
		assertTrue(App.cell(-1, 0).matches("[=@]" + name));
		assertEquals(name, list().getSelectedValue()[1]);
		assertEquals(1, App.qe().getError(1).getEntries());
		assertEquals(0, App.qe().getError(0).getEntries());	// the list did not send the wheel again
	}

	@Test
	public void pickingAListEntrySendsTheWheelThere() throws Exception {
		int index = 0;
		// Looks the entry up by name, because the list keeps the file's order.
		while (!list().getModel().getElementAt(index)[1].equals("aliceblue")) {
			index++;
		}
		final int pick = index;
		App.edt(() -> list().setSelectedIndex(pick));
		App.settle();
		// "@" marks a color sent from the list; column 8 then notes that the wheel's nearest NTC
		// name differs.
		assertEquals("@aliceblue", App.cell(-1, 0));
		// the wheel's nearest color to aliceblue is azure
		assertTrue(App.cell(-1, 8).startsWith("aliceblue (F0F8FF) != NTC's azure"));
		assertEquals(1, App.qe().getError(0).getEntries());
		assertEquals(1, App.qe().getError(2).getCount());
	}

	@Test
	public void hexEntrySendsTheWheelThere() throws Exception {
		App.enter(hexField(), "#336699");
		int rows = App.rows();
		assertTrue(App.cell(-1, 7).startsWith("hqe(#336699)"));
		assertEquals("#336699", hexField().getText());
		// "zz" fails the hex pattern, so the field gets the last good hex back and no row is
		// logged.
		App.enter(hexField(), "zz");
		assertEquals("#336699", hexField().getText());
		assertEquals(rows, App.rows());
	}

	@Test
	public void autoplayStepsAndTheSeizureLimitCanBeRestored() throws Exception {
		// Field 1 is the delay, and 100 ms is under the 334 ms limit. Area 18 is clicked above its
		// baseline, like the luma label, and puts the safe delay back.
		App.enter(App.field(SIHwheel.colorList, 1), "100");
		assertTrue(SIHwheel.colorList.exceedsAutoPlayLimit(true));
		Rectangle restore = App.area(18);
		App.click(restore.x + 2, restore.y - 2);
		assertFalse(SIHwheel.colorList.exceedsAutoPlayLimit(true));
		assertEquals("334", App.field(SIHwheel.colorList, 1).getText());

		App.enter(App.field(SIHwheel.colorList, 1), "20");
		App.edt(() -> list().setSelectedIndex(0));
		App.press(SIHwheel.colorList, "Play");
		// At 20 ms the selection steps quickly. The 200 ms sleep after Play is released would hold
		// about ten ticks, so an unchanged index shows the timer stopped.
		App.waitFor(() -> list().getSelectedIndex() >= 3);
		App.press(SIHwheel.colorList, "Play");
		int stopped = list().getSelectedIndex();
		Thread.sleep(200);
		assertEquals(stopped, list().getSelectedIndex());
		assertTrue(App.rows() > 3);
	}

	@Test
	public void colorLogShowsHelpAndCopies() throws Exception {
		App.press(SIHwheel.colorList, "Log");
		assertTrue(SIHwheel.logBox.isShowing());

		App.press(SIHwheel.logBox, "Help");
		JEditorPane help = App.dialogWith(JEditorPane.class);
		App.waitFor(() -> help.getText().contains("Search Accuracy"));

		ColorTable table = App.all(SIHwheel.logBox.getContentPane(), ColorTable.class).get(0);
		App.edt(() -> {
			table.setRowSelectionInterval(0, 1);
			// Runs the table's own Ctrl+C action instead of a key press, so no focus is needed.
			Object copy = table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
					.get(KeyStroke.getKeyStroke("ctrl C"));
			table.getActionMap().get(copy).actionPerformed(
					new ActionEvent(table, 0, "copy"));
		});
		String copied = (String)Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
		// Cells copy as their toString text, tab-separated with rows on new lines; the start row's
		// third cell copies empty.
		assertTrue(copied, copied.startsWith("CND = 'css-colors.cnd'\t148 names\t\t"));
		assertTrue(copied, copied.contains("\n" + App.cell(1, 0) + "\t" + App.cell(1, 1) + "\t#"));
	}

	@Test
	public void loadingAnotherListRefillsItAndResetsTheStatistics() throws Exception {
		App.enter(hexField(), "#336699");
		assertNotEquals(0, App.qe().getError(0).getEntries());

		File empty = tmp.newFile("empty.cnd");
		Files.write(empty.toPath(), "no colors here\n".getBytes());
		// "no colors here" starts with no hex, so readCND fails; the error dialog is dismissed and
		// the list keeps its 148 entries.
		load(empty);
		JOptionPane message = App.dialogWith(JOptionPane.class);
		App.edt(() -> message.setValue(JOptionPane.OK_OPTION));
		assertEquals(148, list().getModel().getSize());

		File mine = tmp.newFile("mine.cnd");
		Files.write(mine.toPath(), "#336699 Steel Sky\n\nff0000\tPure Red\n".getBytes());
		// The blank line is skipped, leaving two entries, and the reload clears the error
		// statistics.
		load(mine);
		App.waitFor(() -> list().getModel().getSize() == 2);
		assertEquals("Steel Sky", list().getModel().getElementAt(0)[1]);
		assertEquals(0, App.qe().getError(0).getEntries());
	}

	private void load(File file) throws Exception {
		// Uses invokeLater because the chooser is modal and would hold an invokeAndWait until
		// closed; the test instead waits for it to show and approves from here.
		SwingUtilities.invokeLater(() -> App.all(SIHwheel.colorList, JButton.class)
				.stream().filter(b -> b.getText().equals("Load")).findFirst().get().doClick());
		JFileChooser chooser = App.dialogWith(JFileChooser.class);
		App.edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		App.settle();
	}
}
