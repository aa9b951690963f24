/*
 * Holds shared UI constants: the network status codes, the display names for status values, and
 * the labels used in user-list popups and list banners.
 */
package proximity.ui;

public interface GUIConstants {

 public static final int GUI_NETWORK_OFFLINE       =  0;
 public static final int GUI_NETWORK_ONLINE        =  1;
 /**
  * Indexed by status code: GUI_NETWORK_OFFLINE (0) gives OFFLINE and GUI_NETWORK_ONLINE (1) gives
  * ONLINE; indexes 2 and 3 have no int constant in this interface.
  */
 public static final String[] GUI_STATUS_NAMES = new String[] {"OFFLINE", "ONLINE", "INVISIBLE", "N/A"};


//JPopupMessages for GUIUsers objects within JLists

public static final String GUI_USERS_POPUP_CHAT_MESSAGE = "Chat";
public static final String GUI_USERS_POPUP_PROFILE_MESSAGE = "View Profile";
public static final String GUI_USERS_POPUP_FRIEND_ADD_MESSAGE = "Add as a friend";
public static final String GUI_USERS_POPUP_FRIEND_REMOVE_MESSAGE = "No longer my friend";
public static final String GUI_USERS_POPUP_KEEP_UPTODATE = "Keep up-to-date";

//Banners on JLists.

public static final String GUI_USERS_FRIENDS = "Friends";
public static final String GUI_USERS_OTHERS = "Others";




} // end GUIConstants
