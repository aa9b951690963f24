/*
 * Accepts TCP connections on Config.tcpPort and hands each to a new TCPConnection thread, and
 * starts TCPSend threads for outgoing large replies. The constructor binds the static server
 * socket that run() accepts on, so an instance must be built before run() starts.
 */
package proximity.comm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import proximity.config.Config;
import proximity.debug.Debug;

public class TCPManager extends Thread {
	
	static ServerSocket socket;
	
	public TCPManager() {

		try {
			
			socket = new ServerSocket(Config.tcpPort, 10, InetAddress.getByName(Config.hostAddress));
			
		} catch(IOException e) {
			Debug.println("Socket error.");
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Returns at once; the connect and write happen on the TCPSend thread.
	 */
	public static void send(String sendProfileMsgStr, String msg, String address) {
		
		Debug.println("TCPManager:send: address = " + address);
		
		TCPSend tcpSend = new TCPSend(sendProfileMsgStr, msg, address);
		
		tcpSend.start();
		
	}
	

	public void run() {

		while (true)
			try {
				
				Socket connection = socket.accept();
				
				TCPConnection tcpConnection = new TCPConnection(connection);
				
				tcpConnection.start();
				
			} catch (IOException e) {
				
				// Accept errors are logged and the loop keeps listening.
				e.printStackTrace();
				
			}
		
	}
	
}
