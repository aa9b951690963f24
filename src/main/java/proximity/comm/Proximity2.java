/*
 * Entry point whose only work is constructing a CommManager.
 */
package proximity.comm;

public class Proximity2 {


	public static void main(String[] args) {
		new CommManager();
	}
	
}
