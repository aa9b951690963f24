/*
 * Panel that shows the values in Config as a grid of labels and widgets and writes edited values
 * back when Save is confirmed. The constructor copies each setting into a text field, or into a
 * pair of radio buttons for defaultKeepUptodate. updateAll reloads the widgets from Config. The
 * Save handler parses the fields and assigns them to the static Config fields. Address and port
 * fields are read-only. Nothing here restarts any component, so a saved value matters only where
 * code reads Config after the save.
 */
package proximity.ui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import proximity.config.Config;

public class ConfigEditor extends JPanel {

    JTextField hostAddress;
    JTextField mcastAddress;
    JTextField mcastPort;
    JTextField tcpPort;
    JTextField tcpChatPort;
    JTextField helloFrequency;
    JTextField helloMaxFrequency;
    JTextField helloMaxLoad;
    JTextField helloScheduleSize;
    JTextField genericLookupFrequency;
    JTextField genericLookupMaxLoad;
    JTextField getKeyDelay;
    JTextField getKeyResponseDelay;
    JTextField getProfileDelay;
    JTextField getProfileResponseDelay;
    JTextField profileTTL;
    JTextField guiUserListDelay;
    JTextField datagramStatisticsTimespan;
    
    JTextField defaultKeepUptodate;
    JTextField keepUptodateTtl;

    /**
     * These two buttons represent the boolean defaultKeepUptodate, and their ButtonGroup keeps
     * exactly one of them selected.
     */
    JRadioButton trueButton;
    JRadioButton falseButton;

    /**
     * Copies the current Config values into the widgets. Call it only after the constructor,
     * because it writes through widgets the constructor creates.
     */
    public void updateAll() {
        hostAddress.setText(Config.hostAddress);
        tcpPort.setText(Integer.toString(Config.tcpPort));

        hostAddress.setText(Config.hostAddress);
        mcastAddress.setText(Config.mcastAddress);
        mcastPort.setText(Integer.toString(Config.mcastPort));
        tcpPort.setText(Integer.toString(Config.tcpPort));
        tcpChatPort.setText(Integer.toString(Config.tcpChatPort));

        helloFrequency.setText(
                Integer.toString(Config.helloFrequency));

        helloMaxFrequency.setText(
                Integer.toString(Config.helloMaxFrequency));

        helloMaxLoad.setText(
                Integer.toString(Config.helloMaxLoad));

        helloScheduleSize.setText(
                Integer.toString(Config.helloScheduleSize));

        genericLookupFrequency.setText(
                Integer.toString(Config.genericLookupFrequency));

        genericLookupMaxLoad.setText(
                Integer.toString(Config.genericLookupMaxLoad));

        getKeyDelay.setText(
                Integer.toString(Config.getKeyDelay));

        getKeyResponseDelay.setText(
                Integer.toString(Config.getKeyResponseDelay));

        getProfileDelay.setText(
                Integer.toString(Config.getProfileDelay));

        getProfileResponseDelay.setText(
                Integer.toString(Config.getProfileResponseDelay));

        guiUserListDelay.setText(
                Integer.toString(Config.guiUserListDelay));

        datagramStatisticsTimespan.setText(
                Integer.toString(Config.datagramStatisticsTimespan));
        
        // Selecting one button of the group deselects the other, so the opposite button needs no
        // clearing.
        if (Config.defaultKeepUptodate) {
            trueButton.setSelected(true) ;
        } else {
            falseButton.setSelected(true);
        }

        keepUptodateTtl.setText(Integer.toString(Config.keepUptodateTtl));
    }

    public ConfigEditor() {


        BorderLayout blayout = new BorderLayout();
        blayout.setVgap(25);
        blayout.setHgap(25);
        this.setLayout(blayout);
        this.setBorder(BorderFactory.createEmptyBorder(15,15,15,15));

        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // This replaces the BorderLayout set above before any child is added. With gridwidth
        // REMAINDER, each child added to the panel gets its own row.
        this.setLayout(gb);

        JPanel controlPanel = new JPanel();
        // GridLayout fills row by row, two cells per row, so each setting must add its label and
        // then its widget. Adding one extra component would shift every later label into the value
        // column. The header plus nineteen settings fill twenty of the twenty-one rows.
        GridLayout gridLayout = new GridLayout(21,2);
        gridLayout.setHgap(5);
        gridLayout.setVgap(3);
        controlPanel.setLayout(gridLayout);
        controlPanel.add(new JLabel("Constant"));
        controlPanel.add(new JLabel("Value"));

        controlPanel.add(new JLabel("hostAddress:"));
        hostAddress = new JTextField(Config.hostAddress);
        // The address and port fields are read-only, so Save writes their shown text back
        // unchanged.
        hostAddress.setEditable(false);
        controlPanel.add(hostAddress);

        controlPanel.add(new JLabel("mcastAddress:"));
        mcastAddress = new JTextField(Config.mcastAddress);
        mcastAddress.setEditable(false);
        controlPanel.add(mcastAddress);

        controlPanel.add(new JLabel("mcastPort:"));
        mcastPort = new JTextField(Integer.toString(Config.mcastPort));
        mcastPort.setEditable(false);
        controlPanel.add(mcastPort);

        controlPanel.add(new JLabel("tcpPort:"));
        tcpPort = new JTextField(Integer.toString(Config.tcpPort));
        tcpPort.setEditable(false);
        controlPanel.add(tcpPort);

        controlPanel.add(new JLabel("tcpChatPort:"));
        tcpChatPort = new JTextField(Integer.toString(Config.tcpChatPort));
        tcpChatPort.setEditable(false);
        controlPanel.add(tcpChatPort);

        controlPanel.add(new JLabel("helloFrequency:"));
        // The fields from here on are editable free text. Nothing checks them until Save parses
        // them.
        helloFrequency = new JTextField(
                Integer.toString(Config.helloFrequency));
        controlPanel.add(helloFrequency);

        controlPanel.add(new JLabel("helloMaxFrequency:"));
        helloMaxFrequency = new JTextField(
                Integer.toString(Config.helloMaxFrequency));
        controlPanel.add(helloMaxFrequency);

        controlPanel.add(new JLabel("helloMaxLoad:"));
        helloMaxLoad = new JTextField(
                Integer.toString(Config.helloMaxLoad));
        controlPanel.add(helloMaxLoad);

        controlPanel.add(new JLabel("helloScheduleSize:"));
        helloScheduleSize = new JTextField(
                Integer.toString(Config.helloScheduleSize));
        controlPanel.add(helloScheduleSize);

        controlPanel.add(new JLabel("genericLookupFrequency:"));
        genericLookupFrequency = new JTextField(
                Integer.toString(Config.genericLookupFrequency));
        controlPanel.add(genericLookupFrequency);

        controlPanel.add(new JLabel("genericLookupMaxLoad:"));
        genericLookupMaxLoad = new JTextField(
                Integer.toString(Config.genericLookupMaxLoad));
        controlPanel.add(genericLookupMaxLoad);

        controlPanel.add(new JLabel("getKeyDelay:"));
        getKeyDelay = new JTextField(
                Integer.toString(Config.getKeyDelay));
        controlPanel.add(getKeyDelay);

        controlPanel.add(new JLabel("getKeyResponseDelay:"));
        getKeyResponseDelay = new JTextField(
                Integer.toString(Config.getKeyResponseDelay));
        controlPanel.add(getKeyResponseDelay);

        controlPanel.add(new JLabel("getProfileDelay:"));
        getProfileDelay = new JTextField(
                Integer.toString(Config.getProfileDelay));
        controlPanel.add(getProfileDelay);

        controlPanel.add(new JLabel("getProfileResponseDelay:"));
        getProfileResponseDelay = new JTextField(
                Integer.toString(Config.getProfileResponseDelay));
        controlPanel.add(getProfileResponseDelay);

        controlPanel.add(new JLabel("guiUserListDelay:"));
        guiUserListDelay = new JTextField(
                Integer.toString(Config.guiUserListDelay));
        controlPanel.add(guiUserListDelay);

        controlPanel.add(new JLabel("datagramStatisticsTimespan:"));
        datagramStatisticsTimespan = new JTextField(
                Integer.toString(Config.datagramStatisticsTimespan));
        controlPanel.add(datagramStatisticsTimespan);

        controlPanel.add(new JLabel("defaultKeepUptodate:"));
        trueButton = new JRadioButton("True");
        falseButton = new JRadioButton("False");
        // The initial selection mirrors Config.defaultKeepUptodate. The group added below then
        // keeps the two buttons exclusive.
        if (Config.defaultKeepUptodate) {
            trueButton.setSelected(true);
        } else {
            falseButton.setSelected(true);
        }
        ButtonGroup group = new ButtonGroup();
        group.add(trueButton);
        group.add(falseButton);

        // The two radio buttons share one grid cell through this nested one-row panel, which keeps
        // the outer grid at two columns.
        JPanel tmpPanel = new JPanel();
        GridLayout gridLayoutTmp = new GridLayout(1,2);
        gridLayout.setHgap(5);
        gridLayout.setVgap(3);
        tmpPanel.setLayout(gridLayoutTmp);
        tmpPanel.add(trueButton);
        tmpPanel.add(falseButton);
        controlPanel.add(tmpPanel);

        controlPanel.add(new JLabel("keepUptodateTtl:"));
        keepUptodateTtl = new JTextField(Integer.toString(Config.keepUptodateTtl));
        controlPanel.add(keepUptodateTtl);
        
        // At this point gbc has weights 0 and gridwidth REMAINDER, so the control panel keeps its
        // preferred size on its own row.
        gb.setConstraints(controlPanel,gbc);
        this.add(controlPanel);

        // The icon path is relative, so it is resolved against the working directory. If the file
        // is absent, the button still shows its text.
        JButton saveButton = new JButton("Save", new ImageIcon("images/fileexport.png"));
        // The handler gets the panel only so the confirm dialog can be centred on it.
        saveButton.addActionListener(new HandleButton(this));
        // The constraints are set again in full, so the button's row does not depend on what the
        // control panel used.
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gb.setConstraints(saveButton,gbc);
        this.add(saveButton);
    }

    /**
     * Handles the Save button: it asks for confirmation, then parses the fields into Config in the
     * order written below.
     */
    private class HandleButton implements ActionListener {

        private JPanel panel;

        public HandleButton(JPanel panel) {
            this.panel = panel;
        }

        public void actionPerformed(ActionEvent event) {

            String command = event.getActionCommand();
            // The action command defaults to the button text, so this test only matches while the
            // label stays "Save".
            if (command.equals("Save")) {

                int choice = JOptionPane.showConfirmDialog(panel,
                        "Commit changes?", "Save", JOptionPane.YES_NO_OPTION);
                // Choosing No or closing the dialog leaves Config untouched.
                if (choice == JOptionPane.YES_OPTION) try {
                    Config.hostAddress = hostAddress.getText();
                    Config.mcastAddress = mcastAddress.getText();
                    // Integer.parseInt throws NumberFormatException on empty or non-numeric text,
                    // which stops there and tells the user. Fields assigned before the bad one keep
                    // their new values, and the rest keep their old ones. For example, "2s" in
                    // getKeyDelay leaves mcastPort through genericLookupMaxLoad updated and
                    // getKeyDelay and later unchanged.
                    Config.mcastPort = Integer.parseInt(mcastPort.getText());
                    Config.tcpPort = Integer.parseInt(tcpPort.getText());
                    Config.tcpChatPort = Integer.parseInt(tcpChatPort.getText());
                    Config.helloFrequency = Integer.parseInt(helloFrequency.getText());
                    Config.helloMaxFrequency = Integer.parseInt(helloMaxFrequency.getText());
                    Config.helloMaxLoad = Integer.parseInt(helloMaxLoad.getText());
                    Config.helloScheduleSize = Integer.parseInt(helloScheduleSize.getText());
                    Config.genericLookupFrequency = Integer.parseInt(genericLookupFrequency.getText());
                    Config.genericLookupMaxLoad = Integer.parseInt(genericLookupMaxLoad.getText());
                    Config.getKeyDelay = Integer.parseInt(getKeyDelay.getText());
                    Config.getKeyResponseDelay = Integer.parseInt(getKeyResponseDelay.getText());
                    Config.getProfileDelay = Integer.parseInt(getProfileDelay.getText());
                    Config.getProfileResponseDelay = Integer.parseInt(getProfileResponseDelay.getText());
                    // Each UpdateStatusEvent reads this value when it is constructed, so the new
                    // delay applies from the next one scheduled.
                    Config.guiUserListDelay = Integer.parseInt(guiUserListDelay.getText());
                    Config.datagramStatisticsTimespan = Integer.parseInt(datagramStatisticsTimespan.getText());
                    // Reading trueButton alone is enough, because the group keeps exactly one of
                    // the two buttons selected.
                    Config.defaultKeepUptodate = trueButton.isSelected();
                    Config.keepUptodateTtl = Integer.parseInt(keepUptodateTtl.getText());
                } catch (NumberFormatException e) {
                    JOptionPane.showMessageDialog(panel, "Not a number: " + e.getMessage(), "Save",
                            JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }
}
