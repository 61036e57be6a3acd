/*
 * Robolectric test that logs in with the seeded customer's email and password, then checks that
 * the home screen offers logout and that the customer's name and id were saved to shared
 * preferences.
 */
package com.example.vamsi.bookcenter;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void seededCustomerLogsInAndHomeShowsLogout() {
        Jobs.server();
        PageLogin login = Robolectric.setupActivity(PageLogin.class);
        ((EditText) login.findViewById(R.id.emaildata)).setText(Jobs.EMAIL);
        ((EditText) login.findViewById(R.id.passworddata)).setText(Jobs.PASSWORD);
        Jobs.press(login, R.string.login_button);

        MainActivity home = Jobs.next(MainActivity.class);
        // The link reads LOGOUT only after a successful login; MainActivityTest checks that it
        // reads LOGIN for a visitor.
        assertEquals("LOGOUT", ((TextView) home.findViewById(R.id.loginlink)).getText().toString());
        // Login must have saved these two values under these exact keys, or the lookup falls back
        // to the default and the comparison fails.
        assertEquals(Jobs.NAME, CustomSharedPreferences.getPreferences("customername", ""));
        assertEquals(Jobs.ID, CustomSharedPreferences.getPreferences("custid", ""));
    }
}
