package com.example.vamsi.bookcenter;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bookserver.BooksServer;

/**
 * README's start: plays the host's part. It brings up the server stand-in on -Dbooks.port
 * (default 8080), points the app at it, opens MainActivity and prints what the home screen shows.
 * Not one of the tests: run it with mvn test -Dtest=HomeScreenExample.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenExample {

    @Test
    public void start() {
        // Integer.getInteger falls back to 8080 when the property is unset or not a number.
        BooksServer server = BooksServer.start(Integer.getInteger("books.port", 8080));
        server.pointAppHere();
        System.out.println("server stand-in: 127.0.0.1:" + server.port() + ", mail stand-in: 127.0.0.1:" + server.smtpPort());

        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Runs work queued on the main thread, so views filled in after creation show their
        // content.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + home.getTitle() + " ==");
        print(home.getWindow().getDecorView().findViewById(android.R.id.content));
        Menu menu = ((Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        StringBuilder items = new StringBuilder("menu:");
        for (int i = 0; i < menu.size(); i++)
            items.append(" [").append(menu.getItem(i).getTitle()).append(']');
        System.out.println(items);
        server.stop();
    }

    /**
     * Prints depth-first. Spinner is tested before ViewGroup so its adapter entries print instead
     * of its child views. A TextView with empty text prints its hint in brackets, and other views
     * print nothing.
     */
    private static void print(View view) {
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder entries = new StringBuilder("spinner:");
            for (int i = 0; i < spinner.getCount(); i++)
                entries.append(' ').append(spinner.getItemAtPosition(i));
            System.out.println(entries);
        } else if (view instanceof TextView) {
            TextView text = (TextView) view;
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
        }
    }
}
