/*
 * Runs DebugActivity against a local HttpServer that serves the project list and a small icon, and
 * points AppState.projectListUrl at it before each start. RequestContext loads off the main thread
 * and posts back, so every check waits with Ui.runUntil. The failure test walks through a bad
 * status, a body that is not a JSON array, and a port with nothing listening.
 */
package jp.co.seltazo.html5app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import jp.co.jph.ichiban.android.R;
import jp.co.seltazo.html5app.common.AppState;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    private HttpServer server;

    /** Serves the list at /projects with the status and body given (BASE: this server), and a 7x5 /icon.png. */
    private String serve(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, which the next line reads back.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        ByteArrayOutputStream icon = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", icon);
        server.createContext("/", exchange -> {
            boolean list = exchange.getRequestURI().getPath().equals("/projects");
            // BASE in the body becomes this server's address, so a row can name an icon served
            // here; every other path gets the 7x5 PNG with status 200.
            byte[] bytes = list ? body.replace("BASE", base).getBytes(StandardCharsets.UTF_8) : icon.toByteArray();
            exchange.sendResponseHeaders(list ? status : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return base + "/projects";
    }

    @After
    public void stop() {
        // The third case clears the field, so there may be no server to stop.
        if (server != null) {
            server.stop(0);
        }
    }

    private static DebugActivity open(String url) {
        // AppState is one shared instance and onCreate reads the URL, so the URL must be set
        // before the activity is built.
        AppState.getInstance().projectListUrl = url;
        return Robolectric.setupActivity(DebugActivity.class);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsOneRowAProjectWithItsIcon() throws Exception {
        DebugActivity activity = open(serve(200,
                "[{\"name\":\"alpha\",\"updated_at\":\"2026-12-01T09:30:15\",\"icon\":\"\"},"
                + "{\"name\":\"beta\",\"updated_at\":\"2026-11-20T18:05:00\",\"icon\":\"BASE/icon.png\"}]"));
        ListView list = activity.getListView();

        assertTrue(Ui.runUntil(() -> list.getChildCount() == 2, 5000));
        assertFalse(activity.progressDialog.isShowing());
        assertEquals("alpha", text(list.getChildAt(0), R.id.cell_txt_name));
        // The row shows a fixed prefix and the timestamp cut to minutes, with slashes in the date.
        assertEquals("最終更新 : 2026/12/01T09:30", text(list.getChildAt(0), R.id.cell_txt_lastupdate));
        assertEquals("beta", text(list.getChildAt(1), R.id.cell_txt_name));
        assertEquals("最終更新 : 2026/11/20T18:05", text(list.getChildAt(1), R.id.cell_txt_lastupdate));

        // Only the second project has an icon URL; the first has an empty one.
        ImageView icon = list.getChildAt(1).findViewById(R.id.cell_image);
        assertTrue(Ui.runUntil(() -> icon.getVisibility() == View.VISIBLE, 5000));
        // A width of 7 shows that the served bitmap reached the view.
        assertEquals(7, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.cell_wait_bar).getVisibility());
    }

    /** Waits for an alert other than the progress dialog. */
    private static AlertDialog alertOn(DebugActivity activity) throws Exception {
        // The progress dialog counts as the latest alert until an error alert replaces it.
        assertTrue(Ui.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != activity.progressDialog, 5000));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void failuresShowTheirAlerts() throws Exception {
        DebugActivity activity = open(serve(500, "oops"));
        AlertDialog alert = alertOn(activity);
        assertEquals("エラー", shadowOf(alert).getTitle().toString());
        assertEquals("HTTP 500", shadowOf(alert).getMessage().toString());
        // After the status alert, the progress dialog is no longer showing.
        assertFalse(activity.progressDialog.isShowing());
        stop();

        // A JSON object instead of an array makes JSONArray throw, which RequestContext reports
        // through ErrorMessageTask.
        activity = open(serve(200, "{\"not\":\"a list\"}"));
        alert = alertOn(activity);
        assertEquals("エラー", shadowOf(alert).getTitle().toString());
        assertTrue(activity.progressDialog.isShowing());
        stop();
        // Cleared so the After method does not stop this server a second time.
        server = null;

        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port with no listener, so the
        // connection fails with an IOException and NetworkErrorTask shows its message.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        activity = open("http://localhost:" + closedPort + "/projects");
        alert = alertOn(activity);
        assertEquals("ネットワークに接続できません。", shadowOf(alert).getMessage().toString());
    }
}
