package com.example.vamsi.bookcenter;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import bookserver.BooksServer;

/** Test helpers: the server stand-in (one for the whole run), waiting for AsyncTasks, following intents. */
final class Jobs {
    /** The seeded customer (stubs/resources/bookserver/seed.sql). */
    static final String EMAIL = "jane.reader@example.com";
    static final String PASSWORD = "reader123";
    static final String NAME = "Jane";
    static final String ID = "1";

    private static BooksServer server;

    static synchronized BooksServer server() {
        if (server == null) {
            server = BooksServer.start(0);
            server.pointAppHere();
        }
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the next activity the app starts, and returns its intent. */
    static Intent nextIntent() {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the next activity the app starts, checks its class and opens it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Class<T> expected) {
        Intent intent = nextIntent();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(expected.getName()));
        return open(expected, intent);
    }

    /** Waits until the AsyncTasks started so far are done (they run one after another), then checks that no other screen was started. */
    static void nothingElseStarts() {
        FutureTask<Void> last = new FutureTask<Void>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        waitFor(last::isDone);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Clicks the clickable view that shows the given label, as a user does (its android:onClick runs). */
    static void press(Activity screen, int label) {
        String text = screen.getString(label);
        ArrayList<View> found = new ArrayList<View>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.hasOnClickListeners() && text.equals(((TextView) view).getText().toString())) {
                view.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** The text a view of the screen (or of a list row) shows. */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Runs SQL on the stand-in's data: the first column of the first row (null when none), or the update done. */
    static String sql(String query, Object... args) {
        synchronized (server()) {
            try (PreparedStatement ps = server().db().prepareStatement(query)) {
                for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
                if (!ps.execute()) return null;
                try (ResultSet rs = ps.getResultSet()) {
                    return rs.next() ? rs.getString(1) : null;
                }
            } catch (SQLException e) {
                throw new AssertionError(e);
            }
        }
    }

    static int count(String query, Object... args) {
        return Integer.parseInt(sql(query, args));
    }

    /** What PageLogin stores for the seeded customer. */
    static void loggedIn() {
        server();
        CustomSharedPreferences.init(RuntimeEnvironment.getApplication());
        CustomSharedPreferences.setPreferences("logined", true);
        CustomSharedPreferences.setPreferences("customername", NAME);
        CustomSharedPreferences.setPreferences("custid", ID);
    }

    private Jobs() {
    }
}
