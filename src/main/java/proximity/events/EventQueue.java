/*
 * Runs scheduled events on its own thread in order of due time. addEvent stores each event in a
 * sorted map keyed by timestamp and notifies the thread. run loops forever while holding the map's
 * lock: it waits while the map is empty or the earliest key lies ahead, and otherwise removes and
 * runs the earliest event. Events therefore run on this thread with the lock held.
 */
package proximity.events;

import java.util.Collections;
import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;

import proximity.debug.Debug;

public class EventQueue extends Thread {

	public EventQueue() {
		eventQueue = Collections.synchronizedSortedMap(new TreeMap());
	}

	public void addEvent(Event event) {
		Debug.println("EventQueue:addEvent: adding " + event.getClass().getName());
		synchronized (eventQueue) {
			Long timestamp = event.getTimestamp();
			// A taken timestamp is bumped by one millisecond until it is free. Two events due at
			// 1000 get keys 1000 and 1001, so both are kept in the order they were added.
			while (eventQueue.containsKey(timestamp)) {
				// make this timestamp unique
				timestamp = timestamp + 1;
			}
			eventQueue.put(timestamp, event);
			// Wakes run if it is waiting, so an event due earlier than the one it sleeps toward is
			// considered at once.
			eventQueue.notify();
		}
	}

	public void printEventQueue() {
		Iterator iter = eventQueue.keySet().iterator();
		while (iter.hasNext()) {
			Long timestamp = (Long) iter.next();
			Event e = (Event) eventQueue.get(timestamp);
			Debug.println("EventQueue:printEventQueue: " + timestamp + " " + e.getClass().getName());
		}
	}

	public void run() {
		Debug.println("EventQueue:run");
		try {
			synchronized (eventQueue) {
				while (true) {
					printEventQueue();
					while (eventQueue.isEmpty()) {
						// queue is empty, go to deep sleep
						Debug.println("EventQueue:run: queue is empty, going to deep sleep...");
						// The one-second timeout makes the loop recheck even without a notify.
						eventQueue.wait(1000);
						Debug.println("EventQueue:run: returning from deep sleep");
					}
					// queue is not empty
					Long timestamp = (Long) eventQueue.firstKey();
					long currentTime = System.currentTimeMillis();
					// The comparison is strict: an event due exactly now takes the else branch,
					// gets an interval of 0, skips the wait and is popped on the next pass.
					if (timestamp < currentTime) {
						Debug.println("EventQueue:run: poping an event from queue (" + timestamp + " > " + System.currentTimeMillis() + ")");
						Event e = (Event) eventQueue.remove(timestamp);
						Debug.println("EventQueue:run: " + e.getClass().getName() + " was poped");
						e.run();
					} else {
						// go to sleep until timestamp is reached
						long interval = timestamp.longValue() - currentTime;
						Debug.println("EventQueue:run: going to sleep for " + interval + "ms...");
						if (interval > 0) {
							eventQueue.wait(interval);
						}
						Debug.println("EventQueue:run: returning from sleep");
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public SortedMap eventQueue;

}
