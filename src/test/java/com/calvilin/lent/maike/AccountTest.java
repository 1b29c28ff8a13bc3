/*
 * Robolectric tests that drive the app's update check, login, settings, update, help, about and
 * feedback screens against the local back end that AppTest sets up. Each test starts the app
 * through the base-class helpers and clicks views by id. It then waits for toasts or started
 * activities and checks the results in screens, shared preferences, files or the messages the back
 * end recorded.
 */
package com.calvilin.lent.maike;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.calvilin.lent.maike.activitys.AboutKMActivity;
import com.calvilin.lent.maike.activitys.FeedBackActivity;
import com.calvilin.lent.maike.activitys.LoginActivity;
import com.calvilin.lent.maike.activitys.MainActivity;
import com.calvilin.lent.maike.activitys.SettingActivity;
import com.calvilin.lent.maike.activitys.SplashActivity;
import com.calvilin.lent.maike.activitys.UpdateActivity;
import com.calvilin.lent.maike.activitys.UserHelpActivity;
import com.calvilin.lent.maike.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Update, login and the account pages (jobs 2, 3, 5 to 8).
 */
public class AccountTest extends AppTest {

    /**
     * A back end reporting version 2.0 makes the splash offer an update three times. Declining
     * continues to login, and a download whose server has been replaced fails and hides its
     * progress dialog. A download from the live server starts the install intent for a 4096-byte
     * 2.0.apk in the app's files directory.
     */
    @Test
    public void newerVersionOffersUpdateThatDownloadsAndInstalls() throws Exception {
        backendWithVersion("2.0");
        SplashActivity later = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining lets the splash continue, here to LoginActivity.
        afterSplash(later, LoginActivity.class);

        // the back end goes away before the update downloads
        ShadowAlertDialog.reset();
        launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // Replacing the back end after the dialog shows stops the server the offer came from, so
        // the confirmed download cannot complete.
        backendWithVersion("2.0");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the click's queued work so the progress dialog is showing before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitForToast("下载失败");
        waitFor(() -> !progress.isShowing());

        ShadowAlertDialog.reset();
        SplashActivity now = launch();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The download runs off the main thread, so the install intent only appears after polling.
        waitFor(() -> shadowOf(now).peekNextStartedActivity() != null);
        Intent install = shadowOf(now).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(new File(app.mFilesDir, "2.0.apk"), apk);
        assertEquals(4096, apk.length());
    }

    /**
     * Empty fields give an immediate toast and a wrong password gives the back end's toast. The
     * right password opens the main screen and stores the username and userid "1".
     */
    @Test
    public void loginChecksFieldsAndPassword() {
        LoginActivity login = startApp(LoginActivity.class);
        click(login, R.id.bt_login);
        assertEquals(login.getString(R.string.empty_login), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_username, "test");
        type(login, R.id.et_password, "wrong");
        click(login, R.id.bt_login);
        waitForToast("用户名或密码错误");

        type(login, R.id.et_password, "123456");
        click(login, R.id.bt_login);
        next(login, MainActivity.class);
        assertEquals("test", SharedPreferencesUtil.getParam(app, "username", ""));
        assertEquals("1", SharedPreferencesUtil.getParam(app, "userid", ""));
    }

    /**
     * A 3 MiB file under mAppDir shows as 3.xxMB. Clearing the cache deletes it and shows 0.00B,
     * and logout empties the stored user and returns to login.
     */
    @Test
    public void settingsClearsCacheAndLogsOut() throws Exception {
        File cached = new File(app.mAppDir, "cached.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 * 1024 * 1024]);
        }
        MainActivity main = startOnTab(R.id.bt_user);
        click(main, R.id.rl_setting);
        SettingActivity setting = next(main, SettingActivity.class);
        // 3145728 bytes divide to 3 MB. The pattern accepts any two decimals rather than only
        // 3.00.
        assertTrue(text(setting, R.id.tv_memory), text(setting, R.id.tv_memory).matches("3\\.\\d\\dMB"));

        click(setting, R.id.rl_clear);
        assertEquals("0.00B", text(setting, R.id.tv_memory));
        assertFalse(cached.exists());

        click(setting, R.id.bt_logout);
        next(setting, LoginActivity.class);
        assertEquals("", SharedPreferencesUtil.getParam(app, "username", ""));
        assertEquals("", SharedPreferencesUtil.getParam(app, "userid", ""));
    }

    /**
     * The back end's version equals the app's 1.0, so the update page reports that the app is
     * current. The help and about pages close through their back buttons.
     */
    @Test
    public void updateHelpAndAboutPagesOpenAndClose() {
        MainActivity main = startOnTab(R.id.bt_user);
        click(main, R.id.rl_update);
        UpdateActivity update = next(main, UpdateActivity.class);
        assertEquals("1.0", text(update, R.id.tv_version));
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());

        click(main, R.id.rl_help);
        UserHelpActivity help = next(main, UserHelpActivity.class);
        click(help, R.id.bt_back);
        assertTrue(help.isFinishing());

        click(main, R.id.rl_keymessage);
        AboutKMActivity about = next(main, AboutKMActivity.class);
        assertEquals("版本号：1.0", text(about, R.id.tv_version));
        click(about, R.id.bt_back);
        assertTrue(about.isFinishing());
    }

    /**
     * Feedback requires a suggestion first, then a contact. Once both are set, the back end
     * records the username, suggestion and contact in that order, and the fields are cleared.
     */
    @Test
    public void feedbackNeedsBothFieldsAndReachesBackend() {
        MainActivity main = startOnTab(R.id.bt_user);
        click(main, R.id.rl_feedback);
        FeedBackActivity feedback = next(main, FeedBackActivity.class);
        click(feedback, R.id.bt_submit);
        assertEquals(feedback.getString(R.string.empty_feedback), ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.et_suggestion, "希望多些游戏任务");
        click(feedback, R.id.bt_submit);
        assertEquals(feedback.getString(R.string.empty_contact), ShadowToast.getTextOfLatestToast());

        type(feedback, R.id.et_contact, "qq 12345");
        click(feedback, R.id.bt_submit);
        waitForToast(feedback.getString(R.string.feedback_success));
        assertEquals("", text(feedback, R.id.et_suggestion));
        assertEquals("", text(feedback, R.id.et_contact));
        assertArrayEquals(new String[]{"test", "希望多些游戏任务", "qq 12345"}, backend.messages.get(0));
    }
}
