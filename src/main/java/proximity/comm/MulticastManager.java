/*
 * Sends and receives XML messages over a UDP multicast group and answers the peer discovery and
 * profile exchange. The static initializer binds the shared socket to the configured host address
 * and port, joins the group and starts the single receiver thread, and send() writes through that
 * same socket. The receiver loop records each datagram's arrival time for a rolling count, parses
 * the text into a message object and, while Config.online, passes it to the handler for its class.
 * Handlers check ProfileStore and then reply by multicast, queue events on EventQueueManager, or
 * pass replies that are too large to TCPManager.
 */
package proximity.comm;

import com.eltatro.xml.GetKeyMsg;
import com.eltatro.xml.GetKeyResponseMsg;
import com.eltatro.xml.GetProfileMsg;
import com.eltatro.xml.GetProfileResponseMsg;
import com.eltatro.xml.HelloMsg;
import com.eltatro.xml.Profile;
import com.eltatro.xml.ProfileStore;
import com.eltatro.xml.SendProfileMsg;
import com.eltatro.xml.XMLHandler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.util.Collections;
import java.util.SortedSet;
import java.util.TreeSet;

import proximity.config.Config;
import proximity.debug.Debug;
import proximity.events.EventQueueManager;
import proximity.ui.ProximityMain;

public class MulticastManager extends Thread {

	static InetAddress group;
	/**
	 * The only instance; it is created and started while the class loads, so touching any static
	 * member starts the receiver.
	 */
	static MulticastManager mcastManager;
	private static MulticastSocket socket;
	/**
	 * Arrival times in milliseconds, kept sorted so old ones can be cut off by range; two arrivals
	 * in the same millisecond are stored as one entry. The set is synchronized because the
	 * receiver adds while other threads prune and count.
	 */
	static SortedSet datagramStatistics;
	
	static {
				
		try {
			
			datagramStatistics =
				Collections.synchronizedSortedSet(new TreeSet());
			
			// If binding or joining fails, socket stays null and the error is only logged.
			socket = new MulticastSocket(new InetSocketAddress(Config.hostAddress, Config.mcastPort));
			group = InetAddress.getByName(Config.mcastAddress);
			socket.joinGroup(group);
			socket.setTimeToLive(1); // TTL of 1 so that packets are forwarded only within a single subnet
			// Passing true turns local loopback off, so this host's own sends are normally not
			// delivered back to its receiver.
			socket.setLoopbackMode(true);
			
		} catch(IOException e) {
			Debug.println("Socket error.");
			e.printStackTrace();
		}
		mcastManager = new MulticastManager();
		// without a socket there is nothing to receive, and send does nothing
		if (socket != null) mcastManager.start();
	}
	

	/**
	 * Number of datagrams received within the last Config.datagramStatisticsTimespan milliseconds,
	 * pruned first so expired entries are not counted.
	 */
	public static int getDatagramStatistics() {
		
		updateDatagramStatistics();
		return datagramStatistics.size();
		
	}
	
	
	private static void updateDatagramStatistics() {
		
		// headSet returns every timestamp strictly below the cutoff, and clearing that view
		// removes them from the backing set. For example, with a span of 10000 and now at 50000,
		// entries below 40000 go and 40000 stays.
		datagramStatistics.headSet(
					System.currentTimeMillis() - Config.datagramStatisticsTimespan
			).clear();
		
	}

	
	public static void send(String msg) {
		
		if (socket == null) return;
		try {
			// Encoded with the platform default charset, which is the same charset the receiver
			// loop decodes with.
			byte[] data = msg.getBytes();
			DatagramPacket pkt = new DatagramPacket(
				data,
				data.length,
				InetAddress.getByName(Config.mcastAddress),
				Config.mcastPort
			);

			Debug.println("MulticastManager:send: pkt size = " + pkt.getLength() + " to " + pkt.getAddress().getHostAddress() + "/" + pkt.getPort());
			
			socket.send(pkt);
				
		} catch(IOException e) {
			Debug.println("Socket error.");
			e.printStackTrace();
		}

	}
	
	
	/**
	 * For an unknown sender, only a key request is queued. For a known sender, a profile fetch is
	 * queued if the local copy is not fresh, and the stored profile is then refreshed from the
	 * hello.
	 */
	void handleHello(HelloMsg helloMsg, String partnerAddress) {
		
		Debug.println("MulticastManager:handleHello: run...");
		
		Profile helloProfile = helloMsg.getProfile();
		String fingerprint = helloProfile.getFingerprint();
		Debug.println("MulticastManager:handleHello: fingerprint = " + fingerprint);
		Debug.println("MulticastManager:handleHello: remote version = " + helloProfile.getVersion() + " ttl = " + helloMsg.getTtl() + " status = " + helloMsg.getStatus());
		
		if ( ! ProfileStore.isKnown(fingerprint)) {
		
			EventQueueManager.eventQueue.addEvent(
					new GetKeyEvent(fingerprint)
			);
			
		} else {
		
			if ( ! ProfileStore.isLocalFresh(helloProfile)) {
	
				EventQueueManager.eventQueue.addEvent(
						new GetProfileEvent(helloProfile)
				);
				
			}
			
			Profile profile = ProfileStore.getProfile(fingerprint);
			
			profile.updateLastPublishTimestamp(helloMsg.getTtl());
			
			// This address is what TCPChatConnection dials, and incoming chats are accepted only
			// from it.
			profile.setIpAddress(partnerAddress);
			
			ProximityMain.proximityGUI.addOnlineUser(fingerprint, helloMsg.getStatus());
			
		}
		
	}
	
	
	/**
	 * Answers with this host's own key, or with any other key it knows. Requests for unknown keys
	 * get no reply.
	 */
	void handleGetKey(GetKeyMsg getKeyMsg) {
		
		Debug.println("MulticastManager:handleGetKey: run...");
		
		String fingerprint = getKeyMsg.getDestinationFingerprint();
		
		if (ProfileStore.isMine(fingerprint)) {
			
			send(GetKeyResponseMsg.getKeyResponseMsg());
			
		} else if (ProfileStore.isKnown(fingerprint)) {
			
			send(GetKeyResponseMsg.getKeyResponseMsg(fingerprint));
			
		} else {
			
			Debug.println("MulticastManager:handleGetKey: Unknown key...");
			
		}
		
	}
	
	
	void handleGetKeyResponse(GetKeyResponseMsg getKeyResponseMsg) {

		Debug.println("MulticastManager:handleGetKeyResponse: run...");
		
		Profile profile = getKeyResponseMsg.getProfile();
		String fingerprint = profile.getFingerprint();
		
		// An existing entry is never replaced here; only first-time keys are stored.
		if ( ! ProfileStore.isKnown(fingerprint) ) {
			
			ProfileStore.addPeopleProfile(profile);
			
		}
		
	}

	
	void handleGetProfile(String getProfileStr, GetProfileMsg getProfileMsg, String partnerAddress) {
		
		Debug.println("MulticastManager:handleGetProfile: run...");
		
		String requestedFingerprint = getProfileMsg.getDestinationFingerprint();
		String senderFingerprint = getProfileMsg.getSenderFingerprint();
		
		// Replies directly only when the request is for this host's profile and the requester's
		// key is known.
		if (ProfileStore.isMine(requestedFingerprint)) {
			
			if (ProfileStore.isKnown(senderFingerprint)) {
				
				String msg = GetProfileResponseMsg.getProfileResponseMsg(
						requestedFingerprint,
						senderFingerprint
				);
				
				// The limit counts characters, not bytes. A 1500-character reply goes over TCP,
				// and a 1200-character one goes by multicast.
				if (msg.length() > 1300) {
					
					Profile requestedProfile = ProfileStore.getProfile(
							requestedFingerprint
					);

					String sendProfileMsgStr = SendProfileMsg.sendProfileMsg(
						requestedFingerprint,
						requestedProfile.getVersion(),
						msg.length()
					);
					
					// The short SendProfileMsg goes first and announces the version and length.
					// The receiving TCPConnection answers it before it reads the full reply.
					TCPManager.send(sendProfileMsgStr, msg, partnerAddress);
					
				} else {
					
					send(msg);
					
				}
				
			} else {
				
				Debug.println("MulticastManager:handleGetProfile: I don't know the public key for this sender...");
				
			}
			
		} else if (ProfileStore.isKnown(requestedFingerprint)) {
			
			Debug.println("MulticastManager:handleGetProfile: I know the requested profile; I'll try to send it...");

			EventQueueManager.eventQueue.addEvent(
				new GetProfileResponseEvent(
					requestedFingerprint,
					senderFingerprint
				)
			);
			
		} else {
			
			Debug.println("MulticastManager:handleGetProfile: Unknown key...");
			
		}
		
	}
	
	void handleGetProfileResponse(GetProfileResponseMsg getProfileResponseMsg) {
		
		Debug.println("MulticastManager:handleGetProfileResponse: run...");
		
		Debug.println("MulticastManager:handleGetProfileResponse: getEncryptedProfile = " +
			getProfileResponseMsg.getEncryptedProfile()
		);
		// decrypted once and used below
		String xmlProfile = getProfileResponseMsg.getProfile();
		Debug.println("MulticastManager:handleGetProfileResponse: getProfile = " +
			xmlProfile
		);
		
		// A null profile is logged as not addressed to this host or unreadable, so the message is
		// dropped before parsing.
		if (xmlProfile == null) {
			Debug.println("MulticastManager:handleGetProfileResponse: not for me or unreadable, ignored");
			return;
		}
		
		Profile profile = Profile.getProfileFromXML(
			xmlProfile
		);
		
		Debug.println("MulticastManager:handleGetProfileResponse: isFresh = " +
			ProfileStore.isLocalFresh(profile)
		);
		
		ProfileStore.addPeopleProfile(profile);

		// The profile is fetched again from the store after adding, so the timestamp is set on the
		// stored entry.
		ProfileStore.getProfile(profile.getFingerprint()).updateKeepUptodateTimestamp();
		
	}
	
	public void run() {

		try {
		
			// 66560 bytes is larger than any UDP payload (at most 65507 over IPv4), so no datagram
			// is truncated. The buffer is reused because each one is decoded before the next
			// receive.
			byte buf[] = new byte[1024 * 64 + 1024];
		
			while (true) {
				
				// A fresh packet each time resets its length to the full buffer; receive shortens
				// a packet's length to the size of the datagram it got.
				DatagramPacket recv = new DatagramPacket(buf, buf.length);
				
				socket.receive(recv);
				
				// Every datagram is counted, including ones ignored offline or ones that fail to
				// parse.
				datagramStatistics.add(System.currentTimeMillis());
				
				updateDatagramStatistics();
				
				String recvStr = new String(recv.getData(), recv.getOffset(), recv.getLength());
				
				Debug.println("MulticastManager:run: received ("  + recvStr.length() + " bytes): " + recvStr);
					
				Object recvObject = XMLHandler.getObjectFromXML(recvStr);
				
				// A null class, from a failed parse, falls through to the wrong-message branch.
				String recvClass = recvObject == null ? null : recvObject.getClass().getName();
				
				Debug.println("MulticastManager:run: received object " + recvClass);
				
				// The final else pairs with this outer if, so while offline every message is
				// logged and dropped.
				if (Config.online)
					if (recvClass == "com.eltatro.xml.HelloMsg") {
						
						handleHello((HelloMsg)recvObject, recv.getAddress().getHostAddress());
						
					} else if (recvClass == "com.eltatro.xml.GetKeyMsg") {
						
						handleGetKey((GetKeyMsg)recvObject);
						
					} else if (recvClass == "com.eltatro.xml.GetKeyResponseMsg") {
						
						handleGetKeyResponse((GetKeyResponseMsg)recvObject);
						
					} else if (recvClass == "com.eltatro.xml.GetProfileMsg") {
						
						handleGetProfile(recvStr, (GetProfileMsg)recvObject, recv.getAddress().getHostAddress());
						
					} else if (recvClass == "com.eltatro.xml.GetProfileResponseMsg") {
						
						handleGetProfileResponse((GetProfileResponseMsg)recvObject);
						
					} else {
						
						Debug.println("MulticastManager:run: wrong message?!?");
						
					}
				
				else {
					
					Debug.println("MulticastManager:run: message ignored, I'm offline");
					
				}
				
			}
		} catch(IOException e) {
			// Any receive error ends the loop, and the thread is not restarted.
			e.printStackTrace();
		}		
	}

}
