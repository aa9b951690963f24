/*
 * Creates and starts the one shared EventQueue when the class is first loaded.
 */
package proximity.events;

public class EventQueueManager {
    public static EventQueue eventQueue;
    
    static {
        eventQueue = new EventQueue();
        eventQueue.start();
    }
}
