/*
 * Robolectric tests that reach the promotion wall through the home screen's more-apps button and
 * check what its list shows. The first test runs a local HTTP server that answers with files from
 * stubs/promo on the port of the cross_promotion_directory URL, so the wall loads the stub
 * promo.xml. The second test starts no server, and the list must stay empty. openFromHome waits
 * and drains the main looper so that the wall's load can deliver its rows before any assertion
 * runs.
 */
package com.meltabex.effects.template.promotion;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.meltabex.effects.template.HomeActivity;
import com.meltabex.effects.template.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class PromoWallTest {

    /** Opens the wall from the home screen's more-apps button and waits for its list to load. */
    private PromoWall openFromHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.more_apps_button).performClick();
        // The button must start PromoWall. That intent is then used to build the wall, so any
        // extras it carries reach the wall as in the app.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(PromoWall.class.getName(), intent.getComponent().getClassName());
        PromoWall wall = Robolectric.buildActivity(PromoWall.class, intent).setup().get();
        // Twenty rounds of 100 ms give the load about two seconds. Each idle runs the tasks queued
        // on the main looper by then, so results posted from a background thread land in the list.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return wall;
    }

    @Test
    public void listsTheServedAppsAndOpensTheirStorePage() throws Exception {
        String directory = RuntimeEnvironment.getApplication().getString(R.string.cross_promotion_directory);
        // Only the port of the directory URL is taken, and the server binds to localhost on it.
        // The app's requests to that port then reach this handler.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", URI.create(directory).getPort()), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // The request path is joined to stubs/promo, so a request for /promo.xml reads
                // stubs/promo/promo.xml. A path with no file there throws before any response is
                // sent.
                byte[] body = Files.readAllBytes(Paths.get("stubs/promo", exchange.getRequestURI().getPath()));
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            PromoWall wall = openFromHome();
            String xml = new String(Files.readAllBytes(Paths.get("stubs/promo/promo.xml")), "UTF-8");
            RecyclerView list = (RecyclerView) wall.findViewById(R.id.promo_recycler);
            // The expected row count is the number of "<app " openings in the served XML. For
            // example, two entries split the text into three pieces, which gives 2.
            assertEquals(xml.split("<app ").length - 1, list.getChildCount());
            assertEquals("Sample App One", ((TextView) list.getChildAt(0).findViewById(R.id.latestAppTitle)).getText().toString());

            // The click on the first row must start an activity whose data is the store link for
            // that app's package.
            list.getChildAt(0).performClick();
            assertEquals(Uri.parse("market://details?id=com.example.promo.one"), shadowOf(wall).getNextStartedActivity().getData());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void staysEmptyWhenNothingIsServed() throws Exception {
        RecyclerView list = (RecyclerView) openFromHome().findViewById(R.id.promo_recycler);
        // The adapter is checked here, not the visible children, so no item at all may have been
        // added.
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
