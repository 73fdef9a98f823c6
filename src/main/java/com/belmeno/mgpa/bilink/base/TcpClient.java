package com.belmeno.mgpa.bilink.base;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP connection to host:port. It connects on connect() or on the first use of its streams;
 * the stream getters return null when the connection cannot be made.
 */
public class TcpClient implements Closeable {
    private static final int CONNECT_TIMEOUT = 5000;

    private final String host;
    private final int port;
    private int timeout;
    private volatile Socket socket;

    public TcpClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setTimeout(int timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    public synchronized void connect() throws IOException {
        if (isConnected()) {
            return;
        }
        Socket s = new Socket();
        try {
            s.setSoTimeout(timeout);
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        } catch (IOException e) {
            s.close();
            throw e;
        }
        socket = s;
    }

    public boolean isConnected() {
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }

    public InputStream getInputStream() {
        try {
            connect();
            return socket.getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    public OutputStream getOutputStream() {
        try {
            connect();
            return socket.getOutputStream();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void close() throws IOException {
        Socket s = socket;
        if (s != null) {
            s.close();
        }
    }

    @Override
    public String toString() {
        return "TcpClient{" + host + ":" + port + ", connected=" + isConnected() + "}";
    }
}
