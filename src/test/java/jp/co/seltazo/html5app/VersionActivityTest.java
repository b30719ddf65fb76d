package jp.co.seltazo.html5app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.jph.ichiban.android.R;
import jp.co.seltazo.html5app.common.VersionInfo;

@RunWith(RobolectricTestRunner.class)
public class VersionActivityTest {

    @Test
    public void showsTheVersionAndTheCopyrightText() throws IOException {
        VersionActivity activity = Robolectric.setupActivity(VersionActivity.class);

        assertEquals(VersionInfo.version, ((TextView) activity.findViewById(R.id.version_text)).getText().toString());
        String shown = ((TextView) activity.findViewById(R.id.copyright_text)).getText().toString();
        // The path is relative, so the test must run with the module folder as its working
        // directory.
        for (String line : Files.readAllLines(Paths.get("src/main/assets/text/copyright.txt"), StandardCharsets.UTF_8)) {
            // Each line must appear followed by a newline, so even the file's last line has to end
            // with one on screen; the line itself is the failure message.
            assertTrue(line, shown.contains(line + "\n"));
        }
    }
}
