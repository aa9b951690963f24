/*
 * Broadcasts a periodic presence message and adapts its own interval to the measured multicast
 * load. A static schedule queue holds the coming delays. Each run appends the current frequency
 * until the queue holds Config.helloScheduleSize entries, then takes the oldest entry as the delay
 * for the next HelloEvent. A change in frequency therefore takes effect only after the delays
 * already queued are used up. The message itself carries helloScheduleSize times the current
 * frequency.
 */
package proximity.comm;

import com.eltatro.xml.HelloMsg;

import java.util.LinkedList;

import proximity.config.Config;
import proximity.debug.Debug;
import proximity.events.Event;
import proximity.events.EventQueueManager;
import proximity.ui.ProximityMain;

/**
* Communication event for sending a presence
* message to friends
*/
public class HelloEvent extends Event {

    /**
    * Current frequency used for sending hello messages.
    */
    private static int frequency = Config.helloFrequency;

    /**
    * Linked list to schedule the hello messages.
    */
    private static LinkedList schedule = new LinkedList();

    /**
    * Rounds to wait before trying to increase the
    * frequency again.
    */
    private static int waitRounds = 0;

    /**
    * Initializes this event.
    * @param delay how long to wait for before sending this event
    */
    public HelloEvent(int delay) {
        super(delay);
    }

    /**
    * Initializes this event.
    * @param delay how long to wait for before sending this event
    */
    public HelloEvent(Integer delay) {
        // Lets run pass the Integer taken from the schedule without unboxing it first.
        super(delay.intValue());
    }

    /**
    * Starts this event.
    */
    public void run() {

        int datagramStatistics = MulticastManager.getDatagramStatistics();
        Debug.println("HelloEvent:run: datagramStatistics: " + datagramStatistics +
            " online: " + Config.online);

        // check out if our message load is to big
        if (((datagramStatistics*1000) / Config.datagramStatisticsTimespan) >
             Config.helloMaxLoad) {
            // we're using to much bandwidth; the interval grows up to helloMaxFrequency
            if (waitRounds > 0) waitRounds--;
            else if (frequency < Config.helloMaxFrequency) {
                frequency = frequency + Config.helloFrequency;
                waitRounds = Config.helloScheduleSize;
            }
        } else if  (frequency > Config.helloFrequency) {
            // try to decrese message load
            frequency = frequency - Config.helloFrequency;
        }

        // fill up the schedule
        while (schedule.size() < Config.helloScheduleSize) {
            Debug.println("HelloEvent:run: add " + frequency);
            schedule.addLast(frequency);
        }

        // send the hello msg
        if (Config.online) {
            // Sent only while online, but the next HelloEvent is still queued below, so
            // broadcasting resumes when Config.online turns true.
            MulticastManager.send(HelloMsg.getHelloMsg(
                Config.helloScheduleSize * frequency,
                ProximityMain.proximityGUI.getStatusMessage()));
        }

        // wake the task up later
        EventQueueManager.eventQueue.addEvent(
            new HelloEvent((Integer)schedule.removeFirst()));
    }
}
