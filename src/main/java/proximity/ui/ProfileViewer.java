/*
 * Builds a read-only panel for one peer's profile, looked up by fingerprint in ProfileStore. The
 * constructor lays out four areas with one GridBagLayout: the photo beside a fixed grid of core
 * fields and their policies, a table of the remaining categories below, then a run of friend names
 * ending with a count of friends that have no known name. Categories already shown in the fixed
 * grid, and those with policy superPublic, are filtered out of a working list before it is handed
 * to the table model. When the profile or its categories are missing, the constructor returns
 * before adding any component, leaving an empty bordered panel.
 */
package proximity.ui;

import com.eltatro.xml.Category;
import com.eltatro.xml.Profile;
import com.eltatro.xml.ProfileStore;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import proximity.debug.Debug;

/**
 * Tab that displays the user's profile with some primitive tables and lists
 */
public class ProfileViewer extends JPanel {

	private JPanel controlPanel;
	private ProfileViewTableModel profileTableModel;
	private ImageIcon photo;
	JLabel photoLabel;
	private JTable table;

	/**
	 * Initialize the various components
	 */
	public ProfileViewer( String fingerprint ) {

		// Add a little border margin
		setBorder( BorderFactory.createEmptyBorder( 15 , 15 , 15 , 15 ) );

		// Retrieve the profile from the profile store
		Profile profile = ProfileStore.getProfile( fingerprint );

		// Do a copy of the categories collection so that it's easier to remove elements
		Collection categCollection = null;
		if ( ( profile != null ) && ( profile.getCategories() != null ) )
			categCollection = new ArrayList( profile.getCategories() );

		// No categories to display, abort
		if ( categCollection == null ) return;

		// Remove from the category collection these ones because they are already in the control panel
		for ( Iterator it =  categCollection.iterator() ; it.hasNext() ; ) {
			Category cat = ( Category ) it.next();
			String name = cat.getName();
			// Names match case-insensitively, so a category called email is removed too; any
			// category whose policy is superPublic is dropped as well, whatever its name.
			if ( name.equalsIgnoreCase( "UserName" ) ||
					name.equalsIgnoreCase( "Email" ) ||
					name.equalsIgnoreCase( "Location" ) ||
					name.equalsIgnoreCase( "Picture" ) ||
					name.equalsIgnoreCase( "Friends" ) ||
					cat.getPolicy().equalsIgnoreCase( "superPublic" ) )
				it.remove();
		}

		GridBagLayout gb = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();

		setLayout( gb );

		/*
		 * Photo panel
		 */
		photo = profile.getPicture();
		photoLabel = new JLabel( photo );

		// Add a little border to put a vertical space between the photo and the table and also add a panel in order to center the photo
		JPanel panelTopLeft = new JPanel();
		GridBagLayout gb_left = new GridBagLayout();
		GridBagConstraints gbc_left = new GridBagConstraints();
		panelTopLeft.setLayout( gb_left );
		panelTopLeft.setBorder( BorderFactory.createEmptyBorder( 0 , 15 , 30 , 15 ) );
		gbc_left.fill = GridBagConstraints.BOTH;
		gbc_left.weightx = 1.0;
		gbc_left.weighty = 1.0;
		gbc_left.anchor = GridBagConstraints.NORTH;
		gbc_left.gridwidth = GridBagConstraints.REMAINDER;

		gb_left.setConstraints( photoLabel , gbc_left );
		panelTopLeft.add( photoLabel );

		// The shared gbc still has its default gridwidth of 1, so the photo takes one cell and the
		// control panel, added next with REMAINDER, sits to its right on the same row; weight 0
		// leaves all spare width to the control panel.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.NORTH;

		// setConstraints stores a copy of gbc, which is why the same object can be changed and
		// reused for each later component.
		gb.setConstraints( panelTopLeft , gbc );
		add( panelTopLeft );

		/*
		 * Main Control panel
		 */

		controlPanel = new JPanel();
		// Seven rows of three cells: a header row plus Name, Email, Location, Picture, Friends and
		// Version, 7 × 3 = 21 labels. Each row below must add exactly three labels or every later
		// cell shifts into the wrong column.
		GridLayout gridLayout = new GridLayout( 7 , 3 );
		gridLayout.setHgap( 5 );
		gridLayout.setVgap( 3 );
		controlPanel.setLayout( gridLayout );

		controlPanel.add( new JLabel( "" ) );
		controlPanel.add( new JLabel( "Value" ) );
		controlPanel.add( new JLabel( "Policy" ) );

		controlPanel.add( new JLabel( "Name:" ) );
		controlPanel.add( new JLabel( profile.getCategoryValue( "UserName" ) ) );
		controlPanel.add( new JLabel( "no policy" ) );

		controlPanel.add( new JLabel( "Email:" ) );
		controlPanel.add( new JLabel( profile.getCategoryValue( "Email" ) ) );
		// getCategory returns null for a missing category; a blank label then keeps the row at
		// three cells.
		if ( profile.getCategory( "Email" ) != null )
			controlPanel.add( new JLabel( profile.getCategory( "Email" ).getPolicy() ) );
		else
			controlPanel.add( new JLabel( "" ) );

		controlPanel.add( new JLabel( "Location:" ) );
		controlPanel.add( new JLabel( profile.getCategoryValue( "Location" ) ) );
		if ( profile.getCategory( "Location" ) != null )
			controlPanel.add( new JLabel( profile.getCategory( "Location" ).getPolicy() ) );
		else
			controlPanel.add( new JLabel( "" ) );

		controlPanel.add( new JLabel( "Picture:" ) );
		// The picture and friends rows show a dash as value because the photo and friend list are
		// displayed elsewhere in this panel; only their policy appears here.
		controlPanel.add( new JLabel ( "-" ) );
		if ( profile.getCategory( "Picture" ) != null )
			controlPanel.add( new JLabel( profile.getCategory( "Picture" ).getPolicy() ) );
		else
			controlPanel.add( new JLabel( "" ) );

		controlPanel.add( new JLabel( "Friends:" ) );
		controlPanel.add( new JLabel( "-" ) );
		if ( profile.getCategory( "Friends" ) != null )
			controlPanel.add( new JLabel( profile.getCategory( "Friends" ).getPolicy() ) );
		else
			controlPanel.add( new JLabel( "" ) );

		controlPanel.add( new JLabel( "Version:" ) );
		controlPanel.add( new JLabel( profile.getCategoryValue( "ProfileVersion" ) ) );
		controlPanel.add( new JLabel( "" ) );

		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		gb.setConstraints( controlPanel , gbc );
		add( controlPanel );

		/*
		 * Center table
		 */
		profileTableModel = new ProfileViewTableModel();
		// The table gets only the filtered copy, so categories shown in the fixed grid or marked
		// superPublic do not appear twice.
		profileTableModel.setProfileReference( categCollection );
		table = new JTable( profileTableModel );

		// Add the table to a scrolling pane
		JScrollPane scrollPane = new JScrollPane( table );

		// Vertical weight 1 makes the scroll pane the only area that grows when the panel is
		// taller than needed.
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		gb.setConstraints( scrollPane , gbc );
		add( scrollPane );

		/*
		 * Friend list
		 */
		add( new JLabel( "Friends: " ) );
		// The friends map is keyed by fingerprint with Profile values; the Friends label and each
		// name label are added without their own constraints, so the layout applies its default
		// constraints to them.
		Map friends = profile.getFriends();
		String fingerprintFriend;
		Profile profileFriend;
		int numUnknownFriends = 0;
		for ( Iterator iter = friends.keySet().iterator() ; iter.hasNext() ; ) {
			fingerprintFriend = ( String )iter.next();
			profileFriend = (  Profile ) friends.get( fingerprintFriend );
			// A friend counts as unknown when the map holds no profile for it or the profile has
			// no name; only named friends get a label. Example: three friends, one named, one with
			// a null profile and one with a null name give one name label and "+ 2 unknown
			// friends".
			if ( profileFriend == null ) {
				Debug.println( "ProfileViewer:listfriends: null profile for " + fingerprintFriend );
				numUnknownFriends++;
			} else {
				Debug.println( "ProfileViewer:listfriends: " + fingerprintFriend );
				if ( profileFriend.getName() != null ) add( new JLabel( "" + profileFriend.getName() + " " ) );
				else numUnknownFriends++;
			}
		}

		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		// The count label ends the row with REMAINDER and is anchored to the bottom of its cell.
		JLabel labelNumFriends = new JLabel( "+ " + numUnknownFriends + " unknown friends" );
		gb.setConstraints( labelNumFriends , gbc );
		add( labelNumFriends );
	}
}
