/*
 * Tests the rules under the jobs one by one. Some tests start the program; others build a table,
 * bean, log or snake alone. tearDown disposes whatever windows remain either way.
 */
package us.r0k.sihwheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.table.JTableHeader;

import org.junit.After;
import org.junit.Test;

import us.r0k.ntc.NTC;

/** The rules, branches and error paths the jobs rest on. */
public class RulesTest {

	@After
	public void tearDown() throws Exception {
		App.stop();
	}

	@Test
	public void intensityIsClampedAndTakesHalfSteps() throws Exception {
		App.start();
		JTextField intensity = App.field(SIHwheel.controls, 0);
		App.enter(intensity, "100");
		// 100 is clamped: the field shows 74 and 75 is stored. "0.5" stores 1, and two "-i"
		// presses from there bottom out at 0 in both.
		assertEquals("74", intensity.getText());
		assertEquals(75, App.state(SIHwheel.paintingCanvas, "intensity"));
		App.enter(intensity, "0.5");
		assertEquals(1, App.state(SIHwheel.paintingCanvas, "intensity"));
		App.press(SIHwheel.controls, "-i");
		App.press(SIHwheel.controls, "-i");
		assertEquals("0", intensity.getText());
		assertEquals(0, App.state(SIHwheel.paintingCanvas, "intensity"));
	}

	@Test
	public void listPaneRefusesBadDelaysAndStopsAfterTheLastEntry() throws Exception {
		App.start();
		JTextField delay = App.field(SIHwheel.colorList, 1);
		App.enter(delay, "334");
		// 334 is exactly the limit, so keep false changes nothing. "0" is refused and "fast" is no
		// number, both leaving 334, while 333 is under the limit.
		assertFalse(SIHwheel.colorList.exceedsAutoPlayLimit(false));
		assertEquals("334", delay.getText());
		App.enter(delay, "0");
		App.enter(delay, "fast");
		assertEquals("334", delay.getText());
		App.enter(delay, "333");
		assertTrue(SIHwheel.colorList.exceedsAutoPlayLimit(true));


		JList<?> list = App.all(SIHwheel.colorList, JList.class).get(0);
		int last = list.getModel().getSize() - 1;
		App.enter(delay, "20");
		// From the second-to-last entry, the first tick selects the last and the next finds no
		// entry after it, so the timer stops with the last still selected.
		App.edt(() -> list.setSelectedIndex(last - 1));
		App.press(SIHwheel.colorList, "Play");
		Timer timer = (Timer)App.state(SIHwheel.colorList, "timer");
		App.waitFor(() -> !timer.isRunning());
		assertEquals(last, list.getSelectedIndex());
	}

	@Test
	public void qeBeanAveragesRelativeErrorsAndLeavesZeroDistancesOutOfTheMinimum() {
		QEBean bean = new QEBean("Search Accuracy");
		String[] match = new String[2];
		NTC.readCND(null);	// as when run alone, before any start
		// Each NTC.name call sets the distance the next updateData is checked against: the first
		// match is exact, the second is sqrt(3) off.
		NTC.name("#ff0000", match);
		bean.updateData(new Color(4, 0, 0), new Color(0, 0, 0));	// floor of 8: 4/8
		NTC.name("#fe0101", match);
		bean.updateData(new Color(100, 0, 0), new Color(96, 0, 0));	// 4/96
		// The red errors average (0.5 + 4/96) / 2, about 0.271. The zero distance stays out of the
		// minimum, so the minimum is sqrt(3), while the mean of 0 and sqrt(3) is sqrt(3)/2.
		assertEquals((0.5f + 4f / 96) / 2, bean.getPercentRed(), 1e-6f);
		assertEquals((float)Math.sqrt(3), bean.getMinDistance(), 1e-5f);
		assertEquals((float)Math.sqrt(3) / 2, bean.getDistance(), 1e-5f);
		bean.updateEntries();
		NTC.name("#000080", match);
		bean.updateData(Color.black, Color.black);
		// Black on the exact navy match adds a zero distance, so the maximum stays sqrt(3).
		assertEquals((float)Math.sqrt(3), bean.getMaxDistance(), 1e-5f);
		NTC.name("#fe0101", match);
		bean.updateData(new Color(100, 0, 0), new Color(96, 0, 0));
		// The distances 0, sqrt(3), 0 and sqrt(3) still average sqrt(3)/2.
		assertEquals((float)Math.sqrt(3) / 2, bean.getDistance(), 1e-5f);	// after entries too
		bean.reset();
		assertEquals(0.0f, bean.getMinDistance(), 0.0f);
	}

	@Test
	public void qeTableLabelsErrorsAndColorsAndHidesEmptyRows() {
		QEBeanTableModel model = new QEBeanTableModel(HelpBox.statColumnNames);
		for (String title : new String[] {"Hex QE", "Name QE", "Mismatch QE", "Search Accuracy"}) {
			model.addError(new QEBean(title));
		}
		NTC.name("#ff0000", new String[2]);	// an exact match: distance 0
		model.getError(0).updateEntries();
		model.getError(0).updateEntries();
		model.getError(0).updateData(Color.red, Color.blue);
		model.getError(3).updateData(Color.red, Color.blue);
		model.getError(3).updateData(Color.red, Color.blue);
		// Row 0 has two entries and one error, row 3 counts its two colors, and a row without
		// data, such as row 1, gives null cells.
		assertEquals("1/2 error", model.getValueAt(0, 1));
		assertNull(model.getValueAt(0, 6));
		assertEquals("2 colors", model.getValueAt(3, 1));
		assertEquals("(0.00, 0.00, 0.00)", model.getValueAt(3, 6));
		assertNull(model.getValueAt(1, 1));
	}

	@Test
	public void tableWidthsSplitTheRestAndRefuseBadRatios() {
		JTable table = new JTable(1, 3);
		table.setSize(1000, 20);
		HelpBox.setTableWidths(new float[] {0.5f}, table);
		// Half of the 1000 pixels go to column 0, and the remaining 500 split evenly between the
		// other two columns.
		assertEquals(500, table.getColumnModel().getColumn(0).getPreferredWidth());
		assertEquals(250, table.getColumnModel().getColumn(2).getPreferredWidth());
		HelpBox.setTableWidths(new float[] {0.2f, 0.0f}, table);
		HelpBox.setTableWidths(new float[] {0.7f, 0.7f}, table);
		// A zero ratio and ratios summing past 1 are refused, so column 0 keeps its 500.
		assertEquals(500, table.getColumnModel().getColumn(0).getPreferredWidth());
	}

	@Test
	public void logReadsColorsAfterTheLastHashAndStopsGrowing() throws Exception {
		HelpBox log = App.edt(() -> new HelpBox(null, "Color Log", new Dimension(800, 430)));
		// Only the color after the last '#' counts, here the azure; text with no '#' gives the
		// log's fixed default color.
		assertEquals(new Color(0xF0FFFF), log.getColorAfterHash("aliceblue (F0F8FF) != NTC's azure (#F0FFFF)"));
		assertEquals(new Color(0xAE, 0xB2, 0xC3), log.getColorAfterHash("no hash"));
		String[] row = {"~red", "#ff0000", "#00ffff", null, null, "#FF0000"};
		for (int i = 0; i < 2501; i++) {
			log.newRow(row);
		}
		App.settle();
		// The table stops at 2001 rows although 2501 were added.
		assertEquals(2001, (int)App.edt(() -> App.all(log.getContentPane(), ColorTable.class).get(0).getRowCount()));
	}

	@Test
	public void rectSnakeSpiralsInwardAndWraps() {
		// A 3 by 3 area at step 1 is walked clockwise round the rim, then the centre, then back to
		// the start.
		RectSnake snake = new RectSnake(0, 0, 3, 3, 1, 1);
		int[][] expected = {{0, 0}, {1, 0}, {2, 0}, {2, 1}, {2, 2}, {1, 2}, {0, 2}, {0, 1}, {1, 1}, {0, 0}};
		Rectangle cell = new Rectangle();
		for (int[] xy : expected) {
			snake.getNext(cell);
			assertEquals(new Rectangle(xy[0], xy[1], 1, 1), cell);
		}
		// a width that is no multiple of the step: the partial column is left out
		snake = new RectSnake(0, 0, 11, 4, 2, 2);
		// 11 wide at step 2 fits five full columns, x 0 to 8, since x 10 would need a width of 12;
		// after two rows the walk wraps.
		expected = new int[][] {{0, 0}, {2, 0}, {4, 0}, {6, 0}, {8, 0}, {8, 2}, {6, 2}, {4, 2}, {2, 2}, {0, 2}, {0, 0}};
		for (int[] xy : expected) {
			snake.getNext(cell);
			assertEquals(new Rectangle(xy[0], xy[1], 2, 2), cell);
		}
	}

	@Test
	public void headerTipsFollowTheModelColumnAndNoneShowPastTheLast() {
		ColorTable table = new ColorTable(1, 2);
		table.setColumnToolTips(new String[] {"first", "second"});
		table.moveColumn(1, 0);
		JTableHeader header = table.getTableHeader();
		// After moveColumn the first column on screen is model column 1, and the tip follows the
		// model, so x 10 shows "second".
		assertEquals("second", header.getToolTipText(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0, 10, 5, 0, false)));
		// the columns are 150 wide together: a hover in the header space beyond them
		assertNull(header.getToolTipText(new MouseEvent(header, MouseEvent.MOUSE_MOVED, 0, 0, 400, 5, 0, false)));
	}
}
