package us.r0k.sihwheel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.table.TableModel;

/** Test harness: starts the program as a user does and drives it on the event thread. */
class App {

	/** SIHwheel.main, then waits for the first paint and the log's start row */
	static void start() throws Exception {
		// as in a new JVM: the program builds its Color Log before it sets the Motif look
		UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
		SIHwheel.main(new String[0]);
		waitFor(() -> SIHwheel.paintingCanvas != null && SIHwheel.paintingCanvas.isShowing()
				&& !"unset".equals(SIHwheel.paintingCanvas.getLastColorName()) && log().getRowCount() > 0);
	}

	static void stop() throws Exception {
		edt(() -> {
			if (SIHwheel.colorList != null) {
				SIHwheel.colorList.killTimer();
			}
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	/** lets pending repaints and the log rows they add run */
	static void settle() throws Exception {
		for (int i = 0; i < 4; i++) {
			edt(() -> { });
		}
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (edt(condition)) {
				return;
			}
			Thread.sleep(25);
		}
		throw new AssertionError("timed out");
	}

	/** a mouse click (the canvas acts on the release) at x, y of the canvas */
	static void click(int x, int y) throws Exception {
		edt(() -> SIHwheel.paintingCanvas.dispatchEvent(new MouseEvent(SIHwheel.paintingCanvas,
				MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false, MouseEvent.BUTTON1)));
		settle();
	}

	/** the canvas's own rectangle for an area of interest, as its click handler uses it */
	static Rectangle area(int aoi) throws Exception {
		Method m = SIHCanvas.class.getDeclaredMethod("getRectangle", int.class);
		m.setAccessible(true);
		return edt(() -> (Rectangle)m.invoke(SIHwheel.paintingCanvas, aoi));
	}

	static void clickIn(int aoi) throws Exception {
		Rectangle r = area(aoi);
		click(r.x + 2, r.y + 2);
	}

	static Object state(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add(type.cast(child));
			}
			if (child instanceof Container) {
				found.addAll(all((Container)child, type));
			}
		}
		return found;
	}

	static void press(Container c, String text) throws Exception {
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (b.getText().equals(text)) {
				edt(() -> b.doClick());
				settle();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** types text into a field and presses Enter */
	static void enter(JTextField f, String text) throws Exception {
		edt(() -> {
			f.setText(text);
			f.postActionEvent();
		});
		settle();
	}

	static JTextField field(Container c, int index) {
		return all(c, JTextField.class).get(index);
	}

	/** the Color Log's rows, and its Accumulated Quantization Error table */
	static TableModel log() {
		return all(SIHwheel.logBox.getContentPane(), ColorTable.class).get(0).getModel();
	}

	static QEBeanTableModel qe() {
		return (QEBeanTableModel)all(SIHwheel.logBox.getContentPane(), ColorTable.class).get(1).getModel();
	}

	static String cell(int row, int column) throws Exception {
		return edt(() -> {
			TableModel m = log();
			return m.getValueAt(row < 0 ? m.getRowCount() + row : row, column).toString();
		});
	}

	static int rows() throws Exception {
		return edt(() -> log().getRowCount());
	}

	/** the visible dialog holding a component of this type, once it shows */
	static <T extends Component> T dialogWith(Class<T> type) throws Exception {
		AtomicReference<T> found = new AtomicReference<T>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !all((JDialog)w, type).isEmpty()) {
					found.set(all((JDialog)w, type).get(0));
					return true;
				}
			}
			return false;
		});
		return found.get();
	}
}
