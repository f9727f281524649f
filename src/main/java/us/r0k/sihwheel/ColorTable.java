/*
 * A JTable subclass that swaps in per-column cell renderers and editors. setColumnAlignment
 * installs a plain text renderer with a fixed horizontal alignment. setColumnToColor installs a
 * renderer and editor that expect every cell of that column to hold a ColorBGText; the cell's
 * color becomes the background, and black or white text is picked for contrast. Header tool tips
 * are kept in a list indexed by model column; the two setters fill it, and the custom header reads
 * it each time the mouse asks for a tip. Renderers must be installed after the model has given the
 * table its columns, because an out-of-range index is only reported to stderr.
 */
package us.r0k.sihwheel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

/**
 * A JTable whose columns can be given an alignment, a colored background
 * per cell, and header tool tips.
 */
public class ColorTable extends JTable {

    /**
     * Indexed by model column. Entries may be null, and the list may be shorter than the column
     * count; in either case that header shows no tip.
     */
    private ArrayList<String> columnTips = new ArrayList<String>();

    public ColorTable(TableModel tableModel) {
        super(tableModel);
    }

    public ColorTable(int numRows, int numColumns) {
        super(numRows, numColumns);
    }

    public ColorTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
    }

    /**
     * Maps a view column index to its TableColumn, returning null instead of throwing for an index
     * below zero or at or past the current column count, so callers can reject bad indexes
     * themselves.
     */
    TableColumn getTableColumn(int viewColumn) {
        if (viewColumn < 0) return null;
        if (viewColumn >= getColumnCount()) return null;

        return getColumnModel().getColumn(viewColumn);
    }

    public void setColumnAlignment(int col, int hAlign) {
        TableColumn tc = getTableColumn(col);
        if (tc == null) {
            System.err.println("illegal table column: " + col);
            return;
        }
        // Each column gets its own renderer instance, so different columns can carry different
        // alignments.
        tc.setCellRenderer(new PositionRenderer(hAlign));
    }   
    
    public void setColumnToColor(int col, int hAlign) {
        TableColumn tc = getTableColumn(col);
        if (tc == null) {
            System.err.println("illegal table column: " + col);
            return;
        }
        // The editor only replaces the text and leaves the color as it was; the model still
        // decides whether the column is editable at all.
        tc.setCellRenderer(new ColoredBackgroundRenderer(hAlign));
        tc.setCellEditor(new ColoredBackgroundEditor());
    }   
    
    /**
     * Renders a cell as aligned text in the table's own colors, switching to the selection colors
     * while the row is selected.
     */
    class PositionRenderer extends JLabel implements TableCellRenderer {
        int hzAlignment = JLabel.LEFT;

        PositionRenderer(int horizontalAlignment) {
            // Any value other than these five constants is ignored, leaving the LEFT default.
            if (horizontalAlignment == JLabel.CENTER ||
                horizontalAlignment == JLabel.LEADING ||
                horizontalAlignment == JLabel.LEFT ||
                horizontalAlignment == JLabel.RIGHT ||
                horizontalAlignment == JLabel.TRAILING)
                hzAlignment = horizontalAlignment;

            setOpaque(true); //MUST do this for background to show up.
        }

        public Component getTableCellRendererComponent(
            JTable table, Object value,
            boolean isSelected, boolean hasFocus, int r, int c) {
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                setBackground(table.getBackground());
                setForeground(table.getForeground());
            }
            if (hasFocus) {
                Border border = null;
                if (isSelected) {
                    // Look-and-feels with no separate selected-focus border return null here, so
                    // the plain focus border is used instead.
                    border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
                }
                if (border == null) {
                    border = UIManager.getBorder("Table.focusCellHighlightBorder");
                }
                setBorder(border);
            } else {
                // A one-pixel empty border keeps the text in the same place whether or not the
                // cell has focus.
                setBorder(new EmptyBorder(1,1,1,1));
            }
            // Cells in such a column must hold a String or null; any other type throws
            // ClassCastException.
            setText((String) value);
            setHorizontalAlignment(hzAlignment);
            return this;
        }
    }


    /**
     * Picks a black or white foreground, whichever contrasts better
     * with the given background, based on its perceived luminance.
     */
    public Color getVisibleForeground(Color cell) {
        // Weights the channels with the Rec. 709 luminance coefficients. Pure green (0,255,0)
        // gives about 182, above 155, so the text is black; pure red gives about 54, so it is
        // white. A null color also gets white.
        Color fg = Color.white;
        if (cell != null) {
            if ((cell.getRed() * 0.212671f 
               + cell.getGreen() * 0.715160f 
               + cell.getBlue() * 0.072169f) > 155)
                fg = Color.black;
        }
        return fg;
    }

    class ColoredBackgroundRenderer extends JLabel implements TableCellRenderer {
        int hzAlignment = JLabel.LEFT;

        ColoredBackgroundRenderer(int horizontalAlignment) {
            if (horizontalAlignment == JLabel.CENTER ||
                horizontalAlignment == JLabel.LEADING ||
                horizontalAlignment == JLabel.LEFT ||
                horizontalAlignment == JLabel.RIGHT ||
                horizontalAlignment == JLabel.TRAILING)
                hzAlignment = horizontalAlignment;

            setOpaque(true); //MUST do this for background to show up.
        }

        @Override
        public Component getTableCellRendererComponent(
            JTable table, Object value, 
            boolean isSelected, boolean hasFocus, int r, int c) {

            // Every cell in a colored column must be a ColorBGText; a null value or another type
            // fails here or at the field reads below.
            ColorBGText cbm = (ColorBGText) value;

            //  foreground/background based on contrast ..
            if (isSelected) {
                setBackground(table.getSelectionBackground());
                setForeground(table.getSelectionForeground());
            } else {
                // A null color leaves the label without a background of its own, and
                // getVisibleForeground then picks white text.
                setBackground(cbm.color);
                setForeground(getVisibleForeground(cbm.color));
            }
            if (hasFocus) {
                Border border = null;
                if (isSelected) {
                    border = UIManager.getBorder("Table.focusSelectedCellHighlightBorder");
                }
                if (border == null) {
                    border = UIManager.getBorder("Table.focusCellHighlightBorder");
                }
                setBorder(border);
            } else {
                setBorder(new EmptyBorder(1,1,1,1));
           }
            setText(cbm.text);
            setHorizontalAlignment(hzAlignment);
            return this;
        }
    }

    class ColoredBackgroundEditor extends AbstractCellEditor implements TableCellEditor {

        private JTextField jtf = new JTextField();
        private ColorBGText cbm;

        public ColoredBackgroundEditor() {
        }

        public Component getTableCellEditorComponent(JTable table, 
                Object value, boolean isSelected, int r, int c) {
           // Keeps the cell object so getCellEditorValue can write the edited text back into it.
           cbm = (ColorBGText) value;
           jtf.setText(cbm.text);
           return jtf;
        }

        public Object getCellEditorValue() {
           // Changes the same ColorBGText that the model holds and returns it, so the committed
           // value keeps its original color with the new text.
           cbm.text = jtf.getText();
           return cbm;
        }
    }

    public void setColumnToolTips(String[] tips) {
        // Replaces any earlier tips, including ones set one at a time; tips[i] belongs to model
        // column i.
        columnTips = new ArrayList<String>();
        for (int i = 0; i < tips.length; i++) {
            columnTips.add(tips[i]);
        }
    }

    public void setColumnToolTip(int column, String ttip) {
        if (column < 0) return;
        if (column >= getColumnCount()) return;

        // Pads with nulls up to the requested index so set() does not throw when tips arrive out
        // of order. For example, column 6 on an empty list adds seven nulls and then replaces the
        // last one.
        columnTips.ensureCapacity(column + 1);
        for (int i = columnTips.size(); i <= column; i++) {
            columnTips.add(null);
        }

        columnTips.set(column, ttip);
    }

    @Override
    protected JTableHeader createDefaultTableHeader() {
        // JTable calls this while it is being built. The returned header reads columnTips only
        // when a tip is requested, so later setter calls still take effect.
        return new JTableHeader(columnModel) {
            @Override
            public String getToolTipText(MouseEvent e) {
                String tip = null;
                Point p = e.getPoint();
                // Returns -1 when the pointer is to the right of the last column, which yields no
                // tip.
                int index = columnModel.getColumnIndexAtX(p.x);
                if (index < 0) return tip;
                // Tips are looked up by model index, so they follow their columns when the user
                // drags columns into a new order.
                int realIndex = columnModel.getColumn(index).getModelIndex();
                if (realIndex < columnTips.size())
                    tip = columnTips.get(realIndex);
                return tip;
            }
        };
    }
}
