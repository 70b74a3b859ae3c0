/*
 * Shows and edits the profile of the logged-in user, using the usr_info list that the login screen
 * passed in the intent extras. On create it requests the profile by the user id at position 1 from
 * the URL for the domain at position 2. It then fills four fields from the XML reply in header
 * order. Update sends the edited fields with quotes escaped and reports success only when the
 * reply is "1". Cancel returns to BaseActivity with tab_id 3.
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

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MyProfile extends AppCompatActivity {

    Button btnUpdate, btnCancel;
    EditText txtName, txtPhone, txtEmail, txtNote;
    TextView lblBalance, txtMsg;

    Bundle bundle;

    BCL bcl = new BCL();
    /**
     * Tag names read from the profile reply; their order fixes which list position fills which
     * field.
     */
    String header = "name mobile email note";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_profile);

        bundle = getIntent().getExtras();

        // The query text is Base64-encoded, and MyAsyncTaskUrl later strips the newlines that
        // DEFAULT encoding adds.
        String lnk = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=").concat(Base64.encodeToString("Call usp_select_profile("
                .concat(bundle.getStringArrayList("usr_info").get(1)).concat(");").getBytes(), Base64.DEFAULT))
                .concat("&index=-1").concat("&header=").concat(Base64.encodeToString(header.getBytes(), Base64.DEFAULT));

        btnUpdate = (Button) findViewById(R.id.btnUpdate);
        btnCancel = (Button) findViewById(R.id.btnCancel);

        txtMsg = (TextView) findViewById(R.id.txtMsg);
        txtName = (EditText) findViewById(R.id.txtName);
        txtPhone = (EditText) findViewById(R.id.txtPhone);
        txtEmail = (EditText) findViewById(R.id.txtEmail);
        txtNote = (EditText) findViewById(R.id.txtNote);
        lblBalance = (TextView) findViewById(R.id.lblBalance);

        // Position 7 must parse as a number; a non-numeric value throws here uncaught. A positive
        // value adds a suffix, e.g. user "ali" with 12.5 and position 9 "300" shows "ali/Cr.12.5"
        // over "300 Tk.".
        Double blnc = Double.valueOf(bundle.getStringArrayList("usr_info").get(7));
        String blc = "";
        if (blnc > 0.0) {
            blc = "/Cr.".concat(String.valueOf(blnc));
        }
        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3) + blc + "\n" +
                bundle.getStringArrayList("usr_info").get(9) + " Tk.");

        this.setTitle(bundle.getStringArrayList("usr_info").get(19));

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent(MyProfile.this, BaseActivity.class);
                // Reuses the received bundle, so usr_info is passed back along with the tab to
                // open.
                bundle.putInt("tab_id", 3);
                in.putExtras(bundle);
                startActivity(in);
                finish();
            }
        });

        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Name and phone need at least 3 non-blank characters; email and note may be
                // empty.
                if (txtName.getText().toString().trim().length() < 3) {
                    txtName.setError("Enter your name.");
                } else if (txtPhone.getText().toString().trim().length() < 3) {
                    txtPhone.setError("Enter your phone.");
                } else {
                    // Each text value is escaped before being placed between quotes in the call.
                    // After encoding, newlines and all spaces are removed from the whole URL,
                    // including any in the base URL.
                    String lnk = (bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=")
                            .concat(Base64.encodeToString("Call usp_update_profile("
                                    .concat(bundle.getStringArrayList("usr_info").get(1)).concat(",'")
                                    .concat(escapeSql(txtName.getText().toString())).concat("','")
                                    .concat(escapeSql(txtPhone.getText().toString())).concat("','")
                                    .concat(escapeSql(txtEmail.getText().toString())).concat("','")
                                    .concat(escapeSql(txtNote.getText().toString())).concat("');").getBytes(),
                                    Base64.DEFAULT)))
                            .replace("\n","").replace(" ","").concat("&index=-2");

                    AsyncResponseUrl respons = new AsyncResponseUrl() {
                        @Override
                        public void processFinish(String res) {
                            // Any reply other than "1", including "" from a failed request, shows
                            // the failure message.
                            if(res.trim().equals("1")){
                                txtMsg.setText("Information has been successfully saved.");
                            }else{
                                txtMsg.setText("Unable to perform this operations.");
                            }
                        }
                    };

                    MyAsyncTaskUrl task = new MyAsyncTaskUrl(respons, MyProfile.this,
                            lnk, "", 2);
                    task.execute();
                }
            }
        });

        AsyncResponseUrl respons = new AsyncResponseUrl() {
            @Override
            public void processFinish(String res) {
                if (!res.trim().equals("")) {
                    ArrayList<String> ls_info = new ArrayList<String>();

                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputSource src = new InputSource();
                        src.setCharacterStream(new StringReader(res));

                        Document doc = builder.parse(src);

                        String[] hd = header.split("\\s");

                        // Each info element adds four values, but only the first four fill the
                        // fields. A missing tag or an empty reply throws into the catch and leaves
                        // the fields unchanged.
                        NodeList nodes_data = doc.getElementsByTagName("info");
                        for (int i = 0; i < nodes_data.getLength(); i++) {
                            Element emp_data = (Element) nodes_data.item(i);
                            for (int j = 0; j < hd.length; j++) {
                                ls_info.add(getCharacterDataFromElement((Element) emp_data.getElementsByTagName
                                        (hd[j].trim()).item(0)));
                            }
                        }

                        txtName.setText(ls_info.get(0));
                        txtPhone.setText(ls_info.get(1));
                        txtEmail.setText(ls_info.get(2));
                        txtNote.setText(ls_info.get(3));

                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                }
            }
        };

        MyAsyncTaskUrl task = new MyAsyncTaskUrl(respons, MyProfile.this,
                lnk, header, 1);
        task.execute();


    } // End of onCreate Event.

    // Escapes backslashes and single quotes so form text stays inside its SQL string literal.
    static String escapeSql(String value) {
        // Backslashes are doubled before quotes, so the backslashes added for quotes are not
        // doubled again, e.g. O'Brien becomes O''Brien and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "''");
    }

    /**
     * Reads only the first child of the element. An element with no children returns "", and a
     * null element throws.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }
}
