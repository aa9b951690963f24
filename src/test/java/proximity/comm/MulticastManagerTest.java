package proximity.comm;

import static org.junit.Assert.assertEquals;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import org.junit.Test;

import com.eltatro.xml.HelloMsg;

import proximity.config.Config;

/** The receiving thread of a peer without a window; runs in target/test-run. */
public class MulticastManagerTest {

	@Test
	public void keepsReceivingAfterAKnownHelloAndFiller() throws Exception {
		int before = MulticastManager.getDatagramStatistics();
		// our own hello is from a known peer, so it reaches addOnlineUser with no People list
		String[] datagrams = { HelloMsg.getHelloMsg(8000, ""), "**********", HelloMsg.getHelloMsg(8000, "") };
		DatagramSocket socket = new DatagramSocket();
		for (String datagram : datagrams) {
			byte[] data = datagram.getBytes();
			socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), Config.mcastPort));
			Thread.sleep(500);
		}
		socket.close();
		for (int i = 0; i < 50 && MulticastManager.getDatagramStatistics() < before + 3; i++)
			Thread.sleep(100);
		assertEquals(before + 3, MulticastManager.getDatagramStatistics());
	}
}
