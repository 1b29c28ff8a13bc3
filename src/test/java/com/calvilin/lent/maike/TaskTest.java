package com.calvilin.lent.maike;

import android.app.AppOpsManager;
import android.app.ProgressDialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.calvilin.lent.maike.activitys.MainActivity;
import com.calvilin.lent.maike.activitys.TaskDetailsActivity;
import com.calvilin.lent.maike.activitys.TaskRecordActivity;
import com.calvilin.lent.maike.entities.TaskEntity;
import com.calvilin.lent.maike.entities.TaskRecord;
import com.calvilin.lent.maike.fragments.AppTypeFragment;
import com.calvilin.lent.maike.fragments.GameTypeFragment;
import com.calvilin.lent.maike.fragments.OtherTypeFragment;
import com.calvilin.lent.maike.services.InvokeFinishService;
import com.calvilin.lent.maike.uploadPic.UploadActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Task lists, taking a task, its details and submitting it (jobs 9 to 15).
 */
public class TaskTest extends AppTest {

    @Test
    public void homeBannerMovesAndHotListHidesInstalledAppsAndRefreshes() {
        installApp("com.example.browser");
        MainActivity main = startOnTab(R.id.bt_home);
        PullToRefreshListView list = (PullToRefreshListView) main.findViewById(R.id.pull_refresh_list);
        waitFor(() -> titles(list).equals(Arrays.asList("天天消消乐", "简单记账")));

        ViewPager banner = (ViewPager) main.findViewById(R.id.viewpager);
        int first = banner.getCurrentItem();
        waitFor(() -> banner.getCurrentItem() > first);

        backend.tasks.remove(0);
        pull(list);
        waitFor(() -> titles(list).equals(Arrays.asList("简单记账")));
    }

    @Test
    public void taskTabSwitchesListsAndSaysWhenOneIsEmpty() {
        backend.tasks.removeIf(task -> task.posid.equals("20"));
        MainActivity main = startOnTab(R.id.bt_task);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        waitFor(() -> titles(page(main, AppTypeFragment.class)).equals(Arrays.asList("天气预报", "手机清理")));

        click(main, R.id.rb_game);
        assertEquals(1, pager.getCurrentItem());
        waitFor(() -> titles(page(main, GameTypeFragment.class)).equals(Arrays.asList("跑酷达人")));

        pager.setCurrentItem(2);
        assertTrue(((RadioButton) main.findViewById(R.id.rb_other)).isChecked());
        waitForToast("暂无应用类任务");
        ShadowToast.reset();
        pull(page(main, OtherTypeFragment.class));
        waitForToast("暂无应用类任务");
        assertFalse(((PullToRefreshListView) page(main, OtherTypeFragment.class)).isRefreshing());

        pager.setCurrentItem(0);
        waitFor(() -> titles(page(main, AppTypeFragment.class)).size() == 2);
        backend.stop();
        pull(page(main, AppTypeFragment.class));
        waitForToast(main.getString(R.string.errorNet));
        assertFalse(((PullToRefreshListView) page(main, AppTypeFragment.class)).isRefreshing());
    }

    @Test
    public void takingTaskShowsRefusalOrAsksForUsageAccess() {
        MainActivity main = startOnTab(R.id.bt_task);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        waitFor(() -> titles(page(main, AppTypeFragment.class)).size() == 2);
        backend.tasks.removeIf(task -> task.id.equals("4"));
        clickRow(page(main, AppTypeFragment.class), 1);
        waitFor(() -> message(topWindow(), R.id.tv_message).equals("该任务不存在"));
        topWindow().findViewById(R.id.bt_sure).performClick();

        click(main, R.id.bt_home);
        setUsageAccess(AppOpsManager.MODE_IGNORED);
        shadowOf(main).receiveResult(askUsageAccess(main), 0, null);
        assertEquals("权限未开启", ShadowToast.getTextOfLatestToast());

        Intent settings = askUsageAccess(main);
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        shadowOf(main).receiveResult(settings, 0, null);
        assertEquals("1", next(main, TaskDetailsActivity.class).getIntent().getStringExtra("taskid"));
    }

    /** Taps the first home task without usage access: the popup's button opens the settings screen. */
    private static Intent askUsageAccess(MainActivity main) {
        View list = main.findViewById(R.id.pull_refresh_list);
        waitFor(() -> titles(list).size() == 3);
        clickRow(list, 1);
        waitFor(() -> topWindow().findViewById(R.id.tv_sure) != null);
        topWindow().findViewById(R.id.tv_sure).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.getAction());
        return settings;
    }

    @Test
    public void detailsShowTheTaskAndItsTypesButtons() {
        TaskDetailsActivity play = openHomeTask(1);
        assertEquals("天天消消乐", text(play, R.id.tv_name));
        assertEquals("1M", text(play, R.id.tv_size));
        assertEquals("+1.50元", text(play, R.id.tv_salary));
        assertEquals("下载试玩五分钟", text(play, R.id.tv_introduction));
        assertEquals("下载试玩", text(play, R.id.tv_type));
        assertEquals(play.getString(R.string.play_step), text(play, R.id.tv_step));
        assertEquals(View.GONE, play.findViewById(R.id.bt_submit_pic).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.bt_submit_task).getVisibility());
        waitFor(() -> ((ImageView) play.findViewById(R.id.iv_icon)).getDrawable() != null);

        TaskDetailsActivity register = openHomeTask(2);
        assertEquals("下载注册", text(register, R.id.tv_type));
        assertEquals(View.GONE, register.findViewById(R.id.bt_submit_task).getVisibility());
        assertEquals(View.VISIBLE, register.findViewById(R.id.bt_submit_pic).getVisibility());

        ShadowToast.reset();
        TaskDetailsActivity activate = openHomeTask(3);
        assertEquals("下载激活", text(activate, R.id.tv_type));
        assertEquals(activate.getString(R.string.download_step), text(activate, R.id.tv_step));
        assertEquals(View.GONE, activate.findViewById(R.id.bt_submit_task).getVisibility());
        assertEquals(View.GONE, activate.findViewById(R.id.bt_submit_pic).getVisibility());
    }

    @Test
    public void beginDownloadsAndInstallsOrLaunchesTheApp() throws Exception {
        // the back end moves away after the details opened
        TaskDetailsActivity offline = openHomeTask(1);
        backendWithVersion("1.0");
        downloadFails(offline);
        controller(offline).pause().stop().destroy();

        ShadowToast.reset();
        TaskDetailsActivity details = openHomeTask(1);
        // the task is withdrawn after its details opened: its apk is gone
        BackendServer.Task task = backend.tasks.remove(0);
        downloadFails(details);

        backend.tasks.add(0, task);
        click(details, R.id.bt_begin);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(details).peekNextStartedActivity() != null);
        Intent install = shadowOf(details).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(4096, new File(install.getData().getPath()).length());

        installApp("com.example.xiaoxiaole");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.xiaoxiaole")));
        waitForToast("请打开app试玩规定时间");
        click(details, R.id.bt_begin);
        assertEquals("com.example.xiaoxiaole", shadowOf(details).getNextStartedActivity().getComponent().getPackageName());

        // closed details stop reminding the user to play
        ShadowToast.reset();
        controller(details).pause().stop().destroy();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submittedPlayAndActivateTasksAreCredited() {
        TaskDetailsActivity play = openHomeTask(1);
        click(play, R.id.bt_submit_task);
        waitForToast("恭喜您任务完成");
        assertTrue(play.isFinishing());
        Intent service = shadowOf(play).getNextStartedService();
        assertEquals(InvokeFinishService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(InvokeFinishService.class, service).create().startCommand(0, 1);
        Intent toMain = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue((toMain.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ShadowToast.reset();
        TaskDetailsActivity activate = openHomeTask(3);
        installApp("com.example.browser");
        click(activate, R.id.bt_begin);
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        long now = System.currentTimeMillis();
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.browser").setFirstTimeStamp(now).setLastTimeStamp(now).setLastTimeUsed(now).build());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        waitForToast("恭喜您任务完成");
        assertTrue(activate.isFinishing());

        assertEquals(Arrays.asList("极速浏览器", "天天消消乐", "历史任务奖励"), taskRecords().subList(0, 3));
    }

    @Test
    public void registerTaskUploadsScreenshotAndClosesDetails() throws Exception {
        TaskDetailsActivity details = openHomeTask(2);
        click(details, R.id.bt_submit_pic);
        assertEquals("您尚未安装截图app", ShadowToast.getTextOfLatestToast());

        installApp("com.example.jizhang");
        click(details, R.id.bt_submit_pic);
        UploadActivity upload = next(details, UploadActivity.class);
        click(upload, R.id.bt_submit);
        assertEquals(upload.getString(R.string.empty_picture), ShadowToast.getTextOfLatestToast());

        File screenshot = new File(app.getCacheDir(), "screenshot.jpg");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9});
        }
        click(upload, R.id.bt_select);
        Intent pick = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(upload).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(screenshot)));
        click(upload, R.id.bt_submit);
        waitForToast("任务提交成功");
        assertTrue(upload.isFinishing());
        waitFor(details::isFinishing);
        assertEquals("简单记账", taskRecords().get(0));
    }

    /** Begins the task's download, which fails: a toast says so and the progress dialog closes. */
    private static void downloadFails(TaskDetailsActivity details) {
        click(details, R.id.bt_begin);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        waitForToast("下载失败");
        waitFor(() -> !progress.isShowing());
    }

    /** Opens the home list's task at that row (row 0 is the list's header). */
    private TaskDetailsActivity openHomeTask(int row) {
        MainActivity main = startOnTab(R.id.bt_home);
        View list = main.findViewById(R.id.pull_refresh_list);
        waitFor(() -> titles(list).size() == 3);
        clickRow(list, row);
        TaskDetailsActivity details = next(main, TaskDetailsActivity.class);
        waitFor(() -> !text(details, R.id.tv_name).isEmpty());
        return details;
    }

    /** The titles of the task records page, newest first. */
    private List<String> taskRecords() {
        MainActivity main = startOnTab(R.id.bt_user);
        click(main, R.id.rl_taskRecord);
        TaskRecordActivity records = next(main, TaskRecordActivity.class);
        ListView list = (ListView) records.findViewById(R.id.lv_record);
        waitFor(() -> list.getAdapter() != null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((TaskRecord.InfoBean) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private void setUsageAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    /** The list of the task tab's page of that type. */
    private static View page(MainActivity main, Class<?> type) {
        for (Fragment fragment : main.getSupportFragmentManager().findFragmentById(R.id.fl_container)
                .getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.pull_refresh_list);
            }
        }
        throw new AssertionError(type + " not shown");
    }

    private static ListView listView(View pullToRefresh) {
        return ((PullToRefreshListView) pullToRefresh).getRefreshableView();
    }

    private static List<String> titles(View pullToRefresh) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = listView(pullToRefresh).getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TaskEntity.InfoBean) {
                titles.add(((TaskEntity.InfoBean) adapter.getItem(i)).getTitle());
            }
        }
        return titles;
    }

    /** Drags the list down past its header and lets go, as a user pulls to refresh. */
    private static void pull(View list) {
        long time = SystemClock.uptimeMillis();
        int[] ys = {10, 50, 60, 400, 400};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, action, 100, ys[i], 0));
        }
    }

    private static void clickRow(View pullToRefresh, int row) {
        ListView list = listView(pullToRefresh);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static String message(View root, int id) {
        TextView view = (TextView) root.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
