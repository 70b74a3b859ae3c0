/*
 * Robolectric tests of sending requests as dealer with PIN 5678. A service screen opens its
 * request dialog on arrival. A test fills it, confirms it, enters the PIN in the dialog that
 * follows and confirms again. The app then starts a new screen whose usr_info index 9 holds the
 * new balance.
 */
package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    Intent session;

    @Before
    public void login() throws Exception {
        Server.reset();
        // Every test starts from the seeded balance of 1000, which the worked costs below depend
        // on.
        session = Server.session("dealer", "Dealer123", "5678");
    }

    RequestActivity service(int button) throws Exception {
        return Server.screen(session, R.id.btnTabRequest, button, RequestActivity.class);
    }

    /** Types the number key by key, as the operator is picked from its first three digits. */
    static void fill(Dialog dialog, String number, String amount) {
        EditText txtNumber = (EditText) dialog.findViewById(R.id.txtNumber);
        // Clearing first makes each appended key extend an empty field, so every prefix of the
        // number is seen in turn.
        txtNumber.setText("");
        for (char key : number.toCharArray())
            txtNumber.append(String.valueOf(key));
        ((EditText) dialog.findViewById(R.id.txtAmount)).setText(amount);
    }

    /** Confirms the request dialog, then the PIN dialog with this PIN. */
    static void send(Dialog request, String pin) throws Exception {
        Server.confirm(request);
        // The PIN dialog only appears after the request dialog is confirmed, and Server.dialog()
        // returns it as the newest one open.
        Dialog pinDialog = Server.dialog();
        ((EditText) pinDialog.findViewById(R.id.txtPin)).setText(pin);
        Server.confirm(pinDialog);
    }

    @Test
    public void flexiLoadTakesTheCostAndListsTheRequest() throws Exception {
        RequestActivity request = service(R.id.btnFlexi);
        Dialog dialog = Server.dialog();
        fill(dialog, "01712345678", "100");
        // The 017 prefix picks the GP operator without a click.
        assertTrue(((RadioButton) dialog.findViewById(R.id.rdoGp)).isChecked());
        send(dialog, "5678");

        // 100 less 1.5% commission plus 0.5% charge
        Intent next = Server.next(request);
        // 1000 less a cost of 100 - 1.50 + 0.50 = 99 leaves 901.0.
        assertEquals("901.0", next.getStringArrayListExtra("usr_info").get(9));
        RequestActivity again = Server.open(RequestActivity.class, next);
        String list = Server.list(again);
        // The new request is listed above the seeded 01944444444 one.
        assertTrue(list, list.indexOf("01712345678") < list.indexOf("01944444444"));
        assertEquals("dealer-2\n901.0 Tk.", Server.text(again, R.id.lblBalance));
    }

    @Test
    public void bKashCashInSendsItsType() throws Exception {
        RequestActivity request = service(R.id.btnBkash);
        Dialog dialog = Server.dialog();
        fill(dialog, "01812345678", "500");
        send(dialog, "5678");
        // The whole 500 comes off the 1000 balance, with no commission or charge: 1000 - 500 =
        // 500.0.
        assertEquals("500.0", Server.next(request).getStringArrayListExtra("usr_info").get(9));
    }

    @Test
    public void numberWithoutRateIsRefusedOnThePhone() throws Exception {
        service(R.id.btnFlexi);
        Dialog dialog = Server.dialog();
        fill(dialog, "02112345678", "100");
        ((RadioButton) dialog.findViewById(R.id.rdoGp)).setChecked(true);
        Server.confirm(dialog);
        assertEquals("Invalid mobile no.", ((EditText) dialog.findViewById(R.id.txtNumber)).getError().toString());
        // The dialog stays open for the number to be corrected.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void wrongPinSendsNothing() throws Exception {
        RequestActivity request = service(R.id.btnFlexi);
        Dialog dialog = Server.dialog();
        fill(dialog, "01712345678", "100");
        send(dialog, "0000");
        // The PIN dialog stays open with the error, and no screen was started.
        assertEquals("Invalid pin.", ((EditText) Server.dialog().findViewById(R.id.txtPin)).getError().toString());
        assertNull(shadowOf(request).getNextStartedActivity());
    }

    @Test
    public void detailsShowTheResellerChain() throws Exception {
        RequestActivity request = service(R.id.btnFlexi);
        // Closes the request dialog that opened with the screen, so the next Server.dialog() can
        // only find the details.
        Server.dialog().dismiss();
        request.findViewById(R.id.myTable).findViewById(0).performClick();
        Server.await();
        Dialog details = Server.dialog();
        assertEquals("admin->dealer", ((TextView) details.findViewById(R.id.lblRes)).getText().toString());
        assertTrue(Server.texts(details.findViewById(R.id.tblData)).contains("TX1004"));
    }

    @Test
    public void internetPackageIsBoughtAtItsCost() throws Exception {
        InternetPackage packages = Server.screen(session, R.id.btnTabRequest, R.id.btnIPackage, InternetPackage.class);
        TextView gp = null;
        // The package table's cells take ids 0 and 1; the loop keeps the one naming the GP 1GB 7
        // Days package.
        for (int id = 0; id < 2; id++) {
            TextView cell = (TextView) packages.findViewById(R.id.tblPackage).findViewById(id);
            if (cell.getText().toString().contains("GP 1GB 7 Days")) gp = cell;
        }
        assertTrue(Server.texts(packages.findViewById(R.id.tblPackage)).contains("GP 20GB 30 Days"));
        gp.performClick();
        Dialog dialog = Server.dialog();
        // Tapping a package fills the amount with its price, 98.
        assertEquals("98", ((EditText) dialog.findViewById(R.id.txtAmount)).getText().toString());
        fill(dialog, "01712345678", "98");
        send(dialog, "5678");

        // 98 less 1.5% commission plus 0.5% charge, at rate 1.00
        Intent next = Server.next(packages);
        assertEquals(RequestActivity.class.getName(), next.getComponent().getClassName());
        // 98 × 1.5% = 1.47 and 98 × 0.5% = 0.49, so the cost is 97.02 and 1000 - 97.02 = 902.98.
        // Buying returns to RequestActivity.
        assertEquals("902.98", next.getStringArrayListExtra("usr_info").get(9));
    }
}
