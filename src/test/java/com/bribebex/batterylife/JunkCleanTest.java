/*
 * Robolectric tests of the junk scan and clean. setUp writes five files on external storage, 1500
 * bytes in all: one each of .apk, .log and .tmp, and two in this app's cache folder. One test
 * checks the clear screen's total and that Clean deletes every file while the total stays. Another
 * checks a start with clean=true. The last runs OverallScanTask directly, reads its finds, and
 * then reads the main activity's junk groups.
 */
package com.bribebex.batterylife;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.bribebex.batterylife.activities.MainActivity;
import com.bribebex.batterylife.entity.JunkGroup;
import com.bribebex.batterylife.entity.JunkInfo;
import com.bribebex.batterylife.fragments.JunkCleanFragment;
import com.bribebex.batterylife.interfaces.IScanCallback;
import com.bribebex.batterylife.task.OverallScanTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * J10: the junk scan of processes, app caches and .apk/.log/.tmp files, and its clean.
 */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {
    /**
     * Every file written is listed here so the clean test can check that each one was deleted.
     */
    private final List<File> files = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        TestSupport.runTasksInPlace();
        File storage = Environment.getExternalStorageDirectory();
        file(new File(storage, "Download/old.apk"), 100);
        file(new File(storage, "app.log"), 200);
        file(new File(storage, "work/a.tmp"), 300);
        // The two .bin files in the cache folder bring the total to 1500, but OverallScanTask's
        // finds below leave them out.
        file(new File(storage, "Android/data/com.bribebex.batterylife/cache/x.bin"), 400);
        file(new File(storage, "Android/data/com.bribebex.batterylife/cache/y.bin"), 500);
    }

    private void file(File file, int size) throws IOException {
        // Parent folders are created first because most of these paths are nested.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes size zero bytes, so each file's length equals its size.
            out.write(new byte[size]);
        }
        files.add(file);
    }

    private static View screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(JunkCleanFragment.class.getName()).getView();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void clearShowsTotalAndCleanDeletes() {
        MainActivity activity = TestSupport.main();
        MainActivityTest.select(activity, R.id.nav_clear);
        View screen = screen(activity);
        // 100 + 200 + 300 + 400 + 500 = 1500 bytes, formatted the way the screen formats it.
        assertEquals(Formatter.formatShortFileSize(activity, 1500), text(screen, R.id.total_size));

        screen.findViewById(R.id.button_clean).performClick();
        TestSupport.idle();
        for (File file : files) {
            assertFalse(file.getPath(), file.exists());
        }
        assertEquals("Cleaned", text(screen, R.id.progress_msg));
        // After the clean, the total still shows the 1500 bytes found.
        assertEquals(Formatter.formatShortFileSize(activity, 1500), text(screen, R.id.total_size));
    }

    /**
     * Started with clean=true, the screen opens once, also when the app is resumed again.
     */
    @Test
    public void cleanStartOpensTheScreen() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(App.getApp(), MainActivity.class).putExtra("clean", true)).setup();
        TestSupport.idle();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag(JunkCleanFragment.class.getName()));
        // Resuming again must not open the screen a second time, so one back stack entry remains.
        controller.pause().resume();
        TestSupport.idle();
        assertEquals(1, MainActivityTest.backStack(controller.get()));
    }

    private static List<JunkInfo> overallScan() {
        final List<JunkInfo> found = new ArrayList<>();
        new OverallScanTask(new IScanCallback() {
            @Override
            public void onBegin() {
            }

            @Override
            public void onProgress(JunkInfo info) {
            }

            @Override
            public void onFinish(ArrayList<JunkInfo> junks) {
                // Only the final list is kept; the begin and progress calls are ignored.
                found.addAll(junks);
            }
        }).execute();
        // Idling lets onFinish run before the list is returned.
        TestSupport.idle();
        return found;
    }

    /**
     * One find per kind with files (.tmp and .temp together), holding them with their total; none
     * for a kind without files. A log in an installed app's cache folder is a cache find only.
     */
    @Test
    public void overallScanGroupsByKind() throws IOException {
        file(new File(Environment.getExternalStorageDirectory(), "b.temp"), 50);
        List<JunkInfo> found = overallScan();
        // With b.temp added there are three finds: the .apk find of 100, the .log find of 200, and
        // .tmp with .temp together, 300 + 50 = 350, in two children.
        assertEquals(3, found.size());
        assertEquals(1, found.get(0).mChildren.size());
        assertTrue(found.get(0).mChildren.get(0).mPath.endsWith("old.apk"));
        assertEquals(100, found.get(0).mSize);
        assertEquals(200, found.get(1).mSize);
        assertEquals(2, found.get(2).mChildren.size());
        assertEquals(350, found.get(2).mSize);

        new File(Environment.getExternalStorageDirectory(), "app.log").delete();
        found = overallScan();
        // With app.log gone, the log find disappears and the temp find moves up to index 1.
        assertEquals(2, found.size());
        assertEquals(350, found.get(1).mSize);

        File netLog = new File(Environment.getExternalStorageDirectory(), "Android/data/com.bribebex.batterylife/cache/net.log");
        file(netLog, 900);
        // A new main screen gathers the groups after the log is written into this app's cache
        // folder; the group under key 1 must list it and the group under key 4 must not.
        HashMap<Integer, JunkGroup> groups = TestSupport.main().getJunkGroups();
        assertTrue(paths(groups.get(1)).contains(netLog.getPath()));
        assertFalse(paths(groups.get(4)).contains(netLog.getPath()));
    }

    private static List<String> paths(JunkGroup group) {
        List<String> paths = new ArrayList<>();
        for (JunkInfo junk : group.mChildren) {
            paths.add(junk.mPath);
        }
        return paths;
    }
}
