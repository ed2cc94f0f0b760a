/*
 * Robolectric tests that drive the push history content provider through the application's
 * ContentResolver and build the push web page and the test page, checking what their views and the
 * WebView shadows record. The tests share no state; resolver() and count() are the only helpers,
 * and the row counts they assert assume the provider holds no rows when a test begins.
 */
package com.obdera.chinaacc.bank.caishui.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdera.chinaacc.bank.caishui.R;
import com.obdera.chinaacc.bank.caishui.app.ui.TestActivity;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push history provider, the push web page and the test page, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * Every provider call goes to this URI; a path appended to it (as in historyProviderRules) is
     * a URI the provider does not serve.
     */
    private static final Uri URI = JPushHistoryContentProvider.CONTENT_URI;

    private ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /**
     * Passes the arguments only when there is a selection, so count(null) sends a bare query and
     * gets the provider's default, this-app-only view; the cursor is closed by try-with-resources,
     * and the helper is only used on URI, where query returns a cursor.
     */
    private int count(String selection, String... args) {
        try (Cursor c = resolver().query(URI, null, selection, selection == null ? null : args, null)) {
            return c.getCount();
        }
    }

    /** A pushed message is stored, read, marked read and deleted through the manifest's URI. */
    @Test
    public void historyProviderStoresMessages() {
        ContentValues v = new ContentValues();
        v.put("title", "新法规");
        // Only the title is given; the checks below show the provider fills in this app's package,
        // state 0 and a positive date.
        Uri row = resolver().insert(URI, v);
        assertEquals(URI.getAuthority(), row.getAuthority());
        // The first notified URI is the new row's own URI, so observers hear of the insert at row
        // level.
        assertEquals(row, shadowOf(resolver()).getNotifiedUris().get(0).uri);
        try (Cursor c = resolver().query(URI, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals("新法规", c.getString(c.getColumnIndex("title")));
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                    c.getString(c.getColumnIndex("package")));
            assertEquals(0, c.getInt(c.getColumnIndex("state")));
            assertTrue(c.getLong(c.getColumnIndex("date")) > 0);
        }
        ContentValues read = new ContentValues();
        // Stored as a Boolean; it reads back as 1, which is why the next count matches state=?
        // against "1".
        read.put("state", true);
        // The row's _id is the last path segment of the URI that insert returned.
        assertEquals(1, resolver().update(URI, read, "_id=?", new String[] {row.getLastPathSegment()}));
        assertEquals(1, count("state=?", "1"));
        assertEquals(1, resolver().delete(URI, "_id=?", new String[] {row.getLastPathSegment()}));
        assertEquals(0, count(null));
    }

    /** Rules: the default query shows only this app's rows; selections narrow update/delete; other URIs do nothing. */
    @Test
    public void historyProviderRules() {
        // The two null entries insert rows with no package, which the provider stamps with this
        // app's package; the other.app row is hidden from the default query, so count(null) is 2,
        // not 3.
        for (String pkg : new String[] {"other.app", null, null}) {
            ContentValues v = new ContentValues();
            if (pkg != null) v.put("package", pkg);
            resolver().insert(URI, v);
        }
        assertEquals(2, count(null));
        assertEquals(1, count("package=?", "other.app"));
        ContentValues read = new ContentValues();
        read.put("state", true);
        assertEquals(1, resolver().update(URI, read, "package=?", new String[] {"other.app"}));
        assertEquals(0, resolver().update(URI, read, "package=?", new String[] {"none"}));
        // The other.app row was just marked read, so state=0 matches only this app's two rows and
        // the marked row survives.
        assertEquals(2, resolver().delete(URI, "state=?", new String[] {"0"}));
        // A row-style URI under URI; insert and query return null and update and delete report 0
        // rows for it.
        Uri other = Uri.withAppendedPath(URI, "1");
        assertNull(resolver().insert(other, new ContentValues()));
        assertNull(resolver().query(other, null, null, null, null));
        assertEquals(0, resolver().update(other, read, null, null));
        assertEquals(0, resolver().delete(other, null, null));
        // The always-true selection "1" replaces the default package filter, so the surviving
        // other.app row is counted even though count(null) would now give 0.
        assertEquals(1, count("1"));
        assertEquals("vnd.android.cursor.dir/jpush", resolver().getType(URI));
        // An unknown column makes insert throw IllegalArgumentException; the AssertionError below
        // is not caught by that catch, so the test fails if no exception comes.
        ContentValues bad = new ContentValues();
        bad.put("nosuchcolumn", 1);
        try {
            resolver().insert(URI, bad);
            throw new AssertionError("a failed insert must throw");
        } catch (IllegalArgumentException expected) {
        }
    }

    /** Opened as the push service opens it, the page shows the title, loads the URL; back and the back button close it. */
    @Test
    public void pushWebPageOpensLink() {
        String url = "http://www.chinaacc.com/law/1.shtml";
        // The "Title" and "Url" extras are the keys the push service puts on the intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("Title", "推送标题").putExtra("Url", url);
        Activity a = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals("推送标题", ((TextView) a.findViewById(R.id.title)).getText().toString());
        assertEquals(url, shadowOf((WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // A second activity is built because the first is already finishing after onBackPressed.
        Activity b = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        b.findViewById(R.id.backButton).performClick();
        assertTrue(b.isFinishing());
    }

    /** The test page loads the demo asset, its button calls the page's two functions, and the activity is the "wst" bridge. */
    @Test
    public void testPageCallsScriptAndExposesBridge() throws Exception {
        TestActivity a = Robolectric.buildActivity(TestActivity.class).setup().get();
        WebView web = a.findViewById(R.id.webview);
        assertEquals("file:///android_asset/demo.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
        a.findViewById(R.id.button).performClick();
        // The button click loads a javascript: URL, so the last loaded URL moves from the asset to
        // the script call.
        assertEquals("javascript:javacalljswithargs('hello world')", shadowOf(web).getLastLoadedUrl());
        assertSame(a, shadowOf(web).getJavascriptInterface("wst"));
        assertFalse(a.isFinishing());
    }
}
