/*
 * Starts the TCP services and seeds the shared event queue with three events: hello broadcasts,
 * background profile lookups and a status update. HelloEvent and GenericLookupEvent each queue
 * their own successor when they run, so one initial event of each keeps them repeating.
 */
package proximity.comm;

import proximity.config.Config;
import proximity.events.EventQueueManager;
import proximity.events.UpdateStatusEvent;

/**
* Communication layer of proximity.
* The purpose of the class is to start
* different communication services and
* to schedule them.
* The communication service lookup is
* responsoble of less important communication
* dudes like looking up old or new profiles.
*/
public class CommManager {

    /**
    * Handler class for sending and receiving on TCP.
    */
    TCPManager tcpManager;

    /**
    * Initializes the communication layer.
    */
    public CommManager() {
        tcpManager = new TCPManager();
        tcpManager.start();
        TCPChatManager.start();

        // schedule some of our comm events
        EventQueueManager.eventQueue.addEvent(
            new HelloEvent(Config.helloFrequency));
        EventQueueManager.eventQueue.addEvent(
            new GenericLookupEvent(Config.genericLookupFrequency));
        EventQueueManager.eventQueue.addEvent(
            new UpdateStatusEvent());
    }

}
