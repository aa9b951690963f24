/*
 * Exercises the XML helpers by round-tripping each message type. A static factory on the message
 * class builds an XML string, and XMLHandler.getObjectFromXML parses it back into an object. The
 * string and one field read from the parsed object are then printed. The own profile from
 * ProfileStore supplies the fingerprint, and SecurityManager supplies the public key used by
 * several messages. Each step casts the parsed result to the expected message class, so a string
 * that does not map back to that class ends the run with a cast or null-pointer exception.
 */
package com.eltatro.xml;

import com.eltatro.security.SymmetricCrypter;

/**
* Demonstrates the use of the XML helper classes.
*/
public class TestXML {

    /**
    * @param args the command line arguments
    */
    public static void main(String[] args) {
        String result = null;
        Profile myProfile = null;

        System.out.println(">>> Test: simple");
        // A fresh Profile that stays empty apart from the fingerprint copied in below, so the next
        // round trip shows how a nearly bare profile serializes.
        myProfile = new Profile();

        result = XMLHandler.getXMLFromObject(ProfileStore.getMyProfile());
        System.out.println("MyProfile: " + result);

        myProfile.setFingerprint(ProfileStore.getMyProfile().getFingerprint());

        // Serializes and parses straight back; printing the fingerprint of the parsed copy lets
        // the round trip be checked by eye against the one just set.
        result = XMLHandler.getXMLFromObject(myProfile);
        myProfile = (Profile)XMLHandler.getObjectFromXML(result);
        System.out.println("XML: " + result);
        System.out.println("Fingerprint: " + myProfile.getFingerprint());


        System.out.println(">>> Test: HelloMsg");
        // The number 2000 takes the place of the value HelloEvent passes, which is
        // helloScheduleSize times its current frequency, and "status" takes the place of the GUI
        // status text.
        result = HelloMsg.getHelloMsg(2000, "status");
        HelloMsg helloMsg = (HelloMsg)XMLHandler.getObjectFromXML(result);
        System.out.println("XML: " + result);
        System.out.println("Fingerprint: " + helloMsg.getProfile().getFingerprint());

        System.out.println(">>> Test: GetKeyMsg");
        result = GetKeyMsg.getKeyMsg(
            ProfileStore.getMyProfile().getFingerprint());
        GetKeyMsg getKeyMsg = (GetKeyMsg)XMLHandler.getObjectFromXML(result);
        System.out.println("XML: " + result);
        System.out.println("Fingerprint: " + getKeyMsg.getDestinationFingerprint());

        System.out.println(">>> Test: GetKeyResponseMsg");
        result = GetKeyResponseMsg.getKeyResponseMsg();
        GetKeyResponseMsg getKeyResponseMsg = (GetKeyResponseMsg)XMLHandler.getObjectFromXML(result);
        System.out.println("XML: " + result);
        System.out.println("Fingerprint: " + getKeyResponseMsg.getProfile().getPublicKey());

        System.out.println(">>> Test: GetProfileMsg");
        result = GetProfileMsg.getProfileMsg(
            ProfileStore.getMyProfile().getFingerprint());
        GetProfileMsg getProfileMsg = (GetProfileMsg)XMLHandler.getObjectFromXML(result);
        System.out.println("XML: " + result);
        System.out.println("DestinationFingerprint: " + getProfileMsg.getDestinationFingerprint());

        System.out.println(">>> Test: GetProfileResponseMsg1");
        // The last argument is the only difference from the next case (false here, true there), so
        // comparing the two printed profiles shows what that flag changes in the message.
        result = GetProfileResponseMsg.getProfileResponseMsg(
            ProfileStore.getMyProfile().getFingerprint(),
            com.eltatro.security.SecurityManager.getPublicKey(),
            "public",
            false);
        GetProfileResponseMsg getProfileResponseMsg = (GetProfileResponseMsg)XMLHandler.getObjectFromXML(result);
        System.out.println("XML: " + result);
        System.out.println("Profile: " + getProfileResponseMsg.getProfile());

        System.out.println(">>> Test: GetProfileResponseMsg2");
        result = GetProfileResponseMsg.getProfileResponseMsg(
            ProfileStore.getMyProfile().getFingerprint(),
            com.eltatro.security.SecurityManager.getPublicKey(),
            "public",
            true);
        GetProfileResponseMsg getProfileResponseMsg2 = (GetProfileResponseMsg)XMLHandler.getObjectFromXML(result);
        System.out.println("XML: " + result);
        System.out.println("Profile: " + getProfileResponseMsg2.getProfile());

        System.out.println(">>> Test: StartChat");
        result = StartChatMsg.getStartChatMsg(
            ProfileStore.getMyProfile().getFingerprint());
        StartChatMsg startChatMsg = (StartChatMsg)XMLHandler.getObjectFromXML(result);
        System.out.println("XML: " + result);
        System.out.println("DestinationFingerprint: " + startChatMsg.getDestinationFingerprint());

        System.out.println(">>> Test: StartChatResponse");
        // A new SymmetricCrypter supplies the secret key that goes into the response message,
        // together with the own public key and a short text.
        SymmetricCrypter symmetricCrypter = new SymmetricCrypter();
        result = StartChatResponseMsg.getStartChatResponseMsg(
            "Just a test!",
            com.eltatro.security.SecurityManager.getPublicKey(),
            symmetricCrypter.getSecretKey());
        StartChatResponseMsg startChatResponseMsg = (StartChatResponseMsg)XMLHandler.getObjectFromXML(result);
        System.out.println("XML: " + result);
        System.out.println("Plaintext: " + startChatResponseMsg.getDestinationFingerprint());

    }

}
