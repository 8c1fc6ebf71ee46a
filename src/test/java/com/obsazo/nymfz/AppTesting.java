package com.obsazo.nymfz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RadioButton;

import com.obsazo.nymfz.seemove.MainActivity;
import com.obsazo.nymfz.zfst.R;

import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs each test against the content server stand-in, in-process. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTesting {
    /** A server's failure reply. */
    protected static final String FAILURE = "{\"code\":3,\"type\":\"server\",\"message\":\"down\"}";

    protected ContentServer server;
    private HttpServer fixedServer;
    private final Map<String, String> replies = new ConcurrentHashMap<>();

    @Before
    public void startServer() throws Exception {
        goOnline();
        System.clearProperty("slidingmenu.param");
        MainActivity.isCreatAppWall = false;
    }

    @After
    public void stopServer() {
        server.stop();
        if (fixedServer != null) {
            fixedServer.stop(0);
        }
    }

    /** The server goes away; its address stays the app's setting, so requests find nothing there. */
    protected void goOffline() {
        server.stop();
    }

    /** A new server comes up and the app's setting points at it. */
    protected void goOnline() throws Exception {
        server = new ContentServer(0);
        System.setProperty("seemovie.server", server.getAddress());
    }

    /** Another server, answering every request with this reply (unless answer gives another), becomes the app's setting. */
    protected void answerAll(String reply) throws Exception {
        answer("", reply);
        HttpServer fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        fixed.createContext("/", exchange -> {
            String address = exchange.getRequestURI().toString();
            String part = "";
            for (String key : replies.keySet()) {
                part = address.contains(key) && key.length() > part.length() ? key : part;
            }
            byte[] body = replies.get(part).getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        fixed.start();
        fixedServer = fixed;
        System.setProperty("seemovie.server", "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + fixed.getAddress().getPort() + "/");
    }

    /** After answerAll: requests whose address holds this part get this reply (the longest part wins). */
    protected void answer(String part, String reply) {
        replies.put(part, reply);
    }

    /** Gives replies already on their way time to arrive, for checks that nothing more came. */
    protected static void settle() throws Exception {
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    protected static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the app as Android does and waits until the info tab shows its content. */
    protected static MainActivity showInfo() throws Exception {
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> activity.findViewById(R.id.sv_content).getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Starts the app as Android does and checks the given tab. */
    protected static MainActivity showTab(int tabId) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((RadioButton) activity.findViewById(tabId)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Scrolls the list to its last row and lets it come to rest there, as a fling would. */
    protected static void scrollToEnd(AbsListView list) {
        list.setSelection(list.getCount() - 1);
        list.measure(0, 0);
        list.layout(0, 0, list.getWidth(), list.getHeight());
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
