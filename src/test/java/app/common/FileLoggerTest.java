/*
 * Checks FileLogger under Robolectric. The test pre-creates fifteen old daily files and logs one
 * error. It then expects that error as the only line of today's yyyyMMdd file, ending with the tag
 * and message, and expects the oldest file removed so that exactly fifteen files remain.
 */
package app.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileLoggerTest {
    @Test
    public void errorLineLandsInTodaysFileAndOnlyFifteenFilesStay() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "ytklog");
        dir.mkdirs();
        // Creates 20000110.txt to 20000124.txt, fifteen files that sort before any current date.
        for (int day = 10; day < 25; day++) {
            new File(dir, "200001" + day + ".txt").createNewFile();
        }
        FileLogger.logError("Tag", "it broke");
        File today = new File(dir, new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
        List<String> lines = Files.readAllLines(today.toPath());
        assertEquals(1, lines.size());
        assertTrue(lines.get(0), lines.get(0).endsWith(" error的日志 Tag it broke"));
        // Today's file would make sixteen, so the oldest name, 20000110, is the one expected to
        // go.
        assertFalse(new File(dir, "20000110.txt").exists());
        assertEquals(15, dir.list().length);
    }
}
