/*
 * Supplies the rows and columns of a read-only category table from a list of Category objects,
 * with the same four-column mapping as ProfileTableModel. It has no isCellEditable or setValueAt
 * override, so AbstractTableModel's defaults leave every cell uneditable and nothing is written
 * back to a profile.
 */
package proximity.ui;

import com.eltatro.xml.Category;
import com.eltatro.xml.Constants;

import java.util.ArrayList;
import java.util.Collection;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel implementation which is responsible to supply GUI widget
 * specification as well as the data values itself.
 *
 * <p>
 * Now implements only supporting policy combobox.
 * </p>
 */
class ProfileViewTableModel extends AbstractTableModel {
    
    /**
     * Must be set through setProfileReference before the table first asks for its row count.
     */
    ArrayList categories;
    
    public ProfileViewTableModel() {
    }
    
    public int getColumnCount() {
        return Constants.CATEGORY_FIELDS.length;
    }
    
    public int getRowCount() {
        return categories.size();
    }
    
    public String getColumnName(int col) {
        return Constants.CATEGORY_FIELDS[col];
    }
    
    /**
     * Columns map to name, description, value and policy in that order; any other column index
     * yields "".
     */
    public Object getValueAt(int row, int col) {
        Category cat = (Category)categories.get(row);
        String columnValue = "";
        
        switch (col) {
            case Constants.CATEGORY_FIELD_NAME : columnValue = cat.getName(); break;
            case Constants.CATEGORY_FIELD_DESCRIPTION : columnValue = cat.getDescription(); break;
            case Constants.CATEGORY_FIELD_VALUE : columnValue = cat.getValue(); break;
            case Constants.CATEGORY_FIELD_POLICY : columnValue = cat.getPolicy(); break;
        }
        
        return columnValue;
    }
    
    /**
     * Get profile being shown.
     */
    public Collection getProfileReference() {
        return categories;
    }
    
    /**
     * Set profile to be shown.
     *
     * @param  newcat new profile to be shown.
     */
    public void setProfileReference(Collection newcat) {
        // Stores the caller's list by reference and needs an ArrayList for the cast.
        categories = (ArrayList)newcat;
    }
}
