/*
 * Builds the XML text of a request that carries only a destination fingerprint by filling a new
 * GetKeyMsg and passing it to XMLHandler.getXMLFromObject.
 */
package com.eltatro.xml;

import java.io.Serializable;

public class GetKeyMsg implements Serializable
{
    String destinationFingerprint;

    public GetKeyMsg() {
    }
    
    public String getDestinationFingerprint() {
        return destinationFingerprint;
    }

    public void setDestinationFingerprint(String destinationFingerPrint) {
        this.destinationFingerprint = destinationFingerPrint;
    }

    public static String getKeyMsg(String fingerprint) {

        GetKeyMsg msg = new GetKeyMsg();
        msg.setDestinationFingerprint(fingerprint);

        return XMLHandler.getXMLFromObject(msg);
    }
}
