/*
 * Builds the XML hello message that announces the local profile, filtered with "superPublic" and
 * stripped of its public key, together with a ttl and a status. The XML text is cached in static
 * fields along with the ttl, status and profile version it was built from, so repeated calls with
 * unchanged inputs reuse it.
 */
package com.eltatro.xml;

import java.io.Serializable;

public class HelloMsg implements Serializable
{
    Profile profile;
    Integer ttl;
    String status;
    
    static private int myTtl;
    static private String myStatus;
    static private int myVersion;
    static private String xmlHelloMsg;

    public HelloMsg() {
    }
    
    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public Integer getTtl() {
        return ttl;
    }

    public void setTtl(Integer ttl) {
        this.ttl = ttl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    // Returns the cached message while ttl, status and profile version are unchanged
    public static String getHelloMsg(int ttl, String status) {
        
        // The version is read before the check, so a different profile version forces a rebuild
        // even when ttl and status match.
        int version = ProfileStore.getMyProfile().getVersion();
        if (ttl == myTtl && myStatus == status
                && version == myVersion) {
            return xmlHelloMsg;
        }

        HelloMsg msg = new HelloMsg();

        Profile profile = ProfileStore.getMyProfile().getFilteredProfile("superPublic");
        profile.deletePublicKey();
        msg.setProfile(profile);
        msg.setTtl(ttl);
        msg.setStatus(status);

        myTtl = ttl;
        myStatus = status;
        myVersion = version;
        xmlHelloMsg = XMLHandler.getXMLFromObject(msg);
        
        return xmlHelloMsg;
    }
}
