/*
 * Message carrying the sender's and the destination's fingerprints to open a chat. getStartChatMsg
 * takes the sender from the local profile in ProfileStore and returns the message serialized to
 * XML through XMLHandler.
 */
package com.eltatro.xml;

import java.io.Serializable;

/**
 * Starting chat message PDU. Used for starting a chat between two nodes
 */
	public class StartChatMsg implements Serializable {
	String senderFingerprint; /* fingerPrint corresponding to the sender */
	String destinationFingerprint;/* fingerPrint corresponding to the destination */
	
	/**
	 * Constructor to establish chat between nodes
	 */
	public StartChatMsg() {
	}
/**
 * getter for destination finger print
 * @return finger print
 */
	public String getDestinationFingerprint() {
		return destinationFingerprint;
	}
/**
 * sets the destination finger print
 * @param destinationFingerPrint finger print of destination node
 */
	public void setDestinationFingerprint(String destinationFingerPrint) {
		this.destinationFingerprint = destinationFingerPrint;
	}
/**
 * getter for finger print of sender node
 * @return finger print
 */
	public String getSenderFingerprint() {
		return senderFingerprint;
	}
/**
 * sets the sender finger print 
 * @param senderFingerPrint finger print of sender node
 */
	public void setSenderFingerprint(String senderFingerPrint) {
		this.senderFingerprint = senderFingerPrint;
	}	
	/**
	 * creates starting chat message
	 * @param destinationFingerPrint finger print of destination node
	 * @return XML string
	 */
	public static String getStartChatMsg(String destinationFingerPrint){
		StartChatMsg startChatMsg = new StartChatMsg();
		// First use of ProfileStore triggers its static loading of profile.xml and the profiles/
		// directory.
		Profile myProfile = ProfileStore.getMyProfile();
		startChatMsg.setSenderFingerprint(myProfile.getFingerprint());
		startChatMsg.setDestinationFingerprint(destinationFingerPrint);
		// Only the two fingerprints are set, so the XML carries no key material.
		return XMLHandler.getXMLFromObject(startChatMsg);
	}
}
