/*
 * Robolectric tests for the app's socket sessions. Full activity flows run against TestServer,
 * which is started before each test and stopped once after the class: the quote list and login,
 * then keeping a quiet trade session alive, and retrying a market connection that failed. The
 * session helper connects a TradeClient to a single-use local peer that writes raw bytes, and it
 * records every message the client hands to its Handler. This checks split, compressed and
 * malformed frames and the silence timeout.
 */
package com.payment.tradepayin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import AppData.AppState;
import com.example.mystruct.JniStruct;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {
    @Before
    public void startServer() throws Exception {
        TestServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        TestServer.stop();
    }

    private static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        TestServer.pumpUntil(done);
    }

    @Test
    public void quotesThenLoginThroughTheStandIn() throws Exception {
        // The login dialog appears only after the quotes and server list have loaded, so waiting
        // for it covers both.
        StockMain main = Robolectric.buildActivity(StockMain.class).setup().get();
        pumpUntil(() -> TestServer.dialogWith(R.id.login_username) != null);
        assertEquals(7, AppState.quotes.size());
        assertEquals("金属", AppState.serverList.get(1).name);
        assertEquals(1, AppState.serverList.get(1).port);
        Dialog login = TestServer.dialogWith(R.id.login_username);

        ((EditText) login.findViewById(R.id.login_username)).setText("1234");
        ((EditText) login.findViewById(R.id.login_userpass)).setText("wrong");
        // With the wrong password an error toast is shown and the dialog stays open.
        login.findViewById(R.id.login_link).performClick();
        pumpUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(login.isShowing());

        ((EditText) login.findViewById(R.id.login_userpass)).setText("1234");
        login.findViewById(R.id.login_link).performClick();
        pumpUntil(() -> main.ShowPage == 1);
        assertEquals("演示账户", AppState.userInfo.UserNick);
        // On login, the activity's trade thread becomes both the app-wide trade client and the
        // contract page's order client, and the user id is saved to prefs.
        assertSame(main.tradeThread, AppState.tradeClient);
        assertSame(main.tradeThread, main.whmainpage.orderClient);
        assertEquals("1234", AppState.prefs.getString("UserId", ""));
        assertTrue(!login.isShowing());

        // Waits 16 s, longer than the 15 s silence that badFramesEndTheSessionWithoutDelivery
        // shows ends a session, so the connection staying alive shows it is being kept active.
        long quiet = System.currentTimeMillis() + 16000;
        pumpUntil(() -> System.currentTimeMillis() > quiet);
        assertTrue("heartbeats keep the quiet trade session", AppState.tradeClient.connected && AppState.tradeClient.isAlive());
    }

    /** Runs TradeClient against a peer that writes the given chunks, and returns what reached the handler. */
    private ArrayList<Object> session(byte[]... chunks) throws Exception {
        return session(500, chunks);
    }

    /**
     * The peer writes each chunk 100 ms apart, then holds the connection open for holdMs before
     * closing it.
     */
    private ArrayList<Object> session(int holdMs, byte[]... chunks) throws Exception {
        ArrayList<Object> seen = new ArrayList<>();
        try (ServerSocket peer = new ServerSocket(0)) {
            new Thread(() -> {
                try (Socket s = peer.accept()) {
                    OutputStream out = s.getOutputStream();
                    for (byte[] chunk : chunks) {
                        out.write(chunk);
                        out.flush();
                        Thread.sleep(100);
                    }
                    Thread.sleep(holdMs);
                } catch (Exception ignored) {
                }
            }).start();
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Messages with what equal to -5 are left out; every other message adds its
                    // what and, if it has a recv body, that body decoded from UTF-8.
                    if (msg.what == -5) return;
                    seen.add(msg.what);
                    byte[] body = msg.getData().getByteArray("recv");
                    if (body != null) seen.add(JniStruct.Utf8ToString(body));
                }
            };
            new TradeClient("127.0.0.1", peer.getLocalPort(), handler).start();
            // Pumps the main looper until -2 arrives or holdMs plus 5 s have passed; closing the
            // try block then closes the peer's server socket.
            for (long end = System.currentTimeMillis() + holdMs + 5000; !seen.contains(-2) && System.currentTimeMillis() < end; ) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        return seen;
    }

    /**
     * Builds a frame by hand, with every field free to be wrong: 1 type byte, three little-endian
     * ints, the body and 1 end byte, hence 14 extra bytes.
     */
    private static byte[] frame(int type, int length, int id, int flag, byte[] body, int end) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(14 + body.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        return b.put((byte) type).putInt(length).putInt(id).putInt(flag).put(body).put((byte) end).array();
    }

    @Test
    public void framesAreReadAcrossSplitsAndDecompressed() throws Exception {
        char[] text = new char[3000];
        Arrays.fill(text, 'x');
        byte[] big = JniStruct.PackByte("", 20, JniStruct.StringToUtf8(new String(text)));
        // Byte 9 is the first byte of the flag int (after 1 type byte and two ints); 1 shows that
        // PackByte compressed this 3000-character body.
        assertEquals(1, big[9]);
        // The first chunk holds only the type byte and the length, so the client has to read its
        // header across two writes, and a second plain frame follows in the same session.
        ArrayList<Object> seen = session(Arrays.copyOfRange(big, 0, 5), Arrays.copyOfRange(big, 5, big.length),
                frame(60, 2, 21, 0, "ok".getBytes(), 62));
        // The session begins with -100, and each frame then adds its id and its decoded body.
        assertEquals(Arrays.asList(-100, 20, new String(text), 21, "ok"), seen.subList(0, 5));
    }

    @Test
    public void badFramesEndTheSessionWithoutDelivery() throws Exception {
        byte[][] bad = {
            frame(60, 2, 20, 0, "ab".getBytes(), 33),  // wrong terminator
            frame(61, 2, 20, 0, "ab".getBytes(), 62),  // wrong type
            frame(60, -1, 20, 0, new byte[0], 62),      // negative length
            frame(60, 2, 20, 2, "ab".getBytes(), 62),  // unknown compression flag
            frame(60, 2, 20, 1, "ab".getBytes(), 62),  // flag 1 but not deflated
        };
        for (byte[] frame : bad) {
            // For each malformed frame the handler gets only the opening -100 and the closing -2,
            // with nothing delivered in between.
            assertArrayEquals(new Object[] {-100, -2}, session(frame).toArray());
        }
        long start = System.currentTimeMillis();
        // With no chunks the peer stays connected and silent for 17 s, so the session has to end
        // on its own.
        assertArrayEquals(new Object[] {-100, -2}, session(17000).toArray());
        assertTrue("15 s of silence ends the session", System.currentTimeMillis() - start >= 15000);
    }

    @Test
    public void unreachableServerGivesRetryDialog() throws Exception {
        StockMain main = Robolectric.buildActivity(StockMain.class).setup().get();
        // Waits for the quotes so the original market port can be saved and later restored.
        pumpUntil(() -> AppState.quotes != null);
        int port = AppState.marketPort, closed;
        // Takes a free port and closes it, leaving a port where the market connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        AppState.marketPort = closed;
        main.startMarketConnection();
        pumpUntil(() -> TestServer.alertWith("连接行情服务器失败") != null);
        AlertDialog error = TestServer.alertWith("连接行情服务器失败");
        TradeClient failed = main.marketThread;
        // Restores the real port before pressing retry, so the new market thread started by the
        // dialog can connect.
        AppState.marketPort = port;
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pumpUntil(() -> main.marketThread != failed && main.marketThread.connected);
        assertTrue(main.marketThread.connected);
    }
}
