/*
 * Test event that prints its id when run. The constructor prints the computed due time, not the
 * offset it was given.
 */
package proximity.events;

public class PrintEvent extends Event {

    String id;
    
    public PrintEvent(long offset, String id) {
        super(offset);
        this.id = id;
        System.out.println("PrintEvent: offset = " + timestamp + " id = " + this.id);
    }
    
    public void run() {
        System.out.println("PrintEvent:run: id = " + id );
    }
}
