/*
 * Multicasts a key request for one fingerprint after a random delay of up to Config.getKeyDelay,
 * unless ProfileStore already knows that fingerprint when the event runs.
 */
package proximity.comm;

import com.eltatro.xml.GetKeyMsg;
import com.eltatro.xml.ProfileStore;

import proximity.config.Config;
import proximity.debug.Debug;
import proximity.events.Event;

/**
* Communication event for asking for someone
* else' public key
*/
public class GetKeyEvent
    extends Event {

    /**
    * Fingerprint of the profile we're looking up.
    */
    String fingerprint;

    /**
    * Initializes this event.
    * @param fp fingerprint of the profile to look up
    */
    public GetKeyEvent(String fp) {
        // Math.random lies in [0,1), so the rounded delay is between 0 and getKeyDelay inclusive,
        // spreading out requests created at the same moment.
        super(Math.round(Math.random() * Config.getKeyDelay));
        fingerprint = fp;
    }

    /**
    * Starts this event.
    */
    public void run() {
        Debug.println("GetKeyEvent:run");
        // only send getKey() if profile is unknown
        if (ProfileStore.isKnown(fingerprint)) {
            Debug.println("GetKeyEvent:run: not necessary anymore");
            return;
        }

        // send query message
        MulticastManager.send(GetKeyMsg.getKeyMsg(fingerprint));
    }
}
