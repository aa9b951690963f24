/*
 * Refreshes the GUI status and then schedules a new copy of itself. The update therefore repeats
 * about every guiUserListDelay milliseconds on the shared queue thread.
 */
package proximity.events;

import proximity.config.Config;
import proximity.debug.Debug;
import proximity.ui.ProximityMain;

public class UpdateStatusEvent extends Event {

    public UpdateStatusEvent() {
        super(Config.guiUserListDelay);
    }
    
    public void run() {
        Debug.println("UpdateStatusEvent:run");
        ProximityMain.proximityGUI.updateStatus();
        EventQueueManager.eventQueue.addEvent(new UpdateStatusEvent());
    }
    
}
