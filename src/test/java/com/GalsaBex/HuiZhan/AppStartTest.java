package com.GalsaBex.HuiZhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import com.teldatia.shuduiab.irab.IRABK;
import com.teldatia.shuduiab.irab.KHTransfer;
import com.teldatia.shuduiab.irab.ptkj.RTPermissionManager;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void gameAppInitsTheSdkAndGameActivityStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApp);
        IRABK sdk = IRABK.shared();
        assertNotNull(sdk.getPlugin("com.teldatia.shuduiab.irab.gamecore.Plugin"));
        assertNotNull(sdk.getPlugin("com.teldatia.shuduiab.irab.resourceloader.Plugin"));
        assertEquals("localhost", sdk.getmRequestHost());
        assertEquals(443, sdk.getmRequestPort());

        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertNotNull(activity);

        // A permission not granted yet is asked for at run time, under its own code; a granted one is not asked again.
        RTPermissionManager permissions = new RTPermissionManager();
        permissions.requestPermission(RTPermissionManager.PERMISSION_CAMERA, activity);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(104, asked.requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(RTPermissionManager.PERMISSION_CAMERA);
        permissions.requestPermission(RTPermissionManager.PERMISSION_CAMERA, activity);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    /** The start's transfer fetches a URL once at a time, also when a cancelled fetch of it ends late. */
    @Test
    public void aCancelledDownloadEndingLateLeavesTheNewOneInPlace() throws Exception {
        KHTransfer transfer = IRABK.shared().getTransfer();
        Context context = RuntimeEnvironment.getApplication();
        try (ServerSocket files = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            files.setSoTimeout(2000);
            String url = "http://127.0.0.1:" + files.getLocalPort() + "/banner.png";
            List<String> done = new ArrayList<>();
            transfer.dld(context, url, 127, (c, u, f, d) -> done.add("old"));
            Socket old = files.accept();
            transfer.dldCancel(url);
            transfer.dld(context, url, 127, (c, u, f, d) -> done.add("new"));
            Socket current = files.accept();
            answer(old);
            Host.until(() -> done.contains("old"));
            // The new fetch is still running, so asking for the URL again starts nothing.
            transfer.dld(context, url, 127, (c, u, f, d) -> done.add("again"));
            try (Socket again = files.accept()) {
                fail("the URL is fetched twice at once");
            } catch (SocketTimeoutException expected) {
            }
            answer(current);
            Host.until(() -> done.contains("new"));
            assertEquals(List.of("old", "new"), done);
        }
    }

    private static void answer(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
        }
        s.getOutputStream().write("HTTP/1.0 200 OK\r\nContent-Length: 3\r\n\r\nPNG".getBytes(StandardCharsets.ISO_8859_1));
        s.close();
    }
}
