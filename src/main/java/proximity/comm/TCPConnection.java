/*
 * Receives one large profile reply over TCP; this is the receiving end of the route
 * MulticastManager.handleGetProfile takes through TCPManager.send for replies over 1300
 * characters. The constructor allows one connection in progress per remote IP, tracked in a static
 * set, and closes any duplicate at once so that its run() does nothing. run() reads a
 * SendProfileMsg announcement; if the announced fingerprint is known, it answers "OK", reads until
 * the peer closes, and then decrypts and stores the GetProfileResponseMsg that follows. The socket
 * is closed and the IP freed in finally.
 */
package proximity.comm;

import com.eltatro.xml.GetProfileResponseMsg;
import com.eltatro.xml.Profile;
import com.eltatro.xml.ProfileStore;
import com.eltatro.xml.SendProfileMsg;
import com.eltatro.xml.XMLHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import proximity.debug.Debug;

public class TCPConnection extends Thread {
	
	Socket socket;
	String remoteIp;

	/**
	 * Shared by all instances. The explicit synchronized block below makes the check and the add
	 * one step, so two connections from the same IP cannot both pass.
	 */
	private static Set connections = Collections.synchronizedSet(new HashSet());
	
	public TCPConnection(Socket socket) {
		
		InetSocketAddress inetSocketAddress = (InetSocketAddress) socket.getRemoteSocketAddress();
		remoteIp = inetSocketAddress.getAddress().getHostAddress();
		
		Debug.println("TCPConnection:TCPConnection: new connection to " + remoteIp);
		
		synchronized (connections) {
			if (connections.contains(remoteIp))
				try {
					Debug.println("TCPConnection:TCPConnection: connection ignored; we already have a connection in progress with " + remoteIp);
					socket.close();
				} catch (IOException e) {
					
				}
			else {
				this.socket = socket;
				connections.add(remoteIp);
			}
		}
		
		
	}
	
	public void run() {
		
		// connection ignored in the constructor
		if (socket == null) return;
		
		try {
			
			InputStream is = socket.getInputStream();
			OutputStream os = socket.getOutputStream();
			
			// blocks until the first message arrives; nothing is read if the peer closes first
			byte[] buffer = new byte[1024 * 64];
			// The announcement must arrive in this single read. A peer that closes first gives -1,
			// which becomes an empty string.
			int length = is.read(buffer);
			
			String recvStr = new String(buffer, 0, Math.max(length, 0));
			Debug.println("TCPConnection:run: received ("  + recvStr.length() + " bytes): " + recvStr);
				
			Object recvObject = XMLHandler.getObjectFromXML(recvStr);
			
			String recvClass = recvObject.getClass().getName();
			
			Debug.println("TCPConnection:run: received object " + recvObject.getClass().getName());
			
			if (recvClass == "com.eltatro.xml.SendProfileMsg") {
				
				SendProfileMsg sendProfileMsg = (SendProfileMsg) recvObject;
				
				// For an unknown fingerprint no "OK" is sent, and finally closes the socket, which
				// ends the sender's wait.
				if ( ! ProfileStore.isKnown(sendProfileMsg.getFingerprint()) ) {
					return;
				}
				
				os.write("OK".getBytes());
				
				// The announced size is only logged; the reply is read to end of stream whatever
				// it says.
				Debug.println("TCPConnection:run: waiting for " + sendProfileMsg.getSize() + " bytes...");
				
				// the sender closes the connection after the response, so it is read to the end
				buffer = is.readAllBytes();

				recvStr = new String(buffer);
				Debug.println("TCPConnection:run: received ("  + recvStr.length() + " bytes): " + recvStr);

				recvObject = XMLHandler.getObjectFromXML(recvStr);
				
				Debug.println("TCPConnection:run: received object " + recvObject.getClass().getName());
				
				GetProfileResponseMsg getProfileResponseMsg = (GetProfileResponseMsg) recvObject;
				
				Debug.println("TCPConnection:run: getEncryptedProfile = " +
					getProfileResponseMsg.getEncryptedProfile()
				);
				// decrypted once and used below
				String xmlProfile = getProfileResponseMsg.getProfile();
				Debug.println("TCPConnection:run: getProfile = " +
					xmlProfile
				);
				
				if (xmlProfile == null) {
					Debug.println("TCPConnection:run: not for me or unreadable, ignored");
					return;
				}
				
				Profile profile = Profile.getProfileFromXML(
					xmlProfile
				);
				
				Debug.println("TCPConnection:run: isFresh = " +
					ProfileStore.isLocalFresh(profile)
				);
				
				// These are the same steps as MulticastManager.handleGetProfileResponse, so
				// profiles arriving by TCP or by multicast are stored alike.
				ProfileStore.addPeopleProfile(profile);

				ProfileStore.getProfile(profile.getFingerprint()).updateKeepUptodateTimestamp();
				
			} else {
				
				Debug.println("TCPConnection:run: wrong message?!?");
				
			}
					
		} catch(IOException e) {
			e.printStackTrace();
		} finally {
			// also after a runtime error, so that the peer can connect again
			try {
				socket.close();
			} catch (IOException e) {
			}
			connections.remove(remoteIp);
		}
		
	}
	
}
