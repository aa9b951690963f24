/*
 * Multicasts a request for the current version of one stored profile after a random delay of up to
 * Config.getProfileDelay.
 */
package proximity.comm;

import com.eltatro.xml.GetProfileMsg;
import com.eltatro.xml.Profile;
import com.eltatro.xml.ProfileStore;

import proximity.config.Config;
import proximity.debug.Debug;
import proximity.events.Event;

/**
* Communication event for asking for someone
* information.
*/
public class GetProfileEvent
    extends Event {

    /**
    * Profile we're looking up.
    */
    Profile profile;

    /**
    * Initializes this event.
    * @param p profile to look up
    */
    public GetProfileEvent(Profile p) {
        super(Math.round(Math.random() * Config.getProfileDelay));
        profile = p;
    }

    /**
    * Starts this event.
    */
    public void run() {
        Debug.println("GetProfileEvent::run");
        // skip getProfile() if profile is locally fresh and need not be kept up to date
        if (ProfileStore.isLocalFresh(profile) && !profile.getKeepUptodate()) {
            Debug.println("GetProfileEvent::run: not necessary anymore");
            return;
        }
        MulticastManager.send(GetProfileMsg.getProfileMsg(profile.getFingerprint()));
    }
}
