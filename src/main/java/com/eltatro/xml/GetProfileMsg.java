/*
 * Builds the XML text of a profile request that names both the sender and the destination.
 * getProfileMsg takes the sender fingerprint from the local profile in ProfileStore and the
 * destination from its argument, fills a new message with both, and serialises it through
 * XMLHandler into the string the caller sends.
 */
package com.eltatro.xml;

import java.io.Serializable;

public class GetProfileMsg implements Serializable
{
    String senderFingerprint;
    String destinationFingerprint;

    public GetProfileMsg() {
    }
    
    public String getDestinationFingerprint() {
        return destinationFingerprint;
    }

    public void setDestinationFingerprint(String destinationFingerPrint) {
        this.destinationFingerprint = destinationFingerPrint;
    }
    
    public String getSenderFingerprint() {
        return senderFingerprint;
    }

    public void setSenderFingerprint(String senderFingerprint) {
        this.senderFingerprint = senderFingerprint;
    }

    public static String getProfileMsg(String destinationFingerprint) {

        GetProfileMsg msg = new GetProfileMsg();

        Profile profile = ProfileStore.getMyProfile();
        msg.setSenderFingerprint(profile.getFingerprint());
        msg.setDestinationFingerprint(destinationFingerprint);

        return XMLHandler.getXMLFromObject(msg);
    }
}
