/*
 * Serves a growing list of QEBean rows to a Swing table. Column 0 shows the bean's title, and
 * columns 1 to 6 show count, percentage and distance figures that are formatted fresh on each
 * getValueAt call. Rows are only appended through addError, which also attaches one shared
 * listener so that a property change on a bean repaints just that bean's row.
 */
package us.r0k.sihwheel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class QEBeanTableModel extends AbstractTableModel {

	/**
	 * Row index equals list position, and the change listener relies on this to map a bean back to
	 * its row.
	 */
	ArrayList<QEBean> errors = new ArrayList<QEBean>();
	private String[] columnNames;
	private PropertyChangeListener errorChangeListener;
	
	QEBeanTableModel(String[] columnNames){
		this.columnNames = columnNames;
	}

	public String getColumnName(int column) {
		String result=null;
		// Columns past the supplied names fall back to AbstractTableModel's spreadsheet-style
		// letter names.
		if(column < columnNames.length){
			result = columnNames[column];
		} else {
			result = super.getColumnName(column);
		}
		return result;
	}


	public int getColumnCount() {
		if(columnNames == null){
			return 0;
		} else {
			return columnNames.length;
		}
	}

	public int getRowCount() {
		return errors.size();
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		return Object.class;
	}
	
	
	public Object getValueAt(int row, int column) {
		Object result = null;
		DecimalFormat df = new DecimalFormat("#0.00%");
		DecimalFormat df2 = new DecimalFormat("#0.00");
		QEBean error = errors.get(row);
		if(column == 0){
			result = error.getTitle();
		}
		else{
			// A bean with a zero count leaves every column except the title blank (null).
			if(error.getCount() > 0){
				switch(column){
				case 1:
					int count = error.getCount();
					// The first three rows read as error tallies and later rows as color tallies;
					// e.g. count 2 with 5 entries in row 0 gives "2/5 errors", while count 1 in
					// row 4 gives "1 color".
					result = count+((row < 3)?"/"+error.getEntries()+" error":" color");
					if(count > 1){
						result = result+"s";
					}
					break;
				case 2:
					// The percent pattern scales by 100, so 0.1234 prints as "12.34%".
					result = df.format(error.getPercentRed());
					break;
				case 3:
					result = df.format(error.getPercentGreen());
					break;
				case 4:
					result = df.format(error.getPercentBlue());
					break;
				case 5:
					// Averages the three channel percentages, e.g. 0.3, 0.6 and 0.9 print as
					// "60.00%".
					result = df.format((error.getPercentRed()+error.getPercentGreen()+error.getPercentBlue())/3f);
					break;
				case 6:
					// distances are only shown for beans without entries
					if(error.getEntries() <= 0){
						result = "("+df2.format(error.getMinDistance())+", "+df2.format(error.getDistance())+", "+df2.format(error.getMaxDistance())+")";
					}
					break;
				}
			}
		}
		return result;
	}

	public void addError(QEBean error){
		// The size is read before the add so the insert event names the new last row.
		int row = getRowCount();
		error.addPropertyChangeListener(getPropertyChangeListener());
		errors.add(error);
		fireTableRowsInserted(row, row);
	}
	
	public QEBean getError(int row){
		return errors.get(row);
	}

	private PropertyChangeListener getPropertyChangeListener(){
		if(errorChangeListener == null){
			errorChangeListener = new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent event){
					// The row is looked up when the event arrives, so it follows the bean's
					// current position in the list.
					int row = errors.indexOf(event.getSource());
					fireTableRowsUpdated(row, row);
				}
			};
		}
		return errorChangeListener;
	}

	public void resetAll(){
		// No table event is fired here; rows refresh only if reset raises property changes on the
		// beans.
		for(QEBean error : errors){
			error.reset();
		}
	}
	
}
