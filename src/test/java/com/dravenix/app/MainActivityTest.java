/*
 * Checks that the login form refuses a too-short domain on the phone, before any request is made.
 */
package com.dravenix.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void shortDomainIsRefusedAndNothingIsSent() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.txtDomain)).setText("ab");
        ((EditText) activity.findViewById(R.id.txtUser)).setText("admin");
        ((EditText) activity.findViewById(R.id.txtPass)).setText("secret");

        // "ab" has only two characters, which the form rejects.
        activity.findViewById(R.id.btnLogin).performClick();

        assertEquals("Enter your domain.", Server.error(activity, R.id.txtDomain));
        // No dialog at all, not even a progress dialog, shows that nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
