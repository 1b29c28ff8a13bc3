package com.calvilin.lent.maike;

import android.widget.TextView;

import com.calvilin.lent.maike.activitys.LoginActivity;
import com.calvilin.lent.maike.activitys.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Start (job 1) and Main's tabs (job 4).
 */
public class StartTest extends AppTest {

    @Test
    public void startWithoutUserOpensLogin() {
        startApp(LoginActivity.class);
    }
}
