package com.ralreno.oncon.run;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.FileOutputStream;
import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The phone's microphone as the app records from it: Robolectric's MediaRecorder keeps its state but writes nothing; a
 * device's writes what it heard. Here a recording to AMR (the voice messages') is a quiet one, a 20 ms AMR-NB frame for
 * each 20 ms between start and stop. Registered in robolectric.properties.
 */
@Implements(MediaRecorder.class)
public class DeviceMicrophone extends ShadowMediaRecorder {
    private long started;

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = SystemClock.uptimeMillis();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        if (getOutputPath() == null || getOutputFormat() != MediaRecorder.OutputFormat.AMR_NB) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            byte[] frame = new byte[32];
            frame[0] = 0x3C; // mode 7, 12.2 kbit/s
            for (long t = started; t < SystemClock.uptimeMillis(); t += 20) {
                out.write(frame);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
