/*
 * Starts the program: builds the window through one public static ProximityGUI, then constructs
 * CommManager once showGUI has returned.
 */
package proximity.ui;

import proximity.comm.CommManager;

/**
 * Construct the gui, the comm manager and fire it all up
 */
public class ProximityMain {

	public static ProximityGUI proximityGUI = new ProximityGUI();

	public static void main( String args[] ) {
		// Show the gui
		proximityGUI.showGUI();
		// Start the communication manager
		new CommManager();
	}
}
