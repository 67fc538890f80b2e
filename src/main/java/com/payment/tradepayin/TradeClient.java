/*
 * Runs one TCP connection to the trade server on its own thread. run connects, then loops, reading
 * framed packets and writing queued outgoing frames. It reports events to an Android Handler as
 * Messages whose what is either a packet id or a negative status: -100 connected, -1 connect
 * failed, -2 connection ended, -5 heartbeat tick. The send methods only pack bytes and offer them
 * to sendQueue; the connection thread does the actual socket writes between reads. Nothing queued
 * is written until the thread has been started and has connected.
 */
package com.payment.tradepayin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.mystruct.JniStruct;
import com.example.mystruct.QHStockType;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Timer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public final class TradeClient extends Thread {
    private static final int READ_CHUNK_SIZE = 8192;

    public Handler handler;
    public Timer heartbeatTimer;
    /**
     * Only the first 13 bytes are filled, holding one packet header at a time.
     */
    public final byte[] recvBuffer;
    /**
     * Cleared by disconnect and at teardown; both read loops check it.
     */
    public boolean running;
    public boolean connected;
    public Socket socket;
    public BufferedInputStream input;
    public BufferedOutputStream output;

    public String host = "192.168.1.220";
    public int port = 5656;
    /**
     * Built as host:port in the constructor and passed to every JniStruct pack and uncompress
     * call.
     */
    public String endpoint = "";
    /**
     * Prefix for log lines; starts empty.
     */
    public String label = "";
    /**
     * Holds fully packed frames; run writes one per idle pass of its loop.
     */
    public final LinkedBlockingQueue<byte[]> sendQueue;

    public TradeClient(String host, int port, Handler handler) {
        this.handler = null;
        this.heartbeatTimer = null;
        this.recvBuffer = new byte[14];
        this.running = true;
        this.connected = false;
        this.socket = null;
        this.input = null;
        this.output = null;
        this.sendQueue = new LinkedBlockingQueue<>();
        this.host = host;
        this.port = port;
        this.handler = handler;
        this.endpoint = host + ":" + port;
    }

    public void requestHistory(String quoteKey, QHStockType period, int startTime, int endTime) {
        sendCommandBytes(AppData.CommandCode.HISTORY, JniStruct.GetQHStockHistory(0, quoteKey, "  ", period.getMinutes(), startTime, endTime));
    }

    /**
     * Logs the order, then queues an ORDER command. The order of the chained calls fixes the body
     * layout: the contract string, then market, direction, offset, price type and quantity as
     * ints, then the price as a double.
     */
    public void placeOrder(String actionText, String contract, int market, int direction, int offset, int priceType, int quantity, double price) {
        AppData.AppState.log(label + " " + actionText + " " + contract + " " + quantity + "@" + price);
        sendCommandBytes(AppData.CommandCode.ORDER, new JniStruct.Out().s(contract).i(market).i(direction).i(offset)
                .i(priceType).i(quantity).d(price).bytes());
    }

    public void login(int cmd, String username, String password, int clientId, String appVersion, int loginType) {
        // loginType 1 selects LoginByteV2; any other value uses LoginByte.
        if (loginType == 1) {
            sendPacked(cmd, JniStruct.LoginByteV2(username, password, clientId, appVersion));
        } else {
            sendPacked(cmd, JniStruct.LoginByte(username, password, clientId, appVersion));
        }
    }

    /**
     * With no handler the event is dropped. obj is this client, so the handler can tell which
     * client sent it. The payload sits under the "recv" key and is null for status codes.
     */
    public void notifyHandler(int cmd, byte[] data) {
        if (handler == null) return;
        Message msg = new Message();
        msg.obj = this;
        Bundle bundle = new Bundle();
        bundle.putByteArray("recv", data);
        msg.setData(bundle);
        msg.what = cmd;
        handler.sendMessage(msg);
    }

    public void sendEmpty(int cmd) {
        // A command with no body still sends a one-byte zero body.
        byte[] empty = new byte[1];
        byte[] packed = JniStruct.PackByte(endpoint, cmd, empty);
        // If PackByte returns null, nothing is queued and the command is dropped without a log.
        if (packed != null) {
            sendQueue.offer(packed);
        }
    }

    public void sendPacked(int cmd, byte[] data) {
        byte[] packed = JniStruct.PackByte(endpoint, cmd, data);
        if (packed != null) {
            sendQueue.offer(packed);
        }
    }

    public void sendCommand(AppData.CommandCode code) {
        sendEmpty(code.getCode());
    }

    public void sendCommandString(AppData.CommandCode code, String text) {
        sendString(code.getCode(), text);
    }

    public void sendCommandBytes(AppData.CommandCode code, byte[] data) {
        sendPacked(code.getCode(), data);
    }

    public void sendString(int cmd, String text) {
        byte[] bytes = JniStruct.StringToUtf8(text);
        byte[] packed = JniStruct.PackByte(endpoint, cmd, bytes);
        if (packed != null) {
            sendQueue.offer(packed);
        }
    }

    /**
     * A write failure logs the frame length and the error, then calls disconnect, which ends run's
     * loop at its next check.
     */
    public void writeBytes(byte[] data) {
        if (data == null) return;
        try {
            output.write(data);
            output.flush();
        } catch (IOException e) {
            AppData.AppState.log(label + " 长度: " + data.length + "  发送失败: " + e.getMessage() + " " + e.toString());
            disconnect();
        }
    }

    /**
     * Only sets running to false and interrupts the thread. run then leaves its loop and does the
     * socket teardown and the -2 notification itself. The interrupt cuts short any Thread.sleep in
     * the loops.
     */
    public void disconnect() {
        AppData.AppState.log(label + " 中断");
        running = false;
        interrupt();
    }

    @Override
    public void run() {
        try {
            AppData.AppState.log("开始连接服务器:" + host + ":" + port);
            InetSocketAddress addr = new InetSocketAddress(host, port);
            socket = new Socket();
            socket.setKeepAlive(true);
            // Waits at most 2 seconds. A timeout raises SocketTimeoutException, an IOException, so
            // it lands in the third catch.
            socket.connect(addr, 2000);
            input = new BufferedInputStream(socket.getInputStream());
            output = new BufferedOutputStream(socket.getOutputStream());
            connected = true;
        } catch (ConnectException e) {
            connected = false;
            System.out.println("#无法连接服务器，请检查端口是否填写正确！");
        } catch (UnknownHostException e2) {
            connected = false;
            System.out.println("#无法连接服务器，请检查地址是否填写正确！");
        } catch (IOException e3) {
            connected = false;
            e3.printStackTrace();
        }
        // A failed connect skips straight to the -1 notification at the end. Success sends -100
        // before the heartbeat starts.
        if (connected) {
            notifyHandler(-100, null);

            long lastDataTime = System.currentTimeMillis();
            heartbeatTimer = new Timer();
            HeartbeatTask heartbeat = new HeartbeatTask(this);
            // The first tick comes after 1 second and then every second, on the Timer's own thread
            // rather than this one.
            heartbeatTimer.schedule(heartbeat, 1000L, 1000L);
            try {
                lastDataTime = System.currentTimeMillis();
                int recvOffset = 0;
                while (running) {
                    // Polling available() keeps this thread free to send. Frames are written only
                    // when no input is waiting, and with nothing to do the loop sleeps 10 ms.
                    if (input.available() == 0) {
                        long currentTime = System.currentTimeMillis();
                        // Only reads update lastDataTime, so 15 seconds with no bytes received
                        // ends the connection even while frames are being sent.
                        if (currentTime - lastDataTime > 15000L) {
                            Date d1 = new Date(lastDataTime);
                            Date d2 = new Date(currentTime);
                            AppData.AppState.log("超时断开1:" + d1.toLocaleString() + "  ==>" + d2.toLocaleString());
                            break;
                        }
                        if (!sendQueue.isEmpty()) {
                            // Writes one queued frame, then checks input again, so incoming data
                            // is handled before the rest of a long queue.
                            writeBytes(sendQueue.poll());
                            continue;
                        }
                        try {
                            Thread.sleep(10L);
                        } catch (InterruptedException ex) {
                            ex.printStackTrace();
                        }
                        continue;
                    }
                    lastDataTime = System.currentTimeMillis();
                    // Asks only for the bytes still missing from the header, so a header can
                    // arrive over several reads. For example, 5 bytes and then 8 bytes completes
                    // it on the second pass.
                    int bytesRead = input.read(recvBuffer, recvOffset, 13 - recvOffset);
                    if (bytesRead > 0) {
                        recvOffset += bytesRead;
                    }
                    if (bytesRead == 0) {
                        continue;
                    }
                    // -1 means the server closed the stream.
                    if (bytesRead < 0) {
                        AppData.AppState.log("接收为：" + bytesRead);
                        break;
                    }
                    if (recvOffset != 13) {
                        continue;
                    }
                    // 13-byte little-endian header, then the body and a '>' terminator
                    ByteBuffer header = ByteBuffer.wrap(recvBuffer);
                    header.order(ByteOrder.LITTLE_ENDIAN);
                    // Header layout: one type byte, then the body length, the packet id and the
                    // encrypt flag as 4-byte ints, 13 bytes in all.
                    byte packetType = header.get();
                    int dataCount = header.getInt();
                    int packetId = header.getInt();
                    int encryptFlag = header.getInt();
                    // A negative length ends the connection. A zero length passes, and the body
                    // loop then reads nothing.
                    if (dataCount < 0) {
                        AppData.AppState.log("recv 数据包长度: Count=" + dataCount);
                        break;
                    }
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    // The chunk is capped at 8192 bytes and floored at 1. A length of 20000
                    // therefore takes at least three reads, and a length of 0 still gets a valid
                    // array.
                    byte[] chunk = new byte[Math.max(1, Math.min(dataCount, READ_CHUNK_SIZE))];
                    int dataOffset = 0;
                    boolean timedOut = false;
                    // Reads take no more than available() reports, so they do not block. A gap of
                    // more than 10 seconds with no bytes in the middle of a body counts as a
                    // timeout.
                    while (dataOffset < dataCount && running) {
                        int avail = input.available();
                        if (avail > 0) {
                            lastDataTime = System.currentTimeMillis();
                            int remaining = dataCount - dataOffset;
                            int toRead = Math.min(Math.min(remaining, avail), chunk.length);
                            int n = input.read(chunk, 0, toRead);
                            if (n > 0) {
                                body.write(chunk, 0, n);
                                dataOffset += n;
                            }
                            continue;
                        }
                        if (System.currentTimeMillis() - lastDataTime <= 10000L) {
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException ex2) {
                                ex2.printStackTrace();
                            }
                            continue;
                        }
                        AppData.AppState.log("超时断开2");
                        timedOut = true;
                        break;
                    }
                    if (timedOut) {
                        AppData.AppState.log("超时断开3");
                        break;
                    }
                    byte[] dataBuffer = body.toByteArray();
                    // The terminator is read with a blocking read(). End of stream gives -1, which
                    // ends the connection like any other wrong byte.
                    int d = input.read();
                    if (d != 62) {
                        AppData.AppState.log(" i2：" + d + " 错误");
                        break;
                    }
                    // Only a type-60 packet with a complete body is delivered; d is already known
                    // to be 62 here. Anything else is logged and ends the connection.
                    if (packetType == 60 && d == 62 && dataOffset == dataCount) {
                        ReentrantLock lock = AppData.AppState.lock;
                        // tryLock does not wait. While another thread holds AppState.lock, this
                        // packet is neither uncompressed nor delivered, and reading goes on with
                        // the next header.
                        if (lock.tryLock()) {
                            try {
                                byte[] decompressed = JniStruct.uncompressByte(endpoint, dataBuffer, encryptFlag);
                                // The break leaves the loop, but the finally block still releases
                                // the lock before teardown.
                                if (decompressed == null) {
                                    AppData.AppState.log("recv error:" + dataCount);
                                    break;
                                }
                                // The header's packet id becomes msg.what.
                                notifyHandler(packetId, decompressed);
                            } catch (Exception e5) {
                            } finally {
                                lock.unlock();
                            }
                        }
                        // Reset so the next pass starts reading a new header.
                        recvOffset = 0;
                        continue;
                    }
                    AppData.AppState.log("recv 数据包长度: i1=" + (int) packetType + " i2=" + d + " Count=" + dataCount + " RecvCount=" + dataOffset);
                    break;
                }
            } catch (IOException ex3) {
                ex3.printStackTrace();
            }
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
            }
            // Sent whichever way the loop ended: timeout, bad frame, end of stream, read error or
            // disconnect.
            notifyHandler(-2, null);
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
            }
            // Close errors are ignored, and the socket is closed even after one. The fields are
            // cleared afterwards so later calls see no socket.
            if (socket != null) {
                // Also marks the client stopped after exits that did not go through disconnect, so
                // the log below shows _run=false.
                running = false;
                try {
                    socket.shutdownInput();
                    socket.shutdownOutput();
                    input.close();
                    output.close();
                } catch (Exception e7) {
                }
                try {
                    socket.close();
                } catch (Exception e8) {
                }
                socket = null;
                input = null;
                output = null;
            }
            AppData.AppState.log(label + " 断开: _run=" + running);
            System.gc();
            return;
        }
        // Reached only when connecting failed; no timer was created and no loop ran.
        notifyHandler(-1, null);
    }
}
