/*
 * Owns the main window and the chat tabs, and gives other code a set of calls to update them.
 * showGUI must run first: it creates the chat-window map, the tabbed pane with the People,
 * Profile, Configuration and Debug tabs, the connect and exit buttons, the status-message combo
 * box and the connection label. Later calls are routed by peer fingerprint: user status changes go
 * to the People tab, while chat calls look up or create one ChatWindow tab per fingerprint in
 * chatWindows. The connect button only flips Config.online and the labels that mirror it.
 */
package proximity.ui;

import com.eltatro.xml.ProfileStore;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import proximity.comm.TCPChatManager;
import proximity.config.Config;
import proximity.debug.Debug;

/**
 * Manages graphical stuff and information
 */
public class ProximityGUI {

	/**
	 * The People tab, created in showGUI and null until then.
	 */
	public People userList;
	public String statusMsg;
	/**
	 * Choices for the status combo box, also built in showGUI; the first entry is the empty
	 * message.
	 */
	public List statusMessages;
	public int status;

	JTextField debugField;
	JLabel statusLabel;
	JLabel statusMsgLabel;
	JButton statusButton;
	JTabbedPane tabs;
	JComboBox statusComboBox;
	ConfigEditor configEditor;
	ProfileEditor profileEditorTab;

	// Keep track of the chat windows
	Map chatWindows = null;

	// Some images for the ui
	ImageIcon goOnlineImage = new ImageIcon( "images/exit_green.png" );
	/**
	 * Icons are loaded by relative file path, so they resolve against the working directory the
	 * program is started from.
	 */
	ImageIcon goOfflineImage = new ImageIcon( "images/exit.png" );
	ImageIcon profileImage = new ImageIcon( "images/fileopen.png" );
	ImageIcon chatImage = new ImageIcon( "images/gear.png" );
	ImageIcon exitImage = new ImageIcon( "images/fileclose.png" );
	ImageIcon searchImage = new ImageIcon( "images/find.png" );

	/**
	 * Add a user to the list of online users
	 * @param fingerprint 	The fingerprint of the new user
	 * @param statusMsg 	The status message of the new user
	 */
	public void addOnlineUser( String fingerprint , String statusMsg ) {
		// Status 1 marks the user online; a null message is replaced by the empty string so People
		// gets text for every online user. Guarded because userList stays null until showGUI builds it.
		if ( userList == null ) return;
		if ( statusMsg == null ) userList.setStatus( fingerprint , GUIConstants.GUI_NETWORK_ONLINE , "" );
		else userList.setStatus( fingerprint , GUIConstants.GUI_NETWORK_ONLINE , statusMsg );
	}

	/**
	 * Set a user to offline
	 * @param fingerprint	The fingerprint of the user that is offline
	 */
	public void addOfflineUser( String fingerprint ) {
		// Status 0 marks the user offline, with no message.
		userList.setStatus( fingerprint , GUIConstants.GUI_NETWORK_OFFLINE , null );
	}

	/**
	 * Update the status of the users that are online
	 */
	public void updateStatus() {
		// Guarded because userList stays null until showGUI builds it.
		if ( userList != null ) userList.updateStatus();
	}

	/**
	 * Close a chat window
	 */
	public void closeChatWindow( String fingerprint ) {
		// Removing the tab, returning the selection to People and dropping the map entry lets a
		// later openChat for the same fingerprint build a fresh window and open the connection
		// again.
		ChatWindow chatWin = ( ChatWindow ) chatWindows.get( fingerprint );
		tabs.remove( chatWin );
		tabs.setSelectedComponent( userList );
		chatWindows.remove( fingerprint );
	}

	/**
	 * Open a chat window with the identified peer.
	 * @param fingerprint
	 */
	public void openChat( String fingerprint ) {
		// At most one window per fingerprint: a new one is registered, added as a tab titled with
		// the peer's profile name and selected, and only then is the TCP chat opened.
		if ( chatWindows.get( fingerprint ) == null ) {
			ChatWindow chatWin = new ChatWindow( fingerprint );
			chatWindows.put( fingerprint , chatWin );
			tabs.addTab( ProfileStore.getProfile( fingerprint ).getName() , chatWin );
			tabs.setSelectedComponent( chatWin );
			Debug.println( "ProximityGUI:openChat: new chatWindow with fingerprint = " + fingerprint );

			// Open the chat with the peer
			TCPChatManager.openChat( fingerprint );
		} else {
			// An existing window is just brought to the front; no new connection is opened.
			tabs.setSelectedComponent( ( ChatWindow ) chatWindows.get( fingerprint ) );
			Debug.println( "ProximityGUI:openChat: chatWindow with fingerprint = " + fingerprint );
		}
	}

	/**
	 * Display a message when the connection to the peer is closed
	 */
	public void closeChat( String fingerprint ) {
		( ( ChatWindow ) chatWindows.get( fingerprint ) ).addCtrlChatMessage( 
				"Connection closed by " + ProfileStore.getProfile( fingerprint ).getName() );
	}

	/**
	 * Received a chat message from a peer, add it to the proper chat window's JTextArea
	 * @param fingerprint	fingerprint of the peer who sent the message
	 * @param text	content
	 */
	public void receiveMessage( String fingerprint , String text ) {
		( ( ChatWindow ) chatWindows.get( fingerprint ) ).addPeerChatMessage( text );
	}

	/**
	 * Display a control message, such as confirmation of receipt, "is typing", ...
	 */
	public void controlMessage( String fingerprint , String message ) {
		// Control messages for a peer with no open window are dropped.
		ChatWindow chatWindow = ( ChatWindow ) chatWindows.get( fingerprint );
		if ( chatWindow != null ) 
			chatWindow.addCtrlChatMessage( message );
	}

	/**
	 * Get the currently set status message, "" if none are set.
	 */
	public String getStatusMessage() {
		// Returns the combo box's current selection; before showGUI creates the combo box the
		// empty string is returned.
		if ( statusComboBox != null ) return ( String ) statusComboBox.getSelectedItem();
		else return "";
	}

	/**
	 * Draw the gui
	 */
	public void showGUI() {

		// Init
		statusMsg = null;
		// Created here, so every chat method depends on showGUI having run.
		chatWindows = new HashMap();

		// Status messages
		statusMessages = new ArrayList();
		// The empty message is added first, so it is the combo box's initial selection.
		statusMessages.add( "" );
		statusMessages.add( "Not available" );
		statusMessages.add( "Do not disturb" );
		statusMessages.add( "At school" );

		// Use the native window decorations
		JFrame.setDefaultLookAndFeelDecorated( false );
		try {
			// If this look and feel cannot be loaded, the stack trace is printed and Swing keeps
			// its current look and feel.
			UIManager.setLookAndFeel( "com.jgoodies.looks.plastic.Plastic3DLookAndFeel" ); 
		} catch ( Exception e ) {
			e.printStackTrace();
		}

		// Create main top level window
		JFrame frame = new JFrame( "Proximity aka Voyager" );
		// Closing the window ends the program, just as the Exit button does.
		frame.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );

		JPanel panelMain = new JPanel();
		frame.getContentPane().add( panelMain );
		panelMain.setBorder( BorderFactory.createEmptyBorder( 0 , 10 , 0 , 10 ) );
		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		panelMain.setLayout( gb );

		// Tab: The peer list
		tabs = new JTabbedPane( JTabbedPane.TOP );

		userList = new People();
		// Tab order fixes the indexes People 0, Profile 1, Configuration 2 and Debug 3; the change
		// listener below depends on them.
		tabs.addTab( "People" , userList );

		profileEditorTab = new ProfileEditor();
		tabs.addTab( "Profile" , profileEditorTab );

		configEditor = new ConfigEditor();
		tabs.addTab( "Configuration" , configEditor );

		DebugEditor debugEditor = new DebugEditor();
		tabs.addTab( "Debug" , debugEditor );
		
		// Add a change listener to update some tabs if they have been selected
		tabs.addChangeListener( new ChangeListener() {
			public void stateChanged( ChangeEvent e ) {
				// Selecting the Profile tab calls updateProfileVersion and selecting Configuration
				// calls updateAll, so both refresh each time they are shown; the other tabs
				// trigger nothing.
				if ( ( ( JTabbedPane ) e.getSource() ).getSelectedIndex() == 1 )
					profileEditorTab.updateProfileVersion();
				else if ( ( ( JTabbedPane ) e.getSource() ).getSelectedIndex() == 2 )
					configEditor.updateAll();
			}
		} );
		
		// The tabs take all spare width and height of the window.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		gb.setConstraints( tabs , gbc );
		panelMain.add( tabs );

		// Panel 2: the buttons
		JPanel buttonsPanel = new JPanel();
		GridLayout gridLayout_buttons = new GridLayout( 1 , 4 );
		gridLayout_buttons.setHgap( 5 );
		gridLayout_buttons.setVgap( 3 );
		buttonsPanel.setLayout( gridLayout_buttons );
		buttonsPanel.setBorder( BorderFactory.createEmptyBorder( 10 , 0 , 10 , 0 ) );

		// The button's first text and icon mirror Config.online at startup; statusHandler keeps
		// them in step afterwards.
		if ( ! Config.online )
			statusButton = new JButton( "Connect" , goOnlineImage );
		else
			statusButton = new JButton( "Disconnect" , goOfflineImage );
		statusButton.addActionListener( new statusHandler() );
		buttonsPanel.add( statusButton );

		JButton profileButton = new JButton( "Profile" , profileImage );
		profileButton.addActionListener( new HandleButton() );
		buttonsPanel.add( profileButton );

		JButton chatButton = new JButton( "Chat" , chatImage );
		chatButton.addActionListener( new HandleButton() );
		buttonsPanel.add( chatButton );

		JButton exitButton = new JButton( "Exit" , exitImage );
		exitButton.addActionListener( new exitHandler() );
		buttonsPanel.add( exitButton );

		// Main Panel's GridBagConstraints
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		// Weight y 0 keeps the button row at its preferred height.
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		// Add to the main panel
		gb.setConstraints( buttonsPanel , gbc );
		panelMain.add( buttonsPanel );

		// Panel 3: combo + status label
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTH;

		statusComboBox = new JComboBox();
		for ( Iterator iter = statusMessages.iterator(); iter.hasNext(); )
			statusComboBox.addItem( iter.next() );
		// gridwidth is still REMAINDER from the button row, so the combo box ends its own row and
		// the status label takes the next one.
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridheight = 1;

		gb.setConstraints( statusComboBox , gbc );
		panelMain.add( statusComboBox );

		statusLabel = new JLabel( "" );
		if ( ! Config.online ) statusLabel.setText( "Disconnected" );
		else statusLabel.setText( "Connected" );

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gb.setConstraints( statusLabel , gbc );
		// Passing gbc here stores the same constraints as the setConstraints call just above.
		panelMain.add( statusLabel ,gbc );

		frame.pack();
		// pack first makes the frame displayable and lays it out; setSize then replaces the packed
		// size with 450 by 700 pixels.
		frame.setSize( 450 , 700 );
		frame.setVisible( true );
	}

	/**
	 * Handle button clicks
	 */
	private class exitHandler implements ActionListener {
		public void actionPerformed( ActionEvent event ) {
			// Ends the JVM with status 0.
			System.exit( 0 );
		}
	}

	/**
	 * Dispatches on the action command: Profile goes to userList.showProfileGeneric and Chat to
	 * userList.chatGeneric; the match is case-sensitive and any other command is ignored.
	 */
	private class HandleButton implements ActionListener {
		public void actionPerformed( ActionEvent event ) {

			// Action on the people list
			if ( event.getActionCommand().equals( "Profile" ) )
				userList.showProfileGeneric();
			else if ( event.getActionCommand().equals( "Chat" ) )
				userList.chatGeneric();
		}
	}

	private class statusHandler implements ActionListener {
		public void actionPerformed( ActionEvent event ) {
			// Toggles Config.online and flips the label, icon and text to match, so the button
			// always offers the opposite of the current state.
			if ( ! Config.online ) {
				statusLabel.setText( "Connected" );
				statusButton.setIcon( goOfflineImage );
				statusButton.setText( "Disconnect" );
				Config.online = true;
			} else {
				statusLabel.setText( "Disconnected" );
				statusButton.setIcon( goOnlineImage );
				statusButton.setText( "Connect" );
				Config.online = false;
			}
		}
	}

}
