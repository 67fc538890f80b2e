package com.payment.tradepayin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs StockMain as a user would, one step per argument, printing the windows' view trees and saving
 * target/app/screen-N.png after each step. Steps: click:ID, clicktext:TEXT, type:ID=TEXT, back, wait:MS,
 * link:URL (a tap on a link in the shown page), grant and deny (the answer to the newest permission prompt),
 * pick:FILE (the picture the gallery or camera hands back), restart (the app ends and starts again, keeping its preferences).
 * Activities the app starts are started in turn, and their results are handed back when they finish.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class RunApp {
    private final ArrayList<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ShadowActivity.IntentForResult external;  // the newest request to another app (gallery, camera)
    private Activity externalFrom;
    private int shot;
    private android.widget.Toast lastToast;

    @Test
    public void run() throws Exception {
        stack.add(Robolectric.buildActivity(StockMain.class).setup());
        pump(1500);
        show("start");
        String args = System.getProperty("app.args", "");
        for (String step : args.isEmpty() ? new String[0] : args.split("[\u0001 ]+(?=(click|clicktext|type|back|wait|link|grant|deny|pick|restart)\\b)")) {
            step = step.trim().replace('\u0001', ' ');
            System.out.println("> " + step);
            String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
            if (step.startsWith("clicktext:")) {
                View v = find(arg, true);
                if (v == null) System.out.println("  no view with text " + arg); else v.performClick();
            } else if (step.startsWith("click:")) {
                View v = find(arg, false);
                if (v == null) System.out.println("  no view with id " + arg); else v.performClick();
            } else if (step.startsWith("type:")) {
                String[] kv = arg.split("=", 2);
                View v = find(kv[0], false);
                if (v instanceof EditText) ((EditText) v).setText(kv.length > 1 ? kv[1] : ""); else System.out.println("  no field " + kv[0]);
            } else if (step.startsWith("link:")) {
                WebView web = (WebView) find(null, false);
                if (web == null) System.out.println("  no page shown");
                else if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, arg)) web.loadUrl(arg);
            } else if (step.startsWith("pick:")) {
                pick(arg);
            } else if (step.equals("grant") || step.equals("deny")) {
                answerPermissions(step.equals("grant"));
            } else if (step.equals("restart")) {
                for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) d.dismiss();
                for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).pause().stop().destroy();
                stack.clear();
                TestServer.newProcess();  // the preferences stay, as on a device
                stack.add(Robolectric.buildActivity(StockMain.class).setup());
                pump(1500);
            } else if (step.equals("back")) {
                back();
            } else if (step.startsWith("wait:")) {
                pump(Long.parseLong(arg));
                show(step);
                continue;
            }
            pump(300);
            show(step);
        }
    }

    /** Answers the newest request to another app (gallery or camera) with the picture file given. */
    private void pick(String path) throws Exception {
        if (external == null) {
            System.out.println("  no gallery or camera request");
            return;
        }
        Uri uri = Uri.parse("content://runapp/" + new File(path).getName());
        shadowOf(externalFrom.getContentResolver()).registerInputStream(uri, new java.io.FileInputStream(path));
        shadowOf(externalFrom).receiveResult(external.intent, Activity.RESULT_OK, new Intent().setData(uri));
        external = null;
    }

    /** Answers the newest permission request as a person would on the system prompt. */
    private void answerPermissions(boolean grant) {
        Activity top = stack.get(stack.size() - 1).get();
        ShadowActivity.PermissionsRequest request = shadowOf(top).getLastRequestedPermission();
        if (request == null) {
            System.out.println("  no permission request");
            return;
        }
        int[] results = new int[request.requestedPermissions.length];
        for (String permission : request.requestedPermissions) {
            if (grant) shadowOf(top.getApplication()).grantPermissions(permission);
            else shadowOf(top.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        java.util.Arrays.fill(results, grant ? 0 : -1);
        top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void back() {
        View top = roots().get(roots().size() - 1);
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        if (!top.dispatchKeyEvent(down)) top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** Lets the connection threads work while the main looper runs what they post. */
    private void pump(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            followActivities();
        } while (System.currentTimeMillis() < end);
    }

    private void followActivities() {
        Activity top = stack.get(stack.size() - 1).get();
        ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
        if (forResult != null) {
            Intent next = forResult.intent;
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(top.getPackageName())) {
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    ActivityController<? extends Activity> child = Robolectric.buildActivity(cls, next).setup();
                    child.get().getIntent().putExtra("runapp.requestCode", forResult.requestCode);
                    stack.add(child);
                } catch (ClassNotFoundException e) {
                    System.out.println("  no activity " + next.getComponent());
                }
            } else {
                System.out.println("  intent: " + next + (next.getData() != null ? " " + next.getData() : ""));
                if (forResult.requestCode >= 0) {
                    external = forResult;
                    externalFrom = top;
                }
            }
        }
        if (stack.size() > 1 && top.isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            done.pause().stop().destroy();
            Activity parent = stack.get(stack.size() - 1).get();
            if (top.getIntent().getIntExtra("runapp.requestCode", -1) >= 0) {
                shadowOf(parent).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
            }
        }
    }

    private ArrayList<View> roots() {
        ArrayList<View> list = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View v = wm.getRootView(name);
            if (v != null && v.isShown()) list.add(v);
        }
        return list;
    }

    /** The topmost shown view with the id name or text; with key null, the shown WebView. */
    private View find(String key, boolean byText) {
        ArrayList<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = find(roots.get(i), key, byText);
            if (v != null) return v;
        }
        return null;
    }

    private View find(View v, String key, boolean byText) {
        if (!v.isShown()) return null;
        if (v instanceof ViewGroup) {
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View f = find(((ViewGroup) v).getChildAt(i), key, byText);
                if (f != null) return f;
            }
        }
        if (key == null) {
            return v instanceof WebView ? v : null;
        }
        if (byText) {
            return v instanceof TextView && ((TextView) v).getText().toString().trim().equals(key) ? v : null;
        }
        return v.getId() > 0 && key.equals(idName(v)) ? v : null;
    }

    private String idName(View v) {
        try {
            return v.getResources().getResourceEntryName(v.getId());
        } catch (Exception e) {
            return String.valueOf(v.getId());
        }
    }

    private void show(String step) throws Exception {
        ArrayList<View> roots = roots();
        for (View root : roots) dump(root, "");
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != lastToast) {
            lastToast = ShadowToast.getLatestToast();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        View base = roots.get(0);
        int w = Math.max(1, base.getWidth()), h = Math.max(1, base.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (View root : roots) {
            canvas.save();
            canvas.translate(Math.max(0, (w - root.getWidth()) / 2f), Math.max(0, (h - root.getHeight()) / 2f));
            root.draw(canvas);
            canvas.restore();
        }
        File out = new File("target/app/screen-" + (shot++) + ".png");
        out.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath() + "  (" + step + ")");
    }

    private void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
        if (v.getId() > 0) line.append(" #").append(idName(v));
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            line.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof WebView) line.append(" url=").append(((WebView) v).getUrl());
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        line.append(" [").append(at[0]).append(',').append(at[1]).append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append(']');
        System.out.println(line);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), indent + "  ");
        }
    }
}
