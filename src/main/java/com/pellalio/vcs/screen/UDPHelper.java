package com.pellalio.vcs.screen;

import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

/**
 * UDP control channel of ScreenHelper: ScreenCtrlMsg JSON text goes to the stream address and
 * every datagram received on the same socket is handed to the UdpEvent as text.
 * The address is "host" or "host:port"; without a port the stream port 8006 is used.
 */
public class UDPHelper {
    private static final String TAG = "UDPHelper";
    private static final int DEFAULT_PORT = 8006;

    public interface UdpEvent {
        void onReceive(String message);
    }

    private final String host;
    private final int port;
    private volatile DatagramSocket socket;
    private volatile UdpEvent udpEvent;
    private Thread receiveThread;

    public UDPHelper(String address) {
        String h = address == null ? "" : address;
        int p = DEFAULT_PORT;
        int colon = h.lastIndexOf(':');
        if (colon > 0 && h.indexOf(':') == colon) {
            try {
                p = Integer.parseInt(h.substring(colon + 1));
                h = h.substring(0, colon);
            } catch (NumberFormatException e) {
                Log.e(TAG, "bad port in " + address);
            }
        }
        host = h;
        port = p;
    }

    public void setUdpEvent(UdpEvent udpEvent) {
        this.udpEvent = udpEvent;
    }

    /** Opens the socket and starts the receive thread. */
    public void startUDP() {
        try {
            socket = new DatagramSocket();
        } catch (Exception e) {
            Log.e(TAG, "startUDP: " + e.getMessage());
            return;
        }
        final DatagramSocket s = socket;
        receiveThread = new Thread(() -> {
            byte[] buf = new byte[64 * 1024];
            while (!s.isClosed()) {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(packet);
                } catch (Exception e) {
                    break;
                }
                UdpEvent event = udpEvent;
                if (event != null) {
                    event.onReceive(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8));
                }
            }
        }, "ScreenUDP");
        receiveThread.start();
    }

    /** Sends the message to the stream address. */
    public void sendMsg(String message) {
        send(message, host, port);
    }

    /** Sends the message to the given ip and port instead of the stream address. */
    public void sendMsgTest(String message, String ip, int port) {
        send(message, ip, port);
    }

    private void send(final String message, final String ip, final int toPort) {
        final DatagramSocket s = socket;
        if (s == null || message == null || ip == null || ip.isEmpty()) {
            return;
        }
        // Name lookup and send are network work, so they leave the caller's (often main) thread.
        new Thread(() -> {
            try {
                byte[] data = message.getBytes(StandardCharsets.UTF_8);
                s.send(new DatagramPacket(data, data.length, InetAddress.getByName(ip), toPort));
            } catch (Exception e) {
                Log.e(TAG, "send: " + e.getMessage());
            }
        }).start();
    }

    /** Closes the socket, which also ends the receive thread. */
    public void stop() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) {
            s.close();
        }
    }
}
