package proximity.comm;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import com.eltatro.xml.ProfileStore;
import com.eltatro.xml.SendProfileMsg;

import proximity.config.Config;

/** A profile sent by TCP and a chat accepted, when the other side stops early; runs in target/test-run. */
public class TCPExchangeTest {

	@Test(timeout = 20000)
	public void sendEndsWhenThePeerClosesWithoutAnswer() throws Exception {
		ServerSocket peer = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		int port = Config.tcpPort;
		Config.tcpPort = peer.getLocalPort();
		try {
			// the second round connects only if the first one gave the address free
			for (int i = 0; i < 2; i++) {
				TCPSend send = new TCPSend("<first/>", "<second/>", "127.0.0.1");
				send.start();
				peer.accept().close();
				send.join();
			}
		} finally {
			Config.tcpPort = port;
			peer.close();
		}
	}

	@Test(timeout = 20000)
	public void receiveEndsWhenTheResponseFallsShort() throws Exception {
		ServerSocket server = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
		String fingerprint = ProfileStore.getMyProfile().getFingerprint();
		// the second round is answered only if the first one gave the address free
		for (int i = 0; i < 2; i++) {
			Socket sender = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
			TCPConnection connection = new TCPConnection(server.accept());
			connection.start();
			sender.getOutputStream().write(SendProfileMsg.sendProfileMsg(fingerprint, 1, 5000).getBytes());
			assertEquals('O', sender.getInputStream().read());
			sender.getOutputStream().write("<getProfileResponse>".getBytes());
			sender.close();
			connection.join();
		}
		server.close();
	}

	@Test(timeout = 20000)
	public void chatIsAcceptedWhileAnotherPeerSendsNothing() throws Exception {
		ServerSocket free = new ServerSocket(0);
		int port = Config.tcpChatPort;
		Config.tcpChatPort = free.getLocalPort();
		free.close();
		TCPChatManager.start();
		Socket silent = new Socket(InetAddress.getLoopbackAddress(), Config.tcpChatPort);
		Socket other = new Socket(InetAddress.getLoopbackAddress(), Config.tcpChatPort);
		other.getOutputStream().write("0123456789abcdef\n".getBytes());
		// an unknown fingerprint is refused, once the connection is read at all
		assertEquals(-1, other.getInputStream().read());
		silent.close();
		other.close();
		Config.tcpChatPort = port;
	}
}
