/*
 * Robolectric tests for the registration form: password visibility toggles, the picture picker and
 * crop flow that fills the preview and Base64 fields, edit mode, and submitting over a socket.
 * Submit tests point the activity at a local ServerSocket, and the serve helper reads the client's
 * frames until the register one, checks its body and writes a reply. While they wait, waitFor and
 * serve keep pumping the main looper, so replies handled by background threads reach the UI and
 * its toasts.
 */
package com.example.camera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.KeyEvent;
import AppData.AppState;
import com.example.mystruct.JniStruct;
import com.payment.tradepayin.R;
import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RegisterTest {
    RegisterActivity a;

    /**
     * Runs before each test so every test starts with a freshly built activity in register mode,
     * aimed at the local host where the submit tests listen.
     */
    @Before
    public void open() {
        // Register mode; editModeFillsAndLocksFromUserInfo turns this off and rebuilds the
        // activity to get edit mode.
        AppState.registerFlag = true;
        AppState.tradeHost = "127.0.0.1";
        a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @Test
    public void eyeIconsShowAndHidePasswords() {
        // Each eye toggles only its own field: the first click unmasks the trade password and
        // leaves the fund password masked, and a second click masks it again.
        a.eye1View.performClick();
        assertFalse(a.tradePassEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertTrue(a.fundPassEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
        a.eye1View.performClick();
        a.eye2View.performClick();
        assertTrue(a.tradePassEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertFalse(a.fundPassEdit.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void galleryPickIsCroppedIntoPreviewAndBase64() throws Exception {
        // The ID-back label opens the picker dialog, and its photo entry starts an ACTION_PICK for
        // a result.
        a.idBackLabel.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_photo).performClick();
        IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri uri = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 400x300 PNG is registered under the content URI so the activity has decodable
        // bytes to crop.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        // The pick result makes the activity start the crop screen for a result, which is then
        // built from that same intent.
        IntentForResult cropStart = shadowOf(a).getNextStartedActivityForResult();
        CropImageUI crop = Robolectric.buildActivity(CropImageUI.class, cropStart.intent).setup().get();
        crop.findViewById(R.id.crop_ok).performClick();
        assertTrue(crop.isFinishing());
        Intent result = shadowOf(crop).getResultIntent();
        // The crop output file decodes to a width of 320.
        assertEquals(320, BitmapFactory.decodeFile(result.getStringExtra("cropImagePath")).getWidth());
        // Feeding the crop's result back fills the ID-back preview and its Base64 field.
        shadowOf(a).receiveResult(cropStart.intent, shadowOf(crop).getResultCode(), result);

        assertNotNull(a.pic2View.getDrawable());
        byte[] jpeg = Base64.decode(a.idBackBase64, Base64.DEFAULT);
        // The stored JPEG is 480 wide, and only the slot that was tapped gets filled: the ID-front
        // field stays empty.
        assertEquals(480, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertEquals("", a.idFrontBase64);
    }

    /** A device's decoder, which throws on bytes that are not a picture. */
    @Implements(MediaStore.Images.Media.class)
    public static class PictureDecoder {
        /**
         * Decodes whatever stream the resolver holds for the URI and turns a null decode into an
         * IOException, so undecodable bytes fail the same way a device would fail.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            Bitmap bitmap = BitmapFactory.decodeStream(resolver.openInputStream(uri));
            if (bitmap == null) throw new IOException("not a picture");
            return bitmap;
        }
    }

    @Test
    @Config(shadows = PictureDecoder.class)
    public void cameraPhotoThatDoesNotDecodeStartsNoCrop() {
        // With PictureDecoder in place, the camera result's text bytes throw on decode: no crop
        // screen is started and the ID-front field stays empty.
        a.idFrontLabel.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.pic_camera).performClick();
        IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        Uri uri = Uri.parse("content://media/external/images/media/8");
        shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("not a picture".getBytes()));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        assertEquals("", a.idFrontBase64);
    }

    @Test
    public void submitSendsRegisterPacketAndShowsTheReply() throws Exception {
        // Port 0 lets the OS choose a free port, which becomes the trade port the activity
        // connects to.
        ServerSocket server = new ServerSocket(0);
        AppState.tradePort = server.getLocalPort();
        fill();
        a.idFrontBase64 = "QUJD";
        a.findViewById(R.id.reg_submit).performClick();
        // The reply's result is 1, so registration is refused with a message.
        JniStruct.In in = new JniStruct.In(serve(server, 1, "账号已存在"));
        // The body starts with one int, 0, then eleven strings in the order fill sets them,
        // followed by the ID-front Base64 and two empty strings for the pictures never chosen.
        assertEquals(0, in.i());
        String[] sent = new String[11];
        for (int i = 0; i < 11; i++) sent[i] = in.s();
        assertArrayEquals(new String[] {"8", "u1", "张三", "tp", "fp", "110", "6222", "工行", "QUJD", "", ""}, sent);
        // A refused registration shows the server's message, keeps the activity open and leaves
        // the typed fields as they were.
        waitFor(() -> "账号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("u1", a.userIdEdit.getText().toString());

        // A second submit opens a new connection on the same server socket; result 0 finishes the
        // activity and shows its message.
        a.findViewById(R.id.reg_submit).performClick();
        serve(server, 0, "注册成功");
        waitFor(() -> a.isFinishing());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        server.close();
    }

    @Test
    public void editModeFillsAndLocksFromUserInfo() {
        // Edit mode reads the agent id, user name and password from AppState.userInfo, so these
        // are set before the activity is rebuilt.
        AppState.registerFlag = false;
        AppState.userInfo.AgentId = 8;
        AppState.userInfo.UserName = "u1";
        AppState.userInfo.UserPass = "tp";
        a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        assertEquals("u1", a.userIdEdit.getText().toString());
        assertEquals("8", a.refEdit.getText().toString());
        // Both the user id and the trade password fields are disabled, and the referrer row is
        // hidden.
        assertFalse(a.userIdEdit.isEnabled() || a.tradePassEdit.isEnabled());
        assertFalse(a.findViewById(R.id.reg_ref_board).isShown());
    }

    @Test
    public void backAndCancelClosePickerAndForm() {
        a.idFrontLabel.performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The picker's cancel button dismisses it, and so does the back key on a second picker;
        // neither starts an activity.
        d.findViewById(R.id.pic_cancel).performClick();
        assertFalse(d.isShowing());
        a.bankPicLabel.performClick();
        d = ShadowDialog.getLatestDialog();
        d.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
        // The form's back button finishes the activity.
        a.findViewById(R.id.reg_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void emptyRequiredFieldIsAskedForAndNothingSent() {
        fill();
        // A single space counts as empty: the fund password prompt is shown, and requestHelper
        // stays null because nothing was started.
        a.fundPassEdit.setText(" ");
        a.findViewById(R.id.reg_submit).performClick();
        assertEquals("请输入资金密码", ShadowToast.getTextOfLatestToast());
        assertNull(a.requestHelper);
    }

    @Test
    public void connectFailureIsShownAndSubmitWorksAgain() throws Exception {
        // Opening and then closing a socket yields a port with no listener, so the connection is
        // refused.
        ServerSocket closed = new ServerSocket(0);
        AppState.tradePort = closed.getLocalPort();
        closed.close();
        fill();
        a.findViewById(R.id.reg_submit).performClick();
        waitFor(() -> "连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure loadingFlag is false again, which lets the next submit go through.
        assertFalse(a.loadingFlag);

        ServerSocket server = new ServerSocket(0);
        AppState.tradePort = server.getLocalPort();
        a.findViewById(R.id.reg_submit).performClick();
        JniStruct.In in = new JniStruct.In(serve(server, 0, "注册成功"));
        assertEquals(0, in.i());
        // The first string of the body is still the referrer from fill, so the form kept its
        // values across the failed attempt.
        assertEquals("8", in.s());
        waitFor(() -> a.isFinishing());
        server.close();
    }

    /**
     * Values in the order they appear in the register body: referrer, user id, name, trade
     * password, fund password, ID number, bank account, bank name.
     */
    void fill() {
        a.refEdit.setText("8");
        a.userIdEdit.setText("u1");
        a.userNameEdit.setText("张三");
        a.tradePassEdit.setText("tp");
        a.fundPassEdit.setText("fp");
        a.idNumberEdit.setText("110");
        a.bankIdEdit.setText("6222");
        a.bankNameEdit.setText("工行");
    }

    /** Accepts one connection, reads frames up to the REGISTER one, answers it and returns its body. */
    byte[] serve(ServerSocket server, int result, String message) throws Exception {
        // If the activity never connects, accept gives up after 5 s instead of blocking the test.
        server.setSoTimeout(5000);
        Socket s = server.accept();
        DataInputStream in = new DataInputStream(s.getInputStream());
        byte[] head = new byte[13], body;
        int cmd;
        do {
            // Waits for bytes while pumping the main looper, so work the activity posts to the
            // main thread before sending can still run.
            waitFor(() -> avail(in));
            // The 13-byte header holds a type byte, then three little-endian ints: body length,
            // command and compression flag.
            in.readFully(head);
            java.nio.ByteBuffer h = java.nio.ByteBuffer.wrap(head).order(java.nio.ByteOrder.LITTLE_ENDIAN);
            // Skips the type byte.
            h.get();
            body = new byte[h.getInt()];
            cmd = h.getInt();
            int flag = h.getInt();
            in.readFully(body);
            // Reads the single byte that follows each body.
            in.read();
            // The body is decompressed according to the frame's flag before the command is
            // checked.
            body = JniStruct.uncompressByte("", body, flag);
        } while (cmd != 50);
        // The reply uses the same command, and its body is the result int followed by the message
        // string.
        s.getOutputStream().write(JniStruct.PackByte("", 50, new JniStruct.Out().i(result).s(message).bytes()));
        return body;
    }

    /**
     * An IOException counts as data available, so waitFor stops and the readFully that follows
     * throws the error.
     */
    static boolean avail(InputStream in) {
        try {
            return in.available() > 0;
        } catch (IOException e) {
            return true;
        }
    }

    /** Runs the main looper for at most 3 s until done; fails if it never is. */
    void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 150 rounds of 20 ms, about 3 s; each round runs the main looper's pending tasks
        // and checks the condition again.
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checks the condition one last time, so a condition that comes true on the final round
        // still passes.
        assertTrue("condition not met in 3 s", done.getAsBoolean());
    }
}
