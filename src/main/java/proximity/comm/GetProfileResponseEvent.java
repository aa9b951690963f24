/*
 * Sends a requested profile back to the peer that asked for it, after a random delay of up to
 * Config.getProfileResponseDelay. Nothing is sent if ProfileStore reports the requested profile
 * fresh by then. Messages of up to 1300 characters go out by multicast. Longer ones go over TCP to
 * the sender's stored IP address, preceded by a SendProfileMsg carrying the fingerprint, the
 * profile version and the message length.
 */
package proximity.comm;

import com.eltatro.xml.GetProfileResponseMsg;
import com.eltatro.xml.Profile;
import com.eltatro.xml.ProfileStore;
import com.eltatro.xml.SendProfileMsg;

import proximity.config.Config;
import proximity.debug.Debug;
import proximity.events.Event;

/**
* Communication event for retrieving
* information about a friend.
*/
public class GetProfileResponseEvent
    extends Event {

    /**
    * Fingerprint of the profile.
    */
    String requestedFingerprint;

    /**
    * Fingerprint of the friend.
    */
    String senderFingerprint;

    /**
    * Initializes this event.
    * @param requested fingerprint of the requested profile
    * @param sender fingerprint of the requesting friend
    */
    public GetProfileResponseEvent(
        String requested, String sender) {
        super(Math.round(Math.random() * Config.getProfileResponseDelay));
        requestedFingerprint = requested;
        senderFingerprint = sender;
    }

    /**
    * Starts this event.
    */
    public void run() {
        Debug.println("GetProfileResponseEvent:run");
        // only send msg if profile is not in fresh state
        if (ProfileStore.isFresh(requestedFingerprint)) {
            Debug.println("GetProfileResponseEvent:run: not necessary anymore");
            return;
        }

        String msg = GetProfileResponseMsg.getProfileResponseMsg(
            requestedFingerprint, senderFingerprint);
        Debug.println("GetProfileResponseEvent:run: msg = " + msg);
        // The limit counts string characters, not encoded bytes, and a message of exactly 1300
        // still goes by multicast.
        if (msg.length() > 1300) {
            // do not send UDP msg but TCP
            Profile requestedProfile = ProfileStore.getProfile(requestedFingerprint);
            String sendProfileMsgStr = SendProfileMsg.sendProfileMsg(
                requestedFingerprint,
                requestedProfile.getVersion(),
                msg.length());
            String address = ProfileStore.getProfile(senderFingerprint).getIpAddress();
            Debug.println("GetProfileResponseEvent:run: send using TCPManager to " + address);
            // The announcing SendProfileMsg and the full response go to TCPManager together with
            // the sender's address.
            TCPManager.send(sendProfileMsgStr, msg, address);
        } else {
            // send the msg
            Debug.println("GetProfileResponseEvent:run: send using MulticastManager");
            MulticastManager.send(msg);
        }
    }
}
