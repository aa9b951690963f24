/*
 * Reply to a chat start that adds a shared secret to the sender's and destination's fingerprints.
 * The secret is encrypted with the contact's public key through SecurityManager, and
 * getStartChatResponseMsg builds the reply and serializes it to XML with XMLHandler.
 */
package com.eltatro.xml;

import java.io.Serializable;

import com.eltatro.security.SecurityManager;

/**
 * start chat response message
 */
	public class StartChatResponseMsg implements Serializable {
	String senderFingerprint; /* fingerPrint corresponding to the sender */
	String destinationFingerprint;/* fingerPrint corresponding to the destination */
	String sharedKey; /* the shared secret, encrypted */
	/**
	 * constructor for message
	 */
	public StartChatResponseMsg() {
	}
	/**
	 * get shared key
	 * @return shared key
	 */
	public String getSharedKey() {
		return sharedKey;
	}
	/**
	 * sets shared key
	 * @param sharedKey shared key
	 */
	public void setSharedKey(String sharedKey) {
		this.sharedKey = sharedKey;
	}
/**
 * get finger print of destination node
 * @return destination node finger print
 */
	public String getDestinationFingerprint() {
		return destinationFingerprint;
	}
/**
 * set the finger print of destination node
 * @param destinationFingerPrint finger print of destination node
 */
	public void setDestinationFingerprint(String destinationFingerPrint) {
		this.destinationFingerprint = destinationFingerPrint;
	}
/**
 * getter of sender finger print
 * @return finger print
 */
	public String getSenderFingerprint() {
		return senderFingerprint;
	}
/**
 * setter of sender finger print
 * @param senderFingerPrint sender finger print 
 */
	public void setSenderFingerprint(String senderFingerPrint) {
		this.senderFingerprint = senderFingerPrint;
	}	
	/**
	 * creating the response to the chat start
	 * @param destinationFingerPrint destination finger print
	 * @param contactPublicKey  destination public key, used to encrypt the secret key
	 * @param contactSecretKey shared secret key
	 * @return XML string
	 */
	public static String getStartChatResponseMsg(String destinationFingerPrint, String contactPublicKey, String contactSecretKey){
		StartChatResponseMsg startChatResponseMsg = new StartChatResponseMsg();
		Profile myProfile = ProfileStore.getMyProfile();
		// The sender is always the local profile's fingerprint, not a parameter.
		startChatResponseMsg.setSenderFingerprint(myProfile.getFingerprint());
		startChatResponseMsg.setDestinationFingerprint(destinationFingerPrint);
		// Only the encrypted form is stored in the message; the plain contactSecretKey passed in
		// is never placed in a field.
		startChatResponseMsg.setSharedKey(SecurityManager.encryptText(contactSecretKey, contactPublicKey));
		return XMLHandler.getXMLFromObject(startChatResponseMsg);
	}
}
