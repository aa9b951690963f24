/*
 * Holds the data for one user shown in a list: name, fingerprint, status code, status message and
 * friend flag, with plain getters and setters. toString builds the display label and looks up the
 * last-seen time from ProfileStore by fingerprint on every call, so the label reflects the stored
 * profile at the moment it is drawn.
 */
package proximity.ui;

import com.eltatro.xml.ProfileStore;

/**
 * This is a plain old java object that Keeps information about the User.
 */

public class GUIUser{

    private String name;
    private String  fingerprint;
    private int status;
    private String statusMsg;
    private boolean isFriend;


    /**
     * Leaves every field at its default: null strings, status 0, not a friend. toString passes the
     * fingerprint to ProfileStore as it stands.
     */
    public GUIUser(){

    }
    public GUIUser(String name,boolean isFriend,String fingerprint, int status,String statusMsg){
        this.name = name;
        this.isFriend = isFriend;
	this.fingerprint = fingerprint;
	this.status = status;
	this.statusMsg = statusMsg;
    }


    public String toString(){
      // Milliseconds are cut down to whole seconds: 125900 gives " [125]"; a negative value leaves
      // the suffix off.
      long lastSeenMillis = ProfileStore.getProfile(getFingerprint()).getLastSeenMillis();
      String lastSeenSec  = "";
      if (lastSeenMillis>=0){
        lastSeenSec = new StringBuffer(" [").append(lastSeenMillis/1000).append("]").toString();
      }
      // A null or empty message yields "name [125]", otherwise "name (msg) [125]"; String.valueOf
      // turns a null name into the text "null".
      if(this.statusMsg==null || this.statusMsg.equals(""))
	  return new StringBuffer(String.valueOf(name)).append(lastSeenSec).toString();
      else
	  return new StringBuffer(String.valueOf(name)).append(" (").append(statusMsg).append(")").append(lastSeenSec).toString();
    }
    /**
     * Getter for property fingerprint.
     * @return Value of property fingerprint.
     */
    public java.lang.String getFingerprint() {
        return this.fingerprint;
    }

    /**
     * Setter for property fingerprint.
     * @param fingerprint New value of property fingerprint.
     */
    public void setFingerprint(java.lang.String fingerprint) {
        this.fingerprint = fingerprint;
    }

    /**
     * Getter for property isFriend.
     * @return Value of property isFriend.
     */
    public boolean isFriend() {
        return this.isFriend;
    }

    /**
     * Setter for property isFriend.
     * @param isFriend New value of property isFriend.
     */
    public void setFriend(boolean isFriend) {
        this.isFriend = isFriend;
    }

    /**
     * Getter for property name.
     * @return Value of property name.
     */
    public java.lang.String getName() {
        return this.name;
    }

    /**
     * Setter for property name.
     * @param name New value of property name.
     */
    public void setName(java.lang.String name) {
        this.name = name;
    }

    /**
     * Getter for property status.
     * @return Value of property status.
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * Setter for property status.
     * @param status New value of property status.
     */
    public void setStatus(int status) {
        // The status is stored as given, with no range check.
        this.status = status;
    }

    /**
     * Getter for property statusMsg.
     * @return Value of property statusMsg.
     */
    public java.lang.String getStatusMsg() {
        return this.statusMsg;
    }

    /**
     * Setter for property statusMsg.
     * @param statusMsg New value of property statusMsg.
     */
    public void setStatusMsg(java.lang.String statusMsg) {
        this.statusMsg = statusMsg;
    }

}
