/*
 * Shows a deposit screen where the user picks one of four payment tabs (bank card, Alipay, WeChat,
 * USDT), sees that method's account details or QR code, and confirms the transfer. onCreate fills
 * the views from the shared AppData.AppState config and shows or hides each tab depending on
 * whether its account or picture is set. It also picks the first configured tab as the starting
 * selection and builds an order number from the clock plus a random suffix. onClick then handles
 * tab switching, copying account text to the clipboard, the confirmation dialog, and saving a QR
 * picture once storage permissions are granted. The tab state lives in four parallel arrays
 * indexed 0 to 3, tied together by selectedIndex.
 */
package com.payment.tradepayin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONException;

import base.BaseActivity;
import base.SettingsOpenListener;
import permission.PermissionHelper;
import permission.PermissionRationale;
import sdk.SdkVersions;

@SuppressLint("NewApi")
public class gp_tradepayin2 extends BaseActivity implements View.OnClickListener {
    /**
     * Reset to empty on each confirm click, then set to the label and account of the selected
     * method.
     */
    public String accountText = "";
    public TextView bankAddrView;
    public TextView bankNameView;
    public TextView bankNoView;
    /**
     * Decoded QR pictures are kept so a later save can reach them; each stays null when its
     * picture is missing or cannot be decoded.
     */
    public Bitmap wxQrBitmap = null;
    public Bitmap zfbQrBitmap = null;
    public Bitmap usdtQrBitmap = null;
    /**
     * Built once in onCreate as 14 timestamp digits plus 6 random digits, so 20 characters in all.
     */
    public String orderNumber = "";
    public TextView zfbNoView;
    public TextView usdtNoView;
    /**
     * Not reset per click, so if the config lookup throws before it is assigned, the dialog shows
     * whatever message was built last time.
     */
    public String confirmMessage = "";
    public TextView userIdView;
    public TextView userNickView;
    public TextView orderIdView;

    /**
     * Tab arrays are parallel: index 0 is the bank card, 1 Alipay, 2 WeChat and 3 USDT, matching
     * the tags set in onCreate and the order of the pages.
     */
    public final int[] tabBackgroundIds = {R.id.qh_payin_mk011, R.id.qh_payin_mk111, R.id.qh_payin_mk211, R.id.qh_payin_mk311};  // 圆形背景
    public final TextView[] tabBackgroundViews = new TextView[4];
    public final TextView[] tabTextViews = new TextView[4];
    public final LinearLayout[] tabButtonLayouts = new LinearLayout[4];

    public final LinearLayout[] pageLayouts = new LinearLayout[4];
    /**
     * -1 means no tab is selected, which happens only when none of the four methods is configured.
     */
    public int selectedIndex = -1;
    public final int[] tabButtonIds = {R.id.qh_payin_mk0, R.id.qh_payin_mk1, R.id.qh_payin_mk2, R.id.qh_payin_mk3};

    // 文本

    public final int[] tabTextIds = {R.id.qh_payin_mk01, R.id.qh_payin_mk11, R.id.qh_payin_mk21, R.id.qh_payin_mk31};
    public final int[] pageIds = {R.id.tradepayin_page0, R.id.tradepayin_page1, R.id.tradepayin_page2, R.id.tradepayin_page3};    // 显示的页面

    // 解码 Base64 图片，失败时返回 null
    public static Bitmap decodeBase64Bitmap(String base64) {
        // Both failure modes give null: malformed Base64 throws and is caught below, and bytes
        // that are not an image make decodeByteArray return null.
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public void onClick(View view) {
        // One listener serves the tab buttons, the copy buttons, the QR pictures and the OK and
        // Cancel buttons, so each case is chosen by view id.
        switch (view.getId()) {
            case R.id.gp_tradepayin_cancel: {
                finish();
                break;
            }
            case R.id.gp_tradepayin_ok: {

                // The message and account are chosen by selectedIndex; with -1 no branch runs and
                // both keep their earlier values.
                accountText = "";
                try {
                    if (selectedIndex == 0) {
                        confirmMessage = "我已通过 银联支付   向账号: " + this.bankNoView.getText().toString() + " 转账: " + AppData.AppState.funds + " 元?";
                        accountText = "银联账号:" + AppData.AppState.config.getString("BankInfo1").trim();
                    }
                    if (selectedIndex == 1) {
                        confirmMessage = "我已通过支付宝充值 " + AppData.AppState.funds + " 元?";
                        accountText = "支付宝账号:" + AppData.AppState.config.getString("BankInfo7").trim();
                    }
                    if (selectedIndex == 2) {
                        confirmMessage = "我已通过微信充值 " + AppData.AppState.funds + " 元?";
                        accountText = "微信账号:" + AppData.AppState.config.getString("BankInfo6").trim();
                    }
                    if (selectedIndex == 3) {
                        confirmMessage = "我已通过USDT充值 " + AppData.AppState.funds + " USDT?";
                        accountText = "USDT钱包:" + AppData.AppState.config.getString("BankInfo8").trim();
                    }

                } catch (JSONException ignored) {
                }
                // The built message is passed through translate before display, as are the dialog
                // title and button labels below.
                String message = AppData.AppState.translate(confirmMessage);

                // The dialog is only built when a current activity is recorded; otherwise the OK
                // click does nothing visible.
                if (AppData.AppState.currentActivity != null) {
                    AlertDialog.Builder builder;
                    if (AppData.AppState.showMode == 0) {
                        builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
                    } else {
                        builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    }

                    builder.setTitle(AppData.AppState.translate("提示"))
                            .setMessage(message)
                            .setCancelable(false)
                            .setPositiveButton(AppData.AppState.translate("确定"), new ButtonClickListener(this, 1))  // 确定
                            .setNegativeButton(AppData.AppState.translate("取消"), new ButtonClickListener(this, 0)); // 取消

                    AlertDialog dialog = builder.create();
                    Window window = dialog.getWindow();
                    if (AppData.AppState.showMode == 0) {
                        window.setBackgroundDrawableResource(R.color.r_aa_back);
                    } else {
                        window.setBackgroundDrawableResource(R.color.w_aa_back);
                    }
                    dialog.show();
                    // Button colours are set after show() because AlertDialog creates its buttons
                    // only when the dialog is shown, and getButton returns null before that.
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(AppData.AppState.buttonTextColor);
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(AppData.AppState.buttonTextColor);
                }
                break;
            }
            case R.id.qh_payin_mk0:
            case R.id.qh_payin_mk1:
            case R.id.qh_payin_mk2:
            case R.id.qh_payin_mk3: {

                // The old tab is styled off before the new one is styled on, so clicking the
                // selected tab again just hides it and shows it again.
                int preSelectedIndex = selectedIndex;  // 保存当前选中的 index

                // 如果当前已有选中状态，则执行更新当前选中状态的操作
                if (preSelectedIndex > -1) {
                    // 更新当前选中项的样式为未选中状态
                    tabTextViews[preSelectedIndex].setTextColor(AppData.AppState.unselectedTextColor);
                    tabBackgroundViews[selectedIndex].setBackgroundColor(Color.TRANSPARENT);
                    pageLayouts[selectedIndex].setVisibility(View.GONE);
                }
                // 获取点击的索引，并更新为新选中的索引
                int clickedIndex = Integer.parseInt(view.getTag().toString());
                selectedIndex = clickedIndex;  // 更新 selectedIndex

                // 设置新的选中状态样式
                tabTextViews[selectedIndex].setTextColor(AppData.AppState.selectedColor);
                tabBackgroundViews[selectedIndex].setBackgroundColor(AppData.AppState.selectedColor);
                pageLayouts[selectedIndex].setVisibility(View.VISIBLE);
            }
            break;
            case R.id.tradepayin_copy_bankname: {
                // Each copy case puts the current text of one TextView on the clipboard as plain
                // text, then shows a toast.
                String copytext = this.bankNameView.getText().toString();
                ClipboardManager manager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("Label", copytext);
                manager.setPrimaryClip(data);
                AppData.AppState.showToast(this, "已复制粘贴板");
                break;
            }
            case R.id.tradepayin_copy_bankaddr: {
                String copytext = this.bankAddrView.getText().toString();
                ClipboardManager manager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("Label", copytext);
                manager.setPrimaryClip(data);
                AppData.AppState.showToast(this, "已复制粘贴板");
                break;
            }
            case R.id.tradepayin_copy_bankno: {
                String copytext = this.bankNoView.getText().toString();
                ClipboardManager manager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("Label", copytext);
                manager.setPrimaryClip(data);
                AppData.AppState.showToast(this, "已复制粘贴板");
                break;
            }
            case R.id.tradepayin_copy_zfb: {
                String copytext = this.zfbNoView.getText().toString();
                ClipboardManager manager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("Label", copytext);
                manager.setPrimaryClip(data);
                AppData.AppState.showToast(this, "已复制粘贴板");
                break;
            }
            case R.id.tradepayin_copy_usdt: {
                String copytext = this.usdtNoView.getText().toString();
                ClipboardManager manager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData data = ClipData.newPlainText("Label", copytext);
                manager.setPrimaryClip(data);
                AppData.AppState.showToast(this, "已复制粘贴板");
                break;
            }
            // The three QR ImageViews get this listener only when their picture decodes, so a tab
            // with no picture never reaches this case.
            case R.id.tradepayin_pic_weixin:
            case R.id.tradepayin_pic_zfb:
            case R.id.tradepayin_pic_usdt: {

                // On Android 13 and later these storage permissions are no longer granted, and none
                // is needed to save a picture, so the checks below are skipped there.
                String[] PERMISSIONS_REQUIRED = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
                // The saver is stored before any check runs; it is called directly here only when
                // no permission turns out to be denied.
                permissionCallback = new QrPictureSaver(this, view, 11);

                // 逐个检查权限，有未授权的则申请或提示去设置页面
                boolean allGranted = true;
                // The loop stops at the first denied permission. For example, if READ is denied,
                // both permissions are requested together under code 85 and the loop breaks,
                // leaving allGranted false.
                for (int i = 0; i < 2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU; i++) {
                    String permission = PERMISSIONS_REQUIRED[i];
                    // Any result other than PERMISSION_DENIED counts as granted.
                    if (PermissionHelper.checkSelfPermission(this, permission) != PackageManager.PERMISSION_DENIED) {
                        continue;
                    }
                    // Only the storage permissions are checked here, so the notification clause is
                    // never true and rationale is skipped only below API 23.
                    boolean skipRationale = (!SdkVersions.supportsPostNotifications()
                            && TextUtils.equals(Manifest.permission.POST_NOTIFICATIONS, permission))
                            || Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
                    // When the system says a rationale should be shown, a dialog sends the user
                    // toward settings; otherwise the permissions are requested directly.
                    if (!skipRationale && PermissionRationale.shouldShow(this, permission)) {
                        new AlertDialog.Builder(this).setTitle(AppData.AppState.translate("权限")).setMessage(AppData.AppState.translate("转设置页面手动授权"))
                                .setPositiveButton(AppData.AppState.translate("确定"), new SettingsOpenListener(this, this, PERMISSIONS_REQUIRED, 0)).show();
                    } else {
                        PermissionHelper.requestPermissions(this, PERMISSIONS_REQUIRED, 85);
                    }
                    allGranted = false;
                    break;
                }

                if (allGranted) {
                    permissionCallback.save();
                }
                break;
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 根据主题设置布局
        if (AppData.AppState.showMode == 0) {
            // Layout choice follows showMode: 0 loads the _b layout, any other value loads _w,
            // matching the dark and light dialog themes in onClick.
            setContentView(R.layout.gp_tradepayin2_b);
        } else {
            setContentView(R.layout.gp_tradepayin2_w);
        }

        // 窗口和系统UI初始化
        Window window = getWindow();
        window.setWindowAnimations(R.style.NoAnimationDialog);
        // Clearing translucent status and letting the window draw system bar backgrounds lets the
        // status bar colour set next take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(AppData.AppState.themeColor);

        // 基础变量初始化
        AppData.AppState.applyTheme(getWindow().getDecorView());

        // 统一初始化标签页相关视图
        // 批量遍历初始化
        for (int i = 0; i < tabBackgroundIds.length; i++) {
            // 初始化页面
            pageLayouts[i] = (LinearLayout) findViewById(pageIds[i]);
            // Every page starts hidden. Only the selected tab is made visible below.
            pageLayouts[i].setVisibility(View.GONE);

            // 初始化标签按钮
            LinearLayout tabButton = (LinearLayout) findViewById(tabButtonIds[i]);
            // The tag holds the tab index that onClick parses to find which tab was pressed.
            tabButton.setTag(i);
            tabButton.setOnClickListener(this); // this需为实现OnClickListener的类
            tabButtonLayouts[i] = tabButton;

            // 初始化标签文本
            TextView tabText = (TextView) findViewById(tabTextIds[i]);
            tabText.setTextColor(AppData.AppState.unselectedTextColor);
            tabTextViews[i] = tabText;

            // 初始化标签背景
            TextView tabBg = (TextView) findViewById(tabBackgroundIds[i]);
            tabBg.setBackgroundColor(Color.TRANSPARENT);
            tabBackgroundViews[i] = tabBg;
        }

        // 其他基础视图初始化
        TextView fundsView = (TextView) findViewById(R.id.qh_payin_funds);
        // The amount shown here is the same funds value quoted in the confirmation message.
        fundsView.setText("￥" + AppData.AppState.funds);

        this.bankNameView = (TextView) findViewById(R.id.tradepayin_bankname);
        this.bankAddrView = (TextView) findViewById(R.id.tradepayin_bankaddr);
        this.bankNoView = (TextView) findViewById(R.id.tradepayin_bankno);
        this.userNickView = (TextView) findViewById(R.id.tradepayin_usernick);
        this.userIdView = (TextView) findViewById(R.id.tradepayin_userid);
        this.orderIdView = (TextView) findViewById(R.id.tradepayin_orderid);

        findViewById(R.id.tradepayin_copy_bankname).setOnClickListener(this);
        findViewById(R.id.tradepayin_copy_bankaddr).setOnClickListener(this);
        findViewById(R.id.tradepayin_copy_bankno).setOnClickListener(this);
        findViewById(R.id.gp_tradepayin_cancel).setOnClickListener(this);
        findViewById(R.id.gp_tradepayin_ok).setOnClickListener(this);

        findViewById(R.id.tradepayin_copy_zfb).setOnClickListener(this);
        findViewById(R.id.tradepayin_copy_usdt).setOnClickListener(this);

        // 核心业务逻辑（收款码、银行信息处理）
        try {
            // 初始化默认银行信息
            String bankName = AppData.AppState.config.getString("BankInfo2");
            String bankAddr = AppData.AppState.config.getString("BankInfo4");
            String line1 = AppData.AppState.config.getString("BankInfo10");
            String line2 = AppData.AppState.config.getString("BankInfo11");

            // 根据语言调整银行信息
            String language = AppData.AppState.languageCode;
            // The checks use a case-sensitive contains, so a code such as zh_tw matches the
            // traditional branch while ZH_TW would fall to the other-language branch.
            if (language.contains("zh_")) {
                // 繁体语言
                if (language.contains("zh_tw") || language.contains("zh_hk")) {
                    bankName = AppData.AppState.config.getString("BankInfo2_tw");
                    bankAddr = AppData.AppState.config.getString("BankInfo4_tw");
                    line1 = AppData.AppState.config.getString("BankInfo10_tw");
                    line2 = AppData.AppState.config.getString("BankInfo11_tw");
                }
            } else if (!language.isEmpty()) {
                // 其他非空语言
                bankName = AppData.AppState.config.getString("BankInfo3");
                bankAddr = AppData.AppState.config.getString("BankInfo5");
                line1 = AppData.AppState.config.getString("BankInfo12");
                line2 = AppData.AppState.config.getString("BankInfo13");
            }

            // 赋值银行信息视图
            TextView line1View = (TextView) findViewById(R.id.qh_payin_line1);
            TextView line2View = (TextView) findViewById(R.id.qh_payin_line2);
            line1View.setText(line1);
            line2View.setText(line2);

            this.bankNameView.setText(bankName);
            this.bankAddrView.setText(bankAddr);
            this.userNickView.setText(AppData.AppState.userInfo.UserNick);
            this.userIdView.setText(AppData.AppState.userInfo.UserName);

            // 银联账号处理
            String unionAccount = AppData.AppState.config.getString("BankInfo1").trim();
            if (unionAccount.length() > 0) {
                this.bankNoView.setText(unionAccount);
                // The tabs claim the selection in the order bank card, Alipay, WeChat, USDT; each
                // later block keeps an index that is already set.
                this.selectedIndex = 0;
            } else {
                tabButtonLayouts[0].setVisibility(View.GONE);
            }

            // 订单号生成
            Calendar calendar = new GregorianCalendar();
            // 时间格式：YYYYMMddHHmmss
            String timePrefix = String.format("%04d%02d%02d%02d%02d%02d",
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
            // 随机6位数（100000-999999）
            int randomNum = (int) (100000 + Math.random() * (999999 - 100000));
            this.orderNumber = timePrefix + randomNum;
            this.orderIdView.setText(this.orderNumber);

            // 支付宝收款码处理
            String pic1 = AppData.AppState.config.getString("pic1").trim();
            if (pic1.length() > 0) {
                // The tab is claimed even if decoding fails. In that case the tab shows no
                // picture, but the account and its copy button still work.
                this.zfbNoView = (TextView) findViewById(R.id.tradepayin_zfb_no);
                this.zfbNoView.setText(AppData.AppState.config.getString("BankInfo7"));
                // The selection is claimed below even if this returns null, so a tab can open with
                // account text but no picture.
                this.zfbQrBitmap = decodeBase64Bitmap(pic1);
                if (this.zfbQrBitmap != null) {
                    ImageView zfbPic = (ImageView) findViewById(R.id.tradepayin_pic_zfb);
                    zfbPic.setTag(1);
                    zfbPic.setOnClickListener(this);
                    zfbPic.setImageBitmap(this.zfbQrBitmap);
                    zfbPic.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                // This only takes effect when the bank account was empty; for example, an empty
                // BankInfo1 with pic1 set makes Alipay the starting tab.
                if (this.selectedIndex == -1) {
                    this.selectedIndex = 1;
                }
            } else {
                tabButtonLayouts[1].setVisibility(View.GONE);
            }

            // 微信收款码处理
            String pic2 = AppData.AppState.config.getString("pic2").trim();
            if (pic2.length() > 0) {
                // Unlike Alipay and USDT, this block sets no account text view; the WeChat tab
                // shows only the picture.
                this.wxQrBitmap = decodeBase64Bitmap(pic2);
                if (this.wxQrBitmap != null) {
                    ImageView wxPic = (ImageView) findViewById(R.id.tradepayin_pic_weixin);
                    wxPic.setTag(2);
                    wxPic.setImageBitmap(this.wxQrBitmap);
                    wxPic.setScaleType(ImageView.ScaleType.FIT_XY);
                    wxPic.setOnClickListener(this);
                }
                // Chosen only when neither bank card nor Alipay is configured.
                if (this.selectedIndex == -1) {
                    this.selectedIndex = 2;
                }
            } else {
                tabButtonLayouts[2].setVisibility(View.GONE);
            }

            // USDT收款码处理
            String pic3 = AppData.AppState.config.getString("pic3").trim();
            if (pic3.length() > 0) {
                // As with Alipay, the account text is filled in whether or not the QR code decodes.
                this.usdtNoView = (TextView) findViewById(R.id.tradepayin_usdt_no);
                this.usdtNoView.setText(AppData.AppState.config.getString("BankInfo8"));
                // The order matters: the account text is set before decoding, and the tab is
                // claimed below whether or not the picture decodes.
                this.usdtQrBitmap = decodeBase64Bitmap(pic3);
                if (this.usdtQrBitmap != null) {
                    ImageView usdtPic = (ImageView) findViewById(R.id.tradepayin_pic_usdt);
                    usdtPic.setTag(3);
                    usdtPic.setImageBitmap(this.usdtQrBitmap);
                    usdtPic.setScaleType(ImageView.ScaleType.FIT_XY);
                    usdtPic.setOnClickListener(this);
                }
                // USDT is the starting tab only when the other three are all unconfigured.
                if (this.selectedIndex == -1) {
                    this.selectedIndex = 3;
                }
            } else {
                tabButtonLayouts[3].setVisibility(View.GONE);
            }

            // 选中状态更新
            int preSelectedIndex = this.selectedIndex;
            // 如果已有选中项，则显示为选中状态
            if (preSelectedIndex > -1) {
                tabTextViews[preSelectedIndex].setTextColor(AppData.AppState.selectedColor);
                tabBackgroundViews[this.selectedIndex].setBackgroundColor(AppData.AppState.selectedColor);
                pageLayouts[this.selectedIndex].setVisibility(View.VISIBLE);
            }
            // Logs the chosen starting index, -1 when no method is configured.
            AppData.AppState.log("mode=" + this.selectedIndex);

        } catch (JSONException e) {
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen directly, the same as the Cancel button, and returns true so the
        // system does not handle the key again.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            finish();
            return true; // 已处理事件，不再传递
        }
        // 未处理的事件交给系统默认逻辑
        return super.onKeyDown(keyCode, event);
    }
}
