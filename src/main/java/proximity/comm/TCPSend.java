/*
 * Opens one TCP connection to a peer on a background thread, writes a first message, waits for any
 * reply, then writes a second message and closes. A static set of addresses, shared by all
 * instances, allows at most one exchange per address at a time. run claims the address under the
 * set's lock and releases it when the exchange ends or fails.
 */
package proximity.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import proximity.config.Config;
import proximity.debug.Debug;

public class TCPSend extends Thread {
    String sendProfileMsgStr;
    String msg;
    String address;

    /**
     * Holds the addresses with an exchange in progress. The check and the add happen inside one
     * synchronized block, so two threads cannot both claim the same address.
     */
    private static Set connections = Collections.synchronizedSet(new HashSet());

    public TCPSend(String sendProfileMsgStr, String msg, String address) {
        this.sendProfileMsgStr = sendProfileMsgStr;
        this.msg = msg;
        this.address = address;
    }

    public void run() {

        synchronized (connections) {
            if (connections.contains(address)) {
                // ja existe uma conexao com este endereco
                Debug.println("TCPSend:run: connection ignored; we already have a connection in progress with " + address);
                return;
            }
            Debug.println("TCPSend:run: new connection to " + address);
            // adiciona o endereco ao conjunto de conexoes, para ser detectada a existencia de uma conexao com este host
            connections.add(address);
        }

        // the socket is closed on every path, the error path too
        try (Socket remoteSocket = new Socket(InetAddress.getByName(address), Config.tcpPort)) {
            remoteSocket.setSoLinger(false,0);
            // the peer answers at once; a read gives up after 10 s
            remoteSocket.setSoTimeout(10000);
            OutputStream os = remoteSocket.getOutputStream();
            InputStream  is = remoteSocket.getInputStream();
            // getBytes uses the platform default charset. The reply is only awaited after this
            // write.
            os.write(sendProfileMsgStr.getBytes());
            // Waits until the peer answers; -1 means that it closed the connection instead
            byte buffer[] = new byte[1024];
            int length = is.read(buffer);
            if (length < 0) throw new IOException("closed by " + address);
            String recvStr = new String(buffer, 0, length);
            Debug.println("TCPSend:run: received (" + recvStr.length() +" bytes): " + recvStr);
            Debug.println("TCPSend:run: sending (" + msg.length() +" bytes)...");
            os.write(msg.getBytes());
            os.flush();

            Debug.println("TCPSend:run: close connection to " + address);
            connections.remove(address);
            // Nulling address records that the entry is already removed, so the check after the
            // catch skips it. When an IOException occurs, address is still set and is removed
            // there instead.
            address = null;
        } catch (IOException e) {
            Debug.println("TCPSend:run: error in connection to " + address + "/" + Config.tcpPort);
        }
        if (address != null) {
            Debug.println("TCPSend:run: close connection to " + address);
            connections.remove(address);
        }
    }
}
