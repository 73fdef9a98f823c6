/*
 * Runs the server end of the command channel over a socket carrying Java-serialized MsgData.
 * TransferServerThread listens on the configured port and hands the first accepted socket to a
 * ServerReceiverThread; later sockets are closed while a receiver exists. Received messages and
 * lifecycle steps are reported to the FileTransferListener as ActionBean codes, while outgoing
 * messages pass through MsgFilter and are written by the receiver thread. checkHeartbeat
 * increments the shared heartbeat counter and resetHeartbeat clears it.
 */
package com.belmeno.mgpa.bilink.base;

import com.belmeno.mgpa.bilink.BiLinkErrorCode;
import com.belmeno.mgpa.bilink.BiLinkMessageRequest;
import com.belmeno.mgpa.bilink.thread.ManualCloseException;
import com.belmeno.mgpa.bilink.transfer.MsgData;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 命令通道服务端.
 */
public class CommandServer {
    private ServerReceiverThread receiverThread;

    /**
     * One instance reused for every heartbeat.
     */
    private MsgData heartbeatMsg = new MsgData(1, EmptyJson.emptyJson);
    private FileTransferListener fileTransferListener;
    private volatile boolean alive = false;
    private AtomicInteger connectRetries = new AtomicInteger(0);
    /**
     * Counts calls to startServer that tried to start the listening thread; it is cleared once a
     * thread is listening.
     */
    private AtomicInteger startAttempts = new AtomicInteger(0);
    private int port;
    private TransferChannelCallback socketListener;
    private TransferServerThread transferServerThread;

    /**
     * Misses since the last resetHeartbeat; checkHeartbeat reads and increments it in one atomic
     * step.
     */
    private volatile AtomicInteger heartbeatMisses = new AtomicInteger(0);

    private static final Set<String> MSG_VALUE_CLASSES = new HashSet<>(Arrays.asList(
            "java.lang.String", "java.lang.Number", "java.lang.Integer", "java.lang.Long",
            "java.lang.Short", "java.lang.Byte", "java.lang.Double", "java.lang.Float",
            "java.lang.Boolean", "java.lang.Character", "java.lang.Enum", "[Ljava.lang.String;"));

    /**
     * Allows MsgData and its nested classes, the listed boxed and enum types, String arrays, and
     * one-dimensional primitive arrays, whose JVM names are two characters such as "[B".
     */
    private static boolean isMsgClass(String name) {
        if (name == null) {
            return false;
        }
        String msgClass = MsgData.class.getName();
        return name.equals(msgClass)
                || name.startsWith(msgClass + "$")
                || MSG_VALUE_CLASSES.contains(name)
                || (name.length() == 2 && name.charAt(0) == '[');
    }

    /**
     * The check runs before super.resolveClass, so a disallowed class is rejected before it is
     * loaded. In the server the InvalidClassException ends processOnce and reaches onError, which
     * posts 205; CommandClient's receiver counts it as a read error.
     */
    static ObjectInputStream createMsgInputStream(InputStream in) throws IOException {
        return new ObjectInputStream(in) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                if (!isMsgClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(), "Unexpected class in message stream");
                }
                return super.resolveClass(desc);
            }
        };
    }

    public CommandServer(FileTransferListener fileTransferListener) {
        port = BiLinkConfig.getCmdServerPort();
        this.fileTransferListener = fileTransferListener;
    }

    public void notifyComplete() {
        // Read into a local once, so a concurrent setSocketListener between the check and the call
        // cannot leave a null to call.
        TransferChannelCallback listener = socketListener;
        if (listener != null) {
            listener.onComplete();
        } else {
            BiLinkLog.error("[BiLink][CmdServer]", "SocketListener is null!");
        }
    }

    public void sendFileEnd() {
        ActionBean action = new ActionBean(10004);
        fileTransferListener.onFileEnd(10004, action);
    }

    public void closeReceiver() {
        if (receiverThread != null) {
            BiLinkLog.info("[BiLink][CmdServer]", "[ServerReceiverThread] start shutdown! ");
            try {
                receiverThread.close();
                receiverThread.stop();
            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                // Cleared even if closing fails, because the accept loop only starts a new
                // receiver when this field is null.
                receiverThread = null;
            }
        }
    }


    public void shutdown() {
        fileTransferListener.onJobStart(new ActionBean(207));
        closeReceiver();
        // ManualCloseException is the type TransferServerThread.onError checks before stopping its
        // loop.
        stopTransferServer(new ManualCloseException());
    }

    public void checkHeartbeat() {
        if (!alive) {
            return;
        }

        // Nothing happens while not alive. getAndIncrement returns the count before this miss: the
        // first five calls (0 to 4) schedule a heartbeat send 3 seconds later, and the sixth call
        // without a reset, seeing 5, posts 205 instead. Each scheduled send posts 223 afterwards,
        // whether or not the write succeeded.
        if (heartbeatMisses.getAndIncrement() >= 5) {
            BiLinkLog.debug("[BiLink][CmdServer]", "Heartbeat Lost: " + heartbeatMisses.get());
            fileTransferListener.onJobStart(new ActionBean(205));
        } else {
            BiLinkExecutors.getInstance().getScheduler().schedule(new Runnable() {
                @Override
                public void run() {
                    try {
                        receiverThread.send(heartbeatMsg);
                    } catch (Throwable th) {
                        BiLinkLog.debug("[BiLink][CmdServer]", "Heartbeat Exception: " + th.getLocalizedMessage());
                    } finally {
                        fileTransferListener.onJobStart(new ActionBean(223));
                    }
                }
            }, 3L, TimeUnit.SECONDS);
        }
    }

    public void startServer() {
        if (isServerAlive()) {
            BiLinkLog.debug("[BiLink][CmdServer]", "server is already alive.");
        } else {
            BiLinkLog.info("[BiLink][CmdServer]", "start server on port " + port);
            // With a configured limit of N, prior counts 0 through N start a thread, so N + 1
            // attempts are made before StopDiscoveryEvent reports the failure.
            if (startAttempts.getAndIncrement() <= BiLinkConfig.getCmdServerStartTimes()) {
                transferServerThread = new TransferServerThread("BiLink-cmd-server");
                transferServerThread.start();
            } else {
                BiLinkLog.error("[BiLink][CmdServer]", "Server start failed, try times > 10 ! just exit!");
                EventBus.getInstance().publish(new StopDiscoveryEvent(false, BiLinkErrorCode.ERR_SOCKET_CMD_SERVER_START_FAIL, "socket server start failed!"));
            }
        }
    }

    public void resetHeartbeat() {
        heartbeatMisses.set(0);
    }

    public boolean isReceiverRunning() {
        ServerReceiverThread thread = receiverThread;
        return thread != null && thread.isRunning();
    }

    public boolean isServerAlive() {
        TransferServerThread thread = transferServerThread;
        return thread != null && thread.isAcceptingClients();
    }

    public void notifyReady() {
        ActionBean actionBean = new ActionBean(209);
        fileTransferListener.onJobStart(actionBean);
    }

    public void setSocketListener(TransferChannelCallback listener) {
        socketListener = listener;
    }

    public void notifyError(int code, String error) {
        TransferChannelCallback listener = socketListener;
        if (listener != null) {
            listener.onFailure(code, error);
        }
    }

    public synchronized void setAlive(boolean isAlive) {
        alive = isAlive;
    }

    /**
     * Owns the one accepted socket: setup opens the object streams and posts 204 with the peer
     * address, processOnce reads one object per call and posts each MsgData as 221, and send
     * writes outgoing messages.
     */
    private class ServerReceiverThread extends AbstractLoopThread {
        private Socket socket;
        private ObjectOutputStream outputStream;
        private ObjectInputStream inputStream;

        public ServerReceiverThread(String threadName, Socket s) {
            super(threadName);
            socket = s;
        }

        @Override
        protected void onError(Throwable e) {
            BiLinkLog.info("[BiLink][CmdServer]", "[ServerReceiverThread] [onLoopEnd]");
            // 205 is posted only when an exception is present, and it is the same code
            // checkHeartbeat posts after too many misses.
            if (e != null) {
                BiLinkLog.debug("[BiLink][CmdServer]", "[ServerReceiverThread] exception: " + e.getMessage());
                fileTransferListener.onJobStart(new ActionBean(205));
            }
        }

        @Override
        protected void processOnce() throws IOException, ClassNotFoundException {
            Object originalData = inputStream.readObject();
            if (originalData instanceof MsgData) {
                MsgData msgData = (MsgData) originalData;
                fileTransferListener.onJobStart(new ActionBean(221, msgData));
            } else {
                BiLinkLog.debugf("[BiLink][CmdServer]", "[TransferCmdReceiver]: Msg receive unknown. data: %s", originalData.toString());
            }
        }

        @Override
        protected void setup() throws IOException {

            BiLinkLog.info("[BiLink][CmdServer]", "[ServerReceiverThread] [onLoopStart]");
            // The output stream is created first because the ObjectInputStream constructor waits
            // for the peer's stream header; writing ours first keeps both ends from waiting on
            // each other if the peer opens its streams in the same order.
            outputStream = new ObjectOutputStream(socket.getOutputStream());
            inputStream = createMsgInputStream(socket.getInputStream());
            fileTransferListener.onJobStart(new ActionBean(204, socket.getInetAddress().getHostAddress()));
        }

        public void close() {
            IoUtils.closeQuietly(socket);
            socket = null;
            outputStream = null;
            inputStream = null;
        }

        /**
         * Synchronized because the heartbeat scheduler and the executor can both write, and
         * interleaved writeObject calls would corrupt the stream.
         */
        public synchronized void send(MsgData msg) throws IOException {
            outputStream.writeObject(msg);
            outputStream.flush();
        }
    }


    /**
     * Sends on the executor thread.
     */
    public void sendMessage(final MsgData message) {
        BiLinkExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                sendRequest(message);
            }
        });
    }

    /**
     * Encodes and sends on the calling thread. On failure the unencoded message is logged and
     * nothing is retried.
     */
    public void sendRequest(MsgData message) {
        try {
            // If no receiver is connected, the send throws and lands in the catch, so the message
            // is only logged.
            MsgData resultMsg = MsgFilter.Companion.applyMode(message);
            receiverThread.send(resultMsg);
            BiLinkLog.debugf("[BiLink][CmdServer]", "Server Msg Send Over: %s", resultMsg.toString());
        } catch (Throwable th) {
            BiLinkLog.error("[BiLink][CmdServer]", "Server Msg Send Error: " + message.toString());
        }
    }

    /**
     * Listens on port in setup. Each processOnce then posts 202 and takes one client socket,
     * either starting the receiver for it and posting 203, or closing it when a receiver already
     * exists.
     */
    private class TransferServerThread extends AbstractLoopThread {

        private ServerSocketWrapper serverSocket;

        public TransferServerThread(String threadName) {
            super(threadName);
        }

        @Override
        protected void onError(Throwable e) {
            BiLinkLog.info("[BiLink][CmdServer]", "[TransferServerThread] [onLoopEnd] " + e.getMessage());
            // Only a manual close from stopTransferServer stops the loop here; other errors are
            // only logged by this method.
            if (e instanceof ManualCloseException) {
                stop();
            }
        }

        @Override
        protected void processOnce() throws IOException {
            BiLinkLog.info("[BiLink][CmdServer]", "[TransferServerThread] [onLoopExec]");
            fileTransferListener.onJobStart(new ActionBean(202));
            Socket socket = serverSocket.acceptClient();
            BiLinkLog.info("[BiLink][CmdServer]", "[TransferServerThread] [onLoopExec] client ip: " + socket.getInetAddress().getHostAddress());
            if (receiverThread == null) {
                receiverThread = new ServerReceiverThread("bilink-server-cmd", socket);
                receiverThread.start();
                connectRetries.set(0);
                fileTransferListener.onJobStart(new ActionBean(203));
            } else {
                BiLinkLog.info("[BiLink][CmdServer]", "Already connected to another device, ignore this connection!");
                IoUtils.closeQuietly(socket);
            }
        }

        @Override
        protected void setup() throws IOException {
            BiLinkLog.info("[BiLink][CmdServer]", "[TransferServerThread] [onLoopStart]");
            fileTransferListener.onJobStart(new ActionBean(201));
            serverSocket = new ServerSocketWrapper();
            serverSocket.listen(port);
            // Listening: the start attempts count again from zero.
            startAttempts.set(0);
        }

        public void close() {
            IoUtils.closeQuietly(serverSocket);
        }

        /**
         * True only while the server socket is open and this loop runs; isServerAlive uses it to
         * skip a second start.
         */
        public boolean isAcceptingClients() {
            ServerSocketWrapper wrapper = serverSocket;
            return wrapper != null && !wrapper.isClosed() && isRunning();
        }
    }


    /**
     * These senders do not write to the socket: they pass a code to the listener's onFileEnd, both
     * as the argument and inside the ActionBean.
     */
    public void sendRequest(BiLinkMessageRequest request) {
        ActionBean action = new ActionBean(11000, request);
        fileTransferListener.onFileEnd(11000, action);
    }

    public void sendStatus(int status) {
        ActionBean action = new ActionBean(10002, status);
        fileTransferListener.onFileEnd(10002, action);
    }

    public void sendStop() {
        ActionBean action = new ActionBean(12000);
        fileTransferListener.onFileEnd(12000, action);
    }

    private void stopTransferServer(Exception e) {
        if (transferServerThread != null) {
            try {
                // The field is cleared even if closing fails, and 208 is posted even when no
                // server thread existed, so startServer can create a fresh thread.
                transferServerThread.close();
                transferServerThread.fail(e);
            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                transferServerThread = null;
            }
        }
        fileTransferListener.onJobStart(new ActionBean(208));
    }
}
