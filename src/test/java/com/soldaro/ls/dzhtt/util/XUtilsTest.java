package com.soldaro.ls.dzhtt.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class XUtilsTest {
    private HttpServer server;
    private String base;
    private final String[] got = new String[1];

    @Before
    public void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("{\"method\":\"" + exchange.getRequestMethod() + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        got[0] = "none";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void await() throws InterruptedException {
        for (int i = 0; i < 200 && "none".equals(got[0]); i++) {
            Thread.sleep(50);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getAnswersTheBodyAndNullWhenTheServerIsGone() throws Exception {
        XUtils.addSend(RuntimeEnvironment.getApplication(), base + "a", r -> got[0] = r);
        await();
        assertEquals("{\"method\":\"GET\"}", got[0]);

        server.stop(0);
        got[0] = "none";
        XUtils.addSend(RuntimeEnvironment.getApplication(), base + "a", r -> got[0] = r);
        await();
        assertNull(got[0]);
    }

    @Test
    public void dialogSendPostsAFormAndClosesItsDialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        java.util.HashMap<String, String> form = new java.util.HashMap<>();
        form.put("name", "x");
        ProgressDialog dialog = XUtils.addDialogSend(form, activity, base + "b", "", "...", true, false, r -> got[0] = r);
        assertTrue(dialog.isShowing());
        await();
        assertEquals("{\"method\":\"POST\"}", got[0]);
        assertFalse(dialog.isShowing());
    }
}
