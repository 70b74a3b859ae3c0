/*
 * Robolectric tests of the Settings tab: profile, password and PIN changes. Each test reloads the
 * seed first, which matters because several tests change dealer's password or PIN. Each change is
 * checked both by the form's message and by logging in or reopening the screen afterwards.
 */
package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Before
    public void seed() throws Exception {
        Server.reset();
    }

    /**
     * Opens a screen from the Settings tab of a fresh BaseActivity.
     */
    static <T extends Activity> T open(Intent session, int button, Class<T> type) throws Exception {
        return Server.screen(session, R.id.btnTabSettings, button, type);
    }

    @Test
    public void profileIsLoadedAndSaved() throws Exception {
        Intent session = Server.session("admin", "Admin123", "1234");
        MyProfile profile = open(session, R.id.btnProfile, MyProfile.class);
        assertEquals("Head Office", Server.text(profile, R.id.txtName));
        assertEquals("01710000001", Server.text(profile, R.id.txtPhone));
        // The note holds a comma and apostrophes, which must survive the round trip to the server
        // unchanged.
        Server.type(profile, R.id.txtNote, "Open 9 to 5, O'Neil's shop");
        Server.click(profile, R.id.btnUpdate);
        assertEquals("Information has been successfully saved.", Server.text(profile, R.id.txtMsg));

        // Reopens the profile from the same session, so the note is read back from the server.
        assertEquals("Open 9 to 5, O'Neil's shop", Server.text(open(session, R.id.btnProfile, MyProfile.class), R.id.txtNote));
    }

    @Test
    public void shortNameIsRefusedByTheForm() throws Exception {
        MyProfile profile = open(Server.session("admin", "Admin123", "1234"), R.id.btnProfile, MyProfile.class);
        // Two characters are too few for the name; the form shows the error on the field.
        Server.type(profile, R.id.txtName, "ab");
        Server.click(profile, R.id.btnUpdate);
        assertEquals("Enter your name.", Server.error(profile, R.id.txtName));
    }

    @Test
    public void newPasswordIsTheOnlyOneThatLogsIn() throws Exception {
        ChangePass change = open(Server.session("dealer", "Dealer123", "5678"), R.id.btnPass, ChangePass.class);
        // The current password must be given along with the new one twice.
        Server.type(change, R.id.txtPass, "Dealer123");
        Server.type(change, R.id.txtNPass, "Rahim~2026");
        Server.type(change, R.id.txtCPass, "Rahim~2026");
        Server.click(change, R.id.btnUpdate);
        assertEquals("Information has been successfully saved.", Server.text(change, R.id.txtMsg));

        // Afterwards the old password is refused and the new one reaches PinActivity.
        assertEquals("Invalid user name or password.", Server.text(Server.login("dealer", "Dealer123"), R.id.txtMsg));
        assertEquals(PinActivity.class.getName(), Server.next(Server.login("dealer", "Rahim~2026")).getComponent().getClassName());
    }

    @Test
    public void mismatchedConfirmationSendsNothing() throws Exception {
        ChangePass change = open(Server.session("dealer", "Dealer123", "5678"), R.id.btnPass, ChangePass.class);
        Server.type(change, R.id.txtPass, "Dealer123");
        Server.type(change, R.id.txtNPass, "Dealer456");
        Server.type(change, R.id.txtCPass, "Dealer789");
        Server.click(change, R.id.btnUpdate);
        assertEquals("New password and confirm password does not match.", Server.error(change, R.id.txtNPass));
        // The old password still logs in, so the mismatched change never reached the server.
        assertEquals(PinActivity.class.getName(), Server.next(Server.login("dealer", "Dealer123")).getComponent().getClassName());
    }

    @Test
    public void newPinIsTheOnlyOneAcceptedAndCancelReturnsToTheTab() throws Exception {
        ChangePin change = open(Server.session("dealer", "Dealer123", "5678"), R.id.btnPin, ChangePin.class);
        Server.type(change, R.id.txtPin, "5678");
        Server.type(change, R.id.txtNPin, "2468");
        Server.type(change, R.id.txtCPin, "2468");
        Server.click(change, R.id.btnUpdate);
        assertEquals("Information has been successfully saved.", Server.text(change, R.id.txtMsg));

        // The old PIN is refused on PinActivity, while the new one opens BaseActivity.
        assertEquals("Invalid PIN.", Server.text(Server.pin(Server.login("dealer", "Dealer123"), "5678"), R.id.lblMsg));
        assertEquals(BaseActivity.class.getName(), Server.session("dealer", "Dealer123", "2468").getComponent().getClassName());

        // Cancel starts BaseActivity on the Settings tab, shown by the SettingsFragment in its
        // container.
        change.findViewById(R.id.btnCancel).performClick();
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, Server.next(change)).setup().get();
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
    }
}
