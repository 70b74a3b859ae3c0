/*
 * Robolectric tests of the two sign-in steps against the seeded server. MainActivity sends domain,
 * user and password and, on success, starts PinActivity with the usr_info and resl_name lists.
 * PinActivity checks the PIN and starts BaseActivity, whose extras the other test classes reuse.
 * Each test reloads the seed first.
 */
package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void seed() throws Exception {
        Server.reset();
    }

    @Test
    public void loginOpensPinScreenWithNameAndBalance() throws Exception {
        MainActivity main = Server.login("dealer", "Dealer123");
        // Robolectric records started activities instead of launching them, so the next screen is
        // checked through its intent.
        Intent intent = Server.next(main);
        assertEquals(PinActivity.class.getName(), intent.getComponent().getClassName());
        // Index 2 of usr_info carries the domain exactly as typed.
        assertEquals(Server.DOMAIN, intent.getStringArrayListExtra("usr_info").get(2));

        PinActivity pin = Robolectric.buildActivity(PinActivity.class, intent).setup().get();
        // Two lines: the account shown as dealer-2, then the balance with two decimals and Tk.
        assertEquals("dealer-2\n1000.00 Tk.", Server.text(pin, R.id.lblBalance));
        assertEquals("Dealer123", intent.getStringArrayListExtra("usr_info").get(4));
        // The list starts with "All", followed by retailer from the seed.
        assertEquals("[All, retailer]", intent.getStringArrayListExtra("resl_name").toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        MainActivity main = Server.login("dealer", "dealer123");
        // Only the case of the first letter differs from the seeded password, and that is enough
        // to be refused.
        assertEquals("Invalid user name or password.", Server.text(main, R.id.txtMsg));
    }

    @Test
    public void rememberedLoginFillsTheNextStart() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((CheckBox) main.findViewById(R.id.chkRem)).setChecked(true);
        Server.type(main, R.id.txtDomain, Server.DOMAIN);
        Server.type(main, R.id.txtUser, "dealer");
        Server.type(main, R.id.txtPass, "Dealer123");
        // This test presses Login itself instead of using Server.login, so it sets ANDROID_ID
        // here.
        android.provider.Settings.Secure.putString(main.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "phone");
        Server.click(main, R.id.btnLogin);

        // A second start of MainActivity must read back what the checked box stored.
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        assertEquals("dealer", Server.text(again, R.id.txtUser));
        assertEquals("Dealer123", Server.text(again, R.id.txtPass));
        assertEquals(Server.DOMAIN, Server.text(again, R.id.txtDomain));
        assertTrue(((CheckBox) again.findViewById(R.id.chkRem)).isChecked());
    }

    @Test
    public void rightPinOpensRequestTabWithTheAllowedServices() throws Exception {
        Intent intent = Server.session("dealer", "Dealer123", "5678");
        assertEquals(BaseActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("tab_id", -1));
        // Index 1 of rate_info carries the PIN that was entered.
        assertEquals("5678", intent.getStringArrayListExtra("rate_info").get(1));

        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, intent).setup().get();
        Fragment tab = base.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(tab instanceof RequestFragment);
        // For this dealer only the Flexi, bKash and DBBL service buttons are shown.
        assertEquals(View.VISIBLE, base.findViewById(R.id.btnFlexi).getVisibility());
        assertEquals(View.VISIBLE, base.findViewById(R.id.btnBkash).getVisibility());
        assertEquals(View.VISIBLE, base.findViewById(R.id.btnDBBL).getVisibility());
        assertEquals(View.GONE, base.findViewById(R.id.btnNagad).getVisibility());
        assertEquals(View.GONE, base.findViewById(R.id.btnMCash).getVisibility());
    }

    @Test
    public void wrongPinShowsTheMessage() throws Exception {
        // Server.pin builds PinActivity from the login's intent and presses its button with 9999.
        PinActivity pin = Server.pin(Server.login("dealer", "Dealer123"), "9999");
        assertEquals("Invalid PIN.", Server.text(pin, R.id.lblMsg));
    }
}
