/*
 * Shows known peers in two side-by-side lists, friends on the left and everyone else on the right,
 * each backed by a DefaultListModel of GUIUser entries keyed by fingerprint. The constructor fills
 * both models from ProfileStore through loadUsers, which routes each profile through addUser and
 * then appends the local user's own profile to the friends list. setStatus and updateStatus find
 * entries by fingerprint, mark them offline (0) or online (1), and write them back so the lists
 * repaint. A right click builds a fresh popup for the selected entry, and HandlePopup acts on the
 * menu item's text: it toggles profile flags, opens a profile window or chat, or moves a user
 * between lists by changing friendship in ProfileStore and re-adding the entry.
 */
package proximity.ui;

import com.eltatro.xml.Profile;
import com.eltatro.xml.ProfileStore;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;

import proximity.debug.Debug;

public class People extends JPanel
  {
  /**
   * The two visible lists; the mouse and popup handlers read their current selections to decide
   * which user an action applies to.
   */
  private JList friendsList,othersList;
  /**
   * Scroll panes wrapping the lists; each right-click popup is added to the pane on its side
   * before being shown.
   */
  private JScrollPane left, right;
  /**
   * Every element in these models is a GUIUser, which the casts throughout the class depend on;
   * indices returned by findFriend and findOther index into these models.
   */
  private DefaultListModel listModelFriends,listModelOthers;

  /**
   * Replaced with a newly built menu on every right click, so each menu reflects the profile's
   * state at the moment it opens.
   */
  JPopupMenu popupFriends,popupOthers;

  /**
   * Icons are loaded from relative paths, which ImageIcon resolves against the process working
   * directory.
   */
  private Icon onlineIcon  = new ImageIcon("images/yahoo-16x16.png");
  private Icon offlineIcon = new ImageIcon("images/yahoo-16x16-gray.png");
  private Icon myIcon      = new ImageIcon("images/yahoo-16x16-green.png");

  /**
   * Goes through setStatus rather than changing entries directly, so each entry is found again by
   * fingerprint and written back to its model, which makes the list repaint it.
   */
  public void updateStatus()
    {
    Debug.println("People:updateStatus");
    for(int i=0;i<(listModelFriends).getSize();i++)
      {
      GUIUser guiUser;
      guiUser =(GUIUser) ((listModelFriends)).getElementAt(i);
      Debug.println("People:updateStatus: user "+guiUser.getName()+" "+guiUser.getFingerprint());
      // A profile that is not fresh is shown as offline (0) and a fresh one as online (1); the
      // entry's existing status message is passed back unchanged.
      if (!(ProfileStore.getProfile(guiUser.getFingerprint()).isFresh())) {
          Debug.println("People: "+guiUser.getName()+" is offline for ");
        setStatus(guiUser.getFingerprint(),GUIConstants.GUI_NETWORK_OFFLINE,guiUser.getStatusMsg());
      } else
        setStatus(guiUser.getFingerprint(),GUIConstants.GUI_NETWORK_ONLINE,guiUser.getStatusMsg());
      }
    // Same pass over the others list, with the same freshness rule.
    for(int i=0;i<(listModelOthers).getSize();i++)
      {
      GUIUser guiUser;
      guiUser =(GUIUser) ((listModelOthers)).getElementAt(i);
      Debug.println("People:updateStatus: user "+guiUser.getName()+" "+guiUser.getFingerprint());
      if (!(ProfileStore.getProfile(guiUser.getFingerprint()).isFresh()))
        {
        Debug.println("People: "+guiUser.getName()+" is offline for ");
        setStatus(guiUser.getFingerprint(),GUIConstants.GUI_NETWORK_OFFLINE,guiUser.getStatusMsg());
        } else setStatus(guiUser.getFingerprint(),GUIConstants.GUI_NETWORK_ONLINE,guiUser.getStatusMsg());
      }
    }

  /**
   * Neither model is cleared first, so each call appends another entry for every profile.
   */
  public void loadUsers()
    {
    Map users=ProfileStore.getPeopleProfiles();
    // The raw map's keys are the fingerprints and are cast to String; the values are not used,
    // because addUser looks the profile up again.
    Iterator iter = users.entrySet().iterator();

    String fingerprint;
    Debug.println("loadUsers: start");
    while(iter.hasNext())
      {
      Map.Entry pair = (Map.Entry)iter.next();
      fingerprint= (String) pair.getKey();
      // addUser decides the list from ProfileStore.isMyFriend, so friendship is not read from the
      // map entry.
      addUser(fingerprint);
    }
    Profile profile = ProfileStore.getMyProfile();
    // The local profile skips addUser and is placed in the friends list directly; its status is 0,
    // but the renderer gives it its own icon whatever the status.
    addUserAux(profile.getName(),true,profile.getFingerprint(),GUIConstants.GUI_NETWORK_OFFLINE,"");
    Debug.println("loadUsers: end");
  }

  /**
   * Appends a new GUIUser to the end of the chosen model without checking whether that fingerprint
   * is already listed, so calling it twice for one user produces two rows.
   */
  private void addUserAux(String name, boolean isFriend, String fingerprint, int status, String statusMsg)
    {
    GUIUser user;

    user = new GUIUser(name, isFriend, fingerprint, status, statusMsg);
    Debug.println("addUserAux: adding "+name+" "+fingerprint);
    if (isFriend)
      {
      (listModelFriends).addElement(user);
      Debug.println(" to friendsList");
    }
    else
      {
      (listModelOthers).addElement(user);
      Debug.println(" to othersList");
      }
    }

  /**
   * A fingerprint with no stored profile is only logged and nothing is added; a known one starts
   * offline with an empty status message.
   */
  public void addUser(String fingerprint)
    {
    Profile profile;

    profile= ProfileStore.getProfile(fingerprint);
    boolean isFriend= ProfileStore.isMyFriend(fingerprint);
    if (profile!=null) addUserAux(profile.getName(),isFriend,fingerprint,GUIConstants.GUI_NETWORK_OFFLINE,"");
    else Debug.println("addUser: unknown fingerprint "+fingerprint);
    }

  /**
   * Removes only the first match, looking in the friends list first and in the others list only
   * when the friends list has no match.
   */
  private void removeUser(String fingerprint)
    {

    int idFriend=findFriend(fingerprint);
    int idOther=findOther(fingerprint);

    if (idFriend!=-1)
      (listModelFriends).removeElementAt(idFriend);
    else
      if (idOther!=-1)
        (listModelOthers).removeElementAt(idOther);
    }

  /**
   * Returns -1 when the fingerprint is in neither list; otherwise returns the status of the first
   * match, with the friends list taking precedence.
   */
  int getStatus(String fingerprint)
    {
    GUIUser guiUser;
    int idFriend=findFriend(fingerprint);
    int idOther=findOther(fingerprint);
    guiUser=null;
    if (idFriend!=-1)
      guiUser =(GUIUser) (listModelFriends).getElementAt(idFriend);
    else
      if (idOther!=-1)
        guiUser =(GUIUser) (listModelOthers).getElementAt(idOther);
    if (guiUser==null) return(-1);
    return(guiUser.getStatus());
    }

  /**
   * Example: setStatus("abc",1,"hi") for a stored profile that is not yet listed first appends it
   * through addUser, then finds it again at its new last index and marks it online with message
   * "hi".
   */
  public void setStatus(String fingerprint,int status,String statusMsg)
    {
    // 0 = offline, 1 = online
    if ((status!=GUIConstants.GUI_NETWORK_OFFLINE)&&
    (status!=GUIConstants.GUI_NETWORK_ONLINE))
      {
      Debug.println("unknown status ("+status+")");
      return;
      }

    GUIUser guiUser;
    int idFriend=findFriend(fingerprint);
    int idOther=findOther(fingerprint);

    guiUser=null;

    // Both indices must be recomputed after addUser, because the new entry's position and which
    // list it went to are only known after it has been appended.
    if ((idFriend==-1)&&(idOther==-1))
      {
        addUser(fingerprint);

        idFriend=findFriend(fingerprint);
        idOther=findOther(fingerprint);
      }

    if (idFriend!=-1)
      guiUser =(GUIUser) (listModelFriends).getElementAt(idFriend);
    else
      if (idOther!=-1)
        guiUser =(GUIUser) (listModelOthers).getElementAt(idOther);

    // Still null when addUser found no stored profile for this fingerprint, so there is nothing to
    // update.
    if (guiUser==null)
      {
      Debug.println("setStatus: "+
      fingerprint+" not found");
        return;
      }

    guiUser.setStatusMsg(statusMsg);
    guiUser.setStatus(status);

    // The GUIUser is changed in place, so setting the same object at the same index is what fires
    // the model's change event; without it the JList would keep painting the old icon.
    if (idFriend!=-1)
      (listModelFriends).set(idFriend,guiUser);
    else
      (listModelOthers).set(idOther,guiUser);
    }


  /**
   * A linear scan that returns the index of the first entry whose fingerprint equals the argument,
   * or -1; a null argument yields -1 because String.equals(null) is false.
   */
  int findFriend(String fingerprint)
    {
    GUIUser guiUser;

    for(int i=0;i<(listModelFriends).getSize();i++)
      {
      guiUser =(GUIUser) (listModelFriends).getElementAt(i);
      if ((guiUser.getFingerprint()).equals(fingerprint))
        return (i);
      }
    return (-1);
    }

  int findOther(String fingerprint)
    {
    GUIUser guiUser;

    for(int i=0;i<(listModelOthers).getSize();i++)
      {
      guiUser =(GUIUser) (listModelOthers).getElementAt(i);
      if ((guiUser.getFingerprint()).equals(fingerprint))
        return (i);
      }
    return(-1);
    }

  /**
   * Every item gets a HandlePopup of type 0, which dispatches on the item's action command; that
   * command defaults to the item's label, so a label changed here must also be changed in
   * actionPerformed.
   */
  private JPopupMenu makePopupFriends(String fingerprint)
    {
    JPopupMenu popup;
    JMenuItem menuItem;
    JCheckBoxMenuItem cbMenuItem;

    popup = new JPopupMenu();
    menuItem = new JMenuItem(GUIConstants.GUI_USERS_POPUP_CHAT_MESSAGE);
    menuItem.addActionListener(new HandlePopup(0));
    popup.add(menuItem);
    menuItem = new JMenuItem(GUIConstants.GUI_USERS_POPUP_PROFILE_MESSAGE);
    menuItem.addActionListener(new HandlePopup(0));
        popup.add(menuItem);
    menuItem = new JMenuItem(GUIConstants.GUI_USERS_POPUP_FRIEND_REMOVE_MESSAGE);
    menuItem.addActionListener(new HandlePopup(0));
    popup.add(menuItem);
    popup.addSeparator();
    cbMenuItem = new JCheckBoxMenuItem("Keep up to date");
    cbMenuItem.addActionListener(new HandlePopup(0));
    // The checkbox starts from the profile's keep-up-to-date flag; clicking it toggles the stored
    // flag through HandlePopup.
    cbMenuItem.setSelected(ProfileStore.getProfile(fingerprint).getKeepUptodate());
    popup.add(cbMenuItem);
    return(popup);
    }

  /**
   * Mirrors makePopupFriends with type 1, offering "Add as a friend" in place of "No longer my
   * friend".
   */
  private JPopupMenu makePopupOthers(String fingerprint)
    {
    JPopupMenu popup;
    JMenuItem menuItem;
    JCheckBoxMenuItem cbMenuItem;

    popup = new JPopupMenu();
    menuItem = new JMenuItem(GUIConstants.GUI_USERS_POPUP_CHAT_MESSAGE);
    menuItem.addActionListener(new HandlePopup(1));
    popup.add(menuItem);
    menuItem = new JMenuItem(GUIConstants.GUI_USERS_POPUP_PROFILE_MESSAGE);
    menuItem.addActionListener(new HandlePopup(1));
    popup.add(menuItem);
    menuItem = new JMenuItem(GUIConstants.GUI_USERS_POPUP_FRIEND_ADD_MESSAGE);
    menuItem.addActionListener(new HandlePopup(1));
    popup.add(menuItem);
    popup.addSeparator();
    cbMenuItem = new JCheckBoxMenuItem("Keep up to date");
    cbMenuItem.addActionListener(new HandlePopup(1));
    cbMenuItem.setSelected(ProfileStore.getProfile(fingerprint).getKeepUptodate());
    popup.add(cbMenuItem);
    return(popup);
    }

  // type 0 = friends list, type 1 = others list
  private static class HandleMouse extends MouseAdapter
    {
    int type;
    /**
     * The class is static, so it holds the panel explicitly to reach the private lists, scroll
     * panes and menu builders.
     */
    final People people;

    public HandleMouse(People people, int type)
      {
      this.people = people;
      this.type = type;
    }

    /**
     * Only the right button (BUTTON3) is handled; the menu targets the list's current selection
     * rather than the clicked row, and nothing is shown when the list has no selection.
     */
    public void mouseClicked(MouseEvent e)
      {
      int index;

      String fingerprint;

      if (e.getButton() == MouseEvent.BUTTON3)
        {
        if (type==0)
          {
          // The index under the pointer is used only in the log message.
          index = people.friendsList.locationToIndex(e.getPoint());
          Debug.println("People:HandleButton: [friends] right click on item "+index);
          if ((people.friendsList.getSelectedValue()) != null)
            {
            fingerprint =
            (((GUIUser) (people.friendsList).getSelectedValue())).getFingerprint();
            people.popupFriends = people.makePopupFriends(fingerprint);
            people.left.add(people.popupFriends);
            people.popupFriends.show(e.getComponent(),e.getX(), e.getY());
            }
          }
        else if (type==1)
          {
          index = people.othersList.locationToIndex(e.getPoint());
          Debug.println("People:HandleButton: [others] right click on item "+index);
          if ((people.othersList.getSelectedValue()) != null)
            {
            fingerprint =
            (((GUIUser) (people.othersList).getSelectedValue())).getFingerprint();
            people.popupOthers = people.makePopupOthers(fingerprint);
            people.right.add(people.popupOthers);
            people.popupOthers.show(e.getComponent(),e.getX(), e.getY());
            }
          }
        }
      }
    }

  /**
   * The class is an inner class, so it reaches the lists and helper methods through People.this;
   * type 0 means the friends list and type 1 means the others list.
   */
  private class HandlePopup implements ActionListener
    {
    int type;

    public HandlePopup(int type)
      {
      this.type = type;
      }

    public void actionPerformed(ActionEvent event)
      {
      Profile p;
      boolean value;
      String fingerprint;

      // The stored flag is read and negated; the checkbox's own selected state is not consulted.
      if (event.getActionCommand().equals("Keep up to date"))
        {
        if (type==0)
          {
          Debug.println("People:HandlePopup: [friends] keep up to date "+
          (((GUIUser) (People.this.friendsList).getSelectedValue())).getName());
          p= ProfileStore.getProfile((((GUIUser) (People.this.friendsList).getSelectedValue())).getFingerprint());
          value=p.getKeepUptodate();
          p.setKeepUptodate(!value);
        }
        else if (type==1)
          {
          Debug.println("People:HandlePopup: [others] keep up to date "+
            (((GUIUser) (People.this.othersList).getSelectedValue())).getName());
          p=ProfileStore.getProfile((((GUIUser) (People.this.othersList).getSelectedValue())).getFingerprint());
          value=p.getKeepUptodate();
          p.setKeepUptodate(!value);
          }
        }
      else if (event.getActionCommand().equals(GUIConstants.GUI_USERS_POPUP_PROFILE_MESSAGE))
        {
        if (type==0)
          {
          Debug.println("People:HandlePopup: [friends] display profile for "+
              (((GUIUser) (People.this.friendsList).getSelectedValue())).getName());
          showProfile((((GUIUser) (People.this.friendsList).getSelectedValue())).getFingerprint());
        }
        else if (type==1)
          {
          Debug.println("People:HandlePopup: [others] display profile for "+
            (((GUIUser) (People.this.othersList).getSelectedValue())).getName());
          showProfile((((GUIUser) (People.this.othersList).getSelectedValue())).getFingerprint());
        }
        } else
          if (event.getActionCommand().equals(GUIConstants.GUI_USERS_POPUP_FRIEND_ADD_MESSAGE))
            {
            Debug.println("People:HandlePopup: adding "+
              (((GUIUser) (People.this.othersList).getSelectedValue())).getName()+" as friend");
            fingerprint=(((GUIUser) (People.this.othersList).getSelectedValue())).getFingerprint();
            // After ProfileStore records the friendship, removeUser and addUser move the entry:
            // addUser asks isMyFriend again, so the user is appended to the friends list, offline
            // and with an empty message until the next status update.
            ProfileStore.addFriend(fingerprint);
            // move the user into the right list
            removeUser(fingerprint);
            addUser(fingerprint);
            }
          else if (event.getActionCommand().equals(GUIConstants.GUI_USERS_POPUP_FRIEND_REMOVE_MESSAGE))
            {
            Debug.println("People:HandlePopup: deleting "+
                 (((GUIUser) (People.this.friendsList).getSelectedValue())).getName()+" as friend");
            fingerprint=(((GUIUser) (People.this.friendsList).getSelectedValue())).getFingerprint();
            // The same move in reverse: once the friendship is removed, addUser appends the user
            // to the others list.
            ProfileStore.removeFriend(fingerprint);
            // move the user into the right list
            removeUser(fingerprint);
            addUser(fingerprint);
          }
          else if (event.getActionCommand().equals(GUIConstants.GUI_USERS_POPUP_CHAT_MESSAGE))
            {
            if (type==0)
              {
              Debug.println("People:HandlePopup: opening a chat with "+
                 (((GUIUser) (People.this.friendsList).getSelectedValue())).getName()+" as friend");
                fingerprint=
                 (((GUIUser) (People.this.friendsList).getSelectedValue())).getFingerprint();
              // Opening the chat is left to the application's main GUI object, which is given only
              // the fingerprint.
              ProximityMain.proximityGUI.openChat(fingerprint);
              } else
                if (type==1)
                  {
                  fingerprint=
                      (((GUIUser) (People.this.othersList).getSelectedValue())).getFingerprint();
                  Debug.println("People:HandlePopup: opening a chat with "+
                      (((GUIUser) (People.this.othersList).getSelectedValue())).getName()+" as other");
                    ProximityMain.proximityGUI.openChat(fingerprint);
                    }
                  }
          }

    }

  /**
   * Each call opens a new window at screen position (100,100) holding a ProfileViewer for the
   * fingerprint; pack sizes the window to the viewer's preferred size.
   */
  public void showProfile(String fingerprint)
    {

    JFrame f;
    ProfileViewer profileViewer;

    f = new JFrame("Profile");
    f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    f.setLocation(100, 100);
    Container content = f.getContentPane();
    profileViewer= new ProfileViewer(fingerprint);
    content.add(profileViewer);
    f.pack();
    f.setVisible(true);
    }

    /**
     * The two lists keep separate selections, so when both have one the friends list wins and the
     * others selection is ignored.
     */
    public void showProfileGeneric()
      {
      if ((friendsList.getSelectedValue())!=null)
        {
        Debug.println("People:showProfileGeneric: [friends] display profile for "+
                    ((GUIUser) (friendsList).getSelectedValue()).getName());
        showProfile(((GUIUser) (friendsList).getSelectedValue()).getFingerprint());
        } else
          if ((othersList.getSelectedValue())!=null)
            {
            Debug.println("People:showProfileGeneric: [others] display profile for "+
                    ((GUIUser) (othersList).getSelectedValue()).getName());
            showProfile(((GUIUser) (othersList).getSelectedValue()).getFingerprint());
            }
      }


    /**
     * Uses the same rule as showProfileGeneric: a friends selection takes precedence over an
     * others selection.
     */
    public void chatGeneric()
        {
        String fingerprint;

        if ((friendsList.getSelectedValue())!=null)
          {
                      Debug.println("People:chatGeneric: opening a chat with "+
                        (((GUIUser) (friendsList).getSelectedValue())).getName()+" as friend");
                      fingerprint=
                      (((GUIUser) (friendsList).getSelectedValue())).getFingerprint();
                      ProximityMain.proximityGUI.openChat(fingerprint);
                    } else
                      if ((othersList.getSelectedValue())!=null) {
                        Debug.println("People:chatGeneric: opening a chat with "+
                          (((GUIUser) (othersList).getSelectedValue())).getName()+" as others");
                        fingerprint=
                        (((GUIUser) (othersList).getSelectedValue())).getFingerprint();
                       ProximityMain.proximityGUI.openChat(fingerprint);
                        }
                      }

  public People()
    {
    JSplitPane pane;
    JLabel labelFriends,labelOthers;

    // create the list models and the JLists
    listModelFriends= new DefaultListModel();
    // The models must exist before loadUsers runs, since addUserAux appends to them.
    listModelOthers = new DefaultListModel();
    friendsList = new JList(listModelFriends);
    othersList = new JList(listModelOthers);
    // layout of the form
        GridBagLayout gbPeople = new GridBagLayout();
        GridBagConstraints gbc = new GridBagConstraints();
        setLayout(gbPeople);
    setBorder(BorderFactory.createEmptyBorder(0,0,0,0));

    // add the elements to the friendsList and othersList
    loadUsers();
    friendsList.setCellRenderer(new MyCellRenderer(this));
    // register the mouse adapter to handle right mouse button clicks
    friendsList.addMouseListener(new HandleMouse(this,0));

    othersList.setCellRenderer(new MyCellRenderer(this));
    // register the mouse adapter that handles mouse clicks
    othersList.addMouseListener(new HandleMouse(this,1));
    // add the Jlists to scrollbar panes
        left = new JScrollPane(friendsList);
        right = new JScrollPane(othersList);
    // combine the two scrollbar panes
    pane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, right);
    // The divider starts 210 pixels from the left edge.
    pane.setDividerLocation(210);
    // add the combined constraints to the gridbaglayout
    gbc.fill = GridBagConstraints.BOTH;
    // The constraints object is reused for every component; setConstraints copies it, so later
    // changes do not affect components already configured.
    gbc.weightx = 1.0; gbc.weighty = 1.0; gbc.anchor = GridBagConstraints.NORTH;
    gbPeople.setConstraints(pane, gbc); // add the splitted pane
    // create the labels for the friend and otherlist
    labelFriends = new JLabel("Friends:");
    labelOthers = new JLabel("Others:");
    // add the labels and the combined pane to the gridbaglayout
    gbc.fill = GridBagConstraints.BOTH;
    // Labels get no vertical weight, so all extra height goes to the split pane.
    gbc.weightx = 1.0; gbc.weighty = 0.0; gbc.anchor = GridBagConstraints.NORTH;
    gbPeople.setConstraints(labelFriends, gbc); // place friend label on top of left pane
    add(labelFriends);
    // REMAINDER ends the first row after the "Others:" label, so the labels share one row and the
    // pane, which keeps this width, takes the whole row beneath them.
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbPeople.setConstraints(labelOthers, gbc); // place others label on top of right pane
    add(labelOthers);
    // With weighty 1 the pane absorbs all vertical growth, while fill BOTH keeps it stretched
    // across the full row.
    gbc.weightx = 0.0; gbc.weighty = 1.0;
    gbPeople.setConstraints(pane, gbc); // add the splitted pane to the bottom of the labels
    add(pane);
    }

  /**
   * Returns the panel itself, so callers embed this same component.
   */
  public JPanel getVisualAppearance() { return this;}

  /**
   * One JLabel is reused to paint every row, so every property is set again on each call;
   * otherwise one row's icon or colours would carry over to the next.
   */
  static class MyCellRenderer extends JLabel implements ListCellRenderer
    {
    final People people;

    MyCellRenderer(People people) {
        this.people = people;
    }
    public Component getListCellRendererComponent(
      JList list,
      Object value,
      int index,
      boolean isSelected,
      boolean cellHasFocus)
      {
      // The text comes from GUIUser.toString.
      String s = value.toString();
      setText(s);
      GUIUser guiUser = (GUIUser)value;
      // The local user's entry always shows its own icon; any other user shows the offline icon
      // for status 0 and the online icon for any other status.
      if (ProfileStore.isMine(guiUser.getFingerprint()))
        setIcon(people.myIcon);
      else
        setIcon((guiUser.getStatus()==GUIConstants.GUI_NETWORK_OFFLINE) ?
            people.offlineIcon:people.onlineIcon);
        if (isSelected)
          {
          setBackground(list.getSelectionBackground());
          setForeground(list.getSelectionForeground());
          }
        else
          {
          setBackground(list.getBackground());
          setForeground(list.getForeground());
          }
        setEnabled(list.isEnabled());
        setFont(list.getFont());
        // JLabel is not opaque by default, so without this the selection background would not be
        // painted.
        setOpaque(true);
        return this;
        }
  }
  }
