/*
 * Robolectric tests of the Reseller tab. Each test reloads the seed, logs in as the account whose
 * rights it needs, presses one of the tab's buttons and opens the screen that starts. Actions that
 * change data are checked twice. First by the message or error on the form, then by reopening the
 * list or logging in again with the new values.
 */
package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResellerTest {

    @Before
    public void seed() throws Exception {
        Server.reset();
    }

    /**
     * Like Server.screen, but always from the Reseller tab.
     */
    static <T extends Activity> T press(Intent session, int button, Class<T> type) throws Exception {
        return Server.screen(session, R.id.btnTabReseller, button, type);
    }

    /** Taps the first row of EditReseller's list, which is dealer for admin. */
    static <T extends Activity> T firstRow(EditReseller list, Class<T> type) throws Exception {
        list.findViewById(R.id.myTable).findViewById(0).performClick();
        // The row click starts the next screen; Server.open builds it from that intent and waits
        // for its first answer.
        return Server.open(type, Server.next(list));
    }

    @Test
    public void ownRatesAreListed() throws Exception {
        MyRate rates = press(Server.session("dealer", "Dealer123", "5678"), R.id.btnRate, MyRate.class);
        // The dealer's own rate rows show the service, prefix and type, then the commission with
        // two decimals; no row reads Inactive.
        assertTrue(Server.list(rates).contains("FlexiLoad 017 type 1"));
        assertTrue(Server.list(rates).contains("1.50"));
        assertFalse(Server.list(rates).contains("Inactive"));
    }

    @Test
    public void newSubResellerIsSavedAndCanLogIn() throws Exception {
        AddResseler form = press(Server.session("dealer", "Dealer123", "5678"), R.id.btnAReseller, AddResseler.class);
        // The cMca box is hidden when a dealer creates an account.
        assertEquals(View.GONE, form.findViewById(R.id.cMca).getVisibility());
        Server.type(form, R.id.uNam, "newshop");
        Server.type(form, R.id.uPas, "Newshop#123");
        Server.type(form, R.id.uMob, "01712121212");
        Server.type(form, R.id.uCrl, "0");
        // uYpn takes the signed-in dealer's own PIN, 5678.
        Server.type(form, R.id.uYpn, "5678");
        ((CheckBox) form.findViewById(R.id.cAct)).setChecked(true);
        // The new account's PIN is read off the form before saving, since the test needs it to log
        // in as newshop.
        String pin = Server.text(form, R.id.uPin);
        Server.click(form, R.id.btnSave);

        assertEquals("Information has been successfully saved", Server.text(form, R.id.txtMsg));
        // After saving, the form moves on to EditReseller.
        assertEquals(EditReseller.class.getName(), Server.next(form).getComponent().getClassName());
        Intent session = Server.session("newshop", "Newshop#123", pin);
        // Logging in as newshop succeeds, and its session carries "1" at usr_info index 10 and
        // "1,3,4" at index 11.
        assertEquals("1", session.getStringArrayListExtra("usr_info").get(10));
        assertEquals("1,3,4", session.getStringArrayListExtra("usr_info").get(11));
    }

    @Test
    public void weakPasswordIsRefusedByTheForm() throws Exception {
        AddResseler form = press(Server.session("dealer", "Dealer123", "5678"), R.id.btnAReseller, AddResseler.class);
        Server.type(form, R.id.uNam, "newshop");
        // "newshop1" has no upper-case letter, so the form refuses it before anything is sent.
        Server.type(form, R.id.uPas, "newshop1");
        Server.type(form, R.id.uYpn, "5678");
        Server.click(form, R.id.btnSave);
        assertEquals("Password contain uper case lower case and digit must.", Server.error(form, R.id.uPas));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void editKeepsPasswordAndPinLeftAsStars() throws Exception {
        // Adds 100 accounts, shop1 to shop100, under parent 1 at level 2, so the list must hold
        // the seed and all of these.
        Server.sql("INSERT INTO reseller (parent_id, username, password, pin, level) SELECT 1, CONCAT('shop', seq), 'Shop1234', '1111', 2 FROM seq_1_to_100");
        EditReseller list = press(Server.session("admin", "Admin123", "1234"), R.id.btnEReseller, EditReseller.class);
        assertTrue(Server.list(list).contains("oldshop"));
        assertTrue(Server.list(list).contains("shop100"));
        AddResseler form = firstRow(list, AddResseler.class);
        // Password and PIN come back as five stars; saving with the stars untouched must keep the
        // stored values.
        assertEquals("*****", Server.text(form, R.id.uPas));
        assertEquals("01810000002", Server.text(form, R.id.uMob));
        Server.type(form, R.id.uMob, "01899999999");
        // The admin's own PIN authorises the save.
        Server.type(form, R.id.uYpn, "1234");
        Server.click(form, R.id.btnSave);

        EditReseller balances = Server.open(EditReseller.class, Server.next(form));
        assertTrue(Server.list(balances).contains("01899999999"));
        // oldshop no longer appears once the edit is saved.
        assertFalse(Server.list(balances).contains("oldshop"));
        // Logging in as dealer with the old password and PIN still works, which shows the stars
        // were not saved as new values. Otherwise the assertNotNull in Server.next would fail.
        Server.session("dealer", "Dealer123", "5678");
    }

    @Test
    public void deviceSwitchedOffCannotLogIn() throws Exception {
        // Logs the dealer in once so its device, ANDROID_ID robolectric-dealer, is known to the
        // server before the admin lists it.
        Server.session("dealer", "Dealer123", "5678");
        EditReseller list = press(Server.session("admin", "Admin123", "1234"), R.id.btnDevice, EditReseller.class);
        DeviceAllow devices = firstRow(list, DeviceAllow.class);
        assertTrue(Server.list(devices).contains("Dalvik/2.1.0"));
        // View id 2 of the table is the device's checkbox. Checked means allowed, and one click
        // sends the change.
        CheckBox phone = (CheckBox) devices.findViewById(R.id.myTable).findViewById(2);
        assertTrue(phone.isChecked());
        phone.performClick();
        Server.await();
        assertEquals("Information has been successfully saved.", Server.text(devices, R.id.txtMsg));

        MainActivity main = Server.login("dealer", "Dealer123");
        // Server.login sets the same device id again, so this login is refused.
        assertEquals("This device is not allowed.", Server.text(main, R.id.txtMsg));
    }

    @Test
    public void addedBalanceIsPaidAndListed() throws Exception {
        EditReseller list = press(Server.session("admin", "Admin123", "1234"), R.id.btnABalance, EditReseller.class);
        AddBalance balance = firstRow(list, AddBalance.class);
        assertTrue(Server.list(balance).contains("Weekly stock"));
        // The payment dialog is already open when AddBalance starts.
        Dialog payment = Server.dialog();
        ((EditText) payment.findViewById(R.id.txtAmount)).setText("250");
        ((EditText) payment.findViewById(R.id.txtDesc)).setText("Top up");
        Server.confirm(payment);
        Dialog pin = Server.dialog();
        ((EditText) pin.findViewById(R.id.txtPin)).setText("1234");
        Server.confirm(pin);

        // 1000.00 plus the 250 paid gives the 1250.00 that the reopened list shows.
        AddBalance again = Server.open(AddBalance.class, Server.next(balance));
        assertTrue(Server.list(again).contains("Top up"));
        assertTrue(Server.list(again).contains("1250.00"));
    }

    @Test
    public void wrongPinPaysNothing() throws Exception {
        EditReseller list = press(Server.session("admin", "Admin123", "1234"), R.id.btnABalance, EditReseller.class);
        AddBalance balance = firstRow(list, AddBalance.class);
        Dialog payment = Server.dialog();
        ((EditText) payment.findViewById(R.id.txtAmount)).setText("250");
        Server.confirm(payment);
        Dialog pin = Server.dialog();
        ((EditText) pin.findViewById(R.id.txtPin)).setText("9999");
        Server.confirm(pin);
        // The PIN dialog keeps the error and nothing is started, so no payment was made.
        assertEquals("Invalid pin.", ((EditText) pin.findViewById(R.id.txtPin)).getError().toString());
        assertNull(shadowOf(balance).getNextStartedActivity());
    }

    @Test
    public void subResellerRateIsSaved() throws Exception {
        EditReseller list = press(Server.session("admin", "Admin123", "1234"), R.id.btnResRate, EditReseller.class);
        MyRate rates = firstRow(list, MyRate.class);
        // No rate reads 2.00 before the edit, so its later presence comes from this save.
        assertFalse(Server.list(rates).contains("2.00"));
        rates.findViewById(R.id.myTable).findViewById(0).performClick();
        Dialog dialog = Server.dialog();
        ((EditText) dialog.findViewById(R.id.txtComm)).setText("2");
        Server.confirm(dialog);

        MyRate again = Server.open(MyRate.class, Server.next(rates));
        assertTrue(Server.list(again).contains("2.00"));
    }

    @Test
    public void lowestLevelHasNoManagementButtons() throws Exception {
        // The seeded retailer account, at the lowest level, with PIN 4321.
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, Server.session("retailer", "Retail123", "4321")).setup().get();
        Server.click(base, R.id.btnTabReseller);
        // Only the own-rates button remains; adding resellers and balance is hidden.
        assertEquals(View.VISIBLE, base.findViewById(R.id.btnRate).getVisibility());
        assertEquals(View.GONE, base.findViewById(R.id.btnAReseller).getVisibility());
        assertEquals(View.GONE, base.findViewById(R.id.btnABalance).getVisibility());
    }
}
