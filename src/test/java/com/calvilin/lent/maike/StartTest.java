package com.calvilin.lent.maike;

import android.support.v4.app.Fragment;

import com.calvilin.lent.maike.activitys.LoginActivity;
import com.calvilin.lent.maike.activitys.MainActivity;
import com.calvilin.lent.maike.activitys.SplashActivity;
import com.calvilin.lent.maike.fragments.FirstPageFragment;
import com.calvilin.lent.maike.fragments.TaskFragment;
import com.calvilin.lent.maike.fragments.UserFragment;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Start (job 1) and the main screen's tabs (job 4).
 */
public class StartTest extends AppTest {

    @Test
    public void splashShowsVersionThenOpensLoginOrMain() {
        SplashActivity splash = launch();
        assertEquals("1.0", text(splash, R.id.tv_version));
        afterSplash(splash, LoginActivity.class);

        loggedIn("1", "test");
        startApp(MainActivity.class);
    }

    @Test
    public void mainShowsEachTabsFragment() {
        MainActivity main = startOnTab(R.id.bt_home);
        assertTrue(shown(main) instanceof FirstPageFragment);
        assertNotNull(main.findViewById(R.id.bt_sign));

        click(main, R.id.bt_task);
        assertTrue(shown(main) instanceof TaskFragment);
        assertNotNull(main.findViewById(R.id.rg_select));

        click(main, R.id.bt_user);
        assertTrue(shown(main) instanceof UserFragment);
        assertNotNull(main.findViewById(R.id.rl_setting));
        assertEquals(main.getResources().getColor(R.color.green), ((android.widget.Button) main.findViewById(R.id.bt_user)).getCurrentTextColor());
    }

    private static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }
}
