package com.obdera.chinaacc.bank.caishui.tmpbase;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.obdera.chinaacc.bank.caishui.app.ui.MainActivity;
import com.obdera.chinaacc.bank.caishui.app.ui.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.LawServer;

@RunWith(RobolectricTestRunner.class)
public class TmpBaseStartTest {
    @Test
    public void start() throws Exception {
        LawServer.start();
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class).setup();
        System.out.println("TMP finishing before=" + c.get().isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        System.out.println("TMP finishing after=" + c.get().isFinishing());
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        System.out.println("TMP next=" + next);
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        System.out.println("TMP toast=" + ShadowToast.getTextOfLatestToast());
        ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class, next).setup();
        for (int i = 0; i < 50; i++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(50); }
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) System.out.println("TMP shown " + d.isShowing() + " " + ((android.view.ViewGroup) d.getWindow().getDecorView()).getChildCount());
        System.out.println("TMP dialog=" + ShadowDialog.getLatestDialog() + " showing=" + (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        System.out.println("TMP toast=" + ShadowToast.getTextOfLatestToast());
    }
}
