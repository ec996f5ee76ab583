/*
 * Uploads a small UTF-8 text file as user 13800000002 against the local servers, then opens the
 * file-show screen for the returned file id and checks that its open button starts a text/plain
 * ACTION_VIEW intent whose content reads back the same text.
 */
package com.ralreno.oncon.app.im.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ralreno.oncon.AppStart;
import com.ralreno.oncon.run.LocalServers;
import com.ralreno.oncon.run.UserRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.NetworkClient;

/** A file message: tapped, the file is downloaded through the file proxy and opens in a viewer for its type. */
@RunWith(RobolectricTestRunner.class)
public class FileShowTest {

    @Test
    public void fileMessageDownloadsAndOpens() throws Exception {
        LocalServers.start(false);
        AppStart.signPackage(RuntimeEnvironment.getApplication());
        UserRun run = UserRun.loggedIn("13800000002", "Passw0rd2");
        File report = new File(RuntimeEnvironment.getApplication().getCacheDir(), "季度报告.txt");
        Files.write(report.toPath(), "第一季度".getBytes(StandardCharsets.UTF_8));
        String fileId = (String) new NetworkClient(RuntimeEnvironment.getApplication()).uploadLocalFile(report.getPath()).getData();
        // With the local copy deleted, the bytes read back at the end can only come from the
        // downloaded file.
        report.delete();

        // The file is given only by its uploaded id and its name, whose .txt ending matches the
        // text/plain type asserted below.
        IMMessageClickListener.openFileShow(run.top(), null, fileId, "季度报告.txt");
        run.steps("wait:1; see:打开文件");
        run.tap("fileshow_btn");
        Intent view = shadowOf(run.top()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        // The viewer's URI must be readable through the app's content resolver, since that is how
        // the test checks the content.
        assertEquals("第一季度", new String(RuntimeEnvironment.getApplication().getContentResolver()
                .openInputStream(view.getData()).readAllBytes(), StandardCharsets.UTF_8));
    }
}
