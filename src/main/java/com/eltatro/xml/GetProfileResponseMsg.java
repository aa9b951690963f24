/*
 * Carries a profile as Base64 XML, optionally encrypted under a one-off AES key that is itself
 * encrypted with the requester's public key. The two-argument builder picks the access policy from
 * friendship data in ProfileStore and calls the four-argument builder, which filters, optionally
 * encrypts and serialises. getProfile on the receiving side reverses these steps, and a null
 * sharedKey marks a profile sent without encryption.
 */
package com.eltatro.xml;

import com.eltatro.security.SymmetricCrypter;

import java.io.Serializable;

import org.apache.commons.codec.binary.Base64;

import proximity.debug.Debug;

public class GetProfileResponseMsg implements Serializable
{
    String sharedKey;
    String encryptedProfile;
    
    public GetProfileResponseMsg() {
    }
    
    // Get an unencrypted XML profile string
    public String getProfile() {

        if (sharedKey != null) {
            
            // null when the answer was encrypted for another peer
            String key = com.eltatro.security.SecurityManager.decryptText(getSharedKey());
            if (key == null) return null;
            SymmetricCrypter symmetricCrypter = new SymmetricCrypter(key);
            
            // encryptedProfile holds Base64 of the Base64 ciphertext returned by
            // SymmetricCrypter.encrypt, so one decoding happens here and the second inside
            // decrypt.
            return symmetricCrypter.decrypt(new String(Base64.decodeBase64(getEncryptedProfile()
                    .getBytes())));
        }

        return new String(Base64.decodeBase64(getEncryptedProfile().getBytes()));
    }
    
    public String getEncryptedProfile() {
        return encryptedProfile;
    }

    public void setEncryptedProfile(String encryptedProfile) {
        this.encryptedProfile = encryptedProfile;
    }
    
    public String getSharedKey() {
        return sharedKey;
    }

    public void setSharedKey(String sharedKey) {
        this.sharedKey = sharedKey;
    }

    public static String getProfileResponseMsg(String fingerprint, String pubKey,
            String access, boolean isPrivate) {
        
        GetProfileResponseMsg msg = new GetProfileResponseMsg();
        
        Profile profile = ProfileStore.getProfile(fingerprint).getFilteredProfile(access);
        String xmlProfile = XMLHandler.getXMLFromObject(profile);
        Debug.println("GetProfileResponseMsg:getProfileResponseMsg: xmlProfile = " + xmlProfile);

        String sharedKey = null;
        // A new AES key is made for each response, and only its hex form, encrypted with pubKey,
        // leaves in sharedKey.
        if (isPrivate) {
            
            SymmetricCrypter secureCrypter = new SymmetricCrypter();
            sharedKey = com.eltatro.security.SecurityManager.encryptText(secureCrypter.getSecretKey(), pubKey);
            xmlProfile = secureCrypter.encrypt(xmlProfile);
        }
        
        msg.setSharedKey(sharedKey);
        msg.encryptedProfile = new String(Base64.encodeBase64(xmlProfile.getBytes()));

        return XMLHandler.getXMLFromObject(msg);
    }
    
    public static String getProfileResponseMsg(String requestedFingerprint, String fingerprint) {

        // Every requester gets the superPublic and public categories, and friendship adds more.
        // For example, if fingerprint is in the local friend list but the requested profile does
        // not list it, the policy becomes "superPublic public yourFriends".
        String policy = "superPublic public";

        Profile profile = ProfileStore.getProfile(fingerprint);
        Profile requestedProfile = ProfileStore.getProfile(requestedFingerprint);

        if (ProfileStore.isMyFriend(fingerprint)) {
            policy += " " + Constants.POLICY_YOUR_FRIENDS;
        }

        if (requestedProfile.isFriend(fingerprint)) {
            policy += " " + Constants.POLICY_MY_FRIENDS;
        }
        
        // an answer that holds friends-only categories is encrypted for the requester
        return getProfileResponseMsg(requestedFingerprint, profile.getPublicKey(), policy, policy.contains("Friends"));
    }
}
