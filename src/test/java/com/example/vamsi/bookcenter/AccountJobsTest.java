/*
 * Drives the account screens end to end under Robolectric. The tests fill in fields, press buttons
 * through Jobs.press and follow the screens that start, then check dialogs, field errors,
 * preferences and the customers rows that Jobs.sql reads; one test samples the password generators
 * directly. The seeded customer (Jobs.EMAIL, Jobs.PASSWORD, Jobs.NAME, Jobs.ID), the cart and the
 * preferences are shared between tests. Tests that change a seeded row put it back in a finally
 * block, and new accounts get unique emails from ACCOUNTS.
 */
package com.example.vamsi.bookcenter;

import static com.example.vamsi.bookcenter.Jobs.text;
import static com.example.vamsi.bookcenter.Jobs.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.vamsi.bookcenter.util.CustomSharedPreferences;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 2 to 10 of the job table: log in and out, sign up, passwords, profile, contact, about. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private static final AtomicInteger ACCOUNTS = new AtomicInteger();

    @Before
    public void setUp() {
        Jobs.server();
        // Initialized before any screen starts, because the tests read and write preferences
        // directly.
        CustomSharedPreferences.init(RuntimeEnvironment.getApplication());
    }

    // --- job 2: log in

    @Test
    public void cartOnTheHomeScreenLogsInAndGoesOnToTransactionMain() {
        // The cart object is shared across tests and this path ends on the cart screen, so it is
        // emptied first.
        ShoppingCart.getInstance().deleteCart();
        // Nobody is logged in here, so the cart item is expected to open PageLogin rather than the
        // cart.
        shadowOf(Robolectric.setupActivity(MainActivity.class)).clickMenuItem(R.id.cart);
        logIn(Jobs.next(PageLogin.class), Jobs.EMAIL, Jobs.PASSWORD);

        TransactionMain cart = Jobs.next(TransactionMain.class);
        assertEquals(Jobs.NAME, ((TextView) cart.findViewById(R.id.namevalue)).getText().toString());
        // Once the login has gone on to the cart, the transaction flag must be back to false.
        assertFalse(CustomSharedPreferences.getPreferences("transaction", false));
    }

    @Test
    public void loginWithAStoreAndIsbnSavesTheHold() {
        String store = "Dallas Central Library", isbn = "9780000000059";
        try {
            // Started with store and isbn extras, so the login also places a hold on that copy.
            PageLogin login = Robolectric.buildActivity(PageLogin.class,
                    new Intent().putExtra("store", store).putExtra("isbn", isbn)).setup().get();
            logIn(login, Jobs.EMAIL, Jobs.PASSWORD);

            Jobs.next(MainActivity.class);
            // After a login that carried a hold, only the home screen may start.
            Jobs.nothingElseStarts();
            assertEquals(Jobs.ID, holder(store, isbn));
        } finally {
            // Resets the row by storeid 3 while holder() finds it by store name, so both must name
            // the same listing.
            sql("UPDATE listings SET holderID = 'N/A' WHERE isbn = ? AND storeid = 3", isbn);
        }
    }

    @Test
    public void wrongPasswordShowsTheErrorDialogAndClearsBothFields() {
        PageLogin login = Robolectric.setupActivity(PageLogin.class);
        // The prefix makes a password that cannot match the seeded one.
        logIn(login, Jobs.EMAIL, "not-" + Jobs.PASSWORD);

        // The dialog only appears once the server's reply is back, hence the wait.
        Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("wrong password or username",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", text(login, R.id.emaildata));
        assertEquals("", text(login, R.id.passworddata));
        assertFalse(CustomSharedPreferences.getPreferences("logined", false));
    }

    // --- job 3: log out

    @Test
    public void logoutClearsTheStoredKeysAndHomeShowsLogin() {
        // Logged in beforehand, so home must label the link LOGOUT.
        Jobs.loggedIn();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        TextView link = (TextView) home.findViewById(R.id.loginlink);
        assertEquals("LOGOUT", link.getText().toString());
        link.performClick();

        // Logging out starts a new home screen, whose link now reads LOGIN.
        MainActivity fresh = Jobs.next(MainActivity.class);
        assertEquals("LOGIN", ((TextView) fresh.findViewById(R.id.loginlink)).getText().toString());
        assertFalse(CustomSharedPreferences.getPreferences("logined", false));
        assertEquals("", CustomSharedPreferences.getPreferences("custid", ""));
        assertEquals("", CustomSharedPreferences.getPreferences("customername", ""));
    }

    // --- job 4: sign up

    @Test
    public void signUpFromLoginThenTheNewAccountLogsIn() {
        PageLogin login = Robolectric.setupActivity(PageLogin.class);
        Jobs.press(login, R.string.login_signup_button);
        PageSignup1 signup = Jobs.next(PageSignup1.class);
        // A fresh email is needed, since a known one is refused with "Email already present".
        String email = freshEmail();
        fillSignup1(signup, "Ann", "Lee", email, "annpass1");
        Jobs.press(signup, R.string.signup1_register_button);

        Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("You have been successfully signed up",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("", text(signup, R.id.emaildataenter));
        // Confirming the success dialog is what opens PageLogin for the new account.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        logIn(Jobs.next(PageLogin.class), email, "annpass1");
        Jobs.next(MainActivity.class);
        assertEquals("Ann", CustomSharedPreferences.getPreferences("customername", ""));
    }

    @Test
    public void signUpMarksInvalidFieldsSendsNothingAndRefusesAKnownEmail() {
        PageSignup1 signup = Robolectric.setupActivity(PageSignup1.class);
        // Three bad fields and a valid password; the errors are checked at once, before any reply
        // could arrive.
        fillSignup1(signup, "Ann!", "", "ann.lee@example", "annpass1");
        Jobs.press(signup, R.string.signup1_register_button);
        assertEquals("Invalid First Name", error(signup, R.id.firstnamedata));
        assertEquals("Invalid Last Name", error(signup, R.id.lastnamedata));
        assertEquals("Invalid Email Address", error(signup, R.id.emaildataenter));

        // A valid form with the seeded email is sent, and the server's refusal shows up later as
        // an error on the email field.
        fillSignup1(signup, "Jane", "Reader", Jobs.EMAIL, "another1");
        Jobs.press(signup, R.string.signup1_register_button);
        Jobs.waitFor(() -> "Email already present".equals(error(signup, R.id.emaildataenter)));
        // requests run one after the other: had the invalid form gone out, it would be stored by now
        assertNull(passwordOf("ann.lee@example"));
        // The refused sign-up must leave the seeded account's password untouched.
        assertEquals(Jobs.PASSWORD, passwordOf(Jobs.EMAIL));
    }

    // --- job 5: sign up with a temporary password

    @Test
    public void signUpWithATemporaryPasswordValidatesThenMailsThePasswordThatLogsIn() throws Exception {
        // These extras carry the fields of the first sign-up page; they reappear in the stored
        // customers row checked below.
        Intent start = new Intent().putExtra("fname", "Maya").putExtra("lname", "Cruz").putExtra("add1", "9 Oak St")
                .putExtra("city", "Austin").putExtra("state", "TX").putExtra("zip", "78701");
        PageSignup2 signup = Robolectric.buildActivity(PageSignup2.class, start).setup().get();
        // Three invalid contact fields. The app's message for the second phone spells phone in
        // lower case, and the assertion matches it exactly.
        fillSignup2(signup, "maya.cruz@example", "512-555", "512 555 01234");
        Jobs.press(signup, R.string.signup2_submit_button);
        assertEquals("Invalid Email Address", error(signup, R.id.emailsignupdata));
        assertEquals("Invalid Phone Number", error(signup, R.id.phnosignupdata));
        assertEquals("Invalid phone Number", error(signup, R.id.phno2signupdata));

        // a known email is refused, and no password is mailed for it
        fillSignup2(signup, Jobs.EMAIL, "(512) 555-0140", "512 555 0141");
        Jobs.press(signup, R.string.signup2_submit_button);
        Jobs.nothingElseStarts();
        // No message for that address may have reached the mail server.
        assertEquals(0, Jobs.server().mail().getReceivedMessagesForDomain(Jobs.EMAIL).length);

        String email = freshEmail();
        fillSignup2(signup, email, "(512) 555-0140", "512 555 0141");
        Jobs.press(signup, R.string.signup2_submit_button);
        String mailed = mailedPassword(email);
        Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals(mailed.trim(), passwordOf(email));
        // CONCAT_WS joins the eight columns with |, so one string checks that every extra and
        // field reached its own column.
        assertEquals("Maya|Cruz|9 Oak St|Austin|TX|78701|(512) 555-0140|512 555 0141",
                sql("SELECT CONCAT_WS('|', firstName, lastName, addrStNum, city, state, zip, telephoneNumber, otherPhone)"
                        + " FROM customers WHERE emailAddress = ?", email));
        assertNull(passwordOf("maya.cruz@example"));
        // The mailed text itself, not trimmed, must log the new customer in.
        logIn(Robolectric.setupActivity(PageLogin.class), email, mailed);
        Jobs.next(MainActivity.class);
        assertEquals("Maya", CustomSharedPreferences.getPreferences("customername", ""));
    }

    // --- job 6: change password

    @Test
    public void changePasswordFromLoginThenTheNewOneLogsIn() {
        // signUp waits until the server has stored oldpass1, so the change below starts from a
        // known password.
        String email = signUp("oldpass1");
        PageLogin login = Robolectric.setupActivity(PageLogin.class);
        Jobs.press(login, R.string.login_password_button);
        PageChangepw change = Jobs.next(PageChangepw.class);
        fillChangepw(change, email, "oldpass1", "newpass2", "newpass2");
        Jobs.press(change, R.string.changepw_submit_button);

        // A successful change opens PageLogin, and only the new password is tried there.
        logIn(Jobs.next(PageLogin.class), email, "newpass2");
        Jobs.next(MainActivity.class);
        assertEquals("newpass2", passwordOf(email));
    }

    @Test
    public void changePasswordMarksAWrongOldPasswordAndAMismatchedRetype() {
        PageChangepw change = Robolectric.setupActivity(PageChangepw.class);
        fillChangepw(change, Jobs.EMAIL, "wrong-old", "newpass2", "newpass2");
        Jobs.press(change, R.string.changepw_submit_button);
        // The wrong old password is found by the server, so the error arrives later and is
        // awaited.
        Jobs.waitFor(() -> "Wrong Password".equals(error(change, R.id.oldpassworddata)));

        fillChangepw(change, Jobs.EMAIL, Jobs.PASSWORD, "newpass2", "newpass3");
        Jobs.press(change, R.string.changepw_submit_button);
        // Asserted straight after the press: the mismatched retype is expected to be caught on the
        // screen without waiting for any reply.
        assertEquals("Retype password does not match", error(change, R.id.newpassworddata));
        // Neither attempt may change the seeded password, which other tests log in with.
        assertEquals(Jobs.PASSWORD, passwordOf(Jobs.EMAIL));
    }

    // --- job 7: temporary password

    @Test
    public void temporaryPasswordReplacesTheServersAndIsMailed() throws Exception {
        String email = signUp("oldpass1");
        PageChangepw change = Robolectric.setupActivity(PageChangepw.class);
        ((EditText) change.findViewById(R.id.emailpassworddata)).setText(email);
        // Only the email is filled in; the temporary password needs no old one.
        Jobs.press(change, R.string.changepw_temporary_button);

        Jobs.next(PageLogin.class);
        // The password on the server must now be the one mailed to the address.
        assertEquals(mailedPassword(email).trim(), passwordOf(email));
    }

    @Test
    public void temporaryPasswordsAreFourToNinePrintableCharacters() {
        // Output is sampled 500 times from each generator; the password itself is the assertion
        // message, so a failing draw is shown.
        for (int i = 0; i < 500; i++) {
            for (String password : new String[] {PageSignup2.random(), PageChangepw.random()}) {
                assertTrue(password, password.length() >= 4 && password.length() <= 9);
                assertTrue(password, password.matches("[\\x20-\\x7e]*"));
            }
        }
    }

    // --- job 8: profile

    @Test
    public void profileFillsFromTheServerAndUpdateSavesIt() {
        // Snapshot of the seeded customer's row, so the expected row after the update differs from
        // it in one field only.
        String before = profileRow();
        try {
            Jobs.loggedIn();
            MainActivity home = Robolectric.setupActivity(MainActivity.class);
            shadowOf(home).clickMenuItem(R.id.profile);
            PageProfile profile = Jobs.next(PageProfile.class);
            // The fields fill in after the server's reply; the first name showing is the signal
            // that it has come.
            Jobs.waitFor(() -> "Jane".equals(text(profile, R.id.firstnameedit)));
            assertEquals("Jane Reader", text(profile, R.id.nameoncardedit));
            assertEquals("4111111111111111", text(profile, R.id.creditcardnoedit));
            assertEquals("VISA", ((Spinner) profile.findViewById(R.id.cardedit)).getSelectedItem());
            // A NULL middle name must appear as an empty field.
            assertEquals("", text(profile, R.id.middlenameedit));

            ((EditText) profile.findViewById(R.id.phno2signupedit)).setText("214-555-0177");
            Jobs.press(profile, R.string.profile_update_button);
            Jobs.next(MainActivity.class);
            // In the snapshot, |null|4111 is the NULL otherPhone followed by the card number.
            // Replacing just that piece yields the expected row, with 214-555-0177 as the only
            // change.
            assertEquals(before.replace("|null|4111", "|214-555-0177|4111"), profileRow());
        } finally {
            // Puts otherPhone back to NULL even when an assertion failed, so the next run's
            // snapshot matches again.
            sql("UPDATE customers SET otherPhone = NULL WHERE custID = 1");
        }
    }

    // --- job 9: contact

    @Test
    public void contactMarksABadEmailAndPhoneThenStoresTheMessage() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        shadowOf(home).clickMenuItem(R.id.contact);
        PageCustomerMsg contact = Jobs.next(PageCustomerMsg.class);
        // A unique subject lets the queries below find only this message.
        String subject = "Opening hours " + ACCOUNTS.incrementAndGet();
        // "sam.fox@" and "555-01" are the invalid pair; both errors are set without a request.
        fillContact(contact, "Sam Fox", "sam.fox@", "555-01", subject);
        Jobs.press(contact, R.string.contact_send_button);
        assertEquals("Invalid Email Address", error(contact, R.id.customeremaildata));
        assertEquals("Invalid Phone Number", error(contact, R.id.customerphonedata));

        fillContact(contact, "Sam Fox", "sam.fox@example.com", "214-555-0150", subject);
        Jobs.press(contact, R.string.contact_send_button);
        Jobs.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Sam Fox|sam.fox@example.com|214-555-0150|When do you open?",
                sql("SELECT CONCAT_WS('|', name, email, phone, message) FROM cust_messages WHERE subject = ?", subject));
        // Exactly one row: the invalid first attempt stored nothing.
        assertEquals("1", sql("SELECT COUNT(*) FROM cust_messages WHERE subject = ?", subject));
    }

    // --- job 10: about, and the logged-in menu

    @Test
    public void loggedInHomeMenuHasTheAccountItemsAndOpensAbout() {
        Jobs.loggedIn();
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The appcompat action bar is a Toolbar here, and its menu is the logged-in one with 10
        // items.
        Menu menu = ((Toolbar) home.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu();
        assertEquals(10, menu.size());
        assertNotNull(menu.findItem(R.id.profile));
        assertNotNull(menu.findItem(R.id.membership));

        shadowOf(home).clickMenuItem(R.id.about);
        PageAbout about = Jobs.next(PageAbout.class);
        ArrayList<View> heading = new ArrayList<View>();
        // findViewsWithText matches views whose text contains the heading, ignoring case, so
        // exactly one such view is expected.
        about.getWindow().getDecorView().findViewsWithText(heading, "About BookCenter", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, heading.size());
    }

    // --- helpers

    private static String freshEmail() {
        return "account.user" + ACCOUNTS.incrementAndGet() + "@example.com";
    }

    /** Signs a new customer up through PageSignup1; returns the email. */
    private static String signUp(String password) {
        PageSignup1 signup = Robolectric.setupActivity(PageSignup1.class);
        String email = freshEmail();
        fillSignup1(signup, "Ann", "Lee", email, password);
        Jobs.press(signup, R.string.signup1_register_button);
        // Returns only once the server holds the password, so callers can use the account right
        // away.
        Jobs.waitFor(() -> password.equals(passwordOf(email)));
        return email;
    }

    private static void logIn(PageLogin login, String email, String password) {
        ((EditText) login.findViewById(R.id.emaildata)).setText(email);
        ((EditText) login.findViewById(R.id.passworddata)).setText(password);
        Jobs.press(login, R.string.login_button);
    }

    private static void fillSignup1(PageSignup1 s, String first, String last, String email, String password) {
        ((EditText) s.findViewById(R.id.firstnamedata)).setText(first);
        ((EditText) s.findViewById(R.id.lastnamedata)).setText(last);
        ((EditText) s.findViewById(R.id.emaildataenter)).setText(email);
        ((EditText) s.findViewById(R.id.passworddataenter)).setText(password);
    }

    private static void fillSignup2(PageSignup2 s, String email, String phone, String phone2) {
        ((EditText) s.findViewById(R.id.emailsignupdata)).setText(email);
        ((EditText) s.findViewById(R.id.phnosignupdata)).setText(phone);
        ((EditText) s.findViewById(R.id.phno2signupdata)).setText(phone2);
    }

    private static void fillChangepw(PageChangepw c, String email, String old, String pwd, String retype) {
        ((EditText) c.findViewById(R.id.emailpassworddata)).setText(email);
        ((EditText) c.findViewById(R.id.oldpassworddata)).setText(old);
        ((EditText) c.findViewById(R.id.newpassworddata)).setText(pwd);
        ((EditText) c.findViewById(R.id.retypepassworddata)).setText(retype);
    }

    private static void fillContact(PageCustomerMsg c, String name, String email, String phone, String subject) {
        ((EditText) c.findViewById(R.id.customernamedata)).setText(name);
        ((EditText) c.findViewById(R.id.customeremaildata)).setText(email);
        ((EditText) c.findViewById(R.id.customerphonedata)).setText(phone);
        ((EditText) c.findViewById(R.id.custsubdata)).setText(subject);
        ((EditText) c.findViewById(R.id.custmsgdata)).setText("When do you open?");
    }

    /**
     * Null when the field shows no error, which is why the waits above compare with the constant
     * on the left.
     */
    private static String error(android.app.Activity a, int id) {
        CharSequence error = ((EditText) a.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** The password the mail stand-in received for that address (waits for the mail). */
    private static String mailedPassword(String email) throws Exception {
        // A one-element array lets the lambda hand the found message out.
        MimeMessage[] found = new MimeMessage[1];
        Jobs.waitFor(() -> {
            try {
                // Scans every received message; the first To address must equal the email exactly,
                // and if several match, the last one wins.
                for (MimeMessage m : Jobs.server().mail().getReceivedMessages())
                    if (email.equals(m.getRecipients(Message.RecipientType.TO)[0].toString()))
                        found[0] = m;
            } catch (Exception e) {
                // getRecipients throws checked exceptions, which the lambda may not, so they are
                // rethrown as an AssertionError.
                throw new AssertionError(e);
            }
            return found[0] != null;
        });
        // Only trailing line breaks are stripped: a body of "Your password is: a1b2" followed by
        // CRLF yields a1b2, while spaces inside the password are kept.
        String body = found[0].getContent().toString().replaceAll("[\r\n]+$", "");
        String prefix = "Your password is: ";
        // The body must start with the exact text SendEmail writes before the password.
        assertEquals(prefix, body.substring(0, prefix.length()));
        return body.substring(prefix.length());
    }

    private static String passwordOf(String email) {
        // The tests read a null result as no such customer.
        return sql("SELECT password FROM customers WHERE emailAddress = ?", email);
    }

    private static String holder(String store, String isbn) {
        // Reaches the listing by store name through the stores table.
        return sql("SELECT l.holderID FROM listings l JOIN stores s ON s.storeid = l.storeid"
                + " WHERE s.storeName = ? AND l.isbn = ?", store, isbn);
    }

    private static String profileRow() {
        // COALESCE writes NULL columns as the word null, because CONCAT_WS would skip a NULL and
        // shift the fields after it.
        return sql("SELECT CONCAT_WS('|', firstName, COALESCE(middleName, 'null'), lastName, addrStNum, city, state, zip,"
                + " emailAddress, telephoneNumber, COALESCE(otherPhone, 'null'), cardNumber, cardType, cardExp, cardCode,"
                + " cardName, billingAddr) FROM customers WHERE custID = 1");
    }
}
