/*
 * Checks that debug init sends SDK log lines both to logcat and to a log.txt file under a
 * directory named after the version. It also checks that the two outputs keep separate level
 * thresholds, which FwLog can change at run time. The test writes one line at each of four levels,
 * two before and two after lowering the thresholds, then compares which lines each output kept.
 */
package com.bokecc.common.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.Log;

import com.bokecc.common.log.base.ELog;
import com.bokecc.common.log.base.FwLog;
import com.bokecc.sdk.mobile.live.DWLiveEngine;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Debug logging after DWLiveEngine.init(app, true): logcat and the log file, each filtered by its level. */
@RunWith(RobolectricTestRunner.class)
public class DebugLogTest {

    @Test
    public void debugInitLogsToLogcatAndFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DWLiveEngine.init(app, true);
        // The first line logged under the engine's tag must end with its version and minor
        // numbers.
        assertTrue(ShadowLog.getLogsForTag("[DWLiveEngine]").get(0).msg.endsWith("VERSION:3.10.0 MINOR:17"));

        ELog.e("Lesson", "no stream");
        ELog.v("Lesson", "frame 1"); // the console shows up to verbose (5), the file up to info (4)
        FwLog.setConsoleLogLevel(1); // errors only (ELog: 1 error .. 5 verbose)
        FwLog.setMonitorLevel(2); // errors and warnings
        ELog.w("Lesson", "slow network");
        ELog.i("Lesson", "joined");

        // Logcat kept the error and verbose lines written under its default level, and dropped the
        // warning and info written after its level fell to 1.
        assertEquals(List.of(Log.ERROR + " sdk_bokecc:no stream", Log.VERBOSE + " sdk_bokecc:frame 1"),
                ShadowLog.getLogsForTag("[Lesson]").stream().map(l -> l.type + " " + l.msg).collect(Collectors.toList()));
        // file lines: date, time, thread id, level letter, [tag], message
        List<String> file = Files.readAllLines(new File(app.getFilesDir(), DWLiveEngine.VERSION + "/log.txt").toPath());
        // The file kept the error (1 is within the default 4) and the warning (within monitor
        // level 2), and dropped verbose (5 > 4) and info (4 > 2).
        assertEquals(List.of("E [Lesson] sdk_bokecc:no stream", "W [Lesson] sdk_bokecc:slow network"),
                file.stream().filter(l -> l.contains(" [Lesson] ")).map(l -> l.replaceFirst("^\\S+ \\S+ \\d+ ", ""))
                        .collect(Collectors.toList()));
        // The engine's own init line reaches the file at level D, so the file captures logging
        // from init onward.
        assertTrue(file.stream().anyMatch(l -> l.matches("\\S+ \\S+ \\d+ D \\[DWLiveEngine\\] sdk_bokecc:SDK start init.*")));
    }
}
