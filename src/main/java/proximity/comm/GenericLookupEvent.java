/*
 * Runs a periodic background lookup over a sorted queue of fingerprints: the own profile's
 * friends, every stored profile, and their friends. Each run triggers at most one network request.
 * An unknown fingerprint gets a key request, and a known one marked keep-up-to-date gets a profile
 * request. The queue and its iterator are static, so progress carries over between runs, and the
 * queue is rebuilt from ProfileStore only once the iterator is exhausted. Every run ends by
 * queueing the next run after the current frequency, which starts at Config.genericLookupFrequency
 * and grows by that step while the load is above Config.genericLookupMaxLoad.
 */
package proximity.comm;

import com.eltatro.xml.Profile;
import com.eltatro.xml.ProfileStore;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import proximity.config.Config;
import proximity.debug.Debug;
import proximity.events.Event;
import proximity.events.EventQueueManager;

/**
* Communication event for
* looking up information about
* old or new profiles.
*/
public class GenericLookupEvent
    extends Event {

    /**
    * Queue with all hashes identifiing profiles
    * which may be seeded.
    */
    private static SortedSet fingerprintQueue;

    /**
    * Iterator for fingerprintQueue.
    */
    static Iterator iter;

    /**
    * Frequency for sending profile lookups.
    */
    private static int frequency = Config.genericLookupFrequency;

    /**
    * Static initializer
    */
    static {
        // The iterator starts on an empty set, so the first run finds hasNext false and builds the
        // queue.
        fingerprintQueue = new TreeSet();
        iter = fingerprintQueue.iterator();
    }

    /**
    * Updates the lookup queue.
    * Insert all new fingerprints of the profiles
    * which are not yet in the fingerprint queue
    * and have to be read
    * @param fingerprint fingerprint to add to the queue if needed
    */
    private static void singleUpdate(String fingerprint) {
        // An unknown fingerprint is always queued so its key can be requested. A known one is
        // queued only while its profile is not isKeepUptodateFresh. The TreeSet ignores repeats
        // anyway, so this check mainly skips the debug output.
        if (!fingerprintQueue.contains(fingerprint)) {
            if (ProfileStore.isKnown(fingerprint)) {
                Profile friendProfile = ProfileStore.getProfile(fingerprint);
                if (!friendProfile.isKeepUptodateFresh()) {
                    Debug.println("GenericLookupEvent:update: adding* " + fingerprint);
                    fingerprintQueue.add(fingerprint);
                }
            } else {
                Debug.println("GenericLookupEvent:update: adding " + fingerprint);
                fingerprintQueue.add(fingerprint);
            }
        }
    }

    /**
    * Updates the lookup queue.
    * Insert all new fingerprints of the profiles
    * which are not yet in the fingerprint queue
    * and are requested to be read
    * @param profile profile whose friends are added
    */
    private static void update(Profile profile) {
        // get friends
        Set friends = profile.getFriends().keySet();
        if (friends.isEmpty()) {
            return;
        }

        Iterator iterFriends = friends.iterator();
        while (iterFriends.hasNext()) {
            singleUpdate((String)iterFriends.next());
        }
    }

    /**
    * Updates the lookup queue.
    * Insert all new fingerprints of the profiles
    * which are not yet in the fingerprint queue
    * and are requested to be read
    */
    private static synchronized void update() {
        // prevent conflictions
        boolean done = false;

        //clear the fingerprint queue
        fingerprintQueue = new TreeSet();
        // Only the own profile's friends are added here, not the own fingerprint itself.
        update(ProfileStore.getMyProfile());

        // ProfileStore can change during the walk, and a ConcurrentModificationException restarts
        // the whole walk. Entries added before the restart stay in the set, and the set drops the
        // repeats.
        while (!done) {
            done = true;
            try {
                // iterate over the known profiles
                Iterator iter = ProfileStore.getPeopleProfiles().values().iterator();
                while (iter.hasNext()) {

                    // get friends
                    Profile profile = (Profile)iter.next();
                    singleUpdate(profile.getFingerprint());
                    update(profile);
                }
            } catch (ConcurrentModificationException e) {
                done = false;
            }
        }
        // The static iterator is replaced only after the rebuild, so the run continues from the
        // start of the new set.
        iter = fingerprintQueue.iterator();
    }

    /**
    * prints the actual fingerprint queue.
    */
    private static void printFingerprintQueue() {
        Debug.println("GenericLookupEvent:printFingerprintQueue: queue size = " + fingerprintQueue.size());
        Iterator iter = fingerprintQueue.iterator();
        while (iter.hasNext()) {
            Debug.println("GenericLookupEvent:printFingerprintQueue: " + iter.next());
        }
    }

    /**
    * Initializes this event.
    * @param delay how long to wait for before running this event
    */
    public GenericLookupEvent(int delay) {
        super(delay);
    }

    /**
    * Starts this event.
    */
    public void run() {
        // work on current queue. Call function to
        // put the fingerpints of friends to this queue.
        // Ask for friend of friend and friends profiles
        // fingerprint.

        int datagramStatistics = MulticastManager.getDatagramStatistics();
        Debug.println("GenericLookupEvent:run: datagramStatistics: " + datagramStatistics);

        // try to decrese message load
        if (Config.online) {
            // Load is datagrams*1000 / datagramStatisticsTimespan with integer division. For
            // example, 30 datagrams and a timespan of 10000 give 3, which is compared with
            // genericLookupMaxLoad. Above it, frequency grows by one genericLookupFrequency step;
            // otherwise it shrinks by one step while above the base.
            if (((datagramStatistics*1000) / Config.datagramStatisticsTimespan) >
                Config.genericLookupMaxLoad) {
                frequency = frequency + Config.genericLookupFrequency;
            } else if (frequency > Config.genericLookupFrequency) {
                frequency = frequency - Config.genericLookupFrequency;
            }

            // Rebuilds only when the current queue is used up, so each fingerprint gets its turn
            // before any is revisited.
            if (! iter.hasNext()) {
                update();
                printFingerprintQueue();
            }
            // Stops after queueing one request. Known profiles not marked keep-up-to-date are only
            // logged and passed over, so one run can skip several entries and send nothing.
            while (iter.hasNext()) {
                String fingerprint = (String)iter.next();
                if (!ProfileStore.isKnown(fingerprint)) {
                    Debug.println("GenericLookupEvent:run: asking for " + fingerprint);
                    // GetKeyEvent adds its own random delay and checks isKnown again before
                    // sending.
                    EventQueueManager.eventQueue.addEvent(new GetKeyEvent(fingerprint));
                    break;
                } else {
                    Profile friendProfile = ProfileStore.getProfile(fingerprint);
                    if (friendProfile.getKeepUptodate()) {
                        EventQueueManager.eventQueue.addEvent(new GetProfileEvent(friendProfile));
                        break;
                    } else {
                        Debug.println("GenericLookupEvent:run: " + fingerprint + " should be removed");
                    }
                }
            }
        }
        // Queued even while offline, so lookups resume as soon as Config.online becomes true.
        EventQueueManager.eventQueue.addEvent(new GenericLookupEvent(frequency));
    }
}
