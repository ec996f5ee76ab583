/*
 * Checks that a photo handed to the camera screen is recorded as its captured file. The test
 * writes a small picture to the app cache and starts a run at the login screen. It gives that file
 * to the camera and then starts CameraIMActivity. CameraResultCache must then hold the path of a
 * file with those same bytes.
 */
package com.ralreno.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ralreno.oncon.run.UserRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The camera screen: the photo the device's camera takes is kept as the captured file for the screen that asked. */
@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    @Test
    public void photoTakenIsTheCapturedFile() throws Exception {
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        byte[] picture = {(byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9};
        Files.write(shot.toPath(), picture);
        UserRun run = UserRun.start("com.ralreno.oncon.activity.LoginActivity");
        run.steps("camera:" + shot.getPath() + "; start:" + CameraIMActivity.class.getName());

        // Exactly one path is expected, so a second capture or a leftover from an earlier test
        // would fail here.
        assertEquals(1, CameraResultCache.capturedPaths.size());
        // The bytes are compared one by one, so any change to the content on its way to the cache
        // fails the test.
        assertArrayEquals(picture, Files.readAllBytes(new File(CameraResultCache.capturedPaths.iterator().next()).toPath()));
    }
}
