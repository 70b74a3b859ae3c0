/*
 * Screen for changing the user's pin. It shows name and balance from "usr_info" in the intent
 * extras, checks the three pin fields locally against the pin held in "rate_info", sends the new
 * pin through MyAsyncTaskUrl and shows whether the reply means success. The extras Bundle is kept
 * for the screen's lifetime: a successful change updates it, and cancel hands it back to
 * BaseActivity, so the new pin goes back with it.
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

public class ChangePin extends AppCompatActivity
{
    Button btnUpdate,btnCancel;
    EditText txtPin,txtNPin,txtCPin;
    TextView txtMsg,lblBalance;

    Bundle bundle;

    BCL serverUrlBuilder = new BCL();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_pin);

        bundle = getIntent().getExtras();

        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        txtPin = (EditText) findViewById(R.id.txtPin);
        txtNPin = (EditText) findViewById(R.id.txtNPin);
        txtCPin = (EditText) findViewById(R.id.txtCPin);


        txtMsg = (TextView) findViewById(R.id.txtMsg);

        lblBalance = (TextView) findViewById(R.id.lblBalance);

        // Index 7 must be numeric or Double.valueOf throws NumberFormatException; a zero or
        // negative amount shows no credit suffix, while "3.0" shows "/Cr.3.0".
        Double avaCr = Double.valueOf(bundle.getStringArrayList("usr_info").get(7));
        String balanceCr = (avaCr > 0) ? "/Cr.".concat(String.valueOf(avaCr)) : "";

        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3) + balanceCr + "\n" + bundle.getStringArrayList("usr_info").get(9) + " Tk.");
        this.setTitle(bundle.getStringArrayList("usr_info").get(19));


        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The bundle given back carries tab_id 3 plus any pin stored below; finish drops
                // this screen from the back stack.
                Intent i = new Intent(ChangePin.this, BaseActivity.class);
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
                // Checks stop at the first failure: each field needs at least two characters after
                // trimming, the current pin must equal rate_info index 1, and the new and confirm
                // values must match exactly.
                if (txtPin.getText().toString().trim().length() < 2) {
                    txtPin.setError("Enter your current pin.");
                } else if (txtNPin.getText().toString().trim().length() < 2) {
                    txtNPin.setError("Enter your new pin.");
                } else if (txtCPin.getText().toString().trim().length() < 2) {
                    txtCPin.setError("Enter your comfirm pin.");
                } else if (!txtPin.getText().toString().trim().equals(bundle.getStringArrayList("rate_info").get(1))) {
                    txtPin.setError("Existing pin does not match.");
                } else if (!txtNPin.getText().toString().trim().equals(txtCPin.getText().toString().trim())) {
                    txtNPin.setError("New pin and confirm pin does not match.");
                } else
                {


                    // url query to change the pin; line breaks are stripped from the whole query
                    String url = serverUrlBuilder.getUrl(bundle.getStringArrayList("usr_info").get(2));
                    url = url.concat("&query=").concat("Call usp_change_pass_pin");
                    url = url.concat("&tag_id=1").concat("&tag=pin");
                    url = url.concat("&res_id=").concat(bundle.getStringArrayList("usr_info").get(1));
                    // The pin is sent in the pass parameter, Base64-encoded as the password is;
                    // the request differs from a password change only in tag=pin above.
                    // Base64.DEFAULT's trailing newline is removed by the replace on the next
                    // line.
                    url = url.concat("&pass=").concat(Base64.encodeToString(txtCPin.getText().toString().trim().getBytes(), Base64.DEFAULT));
                    url = url.concat("&mac=").concat(bundle.getStringArrayList("usr_info").get(6)).replace("\n", "");
                    url = url.concat("&index=-3");

                    MyAsyncTaskUrl mTask = new MyAsyncTaskUrl(new AsyncResponseUrl()
                    {
                        @Override
                        public void processFinish(String output)
                        {
                            // Any reply containing the digit 2 is taken as success, including
                            // replies such as "12".
                            if (output.trim().contains("2"))
                            {
                                // Storing the new pin at rate_info index 1 makes the current-pin
                                // check accept it on a later change here, and it returns to
                                // BaseActivity with the bundle on cancel.
                                bundle.getStringArrayList("rate_info").set(1,txtCPin.getText().toString().trim());
                                txtMsg.setText("Information has been successfully saved.");
                                txtPin.setText("");
                                txtNPin.setText("");
                                txtCPin.setText("");
                            }
                            else
                                txtMsg.setText("Unable to perform this operations.");
                        }

                    }, ChangePin.this, url, "", 2);
                    mTask.execute();
                }
            }
        });



    }
}
