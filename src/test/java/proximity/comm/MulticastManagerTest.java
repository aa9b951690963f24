/*
 * Tests a running MulticastManager through its datagram statistics, a sorted set of receive times
 * in milliseconds. The receiver must count every datagram, whether hello or filler, and drop
 * entries older than the timespan when the count is read. A generic lookup must push its next run
 * further out while the count is high.
 */
package proximity.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;

import org.junit.Test;

import com.eltatro.xml.HelloMsg;

import proximity.config.Config;
import proximity.events.Event;
import proximity.events.EventQueueManager;

/** The receiving thread of a peer without a window; runs in target/test-run. */
public class MulticastManagerTest {

	@Test
	public void keepsReceivingAfterAKnownHelloAndFiller() throws Exception {
		// The set is shared by the running manager, so counts are compared with this starting
		// value rather than with zero.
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
		// Polls at most 50 times 100 ms, about five seconds, for all three datagrams. An extra
		// count still fails the exact check below.
		for (int i = 0; i < 50 && MulticastManager.getDatagramStatistics() < before + 3; i++)
			Thread.sleep(100);
		assertEquals(before + 3, MulticastManager.getDatagramStatistics());
	}

	@Test
	public void datagramsOlderThanTheTimespanAreDropped() {
		SortedSet statistics = MulticastManager.datagramStatistics;
		// One second past the timespan, so reading the count has to prune it.
		Long old = new Long(System.currentTimeMillis() - Config.datagramStatisticsTimespan - 1000);
		statistics.add(old);
		MulticastManager.getDatagramStatistics();
		assertFalse(statistics.contains(old));
	}

	@Test
	public void lookupsBackOffWhileTheLoadIsHigh() {
		long now = System.currentTimeMillis();
		List filler = new ArrayList();
		// A thousand distinct timestamps up to now, enough to make the load count high.
		for (int i = 0; i < 1000; i++)
			filler.add(new Long(now - i));
		MulticastManager.datagramStatistics.addAll(filler);
		new GenericLookupEvent(0).run();
		// The filler is removed at once so the inflated count does not reach later tests.
		MulticastManager.datagramStatistics.removeAll(filler);
		long next = 0;
		synchronized (EventQueueManager.eventQueue.eventQueue) {
			for (Object event : EventQueueManager.eventQueue.eventQueue.values())
				if (event instanceof GenericLookupEvent)
					next = Math.max(next, ((Event) event).getTimestamp());
		}
		// Under that load the next lookup must lie at least two lookup periods after the test
		// started.
		assertTrue(next >= now + 2 * Config.genericLookupFrequency);
	}
}
