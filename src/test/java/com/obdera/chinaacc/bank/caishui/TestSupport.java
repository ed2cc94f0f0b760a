package com.obdera.chinaacc.bank.caishui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import com.android.volley.RequestQueue;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinaacc.bank.caishui.app.db.DatabaseHelper;
import com.obdera.chinaacc.bank.caishui.search.db.SearchHistoryDao;
import com.obdera.frame.activity.BaseApplication;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import stubserver.LawServer;

/** Shared by the tests: a fresh start against the server replacement, tab selection, and idling until background work is delivered. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the server replacement, puts the screen in touch mode as on a phone, and drops the database helper and DAO that an earlier test's application kept. */
    public static void freshStart() throws Exception {
        LawServer.start();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Field db = DatabaseHelper.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
        SearchHistoryDao.instance = null;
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

    /** True when every Volley request has been answered and delivered, the image loader has no task left, no other thread runs the app's code, and nothing of theirs waits on the main looper. */
    public static boolean nothingInFlight() {
        try {
            Field f = RequestQueue.class.getDeclaredField("mCurrentRequests");
            f.setAccessible(true);
            Collection<?> current = (Collection<?>) f.get(BaseApplication.getInstance().getRequestQueue());
            synchronized (current) {
                if (!current.isEmpty()) {
                    return false;
                }
            }
            f = ImageLoader.class.getDeclaredField("engine");
            f.setAccessible(true);
            Object engine = f.get(ImageLoader.getInstance());
            for (String name : new String[] {"taskDistributor", "taskExecutor", "taskExecutorForCachedImages"}) {
                Field executor = engine.getClass().getDeclaredField(name);
                executor.setAccessible(true);
                ThreadPoolExecutor pool = (ThreadPoolExecutor) executor.get(engine);
                if (pool.getTaskCount() != pool.getCompletedTaskCount()) {
                    return false;
                }
            }
            for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
                if (thread.getKey() == Thread.currentThread()) {
                    continue;
                }
                for (StackTraceElement frame : thread.getValue()) {
                    if (frame.getClassName().startsWith("com.obdera.chinaacc.")) {
                        return false;
                    }
                }
            }
            return shadowOf(Looper.getMainLooper()).isIdle();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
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
