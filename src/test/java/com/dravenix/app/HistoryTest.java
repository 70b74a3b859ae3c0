/*
 * Robolectric tests of the three history screens, run against the seeded server at Server.DOMAIN.
 * Each test logs in as admin and opens a screen through the History tab. A newly started screen is
 * opened by hand from the intent Robolectric recorded.
 */
package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    /**
     * Extras that PinActivity started BaseActivity with; every screen in this class is opened from
     * them.
     */
    Intent session;

    @Before
    public void login() throws Exception {
        // Reset comes before login so each test starts from the seed, whatever earlier tests
        // wrote.
        Server.reset();
        session = Server.session("admin", "Admin123", "1234");
    }

    <T extends android.app.Activity> T open(Class<T> type, int button) throws Exception {
        return Server.screen(session, R.id.btnTabHistory, button, type);
    }

    @Test
    public void paymentsListsTheMonthAndAPickedDateWidensIt() throws Exception {
        HistoryPayment payments = open(HistoryPayment.class, R.id.btnPayment);
        // Before a date is picked, only part of the seed shows: "Weekly stock" is listed, and
        // "Correction" is not listed until the range is widened below.
        assertTrue(Server.list(payments).contains("Weekly stock"));
        assertFalse(Server.list(payments).contains("Correction"));

        payments.findViewById(R.id.dtpFrom).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar from = Calendar.getInstance();
        // Seventy days back is more than any two months, so the start date lands before the start
        // of the previous month.
        from.add(Calendar.DAY_OF_MONTH, -70);
        picker.updateDate(from.get(Calendar.YEAR), from.get(Calendar.MONTH), from.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Server.await();
        // Calendar months count from 0, hence the +1. The field shows the parts unpadded, so month
        // index 2 and day 5 read as "-3-5".
        assertEquals(from.get(Calendar.YEAR) + "-" + (from.get(Calendar.MONTH) + 1) + "-" + from.get(Calendar.DAY_OF_MONTH),
                Server.text(payments, R.id.dtpFrom));
        Server.click(payments, R.id.btnGo);

        // Go starts a new HistoryPayment rather than refreshing this one, so the widened list is
        // read from the screen built from that intent.
        HistoryPayment wider = Server.open(HistoryPayment.class, Server.next(payments));
        assertTrue(Server.list(wider).contains("Correction"));
    }

    @Test
    public void rechargeListsOwnDepositsOfTheMonthAndBackReturnsToTheTab() throws Exception {
        HistoryRecharge recharges = open(HistoryRecharge.class, R.id.btnRecharge);
        assertTrue(Server.list(recharges).contains("Opening deposit"));
        assertFalse(Server.list(recharges).contains("First deposit"));

        recharges.findViewById(R.id.btnBack).performClick();
        Intent back = Server.next(recharges);
        // Back carries tab_id 1, which show_tab maps to HistoryFragment.
        assertEquals(1, back.getIntExtra("tab_id", -1));
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class, back).setup().get();
        assertTrue(base.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HistoryFragment);
    }

    @Test
    public void requestsListTheWeekAndFilterByMobile() throws Exception {
        // Adds 100 requests for one number, created now, via the seq_1_to_100 sequence table, so
        // the seeded numbers must still be listed among more than a hundred rows.
        Server.sql("INSERT INTO request (reseller_id, service, type, opt, prefix, phone, balance, cost, res_bal, ip, lv1, created)"
                + " SELECT 1, 1, 1, 1, '017', '01700000000', 10, 10, 0, '127.0.0.1', 'admin', NOW() FROM seq_1_to_100");
        HistoryRequest requests = open(HistoryRequest.class, R.id.btnRequest);
        assertTrue(Server.list(requests).contains("01711111111"));
        assertTrue(Server.list(requests).contains("01944444444"));
        assertFalse(Server.list(requests).contains("01833333333"));

        // A partial number: "0182" keeps 01822222222 and drops 01711111111.
        Server.type(requests, R.id.txtMob, "0182");
        requests.findViewById(R.id.btnGo).performClick();
        HistoryRequest filtered = Server.open(HistoryRequest.class, Server.next(requests));
        assertTrue(Server.list(filtered).contains("01822222222"));
        assertFalse(Server.list(filtered).contains("01711111111"));
    }

    @Test
    public void requestDetailsShowTheChain() throws Exception {
        HistoryRequest requests = open(HistoryRequest.class, R.id.btnRequest);
        // Rows take view ids from 0, so this clicks the first row, which asks the server for its
        // details.
        requests.findViewById(R.id.myTable).findViewById(0).performClick();
        Server.await();
        assertEquals("admin->dealer", ((TextView) Server.dialog().findViewById(R.id.lblRes)).getText().toString());
    }
}
