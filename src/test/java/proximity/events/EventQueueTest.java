/*
 * Starts a fresh queue thread for each test. testAddEvent schedules two print events and sleeps
 * past both so their output appears.
 */
package proximity.events;

import junit.framework.TestCase;

public class EventQueueTest extends TestCase {
    
    EventQueue eventQueue;

    public EventQueueTest(String arg0) {
        super(arg0);
    }

    protected void setUp() throws Exception {
        super.setUp();
        eventQueue = new EventQueue();
        eventQueue.start();
        System.out.println("eventQueue created");
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testRun() {
    }

    public void testEventQueue() {
    }

    public void testAddEvent() {
        // The events are added out of order, but the queue sorts by due time, so "event1k" prints
        // at about 1 s and "event2k" at about 5 s. The 10 s sleep outlasts both.
        eventQueue.addEvent(new PrintEvent(5000, "event2k"));
        eventQueue.addEvent(new PrintEvent(1000, "event1k"));
        try {
            System.out.println("testEventQueue: waiting...");
            Thread.sleep(10000);
            System.out.println("testEventQueue: end..");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
