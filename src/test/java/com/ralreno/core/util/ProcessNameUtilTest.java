package com.ralreno.core.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app sets itself up only in its main process: AppUtil compares the package name with this. */
@RunWith(RobolectricTestRunner.class)
public class ProcessNameUtilTest {

    @Test
    public void mainProcessIsNamedAfterThePackage() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(context.getPackageName(), ProcessNameUtil.getProcessName(context));
    }
}
