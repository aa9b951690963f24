/*
 * Backs the editable category table with a list of Category objects that is shared with
 * ProfileEditor. Rows are read straight from that list. Editing a cell in any column except name
 * writes the change into the user's profile through updateCompleteCategory, passing the category's
 * other fields back unchanged. It then refreshes the cell and asks the editor to update its
 * version label.
 */
package proximity.ui;

import com.eltatro.xml.Category;
import com.eltatro.xml.Constants;
import com.eltatro.xml.Profile;
import com.eltatro.xml.ProfileStore;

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
class ProfileTableModel extends AbstractTableModel {
    
    /**
     * Must be set through setProfileReference before the table asks for its row count;
     * ProfileEditor also adds and removes entries here directly.
     */
    ArrayList categories;

    ProfileEditor profileEditor;
    public ProfileTableModel(ProfileEditor profileEditor) {
        this.profileEditor = profileEditor;
    }
    
    /**
     * The column count follows Constants.CATEGORY_FIELDS, while getValueAt maps only columns 0 to
     * 3 and returns "" for any other.
     */
    public int getColumnCount() {
        return Constants.CATEGORY_FIELDS.length;
    }
    
    public int getRowCount() {
        return categories.size();
    }
    
    public String getColumnName(int col) {
        return Constants.CATEGORY_FIELDS[col];
    }
    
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
     * The name column stays read-only because setValueAt uses the name to find the category to
     * update in the profile.
     */
    public boolean isCellEditable(int row, int col) {
        if (col != Constants.CATEGORY_FIELD_NAME) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * The new value replaces just the edited field. Example: editing column 2 of a row named Hobby
     * calls updateCompleteCategory("Hobby", its description, its policy, new value). A column
     * outside 1 to 3 updates nothing but still fires a refresh.
     */
    public void setValueAt(Object value, int row, int col) {
        Profile myProfile = ProfileStore.getMyProfile();
        Category cat = (Category)categories.get(row);
        switch (col) {
            case Constants.CATEGORY_FIELD_DESCRIPTION : myProfile.updateCompleteCategory(cat.getName(),
                    (String)value,
                    cat.getPolicy(),
                    cat.getValue());
                break;
            case Constants.CATEGORY_FIELD_VALUE : myProfile.updateCompleteCategory(cat.getName(),
                    cat.getDescription(),
                    cat.getPolicy(),
                    (String)value);
                break;
            case Constants.CATEGORY_FIELD_POLICY : myProfile.updateCompleteCategory(cat.getName(),
                    cat.getDescription(),
                    (String)value,
                    cat.getValue());
                break;
        }

        // Refresh the display
        fireTableCellUpdated(row, col);

        // Update profile version
        profileEditor.updateProfileVersion();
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
        // Stores the caller's list itself, so changes made through either reference are visible to
        // both; the argument must be an ArrayList for the cast to succeed.
        categories = (ArrayList)newcat;
    }
}
