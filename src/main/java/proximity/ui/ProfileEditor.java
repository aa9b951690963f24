/*
 * Builds the panel where the user edits their own profile, as held by ProfileStore. The
 * constructor copies the profile's categories and removes the fixed ones (UserName, Email,
 * Location, Picture, Friends) and any category with the superPublic policy. The fixed ones are
 * edited through dedicated text fields and policy combos. The rest go to a table whose
 * ProfileTableModel holds that same copied list. One inner listener class dispatches every button
 * on its action command text, changing both the in-memory profile and the on-screen list or
 * combos. After any button it refreshes the version label. Only Save writes the fixed fields back
 * and persists the profile through ProfileStore.storeMyProfile.
 */
package proximity.ui;

import com.eltatro.xml.Category;
import com.eltatro.xml.Constants;
import com.eltatro.xml.Profile;
import com.eltatro.xml.ProfileStore;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableColumn;

import proximity.debug.Debug;

/**
 * Implementation of the profile editor.
 */
public class ProfileEditor extends JPanel {

    /**
     * Panel containing elements to update userName, email, location, picture,
     * and friends categories.
     */
    private JPanel controlPanel;

    /**
     * Panel containing elements to update status message.
     */
    private JPanel statusPanel;

    /**
     * Save button, used to commit changes to profileStore.
     */
    private JButton saveButton;

    /**
     * Add category button, used to create and add a new category.
     *
     */
    private JButton categoryAddButton;
    
    /**
     * Delete category button, used to delete an existing category.
     *
     */
    private JButton categoryDelButton;

    /**
     * TableModel containing user profile info.
     */
    private ProfileTableModel profileTableModel;

    /**
     * Used to update user's photo.
     *
     */
    private JFileChooser fc;

    /**
     * Photo icon.
     *
     */
    private ImageIcon photo;

    /**
     * Photo label, which represents photo in the panel.
     *
     */
    JLabel photoLabel;

    /**
     * Table to container and display user's profile attributes.
     *
     */
    private JTable table;
    
    /**
     * TextBox containing user humman name.
     *
     */
    JTextField nameValue;
    
    /**
     * TextBox containing user email address.
     *
     */
    JTextField emailValue;

    /**
     * TextBox containing user location.
     *
     */
    JTextField locationValue;
    
   /**
     * ComboBox containing email privacy policy selector.
     *
     */
    JComboBox emailCombo;
    
    /**
     * ComboBox containing location privacy policy selector.
     *
     */
    JComboBox locationCombo;
    
    /**
     * ComboBox containing user's photo privacy policy selector.
     *
     */
    JComboBox pictureCombo;
    
    /**
     * ComboBox containing single-valued Friends privacy policy selector.
     *
     */
    JComboBox friendsCombo;

    /**
     * Profile version number.
     *
     */
    JLabel profileVersion;

    /**
     * GUI component for entering <b>new</b> category name.
     */
    JTextField nameNew;

    /**
     * GUI component for entering <b>new</b> category description.
     */
    JTextField descriptionNew;

    /**
     * GUI component for entering <b>new</b> category value.
     */
    JTextField valueNew;

    /**
     * GUI component for entering <b>new</b> category privacy policy.
     */
    JComboBox policyNew;

    /**
     * GUI component for entering status message.
     */
    JTextField statusMsgValue;

    /**
     * GUI component containing stored status messages.
     */
    JComboBox statusMsgCombo;

    /**
     * Creates a combo box holding the selectable privacy policies.
     */
    private JComboBox makePolicyCombo() {
        // The four policies are offered in this fixed order, so index 0 is "public", which
        // policyNew resets to after Add. The same helper builds each fixed-field combo, the
        // table's policy editor and the new-category selector; "superPublic" is not among the
        // choices.
        JComboBox comboBox = new JComboBox();
        comboBox.addItem(Constants.POLICY_PUBLIC);
        comboBox.addItem(Constants.POLICY_PRIVATE);
        comboBox.addItem(Constants.POLICY_MY_FRIENDS);
        comboBox.addItem(Constants.POLICY_YOUR_FRIENDS);
        return comboBox;
    }

    /**
     * Fills the combo with the main GUI's statusMessages entries at construction time. After that,
     * the combo changes only through the "Add message" and "Remove message" branches of
     * HandleButton, which also update the main GUI's statusComboBox.
     */
    private JComboBox makeStatusMsgCombo() {
        JComboBox comboBox = new JComboBox();
        Iterator iter = ProximityMain.proximityGUI.statusMessages.iterator();
        while (iter.hasNext()) {
            comboBox.addItem(iter.next());
        }
        return comboBox;
    }

    /**
     * Components are added top to bottom: photo column beside the control grid, then the category
     * table, the new-category row, the buttons row and the status panel.
     */
    public ProfileEditor() {
        setBorder(BorderFactory.createEmptyBorder(15, 15, 15, 15));
    
        // get profile table to be shown
        Profile profile = ProfileStore.getMyProfile();
        // A new ArrayList is made so that removing the fixed categories below leaves the profile's
        // own category list untouched. Table row indices are positions in this list.
        Collection categCollection;
        if (profile == null) {
            categCollection = Collections.EMPTY_LIST;
        } else {
            categCollection = new ArrayList(ProfileStore.getMyProfile().getCategories());
        }

        // Extract mandatory profile attributes from table to be shown
        Iterator it = categCollection.iterator();
        // Names match case-insensitively, and Iterator.remove avoids a
        // ConcurrentModificationException. Example: UserName, Email and Hobby (public) leave only
        // Hobby in the table. A category with the superPublic policy is hidden whatever its name,
        // matching Save, which writes UserName as superPublic.
        while(it.hasNext()) {
            Category cat = (Category)it.next();
            String name = cat.getName();
            if (name.equalsIgnoreCase("UserName")
                    || name.equalsIgnoreCase("Email")
                    || name.equalsIgnoreCase("Location")
                    || name.equalsIgnoreCase("Picture")
                    || name.equalsIgnoreCase("Friends")
                    || cat.getPolicy().equalsIgnoreCase("superPublic")) {
                it.remove();
            }
        }
    
        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gb);
    
    
        // Create control panel
        // TODO name, email, location, photo should be put in a a new JPanel
        photo = profile.getPicture();
        // The icon comes from the profile's stored picture; the "Change photo" branch later
        // replaces it with an icon loaded from images/.
        photoLabel = new JLabel(photo);
        JButton photoButton = new JButton("Change photo");
        photoButton.addActionListener(new HandleButton(this));

        JPanel panelTopLeft = new JPanel();
        GridBagLayout gb_left = new GridBagLayout();
        GridBagConstraints gbc_left = new GridBagConstraints();
        panelTopLeft.setLayout(gb_left);
        panelTopLeft.setBorder(BorderFactory.createEmptyBorder(0, 15, 15, 15));

        // The photo label gets weight 1 so it takes the left panel's spare space. The button below
        // it is reset to weight 0 and keeps its natural size. REMAINDER puts each on its own row.
        gbc_left.fill = GridBagConstraints.BOTH;
        gbc_left.weightx = 1;
        gbc_left.weighty = 1;
        gbc_left.anchor = GridBagConstraints.NORTH;
        gbc_left.gridwidth = GridBagConstraints.REMAINDER;
        gb_left.setConstraints(photoLabel, gbc_left);
        panelTopLeft.add(photoLabel);
        gbc_left.weightx = 0;
        gbc_left.weighty = 0;
        gb_left.setConstraints(photoButton, gbc_left);
        panelTopLeft.add(photoButton);

        // The photo panel keeps the default gridwidth of 1, so the control panel, added next with
        // REMAINDER, sits on the same row to its right. GridBagLayout.setConstraints copies the
        // constraints, which is why gbc can be reused and modified for each component.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gb.setConstraints(panelTopLeft, gbc);
        add(panelTopLeft);

        controlPanel = new JPanel();
        // Seven rows of three cells: a header row, then Name, Email, Location, Picture, Friends
        // and Version. GridLayout fills the 21 cells in add order, left to right, row by row.
        GridLayout gridLayout = new GridLayout(7,3);
        gridLayout.setHgap (5) ;
        gridLayout.setVgap (3 ) ;
        controlPanel.setLayout(gridLayout);
    
        nameValue = new JTextField(ProfileStore.getMyProfile().getCategoryValue("UserName"), 7);
        emailValue = new JTextField(ProfileStore.getMyProfile().getCategoryValue("Email"), 7);
        locationValue = new JTextField(ProfileStore.getMyProfile().getCategoryValue("Location"), 7);
        emailCombo = makePolicyCombo();
        // A policy is preselected only when the category exists; otherwise the combo stays on
        // "public". Because the combo is not editable, a stored policy outside the four choices
        // leaves the selection unchanged.
        if (ProfileStore.getMyProfile().getCategory("Email") != null) {
            emailCombo.setSelectedItem(ProfileStore.getMyProfile().getCategory("Email").getPolicy());
        }
        locationCombo = makePolicyCombo();
        if (ProfileStore.getMyProfile().getCategory("Location") != null) {
            locationCombo.setSelectedItem(ProfileStore.getMyProfile().getCategory("Location").getPolicy());
        }
        pictureCombo = makePolicyCombo();
        if (ProfileStore.getMyProfile().getCategory("Picture") != null) {
            pictureCombo.setSelectedItem(ProfileStore.getMyProfile().getCategory("Picture").getPolicy());
        }
        friendsCombo = makePolicyCombo();
        if (ProfileStore.getMyProfile().getCategory("Friends") != null) {
            friendsCombo.setSelectedItem(ProfileStore.getMyProfile().getCategory("Friends").getPolicy());
        }
        // Each add fills the next grid cell, so each label, value and policy group must stay in
        // this order. Name shows "no policy" because Save writes it with superPublic regardless of
        // any combo.
        controlPanel.add(new JLabel(""));
        controlPanel.add(new JLabel("Value"));
        controlPanel.add(new JLabel("Policy"));
        controlPanel.add(new JLabel("Name:"));
        controlPanel.add(nameValue);
        controlPanel.add(new JLabel("no policy"));
        controlPanel.add(new JLabel("Email:"));
        controlPanel.add(emailValue);
        controlPanel.add(emailCombo);
        controlPanel.add(new JLabel("Location:"));
        controlPanel.add(locationValue);
        controlPanel.add(locationCombo);
        controlPanel.add(new JLabel("Picture:"));
        controlPanel.add(new JLabel("-"));
        controlPanel.add(pictureCombo);
        controlPanel.add(new JLabel("Friends:"));
        controlPanel.add(new JLabel("-"));
        controlPanel.add(friendsCombo);

        controlPanel.add(new JLabel("Version:"));
        // Kept as a field so updateProfileVersion can rewrite its text after edits.
        profileVersion = new JLabel(ProfileStore.getMyProfile().getCategoryValue("ProfileVersion"));
        controlPanel.add(profileVersion);
        controlPanel.add(new JLabel(""));
        
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(controlPanel, gbc);
        add(controlPanel);
        
    
        // Attribute panel
        // Create the table
        profileTableModel = new ProfileTableModel(this);
        // The model keeps a reference to this list, not a copy, so the Add and Remove branches
        // change the table by mutating profileTableModel.categories directly.
        profileTableModel.setProfileReference(categCollection);
        table = new JTable(profileTableModel);
        table.setPreferredScrollableViewportSize(new Dimension(500, 70));
        
        // Set column as combobox
        TableColumn policyColumn = table.getColumnModel().getColumn(Constants.CATEGORY_FIELD_POLICY);
        JComboBox comboBox = makePolicyCombo();
        policyColumn.setCellEditor(new DefaultCellEditor(comboBox));

        //Create the scroll pane and add the table to it.
        JScrollPane scrollPane = new JScrollPane(table);
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0;
        // Only the table's scroll pane has vertical weight, so it absorbs any extra height of the
        // editor.
        gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(scrollPane, gbc);
        add(scrollPane);
    
    
        // Create add category panel
        JPanel categoryPanel = new JPanel();
        // The four inputs mirror the table's column order: name, description, value, policy.
        GridLayout gridLayout_categ = new GridLayout(1,4);
        gridLayout_categ.setHgap (0) ;
        gridLayout_categ.setVgap (0) ;
        categoryPanel.setLayout(gridLayout_categ);
        categoryPanel.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));

        nameNew = new JTextField("", 7);
        descriptionNew = new JTextField("", 7);
        valueNew = new JTextField("", 7);
        policyNew = makePolicyCombo();
    
        categoryPanel.add(nameNew);
        categoryPanel.add(descriptionNew);
        categoryPanel.add(valueNew);
        categoryPanel.add(policyNew);
    
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(categoryPanel, gbc);
        add(categoryPanel);
    

        // Create buttons panel
        JPanel buttonsPanel = new JPanel();
        GridLayout gridLayout_buttons = new GridLayout(1,3);
        gridLayout_buttons.setHgap (5) ;
        gridLayout_buttons.setVgap (3 ) ;

        buttonsPanel.setLayout(gridLayout_buttons);
        buttonsPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));

        // TODO pick better icons...
        categoryAddButton = new JButton("Add", new ImageIcon("images/folder_new.png"));
        categoryAddButton.addActionListener(new HandleButton(this));
        buttonsPanel.add(categoryAddButton);
        categoryDelButton = new JButton("Remove", new ImageIcon("images/button_cancel.png"));
        categoryDelButton.addActionListener(new HandleButton(this));
        buttonsPanel.add(categoryDelButton);
        saveButton = new JButton("Save", new ImageIcon("images/fileexport.png"));
        saveButton.addActionListener(new HandleButton(this));
        buttonsPanel.add(saveButton);
    
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(buttonsPanel, gbc);
        add(buttonsPanel);
    
        // Create status message panel
        statusPanel = new JPanel();
        // Two rows: status label, entry field and add button; then an empty cell, the
        // stored-message combo and the remove button.
        GridLayout gridLayout_status = new GridLayout(2,3);
        gridLayout_status.setHgap (5);
        gridLayout_status.setVgap (3);
    
        statusPanel.setLayout(gridLayout_status);
        statusPanel.setBorder(BorderFactory.createEmptyBorder(15, 0, 0, 0));

        statusMsgValue = new JTextField("", 7);
        statusMsgCombo = makeStatusMsgCombo();
        JButton addStatusMsgButton = new JButton("Add message");
        addStatusMsgButton.addActionListener(new HandleButton(this));
        JButton deleteStatusMsgButton = new JButton("Remove message");
        deleteStatusMsgButton.addActionListener(new HandleButton(this));
        statusPanel.add(new JLabel("Status:"));
        statusPanel.add(statusMsgValue);
        statusPanel.add(addStatusMsgButton);
        statusPanel.add(new JLabel(""));
        statusPanel.add(statusMsgCombo);
        statusPanel.add(deleteStatusMsgButton);
    
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(statusPanel, gbc);
        add(statusPanel);
    }
    
    /**
     * One instance is created per button; they share state only through the editor's fields. The
     * panel is used only as the parent of dialogs.
     */
    private class HandleButton implements ActionListener {
        private JPanel panel;
        public HandleButton(JPanel panel) {
            this.panel = panel;
        }
    
        /**
         * Branches are chosen by exact action command. Every path, including an unmatched command
         * or a cancelled dialog, ends at updateProfileVersion.
         */
        public void actionPerformed(ActionEvent event) {
        
            if (event.getActionCommand().equals("Add message")) {
                // The typed text is added as-is to both this combo and the main GUI's status
                // combo, then the field is cleared for the next entry.
                statusMsgCombo.addItem(statusMsgValue.getText());
                ProximityMain.proximityGUI.statusComboBox.addItem(statusMsgValue.getText());
                statusMsgValue.setText("");

            } else if (event.getActionCommand().equals("Remove message")) {
                // remove selected message
                Object item = statusMsgCombo.getSelectedItem();
                statusMsgCombo.removeItem(item);
                ProximityMain.proximityGUI.statusComboBox.removeItem(item);

            } else  if (event.getActionCommand().equals("Remove") && table.getSelectedRow() >= 0) {
            
                // Remove an attribute
                // displayed attributes are read only so we must use their
                // category name to remove them from profile
                // TODO tell user what categories cannot be removed
                Category categ = (Category) profileTableModel.categories.get(table.getSelectedRow());
                Debug.println("ProfileEditor:HandleButton: deleting " + categ.getName() +  " category");
                ProfileStore.getMyProfile().removeCategory(categ.getName());
                profileTableModel.categories.remove(table.getSelectedRow());
                profileTableModel.fireTableDataChanged();
            
            } else if (event.getActionCommand().equals("Add")) {
            
                // add new category
                Debug.println("ProfileEditor:HandleButton: adding new category");
                // The arguments are name, description, policy, value. The category is then fetched
                // back from the profile by name, so the table row shows the profile's own Category
                // object. The inputs are cleared and the policy reset to index 0 ("public").
                ProfileStore.getMyProfile().updateCompleteCategory(nameNew.getText(), descriptionNew.getText(), policyNew.getSelectedItem().toString(), valueNew.getText());
                // a category that is already in the table was updated in place
                Category added = ProfileStore.getMyProfile().getCategory(nameNew.getText());
                if (!profileTableModel.categories.contains(added))
                    profileTableModel.categories.add(added);
                profileTableModel.fireTableDataChanged();

                nameNew.setText("");
                descriptionNew.setText("");
                policyNew.setSelectedIndex(0);
                valueNew.setText("");
            } else if (event.getActionCommand().equals("Change photo")) {
            
                //Handle open button action.
                if (fc == null) {
                    // The chooser is created on first use and kept, so later dialogs reopen in the
                    // last directory used.
                    fc = new JFileChooser();
                    fc.setAcceptAllFileFilterUsed(true);
                }
            
                int returnVal = fc.showDialog(panel, "Choose photo");
            
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File file = fc.getSelectedFile();
                
                    //copy file to image directory
                    String command = "cp " + file.getAbsolutePath() +
                                " images/";
                
                    Debug.println("ProfileEditor:HandleButton: command [" + command + "]");      
                    try {
                        Runtime runtime = Runtime.getRuntime();
                        // The array form of exec passes the path as one argument even if it
                        // contains spaces. The copy goes to images/ relative to the working
                        // directory and is awaited, so that the label below finds it; an
                        // IOException from starting the process is ignored.
                        runtime.exec(new String[] {"cp", file.getAbsolutePath(), "images/"}).waitFor();
                    } catch ( IOException e ) {
                    // ignore
                    } catch ( InterruptedException e ) {
                    // ignore
                    }
                
                    Debug.println("ProfileEditor:HandleButton: change photo to " + file.getName());
                    // The profile is given the chosen file, while the label loads the copy from
                    // images/ by the file's name.
                    ProfileStore.getMyProfile().setPicture(file);
                    photoLabel.setIcon(new ImageIcon("images/" + file.getName()));
                
                } else {
                    Debug.println("ProfileEditor:HandleButton: change photo aborted");
                }
            
                // Clears the previous choice so the next dialog starts with nothing selected.
                fc.setSelectedFile(null);
            } else if (event.getActionCommand().equals("Save")) {
                // Nothing is written unless the user answers Yes; answering No still reaches the
                // version refresh below.
                int n = JOptionPane.showConfirmDialog(panel, "Commit changes?", "Save",
                JOptionPane.YES_NO_OPTION);
                if (n == JOptionPane.YES_OPTION) {
                // userName, location, email and picture are not updated from the table;
                // they are updated directly from their JTextField and policy combos
	      
                    Profile profile = ProfileStore.getMyProfile();

                    // UserName is written with the superPublic policy, which is why the
                    // constructor hides superPublic categories from the table. Picture and Friends
                    // keep their current values, and only their policy comes from the combos.
                    profile.updateCategory("UserName", "superPublic", nameValue.getText());
                    profile.updateCategory("Email", emailCombo.getSelectedItem().toString(), emailValue.getText());
                    profile.updateCategory("Location", locationCombo.getSelectedItem().toString(), locationValue.getText());
                    profile.updateCategory("Picture", pictureCombo.getSelectedItem().toString(), profile.getCategoryValue("Picture"));
                    profile.updateCategory("Friends", friendsCombo.getSelectedItem().toString(), profile.getCategoryValue("Friends"));
	  
                // Store profile in file
                    ProfileStore.storeMyProfile(); 
                }
            }
        
            // Update profile version
            // done here so it is updates for all operations (remove, add, photo)
            updateProfileVersion();
        }
    }

    /**
     * Called after every button action and from ProfileTableModel.setValueAt, so the label follows
     * the profile's current ProfileVersion value.
     */
    public void updateProfileVersion() {
        profileVersion.setText(ProfileStore.getMyProfile().getCategoryValue("ProfileVersion"));
    }
}
