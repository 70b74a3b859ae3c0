/*
 * Lists the internet packages for one mobile-number prefix and sends a recharge request for the
 * package the user picks. onCreate reads the passed Bundle, fetches the package XML through
 * MyAsyncTaskUrl and hands cost/name pairs to showTableLayout. Tapping a package stores its amount
 * and name, get_addition loads per-service flags from rate_info, and promot_recharge opens the
 * form dialog. CustomListener validates the form through check_validation, which also sets cost
 * and num_prfx, then promot_pin opens the confirmation dialog. CustomListenerPin posts the request
 * and opens RequestActivity when the reply is a number.
 */
package com.dravenix.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;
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

public class InternetPackage extends AppCompatActivity {

    /**
     * Extras passed in by the caller and shared by every step: usr_info, rate_info and op_prefix
     * are read from it. Button handlers write op_prefix, tab_id, Request, msg and ser_tag into it
     * before forwarding it. A successful request overwrites usr_info entry 9 in place.
     */
    Bundle bundle;
    TableLayout table;
    Button btnGp,btnRobi,btnAirtel,btnTeletalk,btnBanglalink,btnCancel;
    TextView txtMsg,lblMsg,lblUser,lblBalance;

    /**
     * Parallel arrays indexed by the view id given to each package name TextView. They are sized
     * to half the flat package list because each package takes two entries, cost then name.
     */
    int pkg_amt[];
    String pkg_info[];

    /**
     * Supplies the base URL for both server calls from usr_info entry 2.
     */
    BCL bcl = new BCL();
    String id = "0";

    /**
     * Flags copied from the matching rate_info row by get_addition; zero hides the PIN, NID or
     * name field in the dialogs. promot_pin overwrites _requr_pin again from usr_info before
     * CustomListenerPin reads it.
     */
    int _requr_pin=1, _nid=0 ,_name=0;
    /**
     * Set by check_validation from the typed amount, then shown in the PIN dialog and sent as the
     * cost parameter.
     */
    double cost=0;

    /**
     * Service id matched against the service_id column of rate_info. With value 1 an operator must
     * be chosen and the PIN flag comes from usr_info entry 17; above 128 the postpaid option is
     * hidden.
     */
    int ser_id=1;
    /**
     * When nonzero it replaces the package amount prefilled in the recharge dialog.
     */
    int amount=0;
    String service="FlexiLoad";
    /**
     * Written by the operator buttons; when not blank it replaces the number prefilled in the
     * recharge dialog.
     */
    String prefix="";
    /**
     * Prefix of the last rate_info row whose service and prefix matched in check_validation; sent
     * with the request.
     */
    String  num_prfx="";
    /**
     * Amount and name of the tapped package, read by promot_recharge to fill the dialog.
     */
    int pkg_amount = 0;
    String pkg = "";

    /**
     * Space-separated tag names read from each info element. Their order fixes the flat list
     * layout, cost then pk_name, which showTableLayout relies on. The header is also sent
     * Base64-encoded with the query.
     */
    String header="cost pk_name";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_package);

        table = (TableLayout) findViewById(R.id.tblPackage);

        txtMsg = (TextView) findViewById(R.id.txtMsg);
        lblMsg = (TextView) findViewById(R.id.lblMsg);

        btnGp     =(Button)findViewById(R.id.btnGp);
        btnRobi  =(Button)findViewById(R.id.btnRobi);
        btnAirtel =(Button)findViewById(R.id.btnAirtel);
        btnTeletalk =(Button)findViewById(R.id.btnTeletalk);
        btnBanglalink =(Button)findViewById(R.id.btnBanglalink);
        btnCancel =(Button)findViewById(R.id.btnCancel);

        lblUser=(TextView) findViewById(R.id.lblUser);
        lblBalance=(TextView) findViewById(R.id.lblBalance);

        // Null extras, or a missing usr_info or op_prefix entry, make the following lines throw,
        // because none of them is checked.
        bundle = getIntent().getExtras();

        // Shows usr_info entry 3 above entry 9, the value check_validation treats as the reseller
        // balance.
        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3) + "\n"
                + bundle.getStringArrayList("usr_info").get(9) + " Tk.");

        setTitle(bundle.getStringArrayList("usr_info").get(19));

        // Picks the heading from the prefix the screen was opened with. Only 017, 018, 019 and 016
        // are tested, so 015 and any other value get the last heading.
        if (bundle.getString("op_prefix").equals("017")) {
            lblMsg.setText("GP Package");
        }else if (bundle.getString("op_prefix").equals("018")) {
            lblMsg.setText("Robi Package");
        }else if (bundle.getString("op_prefix").equals("019")) {
            lblMsg.setText("Banglalink Package");
        }else if (bundle.getString("op_prefix").equals("016")) {
            lblMsg.setText("Aitrel Package");
        }else{
            lblMsg.setText("Teletalk Package");
        }

        // Returns to BaseActivity on its first tab. CLEAR_TOP and finish() keep this screen from
        // staying on the back stack.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(InternetPackage.this,BaseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putInt("tab_id",0);
                intent.putExtras(bundle);
                InternetPackage.this.startActivity(intent);
                InternetPackage.this.finish();

            }
        });

        //internet package
        String command = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=")
                .concat(Base64.encodeToString(("Call usp_select_internet_package_android('"
                        .concat(bundle.getString("op_prefix")).concat("');")).getBytes(), Base64.DEFAULT))
                .concat("&index=" + "-1").concat("&header=").concat(Base64.encodeToString(header.getBytes(), android.util.Base64.DEFAULT));

        // The command built above carries the stored-procedure call for op_prefix, Base64-encoded,
        // together with index -1 and the encoded header. processFinish receives the server reply
        // as one string.
        MyAsyncTaskUrl loginUrl = new MyAsyncTaskUrl(new AsyncResponseUrl(){
            @Override
            public void processFinish(String output) {

                // A blank reply leaves the table as the layout defines it.
                if (!output.trim().equals("")) {

                    ArrayList<String> myList=new ArrayList<String>();

                    try{

                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();

                        is.setCharacterStream(new StringReader(output));
                        Document doc = db.parse(is);

                        // "cost pk_name" splits into the two tag names, cost and pk_name.
                        String[] columns = header.split("\\s"); //split each word from header

                        NodeList nodes = doc.getElementsByTagName("all_info");

                        // Each info element adds one value per column in header order. For
                        // example, <info><cost>50</cost><pk_name>1GB</pk_name></info> adds "50"
                        // then "1GB". A missing tag makes item(0) null and the read throws, so
                        // nothing is shown.
                        for (int i = 0; i < nodes.getLength(); i++) {
                            NodeList element = doc.getElementsByTagName("info");
                            for (int k = 0; k < element.getLength(); k++) {
                                Element line = (Element) element.item(k);
                                for (int j=0;j<columns.length; j++) {
                                    myList.add(getCharacterDataFromElement((Element) line.getElementsByTagName(columns[j].trim()).item(0)));
                                }
                            }
                        }

                        // Receives the flat list of cost, name, cost, name and so on.
                        showTableLayout(myList);

                    } catch (Exception er){
                        // Parse or read failures are only printed, and the table keeps its
                        // previous content.
                        er.printStackTrace();
                    }

                }

            }
        }, this, command, header, 1); loginUrl.execute();

        //GP Package
        btnGp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //recreate activity
                Intent intent = new Intent(InternetPackage.this,InternetPackage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Writes the new prefix into the shared bundle so that the relaunched instance
                // queries that operator's packages. CLEAR_TOP is set so that an existing instance
                // is reused instead of stacking a new one.
                bundle.putString("op_prefix", "017");
                prefix = "017";
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        //Robi Package
        btnRobi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //recreate activity
                Intent intent = new Intent(InternetPackage.this,InternetPackage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("op_prefix", "018");
                prefix = "018";
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        //Airtel Package
        btnAirtel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //recreate activity
                Intent intent = new Intent(InternetPackage.this,InternetPackage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("op_prefix", "016");
                prefix = "016";
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        //Teletalk Package
        btnTeletalk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //recreate activity
                Intent intent = new Intent(InternetPackage.this,InternetPackage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // 015 is not among the prefixes tested in onCreate, so the relaunched screen gets
                // the last heading.
                bundle.putString("op_prefix", "015");
                prefix = "015";
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

        //Banglalink Package
        btnBanglalink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //recreate activity
                Intent intent = new Intent(InternetPackage.this,InternetPackage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("op_prefix", "019");
                prefix = "019";
                intent.putExtras(bundle);
                startActivity(intent);

            }
        });

    }

    //table layout
    public void showTableLayout(ArrayList<String> packages){

        // Integer division drops a trailing unpaired entry: a list of 7 entries gives arrays of 3.
        pkg_amt=new int[packages.size()/2];
        pkg_info=new String[packages.size()/2];

        try {

            // Clears rows from any earlier call so that a refresh does not append to the old
            // table.
            table.removeAllViews();

            table.setStretchAllColumns(true);

            //adding rows to table
            int xx=0,x=-1;
            TextView data;
            // Each pass fills one row with two packages, a left cell of weight 7, a white spacer
            // of weight 1 and a right cell of weight 7, and then adds a blank spacer row. With 3
            // packages (6 entries), the first pass uses entries 0 to 3. The second pass uses
            // entries 4 and 5 and leaves through the break.
            while (xx <packages.size()){

                //row
                TableRow row = new TableRow(this);
                TableRow.LayoutParams lp =new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.MATCH_PARENT,15f);
                row.setLayoutParams(lp);

                LinearLayout a = new LinearLayout(this);
                a.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                a.setOrientation(LinearLayout.HORIZONTAL);
                a.setLayoutParams(new TableRow.LayoutParams(0, 200, 7));

                //set data testView
                data = new TextView(this);
                data.setTextSize(25);
                data.setPadding(25,0,0,0);
                data.setTextColor(Color.WHITE);
                data.setText(packages.get(xx));
                a.addView(data);

                //id
                x++;
                // A cost that is not an integer throws NumberFormatException here. The outer catch
                // then leaves only the rows added so far.
                pkg_amt[x]= Integer.valueOf(packages.get(xx));
                xx++;
                //set data
                data = new TextView(this);
                data.setTextSize(15);
                data.setTextColor(Color.WHITE);
                data.setText("\n" + packages.get(xx));
                pkg_info[x]= packages.get(xx);
                // The view id equals the package index, which is how the click listener finds its
                // amount and name in the arrays.
                data.setId(x);
                data.setClickable(true);

                // onclick listener
                data.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try{

                            pkg_amount = pkg_amt[v.getId()];
                            pkg = pkg_info[v.getId()];

                            // get_addition must run first, because promot_recharge reads _nid and
                            // _name to decide which fields to hide.
                            get_addition();
                            promot_recharge();

                        }catch (Exception er){
                            er.printStackTrace();
                        }
                    }
                });

                a.addView(data);
                row.addView(a);
                xx++;//jumping price tag
                // Reached only when the package count is odd. The last row is added with one cell
                // and the loop ends without a spacer row.
                if (xx == packages.size()) { table.addView(row); break; }//odd last package

                // White gap between the two cells of a row.
                a = new LinearLayout(this);
                a.setBackgroundColor(Color.WHITE);
                a.setOrientation(LinearLayout.HORIZONTAL);
                a.setLayoutParams(new TableRow.LayoutParams(0, 200, 1));
                row.addView(a);

                a = new LinearLayout(this);
                a.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                a.setOrientation(LinearLayout.HORIZONTAL);
                a.setLayoutParams(new TableRow.LayoutParams(0, 200, 7));

                //set data testView
                data = new TextView(this);
                data.setTextSize(25);
                data.setPadding(25,0,0,0);
                data.setTextColor(Color.WHITE);
                data.setText(packages.get(xx));
                a.addView(data);

                //id
                x++;
                // Same handling as the left cell, for the second package of the row.
                pkg_amt[x]= Integer.valueOf(packages.get(xx));
                xx++;
                //set data
                data = new TextView(this);
                data.setTextSize(15);
                data.setTextColor(Color.WHITE);
                data.setText("\n" + packages.get(xx));
                pkg_info[x]= packages.get(xx);
                data.setId(x);
                data.setClickable(true);

                // onclick listener
                data.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        try{

                            pkg_amount = pkg_amt[v.getId()];
                            pkg = pkg_info[v.getId()];

                            get_addition();
                            promot_recharge();

                        }catch (Exception er){
                            er.printStackTrace();
                        }
                    }
                });

                a.addView(data);
                row.addView(a);

                // The row is complete only now, so it is added after both cells.
                table.addView(row);
                xx++;

                //end row
                row = new TableRow(this);
                lp =new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,TableRow.LayoutParams.MATCH_PARENT,15f);
                row.setLayoutParams(lp);
                row.setBackgroundColor(Color.WHITE);

                data = new TextView(this);
                data.setTextSize(15);
                data.setBackgroundColor(Color.WHITE);
                data.setTextColor(Color.WHITE);
                data.setText(" ");
                row.addView(data);

                //add row
                table.addView(row);
            }

        }
        catch (Exception er){
            er.printStackTrace();
        }
    }

    /**
     * Returns the first child's text when it is a text or CDATA node. An empty element such as
     * <cost/> gives "". A null element throws, which the caller's catch absorbs.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    //recharge action
    public void promot_recharge(){

        //get layout view
        View promptsView = (LayoutInflater.from(this)).inflate(R.layout.prompts, null);

        //dialog call
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //set layout of dialog
        builder.setView(promptsView);

        //values get
        final EditText txtNumber = (EditText) promptsView.findViewById(R.id.txtNumber);
        // Inputs the validating listener reads when Send is tapped; nothing is read from them at
        // dialog creation.
        final EditText txtAmount = (EditText) promptsView.findViewById(R.id.txtAmount);
        final TextView lblPkg = (TextView) promptsView.findViewById(R.id.lblPkg);

        final RadioButton rdoPrepaid = (RadioButton)promptsView.findViewById(R.id.rdoPrepaid);
        final RadioButton rdoPostPaid = (RadioButton)promptsView.findViewById(R.id.rdoPostPaid);

        final TextView lblTitle = (TextView) promptsView.findViewById(R.id.lblTitle);

        //personal Information
        //values get
        final EditText txtNid = (EditText) promptsView.findViewById(R.id.txtNid);
        final EditText txtName = (EditText) promptsView.findViewById(R.id.txtName);

        final TextView lblNid = (TextView) promptsView.findViewById(R.id.lblNid);
        final TextView lblName = (TextView) promptsView.findViewById(R.id.lblName);

        final RadioButton rdoGp = (RadioButton) promptsView.findViewById(R.id.rdoGp);
        final RadioButton rdoBl = (RadioButton) promptsView.findViewById(R.id.rdoBl);
        final RadioButton rdoRb = (RadioButton) promptsView.findViewById(R.id.rdoRb);
        final RadioButton rdoAr = (RadioButton) promptsView.findViewById(R.id.rdoAr);
        final RadioButton rdoTt = (RadioButton) promptsView.findViewById(R.id.rdoTt);

        // The operator buttons are unchecked by hand across two sets. rdoGp, rdoRb and rdoAr each
        // clear rdoBl and rdoTt, and those two each clear the first three.
        rdoGp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{

                    rdoBl.setChecked(false);
                    rdoTt.setChecked(false);

                }catch (Exception er){
                    er.printStackTrace();
                }

            }
        });

        rdoRb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{

                    rdoBl.setChecked(false);
                    rdoTt.setChecked(false);

                }catch (Exception er){
                    er.printStackTrace();
                }

            }
        });

        rdoAr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{

                    rdoBl.setChecked(false);
                    rdoTt.setChecked(false);

                }catch (Exception er){
                    er.printStackTrace();
                }

            }
        });

        rdoTt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{

                    rdoGp.setChecked(false);
                    rdoRb.setChecked(false);
                    rdoAr.setChecked(false);

                }catch (Exception er){
                    er.printStackTrace();
                }

            }
        });

        rdoBl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try{

                    rdoGp.setChecked(false);
                    rdoRb.setChecked(false);
                    rdoAr.setChecked(false);

                }catch (Exception er){
                    er.printStackTrace();
                }

            }
        });

        // Once the field holds exactly three characters, the prefix picks an operator button. For
        // example, typing 018 gives opt 4, which checks rdoRb and clears rdoBl and rdoTt. A prefix
        // outside the switch leaves opt at -1 and no button changes.
        txtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                //select operator from the number prefix
                if (txtNumber.length() == 3){

                    int opt = -1;
                    switch (txtNumber.getText().toString().trim()){
                        case "017":
                            opt = 1;
                            break;
                        case "013":
                            opt = 1;
                            break;
                        case "014":
                            opt = 3;
                            break;
                        case "019":
                            opt = 2;
                            break;
                        case "016":
                            opt = 5;
                            break;
                        case "018":
                            opt = 4;
                            break;
                        case "015":
                            opt = 6;
                            break;
                    }

                    switch (opt){

                        case 1:
                            rdoGp.setChecked(true);
                            rdoBl.setChecked(false);
                            rdoTt.setChecked(false);
                            break;
                        case 3:
                            rdoBl.setChecked(true);
                            rdoGp.setChecked(false);
                            rdoRb.setChecked(false);
                            rdoAr.setChecked(false);
                            break;
                        case 2:
                            rdoBl.setChecked(true);
                            rdoGp.setChecked(false);
                            rdoRb.setChecked(false);
                            rdoAr.setChecked(false);
                            break;
                        case 5:
                            rdoAr.setChecked(true);
                            rdoBl.setChecked(false);
                            rdoTt.setChecked(false);
                            break;
                        case 4:
                            rdoRb.setChecked(true);
                            rdoBl.setChecked(false);
                            rdoTt.setChecked(false);
                            break;
                        case 6:
                            rdoTt.setChecked(true);
                            rdoGp.setChecked(false);
                            rdoRb.setChecked(false);
                            rdoAr.setChecked(false);
                            break;

                    }

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });

        // Setting the prefix fires the watcher above, so the matching operator is already checked
        // when the dialog opens. The cursor is moved to the end so typing continues after the
        // prefix.
        txtNumber.setText(bundle.getString("op_prefix")); txtNumber.setSelection(bundle.getString("op_prefix").length());

        // The tapped package's amount is prefilled, and lblPkg shows its name.
        txtAmount.setText(String.valueOf(pkg_amount));

        lblPkg.setText(pkg);

        // The NID and name inputs appear only when the matching rate_info row has a nonzero flag
        // for them.
        if (_nid== 0){
            txtNid.setVisibility(promptsView.GONE);
            lblNid.setVisibility(promptsView.GONE);
        }

        if (_name== 0){
            txtName.setVisibility(promptsView.GONE);
            lblName.setVisibility(promptsView.GONE);
        }

        //title set
        lblTitle.setText(service);

        // Service ids above 128 hide the postpaid choice, leaving only prepaid visible.
        if (ser_id > 128){
            rdoPostPaid.setVisibility(rdoPrepaid.INVISIBLE);
        }

        // A nonzero prefix or amount field replaces the values prefilled just above.
        if (!prefix.trim().equals("")){
            txtNumber.setText(prefix);
        }
        if (amount !=0){
            txtAmount.setText(String.valueOf(amount));
        }
        builder.setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Send",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // replaced after show() so the dialog stays open on invalid input
                            }
                        });

        // display dialog
        final AlertDialog dialog = builder.create();
        // show() must come first, because getButton only returns the button once the dialog is
        // shown.
        dialog.show();

        // attach the validating listener to the positive button
        final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);

        // The widgets themselves are passed, so CustomListener reads their current values on each
        // tap.
        positiveButton.setOnClickListener(new CustomListener(dialog, txtNumber, txtAmount, txtName,txtNid, rdoPrepaid, rdoGp, rdoBl, rdoRb, rdoAr, rdoTt));
    }

    //validates the recharge dialog
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        private final EditText txtNumber,txtAmount,txtName,txtNid;
        private final RadioButton rdoPre,rdoGp, rdoBl, rdoRb, rdoAr, rdoTt;

        public CustomListener(Dialog dialog, EditText txtNumber, EditText txtAmount, EditText txtName, EditText txtNid,
                              RadioButton rdoPre, RadioButton rdoGp, RadioButton rdoBl, RadioButton rdoRb, RadioButton rdoAr, RadioButton rdoTt){

            this.dialog = dialog;
            this.txtNumber = txtNumber;
            this.txtAmount = txtAmount;
            this.txtName = txtName;
            this.txtNid = txtNid;
            this.rdoPre = rdoPre;
            this.rdoGp = rdoGp;
            this.rdoBl = rdoBl;
            this.rdoRb = rdoRb;
            this.rdoAr = rdoAr;
            this.rdoTt = rdoTt;

        }

        /**
         * Each failed check sets an error and returns before the final cancel, so the dialog stays
         * open for correction.
         */
        @Override
        public void onClick(View v) {

            try{

                // Prepaid gives type 1; anything else, including an unchecked prepaid button,
                // gives 2.
                int type_id= rdoPre.isChecked()?1:2;

                if (txtNumber.getText().toString().trim().length()==0){
                    txtNumber.setError("Enter mobile no.");
                    return;
                }else if (txtAmount.getText().toString().trim().length()==0){
                    txtAmount.setError("Enter amount no.");
                    return;
                }

                String opt_name =""; int opt=0;
                // Operator codes here run 1 to 5 and are not the opt values used by the number
                // watcher. The first checked button in this order wins. The error is placed on the
                // amount field.
                if (ser_id == 1) {
                    if (rdoGp.isChecked() || rdoBl.isChecked() || rdoRb.isChecked() || rdoAr.isChecked() || rdoTt.isChecked()) {
                        if (rdoGp.isChecked()) {
                            opt = 1; opt_name = "Grameen";
                        } else if (rdoBl.isChecked()) {
                            opt = 2; opt_name = "Banglalink";
                        } else if (rdoRb.isChecked()) {
                            opt = 3; opt_name = "Robi";
                        } else if (rdoAr.isChecked()) {
                            opt = 4; opt_name = "Airtel";
                        } else if (rdoTt.isChecked()) {
                            opt = 5; opt_name = "Teletalk";
                        }
                    } else {
                        txtAmount.setError("Select operator");
                        return;
                    }
                }//endif op

                // A non-numeric amount makes Integer.valueOf throw. The catch below then lets the
                // dialog close with no error shown.
                int valid = check_validation(txtNumber.getText().toString().trim(),Integer.valueOf(txtAmount.getText().toString().trim()),type_id);

                // check_validation returns 0, 1 or 2 for the errors listed, and 3 lets the request
                // continue to the PIN dialog.
                if (valid == 0){
                    txtNumber.setError("Invalid mobile no.");
                    return;
                }else if(valid == 1){
                    txtAmount.setError("Invalid amount.");
                    return;
                }else if(valid == 2){
                    txtAmount.setError("Insuficent reseller balance.");
                    return;
                }

                String type= rdoPre.isChecked()?"1":"2";
                promot_pin(txtNumber.getText().toString(),txtAmount.getText().toString(),txtName.getText().toString(),
                        txtNid.getText().toString(),type,opt,opt_name);

            }catch (Exception er){
                er.printStackTrace();
            }

            // Reached after promot_pin opens its dialog or after an exception, closing the form
            // dialog.
            dialog.cancel();

        }

    }

    /**
     * Builds a read-only summary of the request and shows the cost computed by the latest
     * check_validation call.
     */
    public void promot_pin(String number,String amount,String name,String nid,String type_id,int opt,String opt_name){

        //get layout view
        View promptsView = (LayoutInflater.from(this)).inflate(R.layout.prompts_pin, null);

        //dialog call
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //set layout of dialog
        builder.setView(promptsView);

        final TextView lblService = (TextView) promptsView.findViewById(R.id.lblService);
        final TextView lblOpt = (TextView) promptsView.findViewById(R.id.lblOpt);
        final TextView lblNumber = (TextView) promptsView.findViewById(R.id.lblNumber);
        final TextView lblAmount = (TextView) promptsView.findViewById(R.id.lblAmount);
        final TextView lblCost = (TextView) promptsView.findViewById(R.id.lblCost);

        final TextView lblPin = (TextView) promptsView.findViewById(R.id.lblPin);
        final EditText txtPin = (EditText) promptsView.findViewById(R.id.txtPin);

        lblService.setText("Service : ".concat(service));
        lblOpt.setText("Operator : ".concat(opt_name));
        lblNumber.setText("Mobile : ".concat(number));
        lblAmount.setText("Amount : ".concat(amount));
        lblCost.setText("Cost : ".concat(String.valueOf(cost)));

        // Overwrites the flag get_addition loaded, taking usr_info entry 17 for service 1 and
        // entry 18 otherwise. A non-numeric entry throws out of this method before the dialog is
        // shown.
        if (ser_id==1){
            _requr_pin = Integer.parseInt(bundle.getStringArrayList("usr_info").get(17));
        }else{
            _requr_pin = Integer.parseInt(bundle.getStringArrayList("usr_info").get(18));
        }

        // Zero hides the PIN input, and CustomListenerPin then skips the PIN check.
        if (_requr_pin== 0){
            lblPin.setVisibility(promptsView.GONE);
            txtPin.setVisibility(promptsView.GONE);
        }

        builder.setCancelable(false)
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Comfirm",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // replaced after show() so the dialog stays open on invalid input
                            }
                        });

        // display dialog
        final AlertDialog dialog = builder.create();
        dialog.show();

        // attach the validating listener to the positive button
        final Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);

        // Passes values that were already captured, so this dialog does not depend on the earlier
        // form dialog, which is closed after this returns.
        positiveButton.setOnClickListener(new CustomListenerPin(dialog, txtPin, number, amount,name, nid,type_id,opt));
    }

    //validates the pin dialog and sends the request
    class CustomListenerPin implements View.OnClickListener {
        private final Dialog dialog;
        private final String number,nid,name,amount;
        private final EditText txtPin;
        private final String type_id;
        private final int opt;


        public CustomListenerPin(Dialog dialog, EditText txtPin, String number, String amount, String name, String nid,String type_id,int opt){

            this.dialog = dialog;
            this.txtPin = txtPin;
            this.number = number;
            this.amount = amount;
            this.name = name;
            this.nid = nid;
            this.type_id = type_id;
            this.opt = opt;

        }

        /**
         * When a PIN is required, the typed PIN must be non-empty and equal rate_info entry 1, the
         * pin_no column of the first row.
         */
        @Override
        public void onClick(View v) {

            try{

                if(_requr_pin != 0){
                    if(txtPin.getText().toString().trim().length()==0){
                        txtPin.setError("Provide your pin.");
                        return;
                    }else if (!txtPin.getText().toString().trim().equals(bundle.getStringArrayList("rate_info").get(1)) ){
                        txtPin.setError("Invalid pin.");
                        return;
                    }
                }

                // The request URL puts the raw text plus the usr_info entry 10 level into query.
                // Only name and nid are URL-encoded. replace("\n", "") runs before index -7 is
                // appended, so it strips newlines from every part before it.
                String command = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=")
                        .concat("Call usp_execute_request_level").concat(bundle.getStringArrayList("usr_info").get(10)).concat("&userid=").concat(bundle.getStringArrayList("usr_info").get(1)).concat("&session_id=").concat(bundle.getStringArrayList("usr_info").get(12)).concat("&phone=").concat(number).concat("&balance=").concat(amount).concat("&cost=").concat(String.valueOf(cost)).concat("&num_prfx=").concat(num_prfx)
                        .concat("&name=").concat(Uri.encode(name)).concat("&nid=").concat(Uri.encode(nid))
                        .concat("&type=").concat(type_id)
                        .concat("&level=").concat(bundle.getStringArrayList("usr_info").get(10))
                        .concat("&mac=").concat(bundle.getStringArrayList("usr_info").get(6))
                        .concat("&service=").concat(String.valueOf(ser_id))
                        .concat("&opt=").concat(String.valueOf(opt)).replace("\n", "")
                        .concat("&index=" + "-7");

                // A numeric reply counts as success: it becomes the new balance in usr_info entry
                // 9 and the flow moves to RequestActivity. Any other reply fails Double.valueOf,
                // and its text is shown in txtMsg instead.
                MyAsyncTaskUrl loginUrl = new MyAsyncTaskUrl(new AsyncResponseUrl(){
                    @Override
                    public void processFinish(String output) {

                        try {

                            //value return
                            double b= Double.valueOf(output.trim());

                            //set value
                            bundle.getStringArrayList("usr_info").set(9, String.valueOf(b));

                            lblBalance.setText(bundle.getStringArrayList("usr_info").get(9) + " Tk.");

                            //comfirm transaction
                            txtMsg.setText("Information has been successfully saved.");
                            Intent intent = new Intent(InternetPackage.this,RequestActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            bundle.putString("Request", "Flexi");
                            bundle.putString("msg", txtMsg.getText().toString());
                            bundle.putInt("ser_tag",0);
                            intent.putExtras(bundle);
                            InternetPackage.this.startActivity(intent);

                        } catch (Exception er){

                            txtMsg.setText(output.trim());
                            er.printStackTrace();
                        }

                    }
                }, InternetPackage.this, command, "",2); loginUrl.execute();

            }catch (Exception er){
                er.printStackTrace();
            }

            // The dialog closes as soon as the request is started, before the reply arrives.
            dialog.cancel();

        }

    }

    // returns 0 for an invalid number, 1 for an invalid amount, 2 for insufficient balance, 3 when valid
    public int check_validation(String phone, int amount,int type){

        // 0 means no row fit. It is also what the method returns when rate_info holds no rows.
        int valid=0;

        // rate_info is a flat list of 15 entries per rate row, and each pass consumes one row. A
        // size that is not a multiple of 15 makes the last pass throw IndexOutOfBoundsException.
        for(int i=0;i<bundle.getStringArrayList("rate_info").size();) {

            //rate_info
            String rate_id = bundle.getStringArrayList("rate_info").get(i++);
            String pin_no = bundle.getStringArrayList("rate_info").get(i++);
            String service_id = bundle.getStringArrayList("rate_info").get(i++);
            String prefix = bundle.getStringArrayList("rate_info").get(i++);
            String type_id = bundle.getStringArrayList("rate_info").get(i++);
            String comm_amt = bundle.getStringArrayList("rate_info").get(i++);
            String comm = bundle.getStringArrayList("rate_info").get(i++);
            String vat = bundle.getStringArrayList("rate_info").get(i++);
            String min = bundle.getStringArrayList("rate_info").get(i++);
            String max = bundle.getStringArrayList("rate_info").get(i++);
            String min_len = bundle.getStringArrayList("rate_info").get(i++);
            String max_len = bundle.getStringArrayList("rate_info").get(i++);
            String requr_pin = bundle.getStringArrayList("rate_info").get(i++);
            String nid = bundle.getStringArrayList("rate_info").get(i++);
            String name = bundle.getStringArrayList("rate_info").get(i++);

            // A row applies only when service, prefix, type and number length all match, and the
            // first such row decides the result. num_prfx is updated by every row whose service
            // and prefix match, even when the type or length check then fails.
            if (Integer.valueOf(service_id) == ser_id) {
                if (phone.startsWith(prefix)) {
                    //set num_prfix
                    num_prfx = prefix;
                    if (Integer.valueOf(type_id) == type && Integer.valueOf(min_len) <=phone.length() && Integer.valueOf(max_len) >=phone.length()) {
                        //add vat, subtract commission
                        double vc=0,disc=0;
                        // Both are percentages of comm_amt times amount. For amount 100, comm_amt
                        // 1, comm 2 and vat 0, disc is 1 × 100 × 2 / 100 = 2, so cost is 98.
                        if(Double.valueOf(comm) != 0){
                            disc = Double.valueOf(comm_amt) * amount * Double.valueOf(comm) / 100;
                        }
                        if(Double.valueOf(vat) != 0){
                            vc = Double.valueOf(comm_amt) * amount * Double.valueOf(vat) / 100;
                        }
                        cost = amount + vc - disc;

                        //check cost range
                        if(Double.valueOf(min)<=cost && Double.valueOf(max)>=cost ){

                            // 2 stays unless usr_info entries 9 and 7 together cover cost. For
                            // example, 50 + 40 against a cost of 98 gives 2, and 60 + 40 gives 3.
                            valid=2;
                            //check reseller balance
                            if(Double.valueOf(
                                    bundle.getStringArrayList("usr_info").get(9).trim())+
                                    Double.valueOf(bundle.getStringArrayList("usr_info").get(7).trim())
                                    >= cost){//reseller balance

                                valid=3;

                            }

                        }else{
                            return 1;
                        }

                        return valid;

                    }//endif package and amount

                }//endif
            }//endif
        }//end for

        // Also returned when rows match the prefix but none match the type or length.
        return 0;

    }

    /**
     * Copies the PIN, NID and name flags from the first rate_info row whose service_id equals
     * ser_id, ignoring prefix and type. Without a match, the earlier values stay: 1, 0 and 0 at
     * start.
     */
    public void get_addition(){

        for(int i=0;i<bundle.getStringArrayList("rate_info").size();) {

            //rate_info
            String rate_id = bundle.getStringArrayList("rate_info").get(i++);
            String pin_no = bundle.getStringArrayList("rate_info").get(i++);
            String service_id = bundle.getStringArrayList("rate_info").get(i++);
            String prefix = bundle.getStringArrayList("rate_info").get(i++);
            String type_id = bundle.getStringArrayList("rate_info").get(i++);
            String comm_amt = bundle.getStringArrayList("rate_info").get(i++);
            String comm = bundle.getStringArrayList("rate_info").get(i++);
            String vat = bundle.getStringArrayList("rate_info").get(i++);
            String min = bundle.getStringArrayList("rate_info").get(i++);
            String max = bundle.getStringArrayList("rate_info").get(i++);
            String min_len = bundle.getStringArrayList("rate_info").get(i++);
            String max_len = bundle.getStringArrayList("rate_info").get(i++);
            String requr_pin = bundle.getStringArrayList("rate_info").get(i++);
            String nid = bundle.getStringArrayList("rate_info").get(i++);
            String name = bundle.getStringArrayList("rate_info").get(i++);

            if (Integer.valueOf(service_id) == ser_id) {

                _requr_pin = Integer.valueOf(requr_pin);
                _nid = Integer.valueOf(nid);
                _name = Integer.valueOf(name);

                // Stops at the first matching row, so later rows for the same service never change
                // the flags.
                break;
            }
        }
    }

}
