package kr.lanvolix.Dokoiku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubs.naver.LocalSearchServer;

/**
 * Does the host's part for either app: starts its Dokoiku under Robolectric, prints the screen and writes
 * screenshots under target/. With -Dquery=Q it searches the Naver Open API stand-in for Q and long-presses
 * row -Drow=N (1 by default) to open the detail dialog. Run from the README, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void start() throws Exception {
        String query = System.getProperty("query");
        HttpServer server = query == null ? null : startNaverStub();
        try {
            Dokoiku app = Robolectric.buildActivity(Dokoiku.class).setup().get();
            if (query != null) {
                System.out.println("search: " + query);
                search(app, query);
            }
            MapView map = (MapView) app.findViewById(R.id.mapview);
            GeoPoint center = map.getMapCenter();
            System.out.println("map centre: " + center.getLatitudeE6() + "/" + center.getLongitudeE6()
                    + ", zoom " + map.getZoomLevel());
            List<Point> markers = markers(map);
            System.out.println(markers.size() + " markers, drawn at (x,y on the map): " + markers);
            List<String> rows = rows(app);
            System.out.println(rows.size() + " rows:");
            for (int i = 0; i < rows.size(); i++) {
                System.out.println("  " + (i + 1) + ". " + rows.get(i));
            }
            System.out.println("screenshot: " + screenshot(app, "target/dokoiku.png"));
            if (rows.isEmpty()) {
                return;
            }
            int row = Integer.parseInt(System.getProperty("row", "1"));
            System.out.println("long press on row " + row + ": " + rows.get(row - 1));
            longPress(app, row - 1);
            Intent started = shadowOf(app).getNextStartedActivity();
            InformationView info = Robolectric.buildActivity(InformationView.class, started).setup().get();
            WebView web = (WebView) info.findViewById(R.id.info_webView);
            System.out.println("detail HTML: " + shadowOf(web).getLastLoadDataWithBaseURL().data);
            System.out.println("screenshot: " + screenshot(info, "target/information.png"));
            info.findViewById(R.id.info_confrim_button).performClick();
            System.out.println("confirm pressed, detail closed: " + info.isFinishing());
        } finally {
            if (server != null) {
                server.stop(0);
            }
        }
    }

    /** Starts the Naver Open API stand-in on a free port and points the apps' uri setting at it. */
    static HttpServer startNaverStub() throws Exception {
        HttpServer server = LocalSearchServer.start(0);
        System.setProperty("dokoiku.uri", "http://" + server.getAddress().getHostString() + ":"
                + server.getAddress().getPort() + "/search?key=stub&target=local&start=1&display=10&query=");
        return server;
    }

    static void search(Activity app, String query) throws InterruptedException {
        ((EditText) app.findViewById(R.id.input_edit)).setText(query);
        awaitAnswer(tapSearch(app));
    }

    /** Taps the search button and returns the threads that the tap started. */
    static Set<Thread> tapSearch(Activity app) {
        Set<Thread> before = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        app.findViewById(R.id.search_button).performClick();
        Set<Thread> started = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
        started.removeAll(before);
        return started;
    }

    /** Waits for those threads to hand their answer to the main looper, then shows it. */
    static void awaitAnswer(Set<Thread> searching) throws InterruptedException {
        for (Thread thread : searching) {
            thread.join(10000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> rows(Activity app) {
        ListView list = (ListView) app.findViewById(R.id.main_list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            rows.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return rows;
    }

    /** A long press on a row, as a finger would give it: the row's view is long-clicked. */
    static void longPress(Activity app, int position) {
        ListView list = (ListView) app.findViewById(R.id.main_list);
        list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
    }

    /** Draws the map and returns where each marker bitmap was drawn. */
    static List<Point> markers(MapView map) {
        List<Point> drawn = new ArrayList<Point>();
        Bitmap bitmap = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(bitmap) {
            @Override
            public void drawBitmap(Bitmap marker, float left, float top, Paint paint) {
                drawn.add(new Point((int) left, (int) top));
                super.drawBitmap(marker, left, top, paint);
            }
        });
        return drawn;
    }

    static String screenshot(Activity activity, String file) throws Exception {
        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")";
    }
}
