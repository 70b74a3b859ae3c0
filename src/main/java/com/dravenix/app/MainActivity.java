/*
 * Runs the login screen: it pre-fills the user, password and domain fields from a saved config
 * file and validates the form. It then sends the Base64-encoded credentials and the device's
 * Android ID to the URL built from the domain, and parses the one-line XML reply into a list
 * ordered by the tag names in header. On a "Success" status it saves or clears the config and
 * decodes the user and password fields. It then hands the lists to PinActivity and finishes.
 * readFromFile and writeToFile share one space-separated format, "user pass domain 1", so both
 * must change together.
 */
package com.dravenix.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainActivity extends AppCompatActivity {

    /**
     * Supplies the base URL for a domain; every request here appends its query parameters to that
     * result.
     */
    BCL bcl = new BCL();
    EditText user, domain, pass;
    Button btnLogin;
    CheckBox chkRem;
    TextView txtMsg;
    Bundle b;
    String uname = "", paswd = "";
    /**
     * Space-separated XML tag names read from each info element, in this order; list positions
     * follow it, e.g. 0 is the status text, 3 the user, 4 the password, 19 the company name title
     * used by other screens.
     */
    String header = "exep id domain user pass pin mac credit p_id balance reseller access session today lst_week lst_month auto_limit pin_mobile pin_bank com_name";

    LinearLayout llDomain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        btnLogin = (Button) findViewById(R.id.btnLogin);
        user = (EditText) findViewById(R.id.txtUser);
        domain = (EditText) findViewById(R.id.txtDomain);
        pass = (EditText) findViewById(R.id.txtPass);
        chkRem = (CheckBox) findViewById(R.id.chkRem);
        txtMsg = (TextView) findViewById(R.id.txtMsg);
        llDomain = (LinearLayout) findViewById(R.id.llDomain);

        // A missing config file yields "" and skips the pre-fill; fewer than four space-separated
        // tokens throws into the catch, which also skips the setFocusable calls below.
        try {
            String line = readFromFile(this);
            if (!line.trim().equals("")) {
                String[] st = line.split(" ");
                user.setText(st[0].trim());
                pass.setText(st[1].trim());

                domain.setText(st[2].trim());
                this.setTitle(st[2].trim());

                if (st[3].trim().equals("1")) {
                    chkRem.setChecked(true);
                } else {
                    chkRem.setChecked(false);
                }
            }

            // Keeps the fields from taking focus at launch; the touch listeners below restore
            // focus in touch mode on first touch.
            domain.setFocusable(false);
            pass.setFocusable(false);
            user.setFocusable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Enable the view touch when user click on.
        domain.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                domain.setFocusableInTouchMode(true);
                // Returning false leaves the touch unconsumed, so the field still handles it and
                // gains focus normally.
                return false;
            }
        });

        // Enable the view touch when user click on.
        pass.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                pass.setFocusableInTouchMode(true);
                return false;
            }
        });

        // Enable the view touch when user click on.
        user.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                user.setFocusableInTouchMode(true);
                return false;
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtMsg.setText("");

                // Checks domain, then user, then password, each needing at least 4 non-blank
                // characters; only the first failing field gets an error.
                if (domain.getText().toString().trim().length() < 4) {
                    domain.setError("Enter your domain.");
                } else if (user.getText().toString().trim().length() < 4) {
                    user.setError("Enter user name.");
                } else if (pass.getText().toString().trim().length() < 4) {
                    pass.setError("Enter Password.");
                } else {
                    // Build the login request url from the form fields.
                    String lnk = bcl.getUrl(domain.getText().toString()).concat("&index=-5").concat("&user=").concat(Base64.encodeToString(user.getText().toString().getBytes(), Base64.DEFAULT)).concat("&pass=")
                            .concat(Base64.encodeToString(pass.getText().toString().getBytes(), Base64.DEFAULT)).concat("&mac=").concat(getAndroidId()).concat("&domian=").concat(domain.getText().toString());

                    // Called on the UI thread with only the first line of the HTTP reply, so the
                    // whole XML document must arrive on one line.
                    AsyncResponseUrl respons = new AsyncResponseUrl() {
                        @Override
                        public void processFinish(String res) {
                            Bundle bundle = new Bundle();
                            try {
                                if (!res.trim().equals("")) {
                                    ArrayList<String> ls_info = new ArrayList<String>();
                                    ArrayList<String> ls_res_info = new ArrayList<String>();

                                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                                    DocumentBuilder builder = factory.newDocumentBuilder();
                                    InputSource src = new InputSource();
                                    src.setCharacterStream(new StringReader(res));

                                    Document doc = builder.parse(src);

                                    // header.split yields the 20 tag names; each info element adds
                                    // one value per name, so ls_info lines up with header
                                    // positions.
                                    String[] hd = header.split("\\s");
                                    // After parsing it holds the number of info entries.
                                    int count = 0;
                                    try {
                                        // The inner lookups search the whole document rather than
                                        // the current all_info element, so each all_info pass adds
                                        // every info again.
                                        NodeList nodes = doc.getElementsByTagName("all_info");
                                        for (int m = 0; m < nodes.getLength(); m++) {
                                            NodeList nodes_data = doc.getElementsByTagName("info");
                                            // count stays at the number of info elements after the
                                            // loop; the check below uses it to tell a reply with
                                            // data from one without.
                                            for (count = 0; count < nodes_data.getLength(); count++) {
                                                Element emp_data = (Element) nodes_data.item(count);
                                                for (int j = 0; j < hd.length; j++) {
                                                    // A tag missing from info gives item(0) null, which
                                                    // throws inside getCharacterDataFromElement; the
                                                    // catch below stops parsing and leaves the lists
                                                    // partly filled.
                                                    ls_info.add(getCharacterDataFromElement((Element) emp_data.getElementsByTagName(hd[j].trim()).item(0)));
                                                }
                                            }

                                            NodeList nodes_res = doc.getElementsByTagName("res_info");
                                            for (int r = 0; r < nodes_res.getLength(); r++) {
                                                Element emp_data = (Element) nodes_res.item(r);

                                                // The count child gives how many numbered tags
                                                // follow, e.g. count 3 reads res0, res1 and res2.
                                                int cont = Integer.valueOf(getCharacterDataFromElement((Element) emp_data.getElementsByTagName("count").item(0)));

                                                for (int j = 0; j < cont; j++) {
                                                    ls_res_info.add(getCharacterDataFromElement((Element) emp_data.getElementsByTagName("res".concat(String.valueOf(j))).item(0)));
                                                }
                                            }
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }

                                    // With no info elements ls_info is empty, so get(0) in the
                                    // else branch throws and the outer catch swallows it, leaving
                                    // the message blank.
                                    if (count > 0) {
                                        if (ls_info.get(0).equals("Success")) {
                                            try {
                                                // The saved line matches what onCreate splits on
                                                // spaces; writing "" makes the next launch skip the
                                                // pre-fill.
                                                if (chkRem.isChecked()) {
                                                    writeToFile(user.getText().toString().trim().concat(" ").concat(pass.getText().toString().trim().concat(" ").
                                                            concat(domain.getText().toString()).concat(" 1")), MainActivity.this);
                                                } else {
                                                    writeToFile("", MainActivity.this);
                                                }

                                                // Positions 3 and 4 arrive as dash-separated
                                                // character codes and are decoded before being
                                                // passed on.
                                                ls_info.set(3, get_user(ls_info.get(3)));
                                                ls_info.set(4, get_pass(ls_info.get(4)));

                                                bundle.putStringArrayList("usr_info", ls_info);
                                                bundle.putStringArrayList("resl_name", ls_res_info);

                                                Intent intent = new Intent(MainActivity.this, PinActivity.class);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                                // Finishing removes the login screen, so Back from
                                                // PinActivity does not return here.
                                                finish();
                                            } catch (Exception exb) {
                                                exb.printStackTrace();
                                            }
                                        } else {
                                            txtMsg.setText(ls_info.get(0));
                                        }
                                    } else {
                                        txtMsg.setText(ls_info.get(0));
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };

                    MyAsyncTaskUrl task = new MyAsyncTaskUrl(respons, MainActivity.this,
                            lnk, header, 1);
                    task.execute();
                }
            }
        });

    }

    /**
     * This value is sent as the mac parameter of the login request.
     */
    public String getAndroidId() {
        return Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * A null name takes the first interface listed. The first matching interface without a
     * hardware address returns "" without trying the others. Each byte is formatted as two hex
     * digits plus a colon, and the trailing colon is dropped, e.g. {0x0A, 0x1B} becomes "0A:1B".
     * Any exception or no match returns "".
     */
    public static String getMACAddress(String interfaceName) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (interfaceName != null) {
                    if (!intf.getName().equalsIgnoreCase(interfaceName)) continue;
                }
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (int idx = 0; idx < mac.length; idx++)
                    buf.append(String.format("%02X:", mac[idx]));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
        } // exceptions are ignored
        return "";
    }

    /**
     * Reads only the first child, so text after a nested element is ignored. An empty element
     * returns "", and a null element throws.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    private void writeToFile(String data, Context context) {
        try {
            // MODE_PRIVATE replaces the whole file on each write.
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput("config.txt", Context.MODE_PRIVATE));
            outputStreamWriter.write(data);
            outputStreamWriter.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String readFromFile(Context context) {

        String ret = "";

        try {
            InputStream inputStream = context.openFileInput("config.txt");

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                // Lines are joined with no separator, so the config is effectively read as one
                // line.
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Converts every dash-separated number except the last into a character and keeps the last
     * piece literally after a dash, e.g. "65-66-7" becomes "AB-7". A non-numeric piece throws, and
     * the characters built so far are returned without the suffix.
     */
    public String get_user(String text) {
        String str = "";
        try {
            String[] ls = text.split("-");
            for (int st = 0; st < ls.length - 1; st++) {
                str = str.concat(Character.toString((char) Integer.parseInt(ls[st])));
            }
            str = str.concat("-").concat(ls[ls.length - 1]);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }

    /**
     * Converts every dash-separated number into a character, e.g. "104-105" becomes "hi". A
     * non-numeric piece stops the conversion and returns the part built so far.
     */
    public String get_pass(String text) {
        String str = "";
        try {
            String[] ls = text.split("-");
            for (int st = 0; st < ls.length; st++) {
                str = str.concat(Character.toString((char) Integer.parseInt(ls[st])));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return str;
    }

    /**
     * Looks only at the interface named wlan0 and formats it like getMACAddress; with no wlan0, or
     * on any exception, it returns "".
     */
    public static String getMacAddr() {
        String strMacAddr = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                if (!intf.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] mac = intf.getHardwareAddress();
                if (mac == null) return "";
                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0) buf.deleteCharAt(buf.length() - 1);
                return buf.toString();
            }
        } catch (Exception ex) {
        } // exceptions are ignored
        return strMacAddr;
    }

}
