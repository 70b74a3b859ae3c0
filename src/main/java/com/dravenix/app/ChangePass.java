/*
 * Screen for changing the signed-in user's password. It shows name and balance from the "usr_info"
 * list in the intent extras, checks the three fields locally, sends the new password to the server
 * through MyAsyncTaskUrl and shows whether the reply means success. The same extras Bundle is kept
 * for the screen's lifetime: it is updated on success and handed back to BaseActivity on cancel,
 * so a changed password goes back with it.
 */
package com.dravenix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class ChangePass extends AppCompatActivity
{
    Button btnUpdate,btnCancel;
    EditText txtPass,txtNPass,txtCPass;
    TextView txtMsg,lblBalance;

    Bundle bundle;

    BCL serverUrlBuilder = new BCL();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pass);

        bundle = getIntent().getExtras();

        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        txtPass = (EditText) findViewById(R.id.txtPass);
        txtNPass = (EditText) findViewById(R.id.txtNPass);
        txtCPass = (EditText) findViewById(R.id.txtCPass);


        txtMsg = (TextView) findViewById(R.id.txtMsg);

        lblBalance = (TextView) findViewById(R.id.lblBalance);

        // Index 7 must parse as a number or Double.valueOf throws NumberFormatException; only a
        // positive amount adds the credit suffix, so "12.5" shows "/Cr.12.5".
        Double avaCr = Double.valueOf(bundle.getStringArrayList("usr_info").get(7));
        String balanceCr = (avaCr > 0) ? "/Cr.".concat(String.valueOf(avaCr)) : "";

        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3) + balanceCr + "\n" + bundle.getStringArrayList("usr_info").get(9) + " Tk.");
        this.setTitle(bundle.getStringArrayList("usr_info").get(19));

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Puts tab_id 3 into the shared bundle before handing it back, and finish removes
                // this screen so Back does not return to it.
                Intent i = new Intent(ChangePass.this, BaseActivity.class);
                bundle.putInt("tab_id",3);
                i.putExtras(bundle);
                startActivity(i);
                finish();
            }
        });
        btnUpdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: each field needs at least two
                // characters after trimming, the current password must equal usr_info index 4, and
                // the new and confirm values must match exactly.
                if (txtPass.getText().toString().trim().length() < 2) {
                    txtPass.setError("Enter your current password.");
                } else if (txtNPass.getText().toString().trim().length() < 2) {
                    txtNPass.setError("Enter your new password.");
                } else if (txtCPass.getText().toString().trim().length() < 2) {
                    txtCPass.setError("Enter your comfirm password.");
                } else if (!txtPass.getText().toString().trim().equals(bundle.getStringArrayList("usr_info").get(4))) {
                    txtPass.setError("Existing password does not match.");
                } else if (!txtNPass.getText().toString().trim().equals(txtCPass.getText().toString().trim())) {
                    txtNPass.setError("New password and confirm password does not match.");
                } else {


                    // url query to change the password; line breaks are stripped from the whole query
                    String url = serverUrlBuilder.getUrl(bundle.getStringArrayList("usr_info").get(2));
                    url = url.concat("&query=").concat("Call usp_change_pass_pin");
                    url = url.concat("&tag_id=1").concat("&tag=pass");
                    url = url.concat("&res_id=").concat(bundle.getStringArrayList("usr_info").get(1));
                    // Base64.DEFAULT ends its output with a newline, which the replace on the next
                    // line removes along with any other line break in the query so far.
                    url = url.concat("&pass=").concat(Base64.encodeToString(txtCPass.getText().toString().trim().getBytes(), Base64.DEFAULT));
                    url = url.concat("&mac=").concat(bundle.getStringArrayList("usr_info").get(6)).replace("\n", "");
                    url = url.concat("&index=-3");

                    MyAsyncTaskUrl mTask = new MyAsyncTaskUrl(new AsyncResponseUrl()
                    {
                        @Override
                        public void processFinish(String output)
                        {
                            // Any reply containing the digit 2 counts as success, so "2" and "12"
                            // both pass.
                            if (output.trim().contains("2"))
                            {
                                // Writing the new password to index 4 of the bundle's list lets
                                // the current-password check accept it on a later change here, and
                                // it travels back with the bundle on cancel.
                                bundle.getStringArrayList("usr_info").set(4, txtCPass.getText().toString().trim());
                                txtMsg.setText("Information has been successfully saved.");
                                txtPass.setText("");
                                txtNPass.setText("");
                                txtCPass.setText("");
                            } else
                                txtMsg.setText("Unable to perform this operations.");
                        }

                    }, ChangePass.this, url, "", 2);
                    mTask.execute();
                }
            }
        });
    }
}
