package com.obdera.chinaacc.bank.caishui.app.net;

import static com.obdera.chinaacc.bank.caishui.TestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.obdera.frame.listener.OnSuccessListener;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.LawServer;

/** An attachment is downloaded from the server into the folder; asking again opens the saved file. */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {

    @Test
    public void downloadsAttachmentThenOpensSavedFile() throws Exception {
        LawServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String dir = activity.getCacheDir().getAbsolutePath() + "/down/";
        String url = "http://127.0.0.1/files/att/cs2016-36-fujian1.txt";
        final List<String> saved = new ArrayList<>();
        FileDownloader downloader = new FileDownloader(activity, url, dir, "fujian1.txt", 1);
        downloader.setOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(String... result) {
                saved.add(result[0]);
            }
        });
        downloader.start();
        assertTrue(idleUntil(() -> !saved.isEmpty()));
        File file = new File(dir + "fujian1.txt");
        assertEquals(file.getAbsolutePath(), saved.get(0));
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/files/att/cs2016-36-fujian1.txt").toPath()),
                Files.readAllBytes(file.toPath()));

        new FileDownloader(activity, url, dir, "fujian1.txt", 1).start();
        assertEquals("附件已下载，直接打开", ShadowToast.getTextOfLatestToast());
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(file), open.getData());
    }
}
