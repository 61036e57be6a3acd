/*
 * Opens the home screen with nobody logged in and checks the item counts of the three search
 * spinners, the LOGIN link text, and that the toolbar menu has the cart item but not the profile
 * item.
 */
package com.example.vamsi.bookcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void homeScreenOpensLoggedOut() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Runs any work posted to the main thread during setup, so the spinners and the menu are
        // filled before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, ((Spinner) home.findViewById(R.id.title)).getCount());
        assertEquals(5, ((Spinner) home.findViewById(R.id.price)).getCount());
        assertEquals(3, ((Spinner) home.findViewById(R.id.equal)).getCount());
        assertEquals("LOGIN", ((TextView) home.findViewById(R.id.loginlink)).getText().toString());

        // The toolbar is found by the appcompat action bar id; for a logged-out visitor its menu
        // must hold the cart item and must lack the profile item.
        Menu menu = ((Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertNotNull(menu.findItem(R.id.cart));
        assertNull(menu.findItem(R.id.profile));
    }
}
