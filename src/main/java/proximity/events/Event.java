/*
 * Base for deferred work: the constructor fixes an absolute due time of now plus offset, and
 * subclasses override run.
 */
package proximity.events;

public class Event {

    public Event(long offset) {
        timestamp = System.currentTimeMillis() + offset;
    }
    
    public void run() {
    }
    
    public long getTimestamp() {
        return timestamp;
    }
    
    protected long timestamp;
}
