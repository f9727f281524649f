/*
 * Builds two kinds of dialog. One constructor shows an HTML resource in a read-only scrolling
 * editor pane, built later on the Swing event thread. The other builds the color log: a ColorTable
 * of per-color rows above a stats table of accumulated quantization error, held in QEBean rows.
 * Callers feed the log through newRow, which turns a string array into nine ColorBGText cells on
 * the event thread, and through the updateQE methods, whose 1-based codes HEX_QE to SEARCH_ERR
 * select a stats row. The log constructor stores itself in the static logBox, which newRow reads
 * to decide whether to scroll.
 */
package us.r0k.sihwheel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;

import us.r0k.ntc.NTC;

public class HelpBox extends JDialog {

    private ColorTable colorTable;
    private DefaultTableModel dtm;
    /**
     * Rows are added in the same order as the HEX_QE..SEARCH_ERR constants, so code c maps to row
     * c - 1.
     */
    private QEBeanTableModel qErrors;
    private ColorTable errorTable;
    private JLabel jlEntries;
    /**
     * Counts every updateQE(int) call across all stats rows and is shown in jlEntries; resetQE
     * sets it back to zero.
     */
    private int entries;
    /**
     * Set by the log constructor and read by newRow; if more than one log dialog is built, it
     * refers to the last one.
     */
    private static HelpBox logBox;

    final static int ROW_HEIGHT = 20;
    final static Color bgc = new Color(0x17,0x17,0x20);

    final static String[] columnNames = {
        "Name", "Distance", "Hex", "Luminance", "RGB", "Complement", "HSB", "QE", "Mismatch"
    };

    final static String[] columnTips = {
        "color name, background = clicked color",
        "distance from clicked color to named color, background is named color",
        "hex value of clicked color, with matching background color",
        "luminance of clicked color, with background the greyscale equivalent",
        "red, green, and blue components",
        "hex value of complement color, with matching background",
        "hue, saturation, and brightness components",
        "quantization error between the RGB 24-bit color and the 16-bit SIH color", 
        "mismatch between clicked color name and the color name found"
    };

    final static String[] statColumnNames = {
        "Type", "Count", "Red QE", "Green QE", "Blue QE", "Average QE", "Distance"
    };

    /**
     * 1-based codes passed to updateQE; each matches the stats row added at index code - 1 in the
     * log constructor.
     */
    final static int HEX_QE = 1;
    final static int NAME_QE = 2;
    final static int MM_QE = 3;
    final static int SEARCH_ERR = 4;

    HelpBox(final Frame frame, final String title, final boolean modal,
            final String urlString, final Dimension dim) {
        super(frame, title, modal);
        // The whole dialog is built and shown later on the event thread, so the constructor
        // returns before anything appears on screen.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                setDefaultCloseOperation(DISPOSE_ON_CLOSE);

                JEditorPane ep = new JEditorPane();
                ep.setEditable(false);

                try {
                    // urlString is resolved on the classpath relative to this class, so a leading
                    // slash such as "/ColorLogHelp.html" means the classpath root.
                    ep.setPage(getClass().getResource(urlString));
                    JScrollPane jsp = new JScrollPane(ep);
                    jsp.setPreferredSize(dim);
                    getContentPane().add(jsp, BorderLayout.CENTER);
                } catch (IOException e) {
                    System.err.println("Unable to display help pane");
                    e.printStackTrace();
                }
                pack();
                setLocationRelativeTo(null);
                setVisible(true);
            }
        });
    }

    HelpBox(Frame frame, String title, Dimension dim)
    {
        super(frame, title, false);
        Container cp = getContentPane();

        cp.setLayout(new BoxLayout(cp, BoxLayout.Y_AXIS));
        // Hiding instead of disposing keeps the table rows and stats across a close and reopen.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        setPreferredSize(dim);

        logBox = this;

        //  setup ColorTable for sIHwheel colors
        dtm = new DefaultTableModel(columnNames, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                // Only column 8, the mismatch column, can be edited, and its
                // ColoredBackgroundEditor changes only the text.
                return column > 7;
            }
        };
        colorTable = new ColorTable(dtm);
        colorTable.setRowHeight(ROW_HEIGHT);
        colorTable.setBackground(bgc);  // rows without a color, as the start row, draw white text
        colorTable.setColumnToColor(0, JLabel.LEADING);     // color name
        colorTable.setColumnToColor(1, JLabel.TRAILING);    // web color distance
        colorTable.setColumnToColor(2, JLabel.CENTER);  // hex value
        colorTable.setColumnToColor(3, JLabel.TRAILING);    // luminance, perceived
        colorTable.setColumnToColor(4, JLabel.CENTER);  // RGB values
        colorTable.setColumnToColor(5, JLabel.CENTER);  // Complement color
        colorTable.setColumnToColor(6, JLabel.CENTER);  // HSB value
        colorTable.setColumnToColor(7, JLabel.LEADING); // quant. error
        colorTable.setColumnToColor(8, JLabel.LEADING); // name comparison
        // Nine tips for the nine columns, in model order.
        colorTable.setColumnToolTips(columnTips);
        cp.add(new JScrollPane(colorTable));

        //  *** stats table and menu
        JPanel jpq = new JPanel();
        jpq.setLayout(new BoxLayout(jpq, BoxLayout.Y_AXIS));
        jpq.setBackground(bgc);
        jpq.setPreferredSize(new Dimension(dim.width, 170));
        jpq.setMaximumSize(new Dimension(2 * dim.width, 170));

        JPanel jp = new JPanel();
        jp.setBackground(bgc);

        JButton jb;
        jb = new JButton("Help");
        jb.setBackground(bgc.brighter());
        jb.setForeground(Color.lightGray);
        jb.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    Dimension dim = new Dimension(700, 400);
                    new HelpBox(SIHwheel.ownerFrame,
                            "Color Log Help", false,
                            "/ColorLogHelp.html", dim);
                }
            }
        );
        jp.add(jb);

        //  spacer
        JLabel jl;
        // Drawn in the background color so that it only takes up space.
        jl = new JLabel("WM");
        jl.setForeground(bgc);
        jp.add(jl);

        jl = new JLabel("<html><b>Accumulated Quantization Error</b></html>");
        jl.setForeground(new Color(222,150,100));
        jp.add(jl);

        jlEntries = new JLabel(" for 0 entries");
        jlEntries.setForeground(Color.lightGray);
        jp.add(jlEntries);

        jp.setToolTipText("changing Color List resets all values");

        jpq.add(jp);

        qErrors  = new QEBeanTableModel(statColumnNames);
        qErrors.addError(new QEBean("Hex QE"));
        qErrors.addError(new QEBean("Name QE"));
        qErrors.addError(new QEBean("Mismatch QE"));
        qErrors.addError(new QEBean("Search Accuracy"));

        errorTable = new ColorTable(qErrors);
        errorTable.setBackground(bgc);
        errorTable.setForeground(Color.lightGray);
        errorTable.setRowHeight(ROW_HEIGHT);
        errorTable.setColumnAlignment(1, JLabel.CENTER);
        errorTable.setColumnAlignment(2, JLabel.RIGHT);
        errorTable.setColumnAlignment(3, JLabel.RIGHT);
        errorTable.setColumnAlignment(4, JLabel.RIGHT);
        errorTable.setColumnAlignment(5, JLabel.RIGHT);
        errorTable.setColumnAlignment(6, JLabel.CENTER);
        // Column 6 shows the non-zero minimum, the average and the maximum distance from QEBean.
        errorTable.setColumnToolTip(6, "(non-0 min, average, max)");

        JTableHeader th = errorTable.getTableHeader();
        th.setBackground(Color.black);
        th.setForeground(Color.white);
        // Fixes the header height at 22 pixels. The header is added to the panel directly because
        // the stats table is not inside a scroll pane.
        th.setPreferredSize(new Dimension(th.getWidth(), 22));
        jpq.add(th);

        jpq.add(errorTable);

        jl = new JLabel(
                "to copy to clipboard, select one or more rows, then click Ctrl+C");
        jl.setForeground(Color.white);
        JPanel irp = new JPanel();
        irp.setBackground(bgc);
        irp.add(jl);
        jpq.add(irp);

        cp.add(jpq);

        // set sizes next
        pack();
        setLocationRelativeTo(null);
        // Eight ratios for nine columns, summing to 0.93. With a 1000-pixel table, columns 0 to 7
        // get 150, 70, 80, 60, 120, 80, 150 and 220 pixels, and the last column, which has no
        // ratio, takes the remaining 70.
        float[] widths = {0.15f, 0.07f, 0.08f, 0.06f, 0.12f, 0.08f, 0.15f, 0.22f};
        setTableWidths(widths, colorTable);
        // Six ratios summing to 0.78; if the model has one column per stat name, the seventh
        // column, Distance, gets the remaining 22 percent.
        float[] sysWidths = {0.15f, 0.15f, 0.12f, 0.12f, 0.12f, 0.12f};
        setTableWidths(sysWidths, errorTable);
    }

    /**
     * v comes in three shapes. One element is a stats text row, and two elements are a mismatch
     * heading with its hex. Anything else needs at least six elements, in this order: name,
     * clicked hex, complement hex, mismatch text, QE text and named-color hex.
     */
    public void newRow(final String[] v) {
        SwingUtilities.invokeLater(
                new Runnable() {

            public void run() {
                DecimalFormat df2 = new DecimalFormat("#0.0%");
                DecimalFormat df3 = new DecimalFormat("#0.000");

                int[] rgb = {0, 0, 0};
                int[] comp = {0, 0, 0};
                int[] nRgb = {0, 0, 0};
                float[] hsb = {0, 0, 0};

                // Every cell starts as a ColorBGText with null text and color, because the colored
                // renderers cast every value and must never see a null cell.
                ColorBGText[] cbv = new ColorBGText[9];
                for (int i = 0; i < cbv.length; i++) {
                    cbv[i] = new ColorBGText(null, null);
                }

                if (v.length == 1) {
                    cbv[7].text = v[0]; // stats
                    // The stats text goes in the wide QE column, and its row is made 140 pixels
                    // tall to fit it.
                    dtm.addRow(cbv);
                    colorTable.setRowHeight(
                        dtm.getRowCount() - 1, 140);
                    if (logBox.isVisible()) {
                        makeLastRowVisible();
                    }
                    return;
                } 
                if (v.length == 2) {
                    cbv[0].text = v[0]; //  name mismatch heading
                    cbv[1].text = v[1]; //  name mismatch hex
                    dtm.addRow(cbv);
                    if (logBox.isVisible()) {
                        makeLastRowVisible();
                    }
                    return;
                }

                //  get the lookup RGB color
                NTC.getRGB(v[1], rgb);      // clicked color
                NTC.getRGB(v[5], comp);     // named color
                NTC.getRGB(v[2], nRgb);     // complement color
                // Converts the clicked color to hue, saturation and brightness, each between 0 and
                // 1.
                Color.RGBtoHSB(rgb[0], rgb[1], rgb[2], hsb);

                //  get perceived luminance
                int pl = (int) (rgb[0] * 0.212671 + rgb[1]
                        * 0.715160 + rgb[2] * 0.072169);

                Color c = new Color(rgb[0], rgb[1], rgb[2]);
                cbv[0].text = v[0];     // color name
                cbv[0].color = c;
                // NTC.getDistance() is read only when this runnable runs, so it reflects whatever
                // NTC computed last before then.
                cbv[1].text = df3.format(NTC.getDistance());
                cbv[1].color = new Color(comp[0], comp[1], comp[2]);
                cbv[2].text = v[1]; // hex value
                cbv[2].color = c;
                cbv[3].text = Integer.toString(pl);
                cbv[3].color = new Color(pl, pl, pl);
                cbv[4].text = "(" + rgb[0] + ", " + rgb[1] + ", " + rgb[2] + ")";
                cbv[4].color = c;
                cbv[5].text = v[2];
                cbv[5].color = new Color(nRgb[0], nRgb[1], nRgb[2]);
                // Hue is shown in whole degrees, saturation as a percent with one decimal, and
                // brightness scaled to 0..255. For example, HSB (0.5, 0.25, 1.0) prints as (180°,
                // 25.0%, 255).
                cbv[6].text = "(" + (int) (hsb[0] * 360) + "\u00B0, "
                        + df2.format(hsb[1]) + ", " + (int) (hsb[2] * 255) + ")";
                cbv[6].color = c;
                cbv[7].text = v[4];
                // The QE and mismatch cells take their background from the hex code after the last
                // '#' in their text, or a grey-lavender default when there is none.
                cbv[7].color = getColorAfterHash(v[4]);
                cbv[8].text = v[3];
                cbv[8].color = getColorAfterHash(v[3]);

                dtm.addRow(cbv);

                if (logBox.isVisible()) {
                    makeLastRowVisible();
                }

                // keep the log from growing without bound
                if (dtm.getRowCount() > 2500) {
                    System.out.print("newRow(): removing first 500 rows ...");
                    for (int i = 0; i < 500; i++) {
                        dtm.removeRow(0);
                    }
                    System.out.println(" complete.  2000 rows remain.");
                }

                // Clears any selection, since rows were added or removed beneath it.
                colorTable.clearSelection();
            }
        });
    }

    /**
     * Scrolls the color table so that its last row shows; this relies on the table sitting in a
     * scroll pane, as the log constructor arranges. Does nothing on an empty table.
     */
    public void makeLastRowVisible() {
        int num_rows = dtm.getRowCount();
        if (num_rows == 0) {
            return;
        }
        int row = num_rows - 1;

        Rectangle cellRect =
                colorTable.getCellRect(row, 0, true);

        colorTable.scrollRectToVisible(cellRect);
    }

    /**
     * Passes the six characters after the last '#' in s to NTC.getRGB and returns that color. A
     * null s, or one with no '#', gives the default, and fewer than six characters after the '#'
     * makes substring throw.
     */
    Color getColorAfterHash(String s) {
        Color darkLavAvg = new Color(0xAE, 0xB2, 0xC3);
        Color cAfterHash = darkLavAvg;

        if (s == null) {
            return cAfterHash;
        }

        int[] cmp = {0, 0, 0};
        int endIx = 0;
        int hashIx = s.lastIndexOf('#');

        if (hashIx < 0) {
            return cAfterHash;
        }

        endIx = hashIx + 1;
        NTC.getRGB(s.substring(endIx, endIx + 6), cmp);
        cAfterHash = new Color(cmp[0], cmp[1], cmp[2]);

        return cAfterHash;
    }

    // records the quantization error between the expected and actual color
    public void updateQE(int qeValue, String expC, String actualC) {
        // Both colors are parsed into the same array, so exp must be built before the array is
        // reused for actual.
        int[] rgb = {0, 0, 0};
        NTC.getRGB(expC, rgb);
        Color exp = new Color(rgb[0], rgb[1], rgb[2]);
        NTC.getRGB(actualC, rgb);
        Color actual = new Color(rgb[0], rgb[1], rgb[2]);

        // identical colors don't count
        if (exp.equals(actual)) {
            return;
        }

        // qeValue is one of the 1-based codes; subtracting one turns it into the row index.
        qErrors.getError(qeValue - 1).updateData(exp, actual);
        errorTable.clearSelection();
    }

    // use to update number of entries only
    public void updateQE(int qeValue) {
        // Adds to one row's entry count and to the dialog-wide total shown in jlEntries; the error
        // sums are not touched.
        qErrors.getError(qeValue - 1).updateEntries();
        this.entries++;
        jlEntries.setText(" for " + this.entries + " entries");
    }

    public void resetQE() {
        // Clears all four stats rows and the entry total.
        qErrors.resetAll();
        this.entries = 0;
        jlEntries.setText(" for 0 entries");
    }

    /**
     * Sets ratio column widths for the passed JTable.  There must be
     * at least one ratio.
     * <p>
     * If the width of one of the columns is unspecified, then the
     * remaining width is equally divided among the trailing
     * columns that are unspecified.  The width ratios must add up to a positive
     * number less than or equal to 1.
     *
     * @param       ratios    array between 0 and 1 specifying column width ratios
     * @param       jt        the JTable for which columns will be resized
     */
    static void setTableWidths(float ratios[], JTable jt) {

        // Null arguments are reported to stderr and an empty array is ignored; nothing is resized
        // in either case.
        if (ratios == null || jt == null) {
            System.err.println("cannot set column widths; null paramater");
            return;
        }
        if (ratios.length == 0) {
            return;
        }

        //  check for sane ratios
        float sum = 0.0f;
        for (int i = 0; i < ratios.length; i++) {
            // A zero or negative ratio forces the sum above the limit, so the whole call is
            // rejected.
            if (ratios[i] <= 0) {
                sum = 2;
                break;
            }
            sum += ratios[i];
        }
        // The small tolerance above 1 lets ratios that add to exactly 1 pass despite float
        // rounding.
        if (sum > 1.0001f) {
            System.err.println("cannot set column widths; floats nonsensicle");
            return;
        }

        int tableW = jt.getWidth();
        int colCount = jt.getColumnCount();
        int remWidth = 0;
        int n = 0;

        //  first, set ratios for all specified columns
        remWidth = tableW;
        for (n = 0; n < colCount; n++) {
            // Widths are truncated to whole pixels and subtracted from remWidth, so when some
            // columns have no ratio, the rounding leftovers go to them.
            int w = (int) (ratios[n] * tableW);
            jt.getColumnModel().getColumn(n).setPreferredWidth(w);
            remWidth -= w;
            // When the ratios run out, n is moved past the last specified column before the break,
            // so it points at the first unspecified one. If there are more ratios than columns,
            // the loop just stops at colCount.
            if (n + 1 >= ratios.length) {
                n++;
                break;
            }
        }
        // Every column had a ratio, so there is no width left to share.
        if (n >= colCount) {
            return;
        }

        //  finally, divide the remaining width among the unspecified columns
        int eachW = (int) (remWidth / (float) (colCount - n));
        for (; n < colCount - 1; n++) {
            jt.getColumnModel().getColumn(n).setPreferredWidth(eachW);
            remWidth -= eachW;
        }
        jt.getColumnModel().getColumn(n).setPreferredWidth(remWidth);
    }
}
