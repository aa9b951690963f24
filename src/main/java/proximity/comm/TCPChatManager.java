/*
 * Listens for incoming chat connections and keeps the map from fingerprint to live
 * TCPChatConnection that the static chat calls use. The static initializer binds the server socket
 * to Config.hostAddress and Config.tcpChatPort with a backlog of 10 and creates the synchronized
 * map. start() runs the accept loop on a new thread. sendMessage, openChat and closeChat look up
 * the map, and sending to a peer that is not connected reports it and starts dialing.
 */
package proximity.comm;

import com.eltatro.xml.Profile;
import com.eltatro.xml.ProfileStore;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import proximity.config.Config;
import proximity.debug.Debug;
import proximity.ui.ProximityMain;

public class TCPChatManager implements Runnable {
	
	static ServerSocket socket;
	
	/**
	 * Keys are fingerprint strings and values are TCPChatConnection objects. The TCPChatConnection
	 * constructors add entries and its close() removes them.
	 */
	public static Map chatConnections;
	
	static {
		
		Debug.println("TCPChatManager:TCPChatManager");
		
		try {
			
			// A bind failure leaves socket null and is only logged.
			socket = new ServerSocket(Config.tcpChatPort, 10, InetAddress.getByName(Config.hostAddress));
			
		} catch(IOException e) {
			
			Debug.println("Socket error.");
			e.printStackTrace();
			
		}

		chatConnections = Collections.synchronizedMap(new HashMap());
		
	}
	
	
	public static void start() {
		
		new Thread(new TCPChatManager()).start();
		
	}

	public void run() {
		
		Debug.println("TCPChatManager:run");
		
		try {
			
			while (true) {
			
				// Blocks until a peer connects; any accept error ends the loop and stops
				// listening.
				final Socket connection = socket.accept();
	
				Debug.println("TCPChatManager:run: new connection...");
				
				// the constructor waits for the peer's first line, so it runs on a thread of its own
				new Thread() {
					public void run() {
						TCPChatConnection tcpChatConnection = new TCPChatConnection(connection);
						tcpChatConnection.start();
					}
				}.start();
				
			}
			
		} catch (IOException e) {
			
			Debug.println("TCPChatManager:run: error in accept");
			e.printStackTrace();
			
			return;
			
		}
		
	}
	
	
	public static void sendMessage(String fingerprint, String message) {
		
		Debug.println("TCPChatManager:sendMessage");
		
		if (chatConnections.containsKey(fingerprint) == true) {
		
			TCPChatConnection tcpChatConnection =
				(TCPChatConnection) chatConnections.get(fingerprint);
			
			tcpChatConnection.send(message);
			
		} else {
			
			ProximityMain.proximityGUI.controlMessage(fingerprint, "*** The other party is not connected!");
			// The message itself is not kept, so it is not sent once the new connection is up.
			openChat(fingerprint);
			
		}
		
	}
	

	public static void openChat(String fingerprint) {
		
		Debug.println("TCPChatManager:openChat");
		
		Profile profile = ProfileStore.getProfile(fingerprint);
		
		if (chatConnections.containsKey(fingerprint) == false) {

			// The address is the one MulticastManager.handleHello records from the peer's hellos;
			// without one there is nowhere to dial.
			if (ProfileStore.getProfile(fingerprint).getIpAddress() == null)
				ProximityMain.proximityGUI.controlMessage(fingerprint, "*** The other party is not online!");
			else {
			
				TCPChatConnection tcpChatConnection = new TCPChatConnection(profile);
				tcpChatConnection.start();
			
			}
			
		}
		
	}


	public static void closeChat(String fingerprint) {
		
		Debug.println("TCPChatManager:closeChat");
		
		// Unknown fingerprints are ignored; closing removes the entry through
		// TCPChatConnection.close().
		if (chatConnections.containsKey(fingerprint) == true) {
		
			TCPChatConnection tcpChatConnection =
				(TCPChatConnection) chatConnections.get(fingerprint);
			
			tcpChatConnection.close();
			
		}
		
	}

}
