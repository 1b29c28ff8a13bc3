/*
 * Robolectric tests for the signed-in user's home and me tab: daily sign-in, invite sharing, rank
 * tabs, income display, nickname and password changes, portrait upload, record lists, withdrawals
 * and screen lifecycles. They build on AppTest's helpers and the local back end, where users 1 and
 * 4 have known balances and lists and user 9 is unknown. MediaScanner answers the media provider
 * calls the camera flow makes. names reads rank lists out of the fragments, and typeIn fills
 * fields inside popup windows.
 */
package com.calvilin.lent.maike;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calvilin.lent.maike.activitys.BasicInfoActivity;
import com.calvilin.lent.maike.activitys.IncomeRecordActivity;
import com.calvilin.lent.maike.activitys.InviteActivity;
import com.calvilin.lent.maike.activitys.LoginActivity;
import com.calvilin.lent.maike.activitys.MainActivity;
import com.calvilin.lent.maike.activitys.PortraitActivity;
import com.calvilin.lent.maike.activitys.RankActivity;
import com.calvilin.lent.maike.activitys.TaskRecordActivity;
import com.calvilin.lent.maike.activitys.WithdrawActivity;
import com.calvilin.lent.maike.activitys.WithdrawDetailsActivity;
import com.calvilin.lent.maike.entities.IncomeRecords;
import com.calvilin.lent.maike.entities.RankEntity;
import com.calvilin.lent.maike.entities.WithdrawRecord;
import com.calvilin.lent.maike.fragments.DayRankFragment;
import com.calvilin.lent.maike.fragments.MonthRankFragment;
import com.calvilin.lent.maike.fragments.WeekRankFragment;
import com.calvilin.lent.maike.fragments.WithdrawRecordFragment;
import com.calvilin.lent.maike.sign.SignActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in, invite, rank and the me tab (jobs 16 to 24).
 */
public class MeTest extends AppTest {

    /**
     * The first sign-in earns a reward toast. A second one on the same day is refused with the
     * already-signed message.
     */
    @Test
    public void signInOnceADay() {
        MainActivity main = startOnTab(R.id.bt_home);
        click(main, R.id.bt_sign);
        SignActivity sign = next(main, SignActivity.class);
        click(sign, R.id.bt_sign);
        waitForToast("签到成功，获得0.10元");
        click(sign, R.id.bt_sign);
        waitForToast("今天已经签到过了，明天再来吧");
    }

    /**
     * Each share button starts ACTION_SEND with text carrying user 1's invite code, and toasts its
     * platform name. showedToast searches all toasts because the latest one ends up being the
     * not-developed message.
     */
    @Test
    public void inviteSharesTextWithUserId() {
        MainActivity main = startOnTab(R.id.bt_home);
        click(main, R.id.bt_invite);
        InviteActivity invite = next(main, InviteActivity.class);
        int[] buttons = {R.id.ib_qq, R.id.ib_wechat, R.id.ib_microblog};
        String[] platforms = {"QQ", "WEIXIN", "SINA"};
        for (int i = 0; i < buttons.length; i++) {
            click(invite, buttons[i]);
            Intent share = shadowOf(invite).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, share.getAction());
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("邀请码:1"));
            assertTrue(ShadowToast.showedToast(platforms[i] + " 分享成功啦"));
        }
        assertEquals("暂未开发", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The day, week and month lists each come back from the back end in their own order. Switching
     * by tab click or by paging to item 2 moves which marker view is visible.
     */
    @Test
    public void rankListsByTabAndSwipe() {
        MainActivity main = startOnTab(R.id.bt_home);
        click(main, R.id.bt_order);
        RankActivity rank = next(main, RankActivity.class);
        // Fragments load their lists asynchronously, so the names are polled until the expected
        // order appears.
        waitFor(() -> names(rank, DayRankFragment.class).equals(Arrays.asList("阿明", "test", "小红")));

        click(rank, R.id.tv_week);
        assertEquals(View.VISIBLE, rank.findViewById(R.id.view_week).getVisibility());
        waitFor(() -> names(rank, WeekRankFragment.class).equals(Arrays.asList("小红", "test", "阿明")));

        ((ViewPager) rank.findViewById(R.id.viewpager)).setCurrentItem(2);
        assertEquals(View.VISIBLE, rank.findViewById(R.id.view_month).getVisibility());
        assertEquals(View.GONE, rank.findViewById(R.id.view_week).getVisibility());
        waitFor(() -> names(rank, MonthRankFragment.class).equals(Arrays.asList("阿明", "小红", "test")));
    }

    /**
     * User 1's totals show as 17.0元, with 2.0元 today and a portrait. A nickname_change broadcast
     * renames the user, and the unknown user 9 gets the network error toast.
     */
    @Test
    public void meTabShowsUserAndIncomeAndFollowsNicknameChange() {
        MainActivity main = startOnTab(R.id.bt_user);
        waitFor(() -> text(main, R.id.tv_income_all).equals("17.0元"));
        assertEquals("test", text(main, R.id.tv_name));
        assertEquals("17.0元（10元起提）", text(main, R.id.tv_income_available));
        assertEquals("2.0元", text(main, R.id.tv_income_today));
        assertNotNull(((ImageView) main.findViewById(R.id.iv_portrait)).getDrawable());

        main.sendBroadcast(new Intent("nickname_change").putExtra("nickname", "小王"));
        waitFor(() -> text(main, R.id.tv_name).equals("小王"));

        // a user that the back end no longer knows
        loggedIn("9", "ghost");
        MainActivity ghost = startApp(MainActivity.class);
        click(ghost, R.id.bt_user);
        waitForToast(ghost.getString(R.string.errorNet));
    }

    /**
     * The nickname and password popups validate input and report through toasts. Logging in again
     * with 654321 shows the new password reached the back end, and the portrait row then opens
     * PortraitActivity.
     */
    @Test
    public void basicInfoChangesNicknameAndPassword() {
        MainActivity main = startOnTab(R.id.bt_user);
        waitFor(() -> text(main, R.id.tv_name).equals("test"));
        click(main, R.id.rl_user_info);
        BasicInfoActivity info = next(main, BasicInfoActivity.class);
        assertEquals("test", text(info, R.id.tv_nickName));

        click(info, R.id.ll_nickName);
        // The popup is a window of its own, so its views are found through topWindow rather than
        // the activity.
        View pop = topWindow();
        pop.findViewById(R.id.bt_sure).performClick();
        assertEquals(info.getString(R.string.empty_nickname), ShadowToast.getTextOfLatestToast());
        typeIn(pop, R.id.et_nickname, "小王");
        pop.findViewById(R.id.bt_sure).performClick();
        waitForToast(info.getString(R.string.success_change));
        assertEquals("小王", text(info, R.id.tv_nickName));
        waitFor(() -> text(main, R.id.tv_name).equals("小王"));

        click(info, R.id.ll_password);
        pop = topWindow();
        // Each row holds the old, new and repeated password, matched by index to a message: empty
        // old password, mismatched repeat, wrong old password, then success.
        String[][] tries = {{"", "654321", "654321"}, {"123456", "654321", "111111"}, {"000000", "654321", "654321"}, {"123456", "654321", "654321"}};
        int[] messages = {R.string.empty_content, R.string.differ_newpw, R.string.fail_change_password, R.string.success_change};
        for (int i = 0; i < tries.length; i++) {
            // Before the last try the popup is opened again and the new top window taken, so that
            // try runs in a fresh popup.
            if (i == 3) {
                click(info, R.id.ll_password);
                pop = topWindow();
            }
            typeIn(pop, R.id.et_password, tries[i][0]);
            typeIn(pop, R.id.et_new_pw, tries[i][1]);
            typeIn(pop, R.id.et_new_again, tries[i][2]);
            pop.findViewById(R.id.bt_sure).performClick();
            waitForToast(info.getString(messages[i]));
            if (i == 2) {
                // Clears the recorded toasts so the final check can only pass on a toast shown by
                // the last try.
                ShadowToast.reset();
            }
        }

        // With the stored user emptied, the app starts at login.
        loggedIn("", "");
        LoginActivity login = startApp(LoginActivity.class);
        type(login, R.id.et_username, "test");
        type(login, R.id.et_password, "654321");
        click(login, R.id.bt_login);
        next(login, MainActivity.class);

        click(info, R.id.rl_portrait);
        next(info, PortraitActivity.class);
    }

    /**
     * Covers both portrait sources. The camera path survives the page being recreated and leads to
     * crop. The gallery path crops the picked file, uploads it and shows it. A repeat with the
     * back end stopped gives the network error toast.
     */
    @Test
    public void portraitFromGalleryOrCameraIsCroppedAndUploaded() throws Exception {
        MainActivity main = startOnTab(R.id.bt_user);
        click(main, R.id.rl_user_info);
        BasicInfoActivity info = next(main, BasicInfoActivity.class);
        click(info, R.id.rl_portrait);
        PortraitActivity before = next(info, PortraitActivity.class);

        // Registers MediaScanner under the media authority so calls the camera flow makes to the
        // media provider get an answer.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(before, R.id.ib_change);
        topWindow().findViewById(R.id.tv_take).performClick();
        Intent camera = shadowOf(before).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // the system recreates the page while the camera is open
        PortraitActivity portrait = controller(before).recreate().get();
        shadowOf(portrait).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("com.android.camera.action.CROP", shadowOf(portrait).getNextStartedActivity().getAction());

        File picked = new File(app.getCacheDir(), "picked.png");
        // A real PNG from the app's resources gives the upload decodable bytes to compare against
        // later.
        byte[] picture = Files.readAllBytes(new File("src/main/res/drawable/banner_2.png").toPath());
        Files.write(picked.toPath(), picture);
        click(portrait, R.id.ib_change);
        topWindow().findViewById(R.id.tv_select).performClick();
        Intent gallery = shadowOf(portrait).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(portrait).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(portrait).getNextStartedActivity();
        assertEquals(Uri.fromFile(picked), crop.getData());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test plays the cropper by writing the picture to the output Uri the crop intent
        // asked for.
        Files.write(new File(cropped.getPath()).toPath(), picture);
        shadowOf(portrait).receiveResult(crop, Activity.RESULT_OK, null);

        // The upload finishes on another thread. Success shows as a non-empty image URL for user
        // 1, and the bytes served there must equal the picture.
        waitFor(() -> !backend.users.get("1").img.isEmpty());
        try (InputStream served = new URL(backend.users.get("1").img).openStream()) {
            assertArrayEquals(picture, served.readAllBytes());
        }
        waitFor(() -> ((android.widget.ImageView) portrait.findViewById(R.id.iv_portrait)).getDrawable() != null);

        // With the server stopped, the same crop result fails the upload and shows errorNet.
        backend.stop();
        shadowOf(portrait).receiveResult(crop, Activity.RESULT_OK, null);
        waitForToast(portrait.getString(R.string.errorNet));
    }

    /**
     * User 1's income records list newest first as 2.00, 5.00 and 10.00. User 4 has none, so both
     * the income and task record pages toast the no-records message.
     */
    @Test
    public void recordsListNewestFirstOrSayThereAreNone() {
        MainActivity main = startOnTab(R.id.bt_user);
        click(main, R.id.ll_income_all);
        IncomeRecordActivity income = next(main, IncomeRecordActivity.class);
        ListView list = (ListView) income.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null);
        List<String> money = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            money.add(((IncomeRecords.InfoBean) list.getAdapter().getItem(i)).getMoney());
        }
        assertEquals(Arrays.asList("2.00", "5.00", "10.00"), money);

        loggedIn("4", "newbie");
        MainActivity newbie = startApp(MainActivity.class);
        click(newbie, R.id.bt_user);
        click(newbie, R.id.ll_income_all);
        next(newbie, IncomeRecordActivity.class);
        waitForToast("暂无记录");
        // Both pages show the same text, so resetting makes the second wait need a fresh toast.
        ShadowToast.reset();
        click(newbie, R.id.rl_taskRecord);
        next(newbie, TaskRecordActivity.class);
        waitForToast("暂无记录");
    }

    /**
     * A zero balance stops withdrawal with a toast. With 17.0 available, a withdrawal of 12 is
     * validated, recorded with its account, and leaves 5.0.
     */
    @Test
    public void withdrawChecksBalanceAndAmountAndRecordsIt() {
        loggedIn("4", "newbie");
        MainActivity newbie = startApp(MainActivity.class);
        click(newbie, R.id.bt_user);
        waitFor(() -> text(newbie, R.id.tv_income_available).startsWith("0.0"));
        click(newbie, R.id.ll_income_available);
        assertEquals("您的账户没有余额", ShadowToast.getTextOfLatestToast());

        MainActivity main = startOnTab(R.id.bt_user);
        waitFor(() -> text(main, R.id.tv_income_available).startsWith("17.0"));
        click(main, R.id.ll_income_available);
        WithdrawActivity withdraw = next(main, WithdrawActivity.class);
        click(withdraw, R.id.bt_record);
        waitForToast(withdraw.getString(R.string.has_no_withdraw_record));

        click(withdraw, R.id.bt_withdraw);
        // The first payout option only toasts that it is not developed; the second opens a form
        // showing the available amount.
        click(withdraw, R.id.rl_zhifubao);
        WithdrawDetailsActivity alipay = next(withdraw, WithdrawDetailsActivity.class);
        click(alipay, R.id.bt_sure);
        assertEquals("暂未开发", ShadowToast.getTextOfLatestToast());

        click(withdraw, R.id.rl_wechat);
        WithdrawDetailsActivity wechat = next(withdraw, WithdrawDetailsActivity.class);
        assertEquals("17.0元", text(wechat, R.id.tv_amount));
        click(wechat, R.id.bt_sure);
        assertEquals("请填写提现信息", ShadowToast.getTextOfLatestToast());
        type(wechat, R.id.et_account, "wx_test");
        // 5 is below the 10 minimum and 100 exceeds the 17.0 balance. 12 passes, leaving 17.0 - 12
        // = 5.0, as checked at the end.
        String[][] amounts = {{"5", "提现金额不能少于10元"}, {"100", "余额不足"}, {"12", "提现成功"}};
        for (String[] amount : amounts) {
            type(wechat, R.id.et_amount, amount[0]);
            click(wechat, R.id.bt_sure);
            waitForToast(amount[1]);
        }

        click(withdraw, R.id.bt_record);
        // The record fragment's root view is the ListView. It is read before its adapter arrives,
        // then polled until the adapter is set.
        ListView records = (ListView) ((Fragment) withdraw.getSupportFragmentManager().findFragmentById(R.id.fl_container)).getView();
        waitFor(() -> records.getAdapter() != null);
        assertTrue(withdraw.getSupportFragmentManager().findFragmentById(R.id.fl_container) instanceof WithdrawRecordFragment);
        assertEquals("wx_test", ((WithdrawRecord.InfoBean) records.getAdapter().getItem(0)).getAccount());
        MainActivity after = startOnTab(R.id.bt_user);
        waitFor(() -> text(after, R.id.tv_income_available).equals("5.0元（10元起提）"));
    }

    /**
     * Runs each screen through pause, resume, stop and destroy. The test passes as long as no
     * lifecycle callback throws.
     */
    @Test
    public void analyticsRunsThroughScreensPauseAndResume() {
        MainActivity main = startOnTab(R.id.bt_home);
        click(main, R.id.bt_order);
        Intent rank = shadowOf(main).getNextStartedActivity();
        Robolectric.buildActivity(RankActivity.class, rank).setup().pause().resume().pause().stop().destroy();
        click(main, R.id.bt_sign);
        Robolectric.buildActivity(SignActivity.class, shadowOf(main).getNextStartedActivity()).setup().pause().resume().pause();
        Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
    }

    /** The device's media provider, which answers the camera intent's file scan; Robolectric has none. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Every call gets a Bundle whose EXTRA_STREAM is a fixed content Uri under the
            // external images table.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider count as started. The other operations do nothing
            // and return null or 0.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static List<String> names(RankActivity rank, Class<?> type) {
        List<String> names = new ArrayList<>();
        for (Fragment fragment : rank.getSupportFragmentManager().getFragments()) {
            // Collects names from every attached fragment of the given type, in fragment order.
            // Fragments without an adapter yet add nothing, so callers poll until the list fills.
            ListAdapter adapter = type.isInstance(fragment) ? ((ListView) fragment.getView()).getAdapter() : null;
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                names.add(((RankEntity.InfoBean) adapter.getItem(i)).getName());
            }
        }
        return names;
    }

    /**
     * Like AppTest's type, but looks the field up under a popup's root view instead of an
     * activity.
     */
    private static void typeIn(View root, int id, String text) {
        ((android.widget.TextView) root.findViewById(id)).setText(text);
    }
}
