/*
 * Checks under Robolectric that two logged exceptions both end up in the same file under external
 * storage, so logging appends instead of overwriting.
 */
package app.codec;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {
    @Test
    public void logExceptionAppendsToTheFileLog() throws Exception {
        File log = new File(Environment.getExternalStorageDirectory(), "FileLog_0.txt");
        AppLog.logException(new IllegalStateException("first failure"));
        AppLog.logException(new IllegalStateException("second failure"));

        // Passing the whole file text as the assert message shows what was written when the check
        // fails.
        String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(text, text.contains("first failure") && text.contains("second failure"));
    }
}
