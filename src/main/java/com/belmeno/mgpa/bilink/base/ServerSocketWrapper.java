package com.belmeno.mgpa.bilink.base;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A listening TCP socket on all interfaces.
 */
public class ServerSocketWrapper implements Closeable {
    private ServerSocket serverSocket;

    public void listen(int port) throws IOException {
        ServerSocket s = new ServerSocket();
        try {
            s.setReuseAddress(true);
            s.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            s.close();
            throw e;
        }
        serverSocket = s;
    }

    public Socket acceptClient() throws IOException {
        return serverSocket.accept();
    }

    public boolean isClosed() {
        return serverSocket == null || serverSocket.isClosed();
    }

    @Override
    public void close() throws IOException {
        if (serverSocket != null) {
            serverSocket.close();
        }
    }
}
