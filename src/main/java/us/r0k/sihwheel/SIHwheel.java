package us.r0k.sihwheel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.InputMap;
import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import us.r0k.ntc.NTC;

/**
 * Computes a variety of colors from Sliding Interpolated HCV variables of Hue
 * and Saturation across the Color Wheel wrapped around the points of Value
 * Saturation is 1.0 at the edges, and colors across the middle vary under
 * control of 2 parameters: Hue on the central axis and Slide amount along the
 * axis. Thus the resultant graphic appears to rotate and slide like a wheel
 * attached to a pair of axles.
 */

public class SIHwheel extends JApplet {

	static {
		// Falls back to NTC.init() only when readCND(null) reports failure.
		if (!NTC.readCND(null)) // load default CND to initialize color Names if needed
			NTC.init();
	}

	// these elements are globals, accessible by all parts since there is only one
	// instance
	protected static SIHControls controls; // the controls panel
	protected static SIHListPane colorList; // list of colors and text
	protected static SIHCanvas paintingCanvas; // the rendering canvas
	protected static HelpBox logBox; // modeless dialog
	protected static Frame ownerFrame; // maintained here for accessory dialog parenting

	public void init() {
		try {
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					// This runs before setContentPane; the result is null when no Frame encloses
					// the applet.
					ownerFrame = SIHwheel.getOwnerFrame(getContentPane());
					JPanel mainContent = makeContent(); // first create content
					setContentPane(mainContent); // then set it
				}
			});
		} catch (Exception e) {
			System.err.println("makeContent() failed to complete: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * The static field keeps this parser instance reachable while the class is loaded.
	 */
	private static ParserDelegator workaround; // keeps a reference to the HTML parser

	public JPanel makeContent() { // returns the main content

		workaround = new ParserDelegator();
		logBox = new HelpBox(ownerFrame, "Color Log", new Dimension(800, 430));

		// use the Motif look and feel, then rebind the JTextField editing keys
		try {
			UIManager.setLookAndFeel("com.sun.java.swing.plaf.motif.MotifLookAndFeel");

			// initialize inputFields to have app-specific key settings
			JTextField tempField = new JTextField(10);
			InputMap map = tempField.getInputMap();
			// Walking to the root InputMap applies these bindings to every JTextField under the
			// current look and feel, so this must follow setLookAndFeel. If setting the look and
			// feel throws, these bindings are skipped.
			while (map.getParent() != null)
				map = map.getParent(); // get the top map (shared for all JTextFields)
			map.put(KeyStroke.getKeyStroke("ctrl C"), DefaultEditorKit.copyAction);
			map.put(KeyStroke.getKeyStroke("ctrl V"), DefaultEditorKit.pasteAction);
			map.put(KeyStroke.getKeyStroke("ctrl A"), DefaultEditorKit.selectAllAction); // select all
			map.put(KeyStroke.getKeyStroke("ctrl X"), DefaultEditorKit.cutAction); // cut to clipboard
		} catch (javax.swing.UnsupportedLookAndFeelException e) {
			System.err.println("UnsupportedLookAndFeelException: " + e);
		} catch (ClassNotFoundException e) {
			System.err.println("ClassNotFoundException: " + e);
		} catch (InstantiationException e) {
			System.err.println("InstantiationException: " + e);
		} catch (IllegalAccessException e) {
			System.err.println("IllegalAccessException: " + e);
		}

		paintingCanvas = new SIHCanvas(640, 640); // the graphics output, fixed size
		controls = new SIHControls(); // the controls panel
		colorList = new SIHListPane(); // list of colors and text

		// Set up the content pane, grid-bag style
		JPanel pane = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 1;
		c.gridy = 0;
		pane.add(paintingCanvas, c);
		c.gridx = 1;
		c.gridy = 1;
		pane.add(controls, c);

		// the colorList spans both rows on the left
		c.gridx = 0;
		c.gridy = 0;
		// Only this last component spans two rows; the two components on the right keep the
		// default height of 1.
		c.gridheight = 2;
		pane.add(colorList, c);

		return pane;
	}

	// shared methods

	/** the applet method called at startup */
	public void start() {
		// start() uses controls, colorList and logBox, so makeContent() must have run first.
		controls.setEnabled(true);
		colorList.setEnabled(true);
		logBox.setEnabled(true);
		String[] startMsg = new String[2];
		startMsg[0] = "CND = '" + NTC.getCNDname() + "'";
		startMsg[1] = NTC.names.length + " names";
		logBox.newRow(startMsg);
	}

	/** the applet method called at exit */
	public void stop() {
		controls.setEnabled(false);
		colorList.killTimer();
		colorList.setEnabled(false);
	}

	/** the applet method called at browser shutdown */
	public void destroy() {
		colorList.killTimer();
	}

	/** return the Frame at the root of this Component */
	static public Frame getOwnerFrame(Component parent) {
		while (parent != null) {
			if (parent instanceof Frame)
				break;
			parent = parent.getParent();
		}
		// Null when no ancestor is a Frame.
		return (Frame) parent;
	}

	public static void main(String[] args) { // so it also runs as an application, if needed
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final JFrame frame = new JFrame("SIHwheel");
				// ownerFrame is set before makeContent() so the HelpBox built there gets this
				// frame as its parent.
				ownerFrame = frame;
				SIHwheel mainInstance = new SIHwheel();
				frame.setContentPane(mainInstance.makeContent());
				// start() comes after makeContent(), which creates the objects it enables.
				mainInstance.start();
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.setResizable(false);
				// pack() comes before centering so the final size is used for placement.
				frame.pack();
				frame.setLocationRelativeTo(null); // center on screen
				frame.setVisible(true);
			}
		});
	}

}
