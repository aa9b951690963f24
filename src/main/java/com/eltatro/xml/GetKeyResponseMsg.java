/*
 * Builds the XML reply to a key request, wrapping a profile filtered with the "superPublic"
 * policy. That profile is either the local user's own profile or the stored profile for a given
 * fingerprint. Both builders create a fresh message, set its profile and serialise it through
 * XMLHandler.
 */
package com.eltatro.xml;

import java.io.Serializable;

public class GetKeyResponseMsg implements Serializable
{
    Profile profile;

    public GetKeyResponseMsg() {
    }
    
    public Profile getProfile() {
        return profile;
    }

    public void setProfile(Profile profile) {
        this.profile = profile;
    }

    public static String getKeyResponseMsg() {

        GetKeyResponseMsg msg = new GetKeyResponseMsg();

        Profile profile = ProfileStore.getMyProfile().getFilteredProfile(
                "superPublic");
        msg.setProfile(profile);

        return XMLHandler.getXMLFromObject(msg);
    }

    public static String getKeyResponseMsg(String fingerprint) {

        GetKeyResponseMsg msg = new GetKeyResponseMsg();

        Profile profile = ProfileStore.getProfile(fingerprint).getFilteredProfile(
                "superPublic");
        msg.setProfile(profile);

        return XMLHandler.getXMLFromObject(msg);
    }
}
