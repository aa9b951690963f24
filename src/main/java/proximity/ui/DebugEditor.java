/*
 * Builds a Swing panel with two editable rule lists, accept on top and reject below, each with a
 * text field and Add button, a scrolling list, and Remove and Remove all buttons. Every button is
 * handled by the inner HandleButton class, which picks its action from the event source. Each
 * action updates two things in step: the list model shown on screen and the rule set held by Debug
 * through its static add and remove calls. Nothing here reads rules back from Debug, so the lists
 * show only what was added through this panel.
 */
package proximity.ui;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

import proximity.debug.Debug;

/** Panel for editing the accept and reject rules of the debug output. */
public class DebugEditor extends JPanel {
  // object from JFC.

  private JList acceptList;
  private JList rejectList;
  private JScrollPane acceptPane;
  private JScrollPane rejectPane;

  // group variables.
  private DefaultListModel listModelAccept = new DefaultListModel();
  private DefaultListModel listModelReject = new DefaultListModel();

  // buttons
  JTextField addAcceptValue;
  JTextField addRejectValue;
  JButton addAcceptButton;
  JButton removeAcceptButton;
  JButton removeAllAcceptButton;
  JButton addRejectButton;
  JButton removeRejectButton;
  JButton removeAllRejectButton;



  /** Construct a new empty panel with the two listboxes and buttons. */
  public DebugEditor() {

    // set up accept and reject lists.
    acceptList = new JList(listModelAccept);
    rejectList = new JList(listModelReject);

    // Create grid bag layout object.
    GridBagLayout gbDebug= new GridBagLayout();
    // One constraints object is reused for every child: setConstraints stores a copy, so each
    // block below resets every field it relies on before the call.
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout(gbDebug);
    setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

    // Each list gets its own renderer instance, since a renderer is one JLabel whose text and
    // colours are overwritten for each cell it paints.
    acceptList.setCellRenderer(new MyCellRenderer(this));
    rejectList.setCellRenderer(new MyCellRenderer(this));

    acceptPane = new JScrollPane(acceptList);
    rejectPane = new JScrollPane(rejectList);


    /* ----- create buttons. ----- */

    /***** Accept buttons ******/
    addAcceptValue = new JTextField("", 7);
    addAcceptButton = new JButton("Add");
    addAcceptButton.addActionListener(
      new HandleButton(this)
    );

    removeAcceptButton = new JButton("Remove");
    removeAcceptButton.addActionListener(
      new HandleButton(this)
    );

    removeAllAcceptButton = new JButton("Remove all");
    removeAllAcceptButton.addActionListener(
      new HandleButton(this)
    );

    JLabel labelAccept = new JLabel("Accept rules:");

    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTH;
    // REMAINDER ends the grid row, so the label sits alone across the full width.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbDebug.setConstraints(labelAccept, gbc);
    add(labelAccept);

    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 2.0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTH;
    // Spanning 17 cells with weightx 2.0, against the button's 0, gives all spare width to the
    // text field; the button's REMAINDER then closes the row.
    gbc.gridwidth = 17;
    gbDebug.setConstraints(addAcceptValue, gbc);
    add(addAcceptValue);

    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbDebug.setConstraints(addAcceptButton, gbc);
    add(addAcceptButton);

    // now add listbox.
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    // weighty 1.0 is set only on the two scroll panes, so all extra height is split between the
    // accept and reject lists and the other rows keep their preferred height.
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbDebug.setConstraints(acceptPane, gbc);
    add(acceptPane);

    // create buttonpanel and add to gb.
    JPanel removeAcceptPanel = new JPanel();
    GridLayout gridLayout_accept = new GridLayout(1, 2);
    gridLayout_accept.setHgap(5);
    gridLayout_accept.setVgap(3);
    removeAcceptPanel.setLayout(gridLayout_accept);
    // The 15-pixel bottom border separates the accept section from the reject section below it.
    removeAcceptPanel.setBorder(BorderFactory.createEmptyBorder(0,0,15,0));

    removeAcceptPanel.add(removeAcceptButton);
    removeAcceptPanel.add(removeAllAcceptButton);

    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbDebug.setConstraints(removeAcceptPanel, gbc);
    add(removeAcceptPanel);


    /********* reject items **************/
    addRejectValue = new JTextField("", 7);
    addRejectButton = new JButton("Add");
    addRejectButton.addActionListener(
      new HandleButton(this)
    );

    removeRejectButton = new JButton("Remove");
    removeRejectButton.addActionListener(
      new HandleButton(this)
    );

    removeAllRejectButton = new JButton("Remove all");
    removeAllRejectButton.addActionListener(
      new HandleButton(this)
    );

    JLabel labelReject = new JLabel("Reject rules:");

    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbDebug.setConstraints(labelReject, gbc);
    add(labelReject);

    // allow horizontal stretching.
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTH;
    // RELATIVE makes the field the next-to-last cell of its row, leaving the last cell to the Add
    // button.
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    gbDebug.setConstraints(addRejectValue, gbc);
    add(addRejectValue);

    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbDebug.setConstraints(addRejectButton, gbc);
    add(addRejectButton);

    // now add listbox.
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbDebug.setConstraints(rejectPane, gbc);
    add(rejectPane);

    // add the remove buttons.
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    // A Swing component has only one parent, so adding these two buttons to removeRejectPanel
    // further down moves them out of this panel; they end up side by side like the accept pair.
    gbDebug.setConstraints(removeRejectButton, gbc);
    add(removeRejectButton);

    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbDebug.setConstraints(removeAllRejectButton, gbc);
    add(removeAllRejectButton);

    // create buttonpanel and add to gb.
    JPanel removeRejectPanel = new JPanel();
    GridLayout gridLayout_reject = new GridLayout(1, 2);
    gridLayout_reject.setHgap(5);
    gridLayout_reject.setVgap(3);
    removeRejectPanel.setLayout(gridLayout_reject);
    removeRejectPanel.setBorder(BorderFactory.createEmptyBorder(0,0,15,0));

    removeRejectPanel.add(removeRejectButton);
    removeRejectPanel.add(removeAllRejectButton);

    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1.0;
    gbc.weighty = 0;
    gbc.anchor = GridBagConstraints.NORTH;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbDebug.setConstraints(removeRejectPanel, gbc);
    add(removeRejectPanel);


  } // end DebugEditor().


  /**
   * Returns this panel itself, so callers embed the editor directly.
   */
  public JPanel getVisualAppearance() {
      return this;
  } // end getVisualAppearance


  /** Renders list entries as plain labels. */
  static class MyCellRenderer extends JLabel implements ListCellRenderer {

    final DebugEditor editor;
    MyCellRenderer(DebugEditor editor) {
        this.editor=editor;
    }

    /**
     * Reuses this one label for every cell: sets the text from the entry's toString, switches to
     * the list's selection colours when the cell is selected, and copies the list's enabled state
     * and font.
     */
    public Component getListCellRendererComponent(
        JList list,
        Object value,
        int index,
        boolean isSelected,
        boolean cellHasFocus
    ) {
        String s = value.toString();
        setText(s);

        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        setEnabled(list.isEnabled());
        setFont(list.getFont());
        // A JLabel is transparent by default, so without setOpaque(true) the selection background
        // would not be painted.
        setOpaque(true);

        return this;
    }
  } // end MyCellRenderer class.


  // handles the different buttons in this panel.
  private class HandleButton implements ActionListener {

      private JPanel panel;

      public HandleButton(JPanel panel) {
        this.panel = panel;
      }

      /**
       * Every button has its own HandleButton, but all of them run this same method; the branch is
       * chosen by comparing the event source with each button field in turn.
       */
      public void actionPerformed(ActionEvent event) {

        // Either a key value was added...
        if (event.getSource().equals(addAcceptButton)) {
          // The text goes into the model first, then to Debug, then the field is cleared for the
          // next entry; an empty field still adds an empty-text entry and rule.
          listModelAccept.addElement(addAcceptValue.getText());
          Debug.addAccept(addAcceptValue.getText());
          addAcceptValue.setText("");
        } else if (event.getSource().equals(addRejectButton)) {
          listModelReject.addElement(addRejectValue.getText());
          Debug.addReject(addRejectValue.getText());
          addRejectValue.setText("");

          // or a value was removed.
        } else if (event.getSource().equals(removeAcceptButton)) {
          // nothing to remove without a selection
          if (acceptList.getSelectedIndex() >= 0) {
            // getSelectedIndex is -1 when nothing is selected, hence the check. Debug is told
            // first and the log line reads the same index; the model entry is removed last because
            // removal shifts the indexes. removeElement drops the first entry equal to the
            // selected text, so with duplicate texts an earlier copy may go, leaving the same set
            // of texts.
            Debug.removeAccept(listModelAccept.getElementAt(acceptList.getSelectedIndex()).toString());
            Debug.println("DebugEditor:handleButton: removing "+listModelAccept.getElementAt(acceptList.getSelectedIndex()).toString());
            listModelAccept.removeElement(acceptList.getSelectedValue());
          }
        } else if (event.getSource().equals(removeAllAcceptButton)) {
          // Clears the on-screen accept list, then every accept rule in Debug.
          listModelAccept.removeAllElements();
          Debug.removeAllAccept();
        }  else if (event.getSource().equals(removeRejectButton)) {
          // nothing to remove without a selection
          if (rejectList.getSelectedIndex() >= 0) {
            // Same order as the accept case: Debug first, then the log line, then removal from the
            // model.
            Debug.removeReject(listModelReject.getElementAt(rejectList.getSelectedIndex()).toString());
            Debug.println("DebugEditor:handleButton: removing "+listModelReject.getElementAt(rejectList.getSelectedIndex()).toString());
            listModelReject.removeElement(rejectList.getSelectedValue());
          }
        } else if (event.getSource().equals(removeAllRejectButton)) {
          // Clears both the reject list and Debug's reject rules.
          listModelReject.removeAllElements();
          Debug.removeAllReject();
        }


      }

  } // end HandleButton class.




} // DebugEditor
