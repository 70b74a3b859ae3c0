/*
 * Lets the user add a new reseller or edit an existing one, then sends the form to a server. The
 * launching Intent's bundle drives everything: res_id picks the mode, usr_info supplies the server
 * address, session, parent details and the parent's allowed service codes, and rate_info holds the
 * value the user must retype as their own pin. In edit mode onCreate first fetches the reseller as
 * XML, fills the fields, then applies the parent's service list and the reseller's own list, in
 * that order. In add mode it generates a pin and applies only the parent's list. Save validates
 * the form, builds a query string by hand and shows the server's reply.
 */
package com.dravenix.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.StringReader;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class AddResseler extends AppCompatActivity {
    /**
     * Extras of the launching Intent, read throughout; the cancel and save paths add keys to it
     * and pass it on as the next screen's extras.
     */
    Bundle bundle;
    EditText uNam, uPas, uPin, uMob, uCrl, uYpn;
    CheckBox cApi, cAct, cFle, cGlo, cBka,
            cRoc, cMca, cUca, cSur, cMyc,
            cTel, cInt, cSms, cBil, cPre;
    Button btnSave, btnCancel;
    TextView txtMsg, lblMsg, lblUser, lblBalance;
    BCL bcl = new BCL();
    /**
     * Zero means add mode; any other value is the id of the reseller being edited and is sent back
     * as pk_id on save.
     */
    int pk_id = 0;
    String res_name = "";
    /**
     * Space-separated XML tag names. They are sent Base64-encoded with the load request and also
     * pick the tags read from the reply, so their order fixes the genList indices used below.
     */
    String header = "username password pincode mobile credit_limit api status access";
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_resseler);
        uNam = (EditText) findViewById(R.id.uNam);
        uPas = (EditText) findViewById(R.id.uPas);
        uPin = (EditText) findViewById(R.id.uPin);
        uMob = (EditText) findViewById(R.id.uMob);
        uYpn = (EditText) findViewById(R.id.uYpn);
        uCrl = (EditText) findViewById(R.id.uCrl);
        cApi = (CheckBox) findViewById(R.id.cApi);
        cAct = (CheckBox) findViewById(R.id.cAct);
        cFle = (CheckBox) findViewById(R.id.cFle);
        cGlo = (CheckBox) findViewById(R.id.cGlo);
        cBka = (CheckBox) findViewById(R.id.cBka);
        cRoc = (CheckBox) findViewById(R.id.cRoc);
        cMca = (CheckBox) findViewById(R.id.cMca);
        cUca = (CheckBox) findViewById(R.id.cUca);
        cSur = (CheckBox) findViewById(R.id.cSur);
        cMyc = (CheckBox) findViewById(R.id.cMyc);
        cTel = (CheckBox) findViewById(R.id.cTel);
        cInt = (CheckBox) findViewById(R.id.cInt);
        cSms = (CheckBox) findViewById(R.id.cSms);
        cBil = (CheckBox) findViewById(R.id.cBil);
        cPre = (CheckBox) findViewById(R.id.cPre);
        bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 when res_id is absent, which selects add mode.
        pk_id = bundle.getInt("res_id");
        res_name = bundle.getString("res_name");
        btnSave = (Button) findViewById(R.id.btnSave);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        txtMsg = (TextView) findViewById(R.id.txtMsg);
        lblMsg = (TextView) findViewById(R.id.lblMsg);
        lblUser = (TextView) findViewById(R.id.lblUser);
        lblBalance = (TextView) findViewById(R.id.lblBalance);
        // Shows usr_info entries 3 and 9 on two lines, the second followed by " Tk.".
        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3) + "\n" +
                bundle.getStringArrayList("usr_info").get(9) + " Tk.");
        setTitle(bundle.getStringArrayList("usr_info").get(19));
        if (pk_id == 0) {
            lblMsg.setText("Add New Reseller");
            btnSave.setText("Save");
        }else{
            lblMsg.setText("Update Reseller " + res_name);
            btnSave.setText("Update");
        }
        if (pk_id != 0){
            // The load request Base64-encodes the query text and the header separately before
            // appending them to the base URL from usr_info entry 2.
            String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)) + "&query="+
                    Base64.encodeToString(("Call usp_select_reseller_android("+"0,"+pk_id+", 0);").getBytes(), Base64.DEFAULT)
                    + "&index=-1" + "&header="+
                    Base64.encodeToString(header.getBytes(), Base64.DEFAULT);
            new MyAsyncTaskUrl(new AsyncResponseUrl(){
                @Override
                public void processFinish(String out_text){
                    // A reply of "0" counts as no record and leaves the form empty.
                    if (!out_text.trim().equals("0")){
                        ArrayList<String> genList = new ArrayList<>();
                        try {
                            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                            InputSource is = new InputSource();
                            is.setCharacterStream(new StringReader(out_text));
                            Document doc = db.parse(is);
                            // Whitespace split gives eight tag names. Each info element appends
                            // its eight values in header order, so with one record genList 0 to 7
                            // hold username, password, pincode, mobile, credit_limit, api, status
                            // and access. Any further info elements are appended after index 7 and
                            // never read.
                            String[] _header = header.split("\\s");
                            NodeList nl = doc.getElementsByTagName("info");
                            for (int i = 0; i < nl.getLength(); i++) {
                                Element e = (Element) nl.item(i);
                                for (int r = 0; r < _header.length; r++) {
                                    // If a tag is missing, item(0) is null and
                                    // getCharacterDataFromElement throws, which jumps to the catch
                                    // and leaves the remaining fields unset.
                                    genList.add(getCharacterDataFromElement((Element) e.getElementsByTagName(_header[r].trim()).item(0)));
                                }
                            }
                            uNam.setText(genList.get(0));
                            uPas.setText(genList.get(1));
                            uPin.setText(genList.get(2));
                            uMob.setText(genList.get(3));
                            uCrl.setText(genList.get(4));
                            if (pk_id != 0) {
                                uNam.setEnabled(false);
                                // Only the exact text "1" checks the box; any other value,
                                // including an empty tag, leaves it unchecked.
                                if (genList.get(5).equals("1")) {
                                    cApi.setChecked(true);
                                } else {
                                    cApi.setChecked(false);
                                }
                                if (genList.get(6).equals("1")) {
                                    cAct.setChecked(true);
                                } else {
                                    cAct.setChecked(false);
                                }
                                // The parent's list must be applied first, because
                                // get_parent_access checks every allowed box; get_res_access then
                                // sets each box to the reseller's actual choice.
                                get_parent_access();
                                get_res_access(genList.get(7).trim());
                                // Making the loaded fields non-focusable stops one of them from
                                // grabbing focus as soon as the data arrives; the touch listeners
                                // below restore focus on demand.
                                uNam.setFocusable(false);
                                uPas.setFocusable(false);
                                uPin.setFocusable(false);
                                uMob.setFocusable(false);
                                uYpn.setFocusable(false);
                                // Each listener turns touch focus back on at the first touch and
                                // returns false, so normal touch handling still runs and the field
                                // can take the cursor.
                                uNam.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        uNam.setFocusableInTouchMode(true);
                                        return false;
                                    }
                                });
                                uPas.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        uPas.setFocusableInTouchMode(true);
                                        return false;
                                    }
                                });
                                uPin.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        uPin.setFocusableInTouchMode(true);
                                        return false;
                                    }
                                });
                                uMob.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        uMob.setFocusableInTouchMode(true);
                                        return false;
                                    }
                                });
                                uYpn.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        uYpn.setFocusableInTouchMode(true);
                                        return false;
                                    }
                                });
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }, this, url, header, 1).execute();
        }else{
            // For a new reseller the status box starts unchecked, and the pin is 1000 +
            // nextInt(9000), always four digits: a draw of 0 gives 1000 and 8999 gives 9999.
            cAct.setChecked(false);
            SecureRandom random = new SecureRandom();
            int _otp = 1000 + random.nextInt(9000);
            uPin.setText(String.valueOf(_otp));
            get_parent_access();
        }
        // Returns to BaseActivity with tab_id 2 added to the same bundle and closes this screen.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddResseler.this, BaseActivity.class);
                bundle.putInt("tab_id", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Usernames must be at least four characters after trimming, in both modes.
                if (uNam.getText().toString().trim().length() < 4){
                    uNam.setError("Enter valid username.");
                    return;
                }
                if (pk_id == 0) {
                    // In add mode the password first needs six characters, then the regex demands
                    // a digit, a lowercase letter, an uppercase letter, no whitespace and at least
                    // eight characters. For example, "Abc1234" passes the length check but fails
                    // the regex, while "Abcd1234" passes both.
                    if (uPas.getText().toString().trim().length() < 6) {
                        uPas.setError("Enter valid pin.");
                        return;
                    } else if (!uPas.getText().toString().trim().matches("(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{8,}")) {
                        uPas.setError("Password contain uper case lower case and digit must.");
                        return;
                    }
                    if (uPin.getText().toString().trim().length() < 4) {
                        uPin.setError("Enter valid pin.");
                        return;
                    }
                }else{
                    // "*****" means the value was left unchanged
                    if (!uPas.getText().toString().trim().equals("*****")){
                        // The edit-mode regex needs only six characters, so "Abc123" is accepted
                        // here.
                        if (uPas.getText().toString().trim().length() < 6) {
                            uPas.setError("Enter valid pin.");
                            return;
                        } else if (!uPas.getText().toString().trim().matches("(?=.*[0-9])(?=.*[a-z])(?=.*[A-Z])(?=\\S+$).{6,}")) {
                            uPas.setError("Password contain uper case lower case and digit must.");
                            return;
                        }
                    }
                    if (!uPin.getText().toString().trim().equals("*****")){
                        if (uPin.getText().toString().trim().length() < 4) {
                            uPin.setError("Enter valid pin.");
                            return;
                        }
                    }
                }
                // Both modes require the trimmed value to equal rate_info entry 1 exactly before
                // anything is sent.
                if (!uYpn.getText().toString().trim().equals(bundle.getStringArrayList("rate_info").get(1))) {
                    uYpn.setError("Invalid you pin.");
                    return;
                }
                // Unlike the load request, the save query is plain text. Form values go through
                // Uri.encode, while bundle values are appended as they are. Password and pin are
                // sent untrimmed, and in edit mode they are "*****" when left unchanged.
                String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)) + "&query=" + "Call usp_execute_reseller_android";
                url += "&pk_id=" + String.valueOf(pk_id);
                url += "&session_id=" + bundle.getStringArrayList("usr_info").get(12);
                url += "&username=" + Uri.encode(uNam.getText().toString());
                url += "&password=" + Uri.encode(uPas.getText().toString());
                url += "&pincode=" + Uri.encode(uPin.getText().toString());
                url += "&mobile=" + Uri.encode(uMob.getText().toString());
                url += "&credit_limit=" + Uri.encode(uCrl.getText().toString());
                url += "&status=";
                if (cAct.isChecked()){
                    url += "1";
                }else{
                    url += "0";
                }
                url += "&api=";
                if (cApi.isChecked()){
                    url += "1";
                }else{
                    url += "0";
                }
                // Each checked box appends its fixed code and a "|" in a set order. For example,
                // cFle and cTel checked gives "1|9|", and no boxes checked leaves the parameter
                // empty.
                url += "&service=";
                if (cFle.isChecked()){
                    url += "1|";
                }
                if (cGlo.isChecked()){
                    url += "2|";
                }
                if (cBka.isChecked()){
                    url += "3|";
                }
                if (cRoc.isChecked()){
                    url += "4|";
                }
                if (cMca.isChecked()){
                    url += "5|";
                }
                if (cUca.isChecked()){
                    url += "6|";
                }
                if (cSur.isChecked()){
                    url += "7|";
                }
                if (cMyc.isChecked()){
                    url += "8|";
                }
                if (cTel.isChecked()){
                    url += "9|";
                }
                if (cInt.isChecked()){
                    url += "10|";
                }
                if (cSms.isChecked()){
                    url += "11|";
                }
                if (cBil.isChecked()){
                    url += "12|";
                }
                if (cPre.isChecked()){
                    url += "13|";
                }
                url += "&p_id=" + bundle.getStringArrayList("usr_info").get(1);
                url += "&mac=" + bundle.getStringArrayList("usr_info").get(6);
                // The level is usr_info entry 10 minus one, so "3" sends level 2. A non-numeric
                // entry throws NumberFormatException and aborts the save.
                int nm = Integer.valueOf(bundle.getStringArrayList("usr_info").get(10)) - 1;
                url += "&level=" + String.valueOf(nm);
                // Removes every newline from the assembled URL before the final index parameter is
                // appended.
                url = url.replace("\n", "");
                url += "&index=-4";
                new MyAsyncTaskUrl(new AsyncResponseUrl(){
                    @Override
                    public void processFinish(String out_text){
                        // "0" shows a generic failure. Only the exact success sentence opens
                        // EditReseller, with CLEAR_TOP and add_id 3 added to the bundle. Any other
                        // reply text is shown as it is.
                        if (!out_text.trim().equals("0")){
                            txtMsg.setText(out_text.trim());
                            if (out_text.trim().equals("Information has been successfully saved")){
                                Intent intent = new Intent(AddResseler.this, EditReseller.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                bundle.putInt("add_id", 3);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }else{
                                txtMsg.setText(out_text.trim());
                            }
                        }else{
                            txtMsg.setText("Unable to perform this operations.");
                        }
                    }
                }, AddResseler.this, url, "", 2).execute();
            }
        });
    }
    /**
     * Walks the thirteen service boxes in fixed order; the box at position n stands for code n. A
     * code missing from the parent's list hides its box, and a present code checks it. This method
     * never unchecks or unhides a box, so it relies on the layout's initial state.
     */
    public void get_parent_access(){
        if (!check_service("1")){
            cFle.setVisibility(View.GONE);
        }else{
            cFle.setChecked(true);
        }
        if (!check_service("2")){
            cGlo.setVisibility(View.GONE);
        }else{
            cGlo.setChecked(true);
        }
        if (!check_service("3")){
            cBka.setVisibility(View.GONE);
        }else{
            cBka.setChecked(true);
        }
        if (!check_service("4")){
            cRoc.setVisibility(View.GONE);
        }else{
            cRoc.setChecked(true);
        }
        if (!check_service("5")){
            cMca.setVisibility(View.GONE);
        }else{
            cMca.setChecked(true);
        }
        if (!check_service("6")){
            cUca.setVisibility(View.GONE);
        }else{
            cUca.setChecked(true);
        }
        if (!check_service("7")){
            cSur.setVisibility(View.GONE);
        }else{
            cSur.setChecked(true);
        }
        if (!check_service("8")){
            cMyc.setVisibility(View.GONE);
        }else{
            cMyc.setChecked(true);
        }
        if (!check_service("9")){
            cTel.setVisibility(View.GONE);
        }else{
            cTel.setChecked(true);
        }
        if (!check_service("10")){
            cInt.setVisibility(View.GONE);
        }else{
            cInt.setChecked(true);
        }
        if (!check_service("11")){
            cSms.setVisibility(View.GONE);
        }else{
            cSms.setChecked(true);
        }
        if (!check_service("12")){
            cBil.setVisibility(View.GONE);
        }else{
            cBil.setChecked(true);
        }
        if (!check_service("13")){
            cPre.setVisibility(View.GONE);
        }else{
            cPre.setChecked(true);
        }
    }
    /**
     * Sets every box to checked or unchecked from the reseller's comma list, so it fully overrides
     * the checks made by get_parent_access, but it leaves visibility alone. Only the whole string
     * is trimmed, not each piece, so "1, 2" yields " 2", which does not match "2".
     */
    public void get_res_access(String access){
        String[] data = access.split(",");
        if (!check_service(data, "1")){
            cFle.setChecked(false);
        }else{
            cFle.setChecked(true);
        }
        if (!check_service(data, "2")){
            cGlo.setChecked(false);
        }else{
            cGlo.setChecked(true);
        }
        if (!check_service(data, "3")){
            cBka.setChecked(false);
        }else{
            cBka.setChecked(true);
        }
        if (!check_service(data, "4")){
            cRoc.setChecked(false);
        }else{
            cRoc.setChecked(true);
        }
        if (!check_service(data, "5")){
            cMca.setChecked(false);
        }else{
            cMca.setChecked(true);
        }
        if (!check_service(data, "6")){
            cUca.setChecked(false);
        }else{
            cUca.setChecked(true);
        }
        if (!check_service(data, "7")){
            cSur.setChecked(false);
        }else{
            cSur.setChecked(true);
        }
        if (!check_service(data, "8")){
            cMyc.setChecked(false);
        }else{
            cMyc.setChecked(true);
        }
        if (!check_service(data, "9")){
            cTel.setChecked(false);
        }else{
            cTel.setChecked(true);
        }
        if (!check_service(data, "10")){
            cInt.setChecked(false);
        }else{
            cInt.setChecked(true);
        }
        if (!check_service(data, "11")){
            cSms.setChecked(false);
        }else{
            cSms.setChecked(true);
        }
        if (!check_service(data, "12")){
            cBil.setChecked(false);
        }else{
            cBil.setChecked(true);
        }
        if (!check_service(data, "13")){
            cPre.setChecked(false);
        }else{
            cPre.setChecked(true);
        }
    }
    /**
     * Re-reads usr_info entry 11 on every call and splits it on commas. Matching is by exact
     * string, so "1" does not match "10" in "1,10,12". An empty entry splits to one empty string,
     * so every code returns false.
     */
    public boolean check_service(String data){
        boolean is_access = false;
        String[] access = bundle.getStringArrayList("usr_info").get(11).split(",");
        for(int x=0; x<access.length; x++){
            if (access[x].equals(data)){
                is_access = true;
                break;
            }
        }
        return is_access;
    }
    /**
     * Same exact-match search, but over an array the caller has already split, so one split serves
     * all thirteen checks in get_res_access.
     */
    public boolean check_service(String[] access, String data){
        boolean is_access = false;
        for(int x=0; x<access.length; x++){
            if (access[x].equals(data)){
                is_access = true;
                break;
            }
        }
        return is_access;
    }
    /**
     * Returns the data of the first child when it is text or CDATA. An empty element, or one whose
     * first child is an element, gives "". A null element throws NullPointerException.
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
