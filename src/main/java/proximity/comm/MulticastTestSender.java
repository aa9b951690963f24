/*
 * Command-line tool that sends a datagram of a given size, filled with the byte 42, to a multicast
 * group and port every four seconds until a send fails or the process stops.
 */
package proximity.comm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Arrays;

public class MulticastTestSender {

	
	/**
	 * Usage: MulticastTestSender mcastAddress mcastPort pktSize
	 */
	public static void main(String[] args) {

		if (args.length < 3)
			throw new IllegalArgumentException("Parameters: mcastAddress port size");
		
		String addr = args[0];
		// Arguments are address, port, size, in that order; a non-numeric port or size throws
		// NumberFormatException.
		int size = Integer.parseInt(args[2]);
		int port = Integer.parseInt(args[1]);
		
		MulticastSocket socket;
		
		try {
			
			InetAddress group = InetAddress.getByName(addr);
			
			socket = new MulticastSocket();
			socket.joinGroup(group);
			// TTL 1 matches MulticastManager, so the test traffic stays within the subnet.
			socket.setTimeToLive(1);
			
			byte[] buf = new byte[size];
			
			Arrays.fill(buf, (byte) 42);
			
			DatagramPacket pkt = new DatagramPacket(
					buf, buf.length, group, port);
		
			// The same packet object is sent on each pass; a size above the UDP limit makes send
			// throw and ends the loop.
			while (true) {
			
				System.out.println("MulticastManager::send: pkt size = " + pkt.getLength() + " to " + pkt.getAddress().getHostAddress() + "/" + pkt.getPort());
				
				socket.send(pkt);
				
				Thread.sleep(4000);
				
			}
		} catch(IOException e) {
			System.out.println("Socket error.");
			e.printStackTrace();
		}		
		catch(InterruptedException e) {
			System.out.println("Sleep error.");
			e.printStackTrace();
		}		
	}
}
