package connection;

/**
 * Receives the connection events of ConnectionController, the codes of the older
 * ConnectionStatusListener: 0 waiting for the host's response, 1 service bound, 2 SPP connected,
 * 3 initial sequence started, 4 initial sequence finished, 5 SPP disconnected, 6 service unbound,
 * 7 device disconnected, 8 protocol version error, 9 initial sequence aborted, 10 connect request
 * timed out.
 */
public interface EventListener2 {
    void onStateChanged(int state);
}
