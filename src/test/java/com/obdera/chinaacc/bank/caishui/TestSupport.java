package com.obdera.chinaacc.bank.caishui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubserver.LawServer;

/** Shared by the tests: a fresh start against the server replacement, tab selection, and idling until background work is delivered. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the server replacement and drops the database helper that an earlier test's application kept. */
    public static void freshStart() throws Exception {
        LawServer.start();
        Field db = DatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }

    /** Clicks a bottom tab of MainActivity and lets the fragment transaction it commits run. */
    public static void selectTab(FragmentActivity main, int tab) {
        main.findViewById(tab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity's fragment of the given type. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Idles the main looper until {@code done} holds or 15 s pass; returns whether it held. */
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }
}
