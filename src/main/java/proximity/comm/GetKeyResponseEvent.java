/*
 * Answers a key request by multicasting a key response for the fingerprint after a random delay of
 * up to Config.getKeyResponseDelay. The response is sent only if ProfileStore still reports that
 * fingerprint fresh when the event runs.
 */
package proximity.comm;

import com.eltatro.xml.GetKeyResponseMsg;
import com.eltatro.xml.ProfileStore;

import proximity.config.Config;
import proximity.debug.Debug;
import proximity.events.Event;

/**
* Communication event for sending a public key
* to a friend
*/
public class GetKeyResponseEvent extends Event {

    /**
    * MulticastManager reference.
    */
    MulticastManager mcastManager;

    /**
    * Fingerprint of the profile.
    */
    String fingerprint;

    /**
    * Initializes this event.
    * @param fp fingerprint of the requested profile
    * @param mcastManager MulticastManager to use
    */
    public GetKeyResponseEvent(String fp, MulticastManager mcastManager) {
        // Same delay scheme as the other lookup events: Math.random times the configured maximum,
        // rounded, so from 0 up to getKeyResponseDelay.
        super(Math.round(Math.random() * Config.getKeyResponseDelay));
        fingerprint = fp;
        this.mcastManager = mcastManager;
    }

    /**
    * Starts this event.
    */
    public void run() {
        Debug.println("GetKeyResponseEvent::run");
        // Freshness is tested at run time, not at construction, so what changed during the delay
        // decides whether anything is sent.
        if (ProfileStore.isFresh(fingerprint)) {
            String getKeyResponseMsg = GetKeyResponseMsg.getKeyResponseMsg(fingerprint);
            MulticastManager.send(getKeyResponseMsg);
        } else {
            Debug.println("GetKeyResponseEvent::run: not necessary anymore");
        }
    }
}
