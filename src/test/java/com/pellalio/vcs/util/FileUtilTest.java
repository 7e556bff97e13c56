/*
 * Checks that FileUtil.writeToFile appends: after two writes to one name, the file
 * FileUtil.mFileName points at holds both texts in order.
 */
package com.pellalio.vcs.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Log writing: two writes to one log file both stay in it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FileUtilTest {
    @Test
    public void writeToFileAppendsToTheSameFile() throws Exception {
        // DeviceInfoUtil is given the application before any write.
        DeviceInfoUtil.init((Application) RuntimeEnvironment.getApplication());
        assertTrue(FileUtil.writeToFile("vcs.log", "first\n"));
        assertTrue(FileUtil.writeToFile("vcs.log", "second\n"));
        String text = new String(Files.readAllBytes(new File(FileUtil.mFileName).toPath()), StandardCharsets.UTF_8);
        // An exact match, so any leftover content or separator added by the writer would fail it.
        assertEquals("first\nsecond\n", text);
    }
}
