/*
 * One text chat with one peer over TCP, either dialed out or accepted. The profile and fingerprint
 * constructors register the object in TCPChatManager.chatConnections and leave the socket
 * unopened; run() then dials the profile's IP at Config.tcpChatPort and sends this host's
 * fingerprint as the first line. The socket constructor handles accepted connections: it reads the
 * peer's fingerprint line and keeps the chat only if that profile is known and the remote address
 * equals its IP. After setup, run() passes each received line to the GUI until end of stream or an
 * error, and close() drops the map entry and the socket.
 */
package proximity.comm;

import com.eltatro.xml.Profile;
import com.eltatro.xml.ProfileStore;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

import proximity.config.Config;
import proximity.debug.Debug;
import proximity.ui.ProximityMain;

public class TCPChatConnection extends Thread {
	
	Socket socket;
	
	Profile profile;

	LineNumberReader reader;
	OutputStreamWriter writer;
	
	public TCPChatConnection(Profile profile) {
		
		socket = null;
		
		this.profile = profile;
		
		// Registering before run() means a second openChat for this fingerprint finds the entry
		// and does not dial again.
		TCPChatManager.chatConnections.put(profile.getFingerprint(), this);
		
	}
	
	
	public TCPChatConnection(String fingerprint) {
		
		socket = null;
		
		// If the fingerprint is unknown, profile is null and run() returns at once.
		profile = ProfileStore.getProfile(fingerprint);
		
		TCPChatManager.chatConnections.put(fingerprint, this);
		
	}
	

	public TCPChatConnection(Socket socket) {
		
		String fingerprint = null;
		
		writer = null;
		
		try {
			
			this.socket = socket;
			reader = new LineNumberReader(
				new InputStreamReader(socket.getInputStream()));
			writer = new OutputStreamWriter(socket.getOutputStream());
			
			// The first line the peer sends is its fingerprint, as written by the dialing side in
			// run().
			fingerprint = reader.readLine();
			if (fingerprint == null) {
				close();
				return;
			}
				
			profile = ProfileStore.getProfile(fingerprint);
			// the fingerprint counts only from the address that this peer's hellos come from
			if (profile == null || !socket.getInetAddress().getHostAddress().equals(profile.getIpAddress())) {
				profile = null;
				close();
				return;
			}
			
			// Registration replaces any earlier entry under this fingerprint.
			TCPChatManager.chatConnections.put(fingerprint, this);
			
			ProximityMain.proximityGUI.openChat(fingerprint);
			
			Debug.println("TCPChatConnection:TCPChatConnection: new chat accepted from " + fingerprint);
			
		} catch (IOException e) {
			
			Debug.println("TCPChatConnection:TCPChatConnection: IOException in new chat with " + socket.getRemoteSocketAddress());
			socket = null;
			e.printStackTrace();
			
			close();
			
		}
		
	}
	
	public void run() {
		
		// an incoming chat that was refused in the constructor
		if (profile == null) return;
		
		String fingerprint = profile.getFingerprint();

		// The socket is null only for outgoing chats, which connect here on this thread.
		if (socket == null) {
			try {
				
				socket = new Socket(
					profile.getIpAddress(),
					Config.tcpChatPort
				);
				
				reader = new LineNumberReader(
						new InputStreamReader(socket.getInputStream()));
				writer = new OutputStreamWriter(socket.getOutputStream());
				
				// The newline ends the fingerprint line that the accepting constructor reads
				// first.
				writer.write(ProfileStore.getMyProfile().getFingerprint() + "\n");
				writer.flush();
				
				Debug.println("TCPChatConnection:TCPChatConnection: new chat initiated with " + fingerprint + "/" + profile.getIpAddress());
				
			} catch (UnknownHostException e) {
				
				Debug.println("TCPChatConnection:TCPChatConnection: UnknownHostException in new chat with " + fingerprint + "/" + profile.getIpAddress());
				socket = null;
				ProximityMain.proximityGUI.controlMessage(fingerprint, "*** Could not connect! [UnknownHostException]");

				close();
				
				return;
				
			} catch (IOException e) {
				
				Debug.println("TCPChatConnection:TCPChatConnection: IOException in new chat with " + fingerprint + "/" + profile.getIpAddress());
				socket = null;
				ProximityMain.proximityGUI.controlMessage(fingerprint, "*** Could not connect! [IOException]");
				
				close();
				
				return;
				
			}
		}

		if (socket == null)
			return;
		
		ProximityMain.proximityGUI.controlMessage(fingerprint, "*** Connected.");
		
		try {
			while (true) {
				
				// Blocks until a full line arrives; null means the peer closed its side.
				String recvStr = reader.readLine();
				if (recvStr == null) {
					ProximityMain.proximityGUI.controlMessage(fingerprint, "The connection was closed by the other party.");
					close();
					return;
				}

				Debug.println("TCPChatConnection:run: recv from " + fingerprint + " text: " + recvStr);
			
				ProximityMain.proximityGUI.receiveMessage(fingerprint, recvStr);

			}
		} catch (IOException e) {
				
			ProximityMain.proximityGUI.controlMessage(fingerprint, "*** The connection was lost! [IOException]");
			
			close();
			
		}

	}

	/**
	 * Writes the text as given, without adding a newline. Because the peer reads by lines, the
	 * text is shown there only once a line terminator has been sent.
	 */
	public void send(String message) {
		
		String fingerprint = profile.getFingerprint();
		
		if (socket != null && writer != null)
			try {
				writer.write(message);
				writer.flush();

				Debug.println("TCPChatConnection:run: send to " + fingerprint + " text: " + message);
				
			} catch (IOException e) {
					
				ProximityMain.proximityGUI.controlMessage(fingerprint, "*** The connection was lost! [IOException]");
				
				close();
				
			}
		else
			ProximityMain.proximityGUI.controlMessage(fingerprint, "*** Not connected yet!");
		
	}
	
	/**
	 * For a registered chat, only the first call does anything: it removes the map entry, and
	 * later calls find no entry and return.
	 */
	public void close() {
		
		// Incoming connection from an unknown or unidentified peer: just drop the socket
		if (profile == null) {
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
			return;
		}
		
		String fingerprint = profile.getFingerprint();
		
		if (TCPChatManager.chatConnections.containsKey(fingerprint) == false)
			return;
		
		// Removing the entry before closing makes TCPChatManager treat the peer as disconnected,
		// so the next sendMessage dials again.
		TCPChatManager.chatConnections.remove(fingerprint);
		
		if (socket == null)
			return;
		
		try {
			
			Debug.println("TCPChatConnection:close: closing the connection to " + fingerprint);
			
			socket.close();
		} catch (IOException e) {
		}
		
	}

}
