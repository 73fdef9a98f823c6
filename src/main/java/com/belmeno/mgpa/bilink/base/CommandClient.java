/*
 * Keeps one TCP command connection to a server. connect opens a TcpClient and retries on a pool
 * thread, wraps its streams in object streams and starts a ClientReceiver loop; that loop reads
 * MsgData objects and hands each one to the dispatcher. Outgoing messages all pass through the
 * synchronized writeMessage, called from sendMessageAsync or from the heartbeat, which is sent
 * after a 3-second delay and counts misses until resetHeartbeat. Progress and failures are
 * reported as ActionBean codes to the FileTransferListener given at construction. The idle flag
 * lets only one connect run at a time.
 */
package com.belmeno.mgpa.bilink.base;

import android.os.SystemClock;

import com.belmeno.mgpa.bilink.BiLinkMessageRequest;
import com.belmeno.mgpa.bilink.transfer.MsgData;
import com.belmeno.mgpa.bilink.util.BiLinkLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;

public class CommandClient {
    /**
     * Volatile so that the receiver loop and isConnected see the reference that connect replaces
     * or disconnect clears.
     */
    private volatile TcpClient socket;
    private ClientReceiver receiver;
    private TransferChannelCallback listener;
    private ObjectOutputStream output;
    private ObjectInputStream input;
    /**
     * Set under the instance lock so only one disconnect closes the streams at a time. Its finally
     * block clears it again.
     */
    private volatile boolean disconnecting = false;

    /**
     * Cleared by connect under the lock. A failed connect, disconnect or a receiver error sets it
     * back to true.
     */
    private volatile boolean idle = true;
    /**
     * Counts heartbeats sent since the last resetHeartbeat. sendHeartbeat reads it before
     * incrementing.
     */
    private volatile AtomicInteger heartbeatMisses = new AtomicInteger(0);
    /**
     * One message instance is reused for every heartbeat.
     */
    private MsgData heartbeatMsg = new MsgData(1,
            EmptyJson.emptyJson);

    private volatile boolean alive = false;

    private FileTransferListener dispatcher;

    public CommandClient(FileTransferListener dispatcher) {
        this.dispatcher = dispatcher;
    }

    public void notifyReconnecting() {
        ActionBean actionBean = new ActionBean(106);
        dispatcher.onJobEnd(actionBean);
    }

    public void notifyPeerOffline() {
        ActionBean actionBean = new ActionBean(10004);
        dispatcher.onFileEnd(10004, actionBean);
    }

    public boolean isAlive() {
        return alive;
    }

    public void sendHeartbeat() {
        // No heartbeat is sent and no miss is counted while alive is false.
        if (!isAlive()) return;
        //3次心跳无响应
        if (heartbeatMisses.getAndIncrement() >= 3) {
            BiLinkLog.debug("[BiLink][CmdClient]", "Client heartbeat Lost: " + heartbeatMisses.get());
            dispatcher.onJobEnd(new ActionBean(104));
            return;
        }

        //发送心跳包
        BiLinkExecutors.getInstance().getScheduler().schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    //心跳
                    writeMessage(heartbeatMsg);
                } catch (Throwable e) {
                    BiLinkLog.debug("[BiLink][CmdClient]", "Heartbeat Exception: " + e.getLocalizedMessage());
                } finally {
                    // Code 123 is dispatched after every attempt, whether the write succeeded or
                    // threw.
                    dispatcher.onJobEnd(new ActionBean(123));
                }
            }
        }, 3, TimeUnit.SECONDS);
    }

    public void sendMessageAsync(final MsgData msg) {
        // A null message is dropped without any report.
        if (null == msg) {
            return;
        }
        BiLinkExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Failures are only logged, and the caller gets no error. This includes the
                // exception from a null output before connect.
                try {
                    // send cmd server message asynchronize
                    writeMessage(msg);
                    BiLinkLog.debugf("[BiLink][CmdClient]", "Client Msg Send Over: %s", new Object[]{msg.toString()});
                } catch (Throwable throwable) {
                    BiLinkLog.error("[BiLink][CmdClient]", "Client Msg Send Error: " + msg.toString());
                }
            }
        });
    }

    public void resetHeartbeat() {
        // This is the only place where the miss count goes back to zero.
        heartbeatMisses.set(0);
    }

    public boolean isConnected() {
        // The volatile field is read once, so a concurrent disconnect that nulls it cannot change
        // the socket between the null test and the calls.
        TcpClient socketNow = socket;
        return socketNow != null && socketNow.isConnected()
                && socketNow.getInputStream() != null
                && socketNow.getOutputStream() != null;
    }


    public void notifyListenerReady() {
        if (null != listener) {
            listener.onComplete();
        }
    }

    public void disconnect() {
        synchronized (this) {
            if (disconnecting) {
                return;
            }
            disconnecting = true;
        }
        try {
            BiLinkLog.info("[BiLink][CmdClient]", "disconnect server start!");
            IoUtils.close(input);
            IoUtils.close(output);
            IoUtils.close(socket);

            if (receiver != null) {
                receiver.stop();
            }

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            input = null;
            output = null;
            socket = null;
            receiver = null;
            idle = true;
            disconnecting = false;
        }
    }

    public void setListener(TransferChannelCallback listener) {
        this.listener = listener;
    }


    public void notifyListenerError(int code, String errMsg) {
        if (null != listener) {
            listener.onFailure(code, errMsg);
        }
    }

    public void connect(final String ip, final int port, final int retry, final long sleepMillis) {
        // 确保非空闲状态不允许执行连接
        synchronized (this) {
            // A second connect while one is in progress, or after a successful one, returns here
            // and does nothing.
            if (!idle) {
                BiLinkLog.debug("[BiLink][CmdClient]", "not allow connect, connnecting!");
                return;
            }
            idle = false;
        }
        // 已连接则直接返回
        if (isConnected() && receiver != null && receiver.isRunning()) {
            BiLinkLog.debug("[BiLink][CmdClient]", "server is already connected! ");
            return;
        }

        BiLinkLog.info("[BiLink][CmdClient]", "connect to server start! address: " + ip + ", port: " + port);
        // Any earlier streams and socket are closed before the new TcpClient replaces them.
        IoUtils.close(input);
        IoUtils.close(output);
        IoUtils.close(socket);
        socket = new TcpClient(ip, port);

        // 提交连接线程
        BiLinkExecutors.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                BiLinkLog.info("[BiLink][CmdClient]", "connect thread start!");

                // Code 100 is reported before the first attempt.
                dispatcher.onJobEnd(new ActionBean(100));
                int retry_ = 0;
                // The post-increment runs exactly retry attempts. With retry 3, retry_ is 1, 2 and
                // 3 inside the loop. With retry 0 or less, no attempt runs.
                while (retry_++ < retry) {
                    try {
                        BiLinkLog.error("[BiLink][CmdClient]", "[ConnectThread]: Connect retry: " + retry_);
                        socket.setTimeout(BiLinkConfig.getTcpClientTimeout());
                        // Each attempt builds a fresh pair of streams and replaces the previous
                        // pair.
                        input = CommandServer.createMsgInputStream(socket.getInputStream());
                        output = new ObjectOutputStream(socket.getOutputStream());

                        if (isConnected()) {
                            BiLinkLog.error("[BiLink][CmdClient]", "[ConnectThread]: Connect Success!");
                            receiver = new ClientReceiver("BiLink-cmd-client");
                            receiver.start();
                            // Success breaks out before the sleep, so only failed attempts wait
                            // sleepMillis.
                            break;
                        } else {
                            BiLinkLog.error("[BiLink][CmdClient]", "[ConnectThread]: Connect FAIL!");
                        }
                    } catch (Throwable e) {
                        BiLinkLog.errorf("[BiLink][CmdClient]",
                                new Object[]{"[ConnectThread]: Connect error: " + e.getMessage()});
                        e.printStackTrace();
                    }
                    SystemClock.sleep(sleepMillis);
                }

                // 失败时才允许再次连接
                if (isConnected()) {
                    dispatcher.onJobEnd(new ActionBean(101));
                } else {
                    dispatcher.onJobEnd(new ActionBean(103));
                    idle = true;
                }
            }
        });
    }

    public synchronized void setAlive(boolean alive) {
        this.alive = alive;
    }

    /**
     * Synchronized so the heartbeat and async send threads never interleave bytes on the single
     * object stream. Each message first passes through MsgFilter's applyMode, and the stream is
     * flushed after every object.
     */
    public synchronized void writeMessage(MsgData msg) throws IOException, JSONException {
        MsgData resultMsg = MsgFilter.Companion.applyMode(msg);
        output.writeObject(resultMsg);
        output.flush();
    }

    private class ClientReceiver extends AbstractLoopThread {
        /**
         * Counts read failures other than timeouts over the receiver's whole life. It is never
         * reset.
         */
        private int errorCount = 0;

        public ClientReceiver(String name) {
            super(name);
        }

        @Override
        protected void setup() {
            BiLinkLog.info("[BiLink][CmdClient]", "[ClientReceiverThread] [onLoopStart]");
        }

        @Override
        protected void processOnce() throws EOFException {
            try {
                BiLinkLog.info("[BiLink][CmdClient]", "[ClientReceiverThread] [onLoopExec]");
                // When disconnect nulls the socket or the connection drops, the loop ends and the
                // exception below is thrown.
                while (socket != null && socket.isConnected()) {
                    // The check runs before each read, so the eleventh counted failure ends the
                    // loop on the next pass.
                    if (errorCount > 10) { // 最大异常数超过10 则跳出循环
                        throw new Exception("client socket read exception max count!");
                    }
                    //同步读取服务器消息
                    try {
                        // Objects that are not MsgData are read and dropped. Each MsgData is
                        // dispatched as code 121 together with the message.
                        Object object = input.readObject();
                        if (object instanceof MsgData) {
                            MsgData msg = (MsgData) object;
                            dispatcher.onJobEnd(new ActionBean(121, msg));
                        }
                    } catch (SocketTimeoutException e) {
                        // A timeout from the socket timeout set in connect just loops again and
                        // does not count as an error.
                        BiLinkLog.debug("[BiLink][CmdClient]", "[ClientReceiverThread] read timeout! next wait!");
                    } catch (EOFException e) {
                        BiLinkLog.info("[BiLink][CmdClient]", "[ClientReceiverThread] server client was disconnected! " + e);
                        throw e;
                    } catch (Throwable e) {
                        BiLinkLog.error("[BiLink][CmdClient]", "[ClientReceiverThread] onLoopExec: " + e.getMessage());
                        errorCount++;
                        SystemClock.sleep(1000L);
                    }
                }
                throw new Exception("client socket is disconnected\uff1a " + socket);
            } catch (Throwable throwable) {
                // Every throwable leaves through sneakyThrow, so checked exceptions get out even
                // though processOnce declares only EOFException.
                throw sneakyThrow(throwable);
            }
        }

        @Override
        protected void onError(Throwable e) {
            BiLinkLog.info("[BiLink][CmdClient]", "[ClientReceiverThread] [onLoopEnd]: " + e.getMessage());

            // reset variable
            idle = true;
            dispatcher.onJobEnd(new ActionBean(104));
        }

        // rethrows any throwable without declaring it
        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            // The cast to T is unchecked and erased, so the original throwable is thrown
            // unchanged.
            throw (T) throwable;
        }
    }

    public void sendRequest(BiLinkMessageRequest request) {
        // This method and the two below report to the dispatcher's onFileEnd with a code and
        // payload. Nothing is written to the socket.
        ActionBean bean = new ActionBean(11000, request);
        dispatcher.onFileEnd(11000, bean);
    }

    public void sendStatus(int status) {
        ActionBean bean = new ActionBean(10002, status);
        dispatcher.onFileEnd(10002, bean);
    }

    public void sendStop() {
        ActionBean bean = new ActionBean(12000);
        dispatcher.onFileEnd(12000, bean);
    }
}
