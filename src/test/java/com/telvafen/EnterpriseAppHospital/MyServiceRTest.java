package com.telvafen.EnterpriseAppHospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** MyServiceR against a small push and web server of the test's own on set.json's ports. */
@RunWith(RobolectricTestRunner.class)
public class MyServiceRTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private ServerSocket pushServer;
    private HttpServer webServer;
    private MyServiceR service;

    @Before
    public void startServersAndStoreKey() throws Exception {
        pushServer = new ServerSocket();
        // Reuse lets each test bind 5225 again while the previous test's socket may still be
        // closing.
        pushServer.setReuseAddress(true);
        pushServer.bind(new InetSocketAddress("127.0.0.1", 5225));
        // accept gives up after 5 s with a SocketTimeoutException instead of hanging when the
        // service never connects.
        pushServer.setSoTimeout(5000);
        webServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 5280), 0);
        webServer.createContext("/", exchange -> {
            reports.add(exchange.getRequestURI().toString());
            // Status 200 with -1, meaning no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        webServer.start();

        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // The key is written before the service is created, so it is already on storage when the
        // service starts.
        try (FileOutputStream out = new FileOutputStream(new File(storage, "user_id"))) {
            out.write("k1".getBytes(StandardCharsets.UTF_8));
        }
        service = Robolectric.buildService(MyServiceR.class).create().get();
    }

    @After
    public void logOutAndStopServers() throws Exception {
        // asInterface on the service's own binder gives its local object. Logging out runs before
        // the servers close.
        IStockQuoteService.Stub.asInterface(service.onBind(null)).logout();
        pushServer.close();
        webServer.stop(0);
    }

    private static void push(DataOutputStream out, String message) throws Exception {
        byte[] bytes = message.getBytes(StandardCharsets.UTF_8);
        // Frame layout: a short giving the size of everything after it (4-byte command plus 2-byte
        // length plus body), then the command 11001, the body length and the UTF-8 body.
        // {"title":"Ward 3"} is 18 bytes, so the frame is 24, 11001, 18.
        out.writeShort(bytes.length + 6);
        out.writeInt(11001);
        out.writeShort(bytes.length);
        out.write(bytes);
        out.flush();
    }

    /** Waits for the notification with this title and gives all that are posted. */
    private List<Notification> awaitNotification(String title) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls up to 100 times at 50 ms, about 5 s. If the title never comes, it still returns
        // what is posted and the caller's asserts fail.
        for (int i = 0; i < 100 && shadowOf(manager).getAllNotifications().stream()
                .noneMatch(n -> title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))); i++) {
            Thread.sleep(50);
        }
        return shadowOf(manager).getAllNotifications();
    }

    private static JSONObject stored() throws Exception {
        return new JSONObject(new FileReadAndWrite().readFromSDCart("notification.json"));
    }

    @Test
    public void storedKeyLogsInAndPushedMessagesAreNotifiedStoredAndBroadcast() throws Exception {
        Socket connection = pushServer.accept();
        DataInputStream in = new DataInputStream(connection.getInputStream());
        // The login frame has the same layout with command 10000; 8 is 6 plus the 2 bytes of k1.
        assertEquals(8, in.readShort());
        assertEquals(10000, in.readInt());
        assertEquals(2, in.readShort());
        assertEquals("k1", new String(in.readNBytes(2), StandardCharsets.UTF_8));

        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        push(out, "{\"title\":\"Ward 3\"}");
        // Waiting for the first notification before the second push fixes the order in the stored
        // history.
        awaitNotification("Ward 3");
        push(out, "{\"title\":\"Lab result\",\"id\":2}");
        Notification notification = awaitNotification("Lab result").get(0);

        assertEquals("Lab result", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(Hospital2.class.getName(), tap.getComponent().getClassName());
        assertEquals("{\"title\":\"Lab result\",\"id\":2}", tap.getStringExtra("json"));
        // Both messages are kept, oldest first.
        assertEquals(2, stored().getJSONArray("old_notification").length());
        assertEquals("Ward 3", stored().getJSONArray("old_notification").getJSONObject(0).getString("title"));
        assertEquals("true", new FileReadAndWrite().readFromSDCart("notification_flag"));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.telvafen.EnterpriseAppHospital.RECEIVER".equals(i.getAction())));
    }

    @Test
    public void loginReportsTokenAndDailyActivityWithTheKey() throws Exception {
        // The daily activity report with client_id 1 comes before the token report, whose token is
        // empty.
        assertEquals("/send_active.php?client_id=1&uid=k1", reports.poll(5, TimeUnit.SECONDS));
        assertEquals("/set_apns_token.php?uid=k1&token=", reports.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void messageThatIsNotJsonPostsAndWritesNothing() throws Exception {
        DataOutputStream out = new DataOutputStream(pushServer.accept().getOutputStream());
        push(out, "not json");
        // The valid message after the bad one shows that the connection still reads, and it gives
        // a point to wait for. The bad message must add neither a notification nor a history
        // entry.
        push(out, "{\"title\":\"Ward 3\"}");

        assertEquals(1, awaitNotification("Ward 3").size());
        assertEquals(1, stored().getJSONArray("old_notification").length());
    }

    @Test
    public void messageIsStoredInAppDataWhenNoStorageRootCanBeListed() throws Exception {
        DataOutputStream out = new DataOutputStream(pushServer.accept().getOutputStream());
        // The new storage root is never created, so the message is expected in the app's data
        // directory instead.
        ShadowEnvironment.setExternalStorageDirectory(app.getCacheDir().toPath().resolve("unlisted/sdcard"));
        push(out, "{\"title\":\"Ward 3\"}");

        assertEquals(1, awaitNotification("Ward 3").size());
        JSONObject stored = new JSONObject(new FileReadAndWrite().readFromDataDir(app, "notification.json"));
        assertEquals("Ward 3", stored.getJSONArray("old_notification").getJSONObject(0).getString("title"));
    }
}
