/*
 * Shows the user's recent service requests as a table and lets them place a new request through
 * two dialogs, one after the other. onCreate reads the user's values from the usr_info list in the
 * intent extras and builds a query URL from them. The XML reply is flattened into one list of
 * strings and passed to showTableLayout, and each service button stays hidden unless get_access
 * finds its number in the user's access list. A service button, or a ser_tag of 1 in the extras,
 * sets the shared fields ser_id, service, amount and prefix, then calls get_addition and opens
 * promot_recharge. Its CustomListener validates the entry through check_validation, which also
 * stores cost and num_prfx. promot_pin then confirms the request, and CustomListenerPin sends it
 * and restarts this activity with the updated bundle.
 */
package com.dravenix.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Space;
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

/**
 * Selection and pricing state lives in fields because the button handlers, both dialogs and the
 * validation loop run at different times and must all see the same service, amount, cost and
 * number prefix.
 */
public class RequestActivity extends AppCompatActivity {

    /**
     * Extras from the starting intent. The code changes this bundle in place (balance at usr_info
     * index 9, msg, ser_tag, tab_id) and passes it on whenever the activity restarts itself or
     * goes back, so those changes reach the next screen.
     */
    Bundle bundle;
    Button btnBack,btnRefresh,btnFlexi,btnBkash,btnDBBL,
            btnNagad,btnUCash,btnSCash,btnMyCash,btnTeleCash,btnMCash;
    TextView lblUser,lblBalance;
    /**
     * Shows the msg extra on start. After a send whose reply is not a number, it shows that reply,
     * and the restart carries its text forward as msg.
     */
    TextView txtMsg;
    TableLayout table;

    /**
     * Only getUrl is used here. It is given usr_info index 2, and every query parameter below is
     * appended to the string it returns.
     */
    BCL bcl = new BCL();
    /**
     * A nonzero _requr_pin shows and checks the PIN field in the confirm dialog. Nonzero _nid or
     * _name shows the NID or name fields in the entry dialog. get_addition sets all three, and
     * promot_pin sets _requr_pin again before the PIN dialog is shown.
     */
    int _requr_pin = 1,_nid =0,_name=0;

    /**
     * ser_id is compared with service_id in each rate_info record and with the access numbers used
     * for the buttons. amount and prefix only prefill the entry dialog: 0 or an empty prefix
     * leaves the field blank.
     */
    int ser_id=1, amount=0;
    String service="",prefix="";
    /**
     * Set by check_validation to the rate_info prefix that the typed number starts with, then sent
     * unchanged as num_prfx in the request URL.
     */
    String num_prfx="";
    /**
     * Written by check_validation as amount plus surcharge minus discount, then read by promot_pin
     * for display and by CustomListenerPin for the URL. It keeps the value from the last check
     * until the next one.
     */
    double cost = 0.0;
    String id = "0";
    int add_id = 0;
    /**
     * Maps a row index k to that row's request id. A tapped view carries k as its view id, which
     * is how the details dialog finds the request. showTableLayout replaces the array on every
     * redraw.
     */
    String[] requestIds = new String[100];

    /**
     * Tag names for the details query, in the order that the three-argument showTableLayout
     * expects. Positions 0 to 11 pair with the twelve labels in field, and positions 12 to 16 (lv1
     * to lv5) form the chain shown in the dialog's label.
     */
    String pmt_filed = "service reseller date phone balance cost res_bal send_number trxid ip status msg lv1 lv2 lv3 lv4 lv5";
    /**
     * Labels for the first twelve detail values. The count of words here sets how many rows the
     * details table gets.
     */
    String field = "Service Reseller Date Number Amount Cost Balance Sender TrxID IP Status Messege";
    /**
     * Tag names for the list query. The parser emits values in exactly this order and
     * showTableLayout reads them back in the same order, eleven per request, so reordering these
     * words shifts every column.
     */
    String header = "date status service phone balance reseller cost res_bal send_number my_balance id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request);

        table = (TableLayout) findViewById(R.id.myTable);
        txtMsg = (TextView) findViewById(R.id.txtMsg);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnFlexi = (Button) findViewById(R.id.btnFlexi);
        btnBkash = (Button) findViewById(R.id.btnBkash);
        btnDBBL = (Button) findViewById(R.id.btnDBBL);
        btnMCash = (Button) findViewById(R.id.btnMCash);
        btnNagad = (Button) findViewById(R.id.btnNagad);
        btnUCash = (Button) findViewById(R.id.btnUCash);
        btnSCash = (Button) findViewById(R.id.btnSCash);
        btnMyCash = (Button) findViewById(R.id.btnMyCash);
        btnTeleCash = (Button) findViewById(R.id.btnTeleCash);

        lblUser = (TextView) findViewById(R.id.lblUser);
        lblBalance = (TextView) findViewById(R.id.lblBalance);

        // The extras must hold usr_info and rate_info as flat string lists. From usr_info this
        // code reads index 1 (userid), 2 (getUrl input), 3, 6 (mac), 7, 9 (balance), 10 (level),
        // 11 (access list), 12 (session_id), 16, 17, 18 and 19 (title), so the list needs at least
        // twenty entries.
        bundle = getIntent().getExtras();
        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3)+"\n" + bundle.getStringArrayList("usr_info").get(9) +" Tk.");
        setTitle(bundle.getStringArrayList("usr_info").get(19));
        // On a restart this holds the message carried over by the previous instance: empty after
        // Refresh, or whatever txtMsg showed after a send.
        txtMsg.setText(bundle.getString("msg"));

        // The list query passes 0 as its first argument and the user id as its second. The query
        // text and the header words are Base64-encoded before being appended. Index -1 selects the
        // reply form that the parser below expects.
        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2))
                .concat("&query=")
                .concat(Base64.encodeToString("Call usp_select_request_android(0,".concat(bundle.getStringArrayList("usr_info").get(1))
                                .concat(",'','','');").getBytes(),
                        Base64.DEFAULT))
                .concat("&index=-1")
                .concat("&header=")
                .concat(Base64.encodeToString(header.getBytes(),
                        Base64.DEFAULT));

        // The task is started with execute(), and its reply reaches processFinish as one string.
        // header and mode 1 are passed in with the URL.
        new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String output)
            {
                // A blank reply leaves the table empty and shows no message.
                if(!output.trim().equals(""))
                {
                    ArrayList arrayMain = new ArrayList();
                    try
                    {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(output));
                        Document doc = db.parse(is);

                        // Tags are split on single whitespace characters, which works because
                        // header uses single spaces. Each value is then looked up by tag name
                        // inside every info element.
                        String[] a_field = header.split("\\s");

                        // The inner pass collects every info element in the document and runs once
                        // for each all_info element. Each info adds eleven values to arrayMain, in
                        // header order.
                        NodeList nodes = doc.getElementsByTagName("all_info");
                        for (int i = 0; i < nodes.getLength(); i++) {
                            NodeList row = doc.getElementsByTagName("info");
                            for (int j = 0; j < row.getLength(); j++)
                            {
                                Element line = (Element) row.item(j);

                                for (int k = 0; k < a_field.length; k++)
                                {
                                    // If an info element lacks one of the tags, item(0) is null
                                    // and the lookup throws. The catch below then prints the
                                    // error, and none of the rows are drawn.
                                    arrayMain.add(getCharacterDataFromElement((Element) line.getElementsByTagName(a_field[k].trim()).item(0)));
                                }
                            }
                        }

                        showTableLayout(arrayMain);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }, RequestActivity.this,url, header,1).execute();

        // Each button's access number equals the ser_id its handler sets (1, 3 to 10). GONE
        // removes the button from the layout instead of leaving a gap.
        if(!get_access("1")) { btnFlexi.setEnabled(false); btnFlexi.setVisibility(View.GONE); }
        btnFlexi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // amount and prefix are reset so a prefill from the ser_tag path doesn't reappear.
                // get_addition must run before promot_recharge because the dialog reads the _nid
                // and _name flags it sets.
                ser_id = 1; service = "FlexiLoad"; amount = 0; prefix = "";
                get_addition();
                promot_recharge();
            }
        });

        if(!get_access("3")) { btnBkash.setEnabled(false); btnBkash.setVisibility(View.GONE); }
        btnBkash.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) { ser_id = 3; service = "bKash"; amount = 0; prefix = "";

                get_addition();
                promot_recharge();
            }
        });

        if(!get_access("4")) { btnDBBL.setEnabled(false); btnDBBL.setVisibility(View.GONE); }
        btnDBBL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Service 4 is the one cash service whose request type in CustomListener does not
                // depend on the first radio button.
                ser_id = 4; service = "Rocket"; amount = 0; prefix = "";

                get_addition();
                promot_recharge();
            }
        });

        if(!get_access("5")) { btnNagad.setEnabled(false); btnNagad.setVisibility(View.GONE); }
        btnNagad.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ser_id = 5; service = "Nagad"; amount = 0; prefix = "";

                get_addition();
                promot_recharge();
            }
        });

        if(!get_access("6")) { btnUCash.setEnabled(false); btnUCash.setVisibility(View.GONE); }
        btnUCash.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ser_id = 6; service = "U Cash"; amount = 0; prefix = "";

                get_addition();
                promot_recharge();
            }
        });

        if(!get_access("7")) { btnSCash.setEnabled(false); btnSCash.setVisibility(View.GONE); }
        btnSCash.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ser_id = 7; service = "Sure Cash"; amount = 0; prefix = "";

                get_addition();
                promot_recharge();
            }
        });

        if(!get_access("8")) { btnMyCash.setEnabled(false); btnMyCash.setVisibility(View.GONE); }
        btnMyCash.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ser_id = 8; service = "My Cash"; amount = 0; prefix = "";

                get_addition();
                promot_recharge();
            }
        });

        if(!get_access("9")) { btnTeleCash.setEnabled(false); btnTeleCash.setVisibility(View.GONE); }
        btnTeleCash.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ser_id = 9; service = "Tele Cash"; amount = 0; prefix = "";

                get_addition();
                promot_recharge();
            }
        });

        if(!get_access("10")) { btnMCash.setEnabled(false); btnMCash.setVisibility(View.GONE); }
        btnMCash.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                ser_id = 10; service = "MCash"; amount = 0; prefix = "";

                get_addition();
                promot_recharge();
            }
        });

        // A caller that puts ser_tag 1 in the extras opens the entry dialog straight away with its
        // own service, amount and prefix. Refresh and the post-send restart set ser_tag to 0, so a
        // restart does not reopen the dialog.
        if(bundle.getInt("ser_tag") == 1)
        {
            ser_id = bundle.getInt("ser_id");
            service = bundle.getString("service");
            amount = bundle.getInt("amount");
            prefix = bundle.getString("prefix");

            get_addition();
            promot_recharge();
        }

        // Refresh reloads the list by relaunching this activity, not by querying again in place.
        // It resets the bundle to the service-1 defaults and clears msg.
        btnRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    Intent intent = new Intent(RequestActivity.this, RequestActivity.class);
                    // With CLEAR_TOP and this activity already on top, the current instance is
                    // finished and recreated, so onCreate runs again and fetches the list afresh.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    bundle.putString("Request", "Flexi");
                    bundle.putString("msg", "");
                    bundle.putInt("ser_id", 1);
                    bundle.putInt("ser_tag", 0);
                    bundle.putString("service", "FlexiLoad");
                    bundle.putInt("amount", 0 );
                    bundle.putString("prefix", "");

                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                catch (Exception e) {e.printStackTrace(); }
            }
        });

        // Going back sends the whole bundle to BaseActivity with tab_id 0, including any balance
        // updated on this screen. finish() removes this screen so Back doesn't return to it.
        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    bundle.putInt("tab_id",0);
                    Intent intent = new Intent(RequestActivity.this,BaseActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    finish();
                }
                catch (Exception e){e.printStackTrace(); }
            }
        });
    }

    /**
     * Reads the flat list eleven values at a time in header order. Each request becomes one
     * TableRow with four cells, 3%, 75%, 1% and 21% of the screen width and 180 px high, followed
     * by a thin spacer row. A list whose size isn't a multiple of eleven throws inside the loop;
     * the catch keeps the rows already added.
     */
    public void showTableLayout(ArrayList a)
    {
        // Clears earlier rows so a second call redraws rather than appends.
        table.removeAllViews();
        table.setStretchAllColumns(true);
        // Widths come from the display width in pixels using integer percentages. For example,
        // 1080 px gives cells of 32, 810, 10 and 226 px, because each division truncates.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        // Sized to the number of values, which is always at least the number of rows k can reach,
        // so requestIds[k] stays in bounds.
        requestIds = new String[a.size()];

        try
        {
            // k starts at -1 and is increased at the top of each pass, so the first request gets
            // row index 0.
            int k = -1;
            // i is advanced only by the eleven reads in the body, so every pass consumes exactly
            // one request.
            for (int i = 0; i < a.size();)
            {
                k +=1;
                String date = a.get(i++).toString().trim();
                String status = a.get(i++).toString().trim();
                String service = a.get(i++).toString().trim();
                String phone = a.get(i++).toString().trim();
                String balance = a.get(i++).toString().trim();
                String reseller = a.get(i++).toString().trim();
                String cost = a.get(i++).toString().trim();
                String res_bal = a.get(i++).toString().trim();
                String send_number = a.get(i++).toString().trim();
                String my_balance = a.get(i++).toString().trim();
                String id = a.get(i++).toString().trim();//to get popup details

                // The first row's my_balance replaces usr_info index 9. check_validation reads
                // that balance, and it is passed on in the bundle. lblBalance is not redrawn here.
                if(k==0)
                    bundle.getStringArrayList("usr_info").set(9, my_balance );

                requestIds[k] = id;//to get all ids

                TableRow row = new TableRow(this);
                TableRow.LayoutParams lp = new TableRow.LayoutParams
                        (TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                row.setLayoutParams(lp);
                row.setBackgroundColor(Color.LTGRAY);

                //start: for board design   --================================================
                int wid1 = (screenWidth * 3) / 100;
                // Narrow coloured strip at the left edge of each row.
                LinearLayout cell1 = new LinearLayout(this);
                cell1.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                cell1.setOrientation(LinearLayout.VERTICAL);
                lp = new TableRow.LayoutParams(wid1, 180);
                cell1.setLayoutParams(lp);
                row.addView(cell1);
                //end: for board design     --=================================================

                //start: Details  --================================================
                int wid2 = (screenWidth * 75) / 100;
                LinearLayout cell2 = new LinearLayout(this);
                cell2.setBackgroundColor(Color.WHITE);
                cell2.setGravity(Gravity.CENTER_VERTICAL);
                cell2.setOrientation(LinearLayout.VERTICAL);
                lp = new TableRow.LayoutParams(wid2, 180);
                cell2.setLayoutParams(lp);

                //start horizontal linearLayout1
                LinearLayout horizontal = new LinearLayout(this);
                // First line of the details cell: service and number, then the amount.
                horizontal.setOrientation(LinearLayout.HORIZONTAL);
                //start: SBNumber
                TextView label = new TextView(this);
                label.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                label.setPadding(10, 0, 0, 0);
                label.setTextSize(12);
                label.setTypeface(null, Typeface.BOLD);
                label.setText(service+":" );
                // promts_details gives the view id k and a click handler. Every text view in the
                // row except the Send label gets one, so tapping almost anywhere in a row opens
                // that request's details. Several views share the id k; it is used only as an
                // index into requestIds.
                promts_details(label,k);//to get popup details
                horizontal.addView(label);

                TextView value = new TextView(this);
                value.setTextColor(Color.rgb(109,0,109));
                value.setTextSize(15);
                value.setText(phone);
                promts_details(value,k);//to get popup details
                horizontal.addView(value);
                //end: SBNumber

                //start: TrxAmnt
                TextView label1 = new TextView(this);
                label1.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                label1.setTextSize(12);
                label1.setPadding(20, 0, 0,0);
                label1.setTypeface(null, Typeface.BOLD);
                label1.setText("Amt: ");
                promts_details(label1,k);//to get popup details
                horizontal.addView(label1);

                TextView value2 = new TextView(this);
                value2.setTextColor(Color.rgb(109,0,109));
                value2.setTextSize(16);
                value2.setText(balance);
                promts_details(value2,k);//to get popup details
                horizontal.addView(value2);
                //end: TrxAmnt

                cell2.addView(horizontal);
                //end horizontal linearLayout1

                //start horizontal linearLayout2
                LinearLayout horizontal2 = new LinearLayout(this);
                horizontal2.setOrientation(LinearLayout.HORIZONTAL);
                //start: Reseller
                TextView label4 = new TextView(this);
                label4.setTextColor(Color.rgb(165,165,165));
                label4.setPadding(10,0, 0,0);
                label4.setTypeface(null, Typeface.BOLD);
                label4.setTextSize(12);
                label4.setText("Resl:");
                promts_details(label4,k);//to get popup details
                horizontal2.addView(label4);

                TextView value4 = new TextView(this);
                value4.setTextColor(Color.rgb(104,104,104));
                value4.setTextSize(14);
                value4.setText(reseller);
                promts_details(value4,k);//to get popup details
                horizontal2.addView(value4);
                //end: Reseller

                //start: Cost
                TextView label5 = new TextView(this);
                label5.setTextColor(Color.rgb(165,165,165));
                label5.setTypeface(null, Typeface.BOLD);
                label5.setTextSize(12);
                label5.setPadding(20, 0, 0, 0);
                label5.setText("Cost:");
                promts_details(label5,k);//to get popup details
                horizontal2.addView(label5);

                TextView value5 = new TextView(this);
                value5.setTextColor(Color.rgb(104,104,104));
                value5.setTextSize(14);
                value5.setText(cost);
                promts_details(value5,k);//to get popup details
                horizontal2.addView(value5);
                //end: Cost

                cell2.addView(horizontal2);
                //end horizontal linearLayout2

                //start horizontal linearLayout3
                LinearLayout horizontal3 = new LinearLayout(this);
                horizontal3.setOrientation(LinearLayout.HORIZONTAL);
                //start: Sender
                TextView label8 = new TextView(this);
                label8.setTextColor(Color.rgb(109,0,109));
                label8.setPadding(10,0, 0,0);
                label8.setTypeface(null, Typeface.BOLD);
                label8.setTextSize(12);
                label8.setText("Send:");
                horizontal3.addView(label8);

                TextView value8 = new TextView(this);
                value8.setTextColor(Color.rgb(67,130,75));
                value8.setTextSize(15);
                value8.setText(send_number);
                promts_details(value8,k);//to get popup details
                horizontal3.addView(value8);
                //end: Sender

                //start: Balance
                TextView label9 = new TextView(this);
                label9.setTextColor(Color.rgb(109,0,109));
                label9.setTypeface(null, Typeface.BOLD);
                label9.setPadding(20, 0, 0, 0);
                label9.setTextSize(12);
                label9.setText("Bal:");
                promts_details(label9,k);//to get popup details
                horizontal3.addView(label9);

                TextView value9 = new TextView(this);
                value9.setTextColor(ContextCompat.getColor(this,R.color.colorPrimary));
                value9.setTextSize(15);
                value9.setText(res_bal);
                promts_details(value9,k);//to get popup details
                horizontal3.addView(value9);
                //end: Balance

                cell2.addView(horizontal3);
                //end horizontal linearLayout3

                row.addView(cell2);
                //end: Details    --================================================

                //start vertical lines      --================================================
                int wid4 = ( screenWidth * 1 ) / 100;
                // A 1%-wide cell holding three text views (grey, white, grey) under a 20 px top
                // padding, forming the divider between details and status.
                LinearLayout Pcell4 = new LinearLayout(this);
                Pcell4.setPadding(0, 20, 0, 0);
                Pcell4.setBackgroundColor(Color.WHITE);
                Pcell4.setOrientation(LinearLayout.VERTICAL);
                lp = new TableRow.LayoutParams(wid4, 180);
                Pcell4.setLayoutParams(lp);

                TextView cell4 = new TextView(this);
                cell4.setBackgroundColor(Color.rgb(119,119,119));

                Pcell4.addView(cell4);

                cell4 = new TextView(this);
                cell4.setBackgroundColor(Color.WHITE);

                Pcell4.addView(cell4);

                cell4 = new TextView(this);
                cell4.setBackgroundColor(Color.rgb(119,119,119));

                Pcell4.addView(cell4);
                row.addView(Pcell4);
                //end vertical lines        --================================================

                //start: Status     --================================================
                int wid5 = ( screenWidth * 21 ) / 100;
                // Status cell: the date above a coloured status word.
                LinearLayout cell = new LinearLayout(this);
                cell.setBackgroundColor(Color.WHITE);
                cell.setGravity(Gravity.CENTER_VERTICAL);
                cell.setOrientation(LinearLayout.VERTICAL);
                lp = new TableRow.LayoutParams(wid5, 180);
                cell.setLayoutParams(lp);

                //start: Stts1
                TextView date1 = new TextView(this);
                date1.setTextSize(12);
                date1.setTextColor(Color.BLACK);
                date1.setText(date  );
                date1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                promts_details(date1,k);//to get popup details
                cell.addView(date1);

                TextView stts1 = new TextView(this);
                stts1.setTextSize(13);
                stts1.setTypeface(null, Typeface.BOLD);

                // A Pending request whose amount (the balance column) is greater than usr_info
                // index 16 is shown as Waiting. With index 16 at 1000, a 1500 request reads
                // Waiting and a 500 request reads Pending.
                if(status.equals("Pending"))
                {
                    // A non-numeric amount or limit here throws to the outer catch before this row
                    // is added, so drawing stops at this request.
                    if(Double.parseDouble(balance) > Double.parseDouble(bundle.getStringArrayList("usr_info").get(16)))
                        stts1.setText("Waiting");
                    else
                        stts1.setText(status);
                }
                else
                    stts1.setText(status);

                // Completed, Pending, Processed, Failed and Canceled each get a colour. Any other
                // status keeps the default text colour.
                if(status.equals("Completed"))      stts1.setTextColor( ContextCompat.getColor(this,R.color.colorPrimary));
                else if(status.equals("Pending"))
                {
                    try
                    {
                        // Uses the same comparison as the label above: red for Waiting and orange
                        // for plain Pending. A parse failure falls back to orange.
                        if(Double.parseDouble(balance) > Double.parseDouble(bundle.getStringArrayList("usr_info").get(16)))
                            stts1.setTextColor(Color.rgb(252,3,65));
                        else
                            stts1.setTextColor(Color.rgb(242,57,2));
                    }
                    catch (Exception e) {stts1.setTextColor(Color.rgb(242,57,2));}
                }
                else if(status.equals("Processed")) stts1.setTextColor(Color.MAGENTA);
                else if(status.equals("Failed"))    stts1.setTextColor(Color.GRAY);
                else if(status.equals("Canceled"))  stts1.setTextColor(Color.LTGRAY);

                stts1.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                promts_details(stts1,k);
                cell.addView(stts1);
                //end: Stts1

                row.addView(cell);
                //end: Status          --================================================

                table.addView(row);

                // Separate row holding a 10 px Space, giving the gap between requests.
                TableRow row4 = new TableRow(this);
                TableRow.LayoutParams lp4 = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT);
                row4.setLayoutParams(lp4);

                Space sp = new Space(this);
                sp.setMinimumHeight(10);
                row4.addView(sp);

                table.addView(row4);
            }
        }
        catch (Exception e) { e.printStackTrace(); }
    }

    /**
     * Returns the data of the element's first child only when that child is text or CDATA. An
     * empty element, or one whose first child is another element, gives an empty string. A null
     * element throws NullPointerException.
     */
    public static String getCharacterDataFromElement(Element e)
    {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    /**
     * Builds the entry dialog from R.layout.prompts, adjusts its radio buttons to ser_id, and
     * attaches CustomListener to Send once the dialog is showing. It reads service, ser_id,
     * prefix, amount, _nid and _name, so those fields must be set before it is called.
     */
    public void promot_recharge()
    {

        LayoutInflater li = LayoutInflater.from(this);
        // Inflated with no parent because the builder attaches the view to the dialog.
        View promptsView = li.inflate(R.layout.prompts, null);

        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);

        alertDialogBuilder.setView(promptsView);

        final EditText txtNumber = (EditText) promptsView.findViewById(R.id.txtNumber);
        final EditText txtAmount = (EditText) promptsView.findViewById(R.id.txtAmount);
        final TextView lblPkg = (TextView) promptsView.findViewById(R.id.lblPkg);
        final RadioButton rdoPrepaid = (RadioButton) promptsView.findViewById(R.id.rdoPrepaid);
        final RadioButton rdoPostPaid = (RadioButton) promptsView.findViewById(R.id.rdoPostPaid);
        final RadioButton rdoSkitto = (RadioButton) promptsView.findViewById(R.id.rdoSkitto);

        TextView lblTitle = (TextView) promptsView.findViewById(R.id.lblTitle);
        EditText txtNid = (EditText) promptsView.findViewById(R.id.txtNid);
        EditText txtName = (EditText) promptsView.findViewById(R.id.txtName);

        TextView lblNid = (TextView) promptsView.findViewById(R.id.lblNid);
        TextView lblName = (TextView) promptsView.findViewById(R.id.lblName);

        final RadioButton rdoGp = (RadioButton) promptsView.findViewById(R.id.rdoGp);
        final RadioButton rdoBl = (RadioButton) promptsView.findViewById(R.id.rdoBl);
        final RadioButton rdoRb = (RadioButton) promptsView.findViewById(R.id.rdoRb);
        final RadioButton rdoAr = (RadioButton) promptsView.findViewById(R.id.rdoAr);
        final RadioButton rdoTt = (RadioButton) promptsView.findViewById(R.id.rdoTt);

        // The five operator radios are unchecked by hand. Clicking rdoGp, rdoRb or rdoAr unchecks
        // rdoBl and rdoTt, and clicking rdoBl or rdoTt unchecks rdoGp, rdoRb and rdoAr.
        rdoGp.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    rdoBl.setChecked(false); rdoTt.setChecked(false);
                }
                catch (Exception e){  e.printStackTrace(); }
            }
        });

        rdoRb.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    rdoBl.setChecked(false); rdoTt.setChecked(false);
                }
                catch (Exception e){  e.printStackTrace(); }
            }
        });

        rdoAr.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    rdoBl.setChecked(false); rdoTt.setChecked(false);
                }
                catch (Exception e){  e.printStackTrace(); }
            }
        });


        rdoTt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    rdoGp.setChecked(false); rdoRb.setChecked(false); rdoAr.setChecked(false);
                }
                catch (Exception e){  e.printStackTrace(); }
            }
        });

        rdoBl.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    rdoGp.setChecked(false); rdoRb.setChecked(false); rdoAr.setChecked(false);
                }
                catch (Exception e){  e.printStackTrace(); }

            }
        });

        // This watcher is added before the prefix is prefilled further down, so a three-digit
        // prefix passed in also selects an operator radio.
        txtNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Runs only when the field holds exactly three characters. A fourth digit changes
                // nothing, and deleting back to three runs the mapping again.
                if(txtNumber.length() == 3)
                {
                    int opt = 3;
                    // 017 and 013 give 0 or 1, which check rdoGp. 019 and 014 give 2 or 3 (rdoBl),
                    // 018 gives 4 (rdoRb), 016 gives 5 (rdoAr) and 015 gives 6 (rdoTt). Any other
                    // prefix gives -1, which matches no case and leaves the radios alone.
                    switch (txtNumber.getText().toString().trim())
                    {
                        case "017": opt=0; break;
                        case "013": opt=1; break;
                        case "014": opt=3; break;
                        case "019": opt=2; break;
                        case "016": opt=5; break;
                        case "018": opt=4; break;
                        case "015": opt=6; break;
                        default:    opt=-1;
                    }
                    switch (opt)
                    {
                        case 0: case 1:
                            rdoGp.setChecked(true); rdoBl.setChecked(false); rdoTt.setChecked(false); break;
                        case 2: case 3:
                            rdoBl.setChecked(true); rdoGp.setChecked(false); rdoRb.setChecked(false); rdoAr.setChecked(false); break;
                        case 4:
                            rdoRb.setChecked(true); rdoBl.setChecked(false); rdoTt.setChecked(false); break;
                        case 5:
                            rdoAr.setChecked(true); rdoBl.setChecked(false); rdoTt.setChecked(false); break;
                        case 6:
                            rdoTt.setChecked(true); rdoGp.setChecked(false); rdoRb.setChecked(false); rdoAr.setChecked(false); break;
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // The NID and name fields are hidden unless get_addition set their flags, but their text
        // is always passed on, empty when hidden.
        if(_nid == 0)
        {
            txtNid.setVisibility(View.GONE);
            lblNid.setVisibility(View.GONE);
        }

        if(_name == 0)
        {
            txtName.setVisibility(View.GONE);
            lblName.setVisibility(View.GONE);
        }

        // lblPkg is never shown in this dialog. INVISIBLE keeps its space in the layout.
        lblPkg.setVisibility(View.INVISIBLE);
        lblTitle.setText(service);
        // Service 1 uses three type radios and the operator radios. Service 3 uses two types and
        // hides the operators. All other services keep only the first radio, labelled for cash in.
        if(ser_id == 1)
        {
            rdoPrepaid.setText("Prepaid");
            rdoPostPaid.setText("PostPaid");
            rdoSkitto.setText("Skitto");
        }
        else if(ser_id==3)
        {
            rdoPrepaid.setText("Cash In");
            rdoPostPaid.setText("Cash Out");
            rdoSkitto.setVisibility(View.INVISIBLE); rdoGp.setVisibility(View.INVISIBLE);
            rdoRb.setVisibility(View.INVISIBLE); rdoAr.setVisibility(View.INVISIBLE);
            rdoBl.setVisibility(View.INVISIBLE); rdoTt.setVisibility(View.INVISIBLE);
        }
        else
        {
            rdoPrepaid.setText("Cash In");
            rdoSkitto.setVisibility(View.INVISIBLE); rdoPostPaid.setVisibility(View.INVISIBLE);
            rdoGp.setVisibility(View.INVISIBLE); rdoRb.setVisibility(View.INVISIBLE);
            rdoAr.setVisibility(View.INVISIBLE); rdoBl.setVisibility(View.INVISIBLE); rdoTt.setVisibility(View.INVISIBLE);
        }

        // Setting the prefix here runs the watcher above, so rdoGp through rdoTt can already be
        // checked when the dialog opens.
        if(!prefix.trim().equals("")) txtNumber.setText(prefix);
        if(amount != 0) txtAmount.setText(String.valueOf(amount));

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Send",new DialogInterface.OnClickListener()
                {
                    // This listener is needed so the dialog creates a positive button. Because the
                    // dialog is not cancelable, it closes only through Cancel or through the
                    // CustomListener attached below.
                    public void onClick(DialogInterface dialog,int id)
                    {

                    }
                })
        ;

        // create alert dialog
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

        // getButton returns the button only after show(). Replacing its click listener bypasses
        // the dialog's automatic dismiss, so a validation failure can set an error and return
        // while the dialog stays open.
        Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(new RequestActivity.CustomListener(alertDialog,
                                                                txtNumber,txtAmount,
                                                                txtName,txtNid,
                                                                rdoPrepaid,rdoSkitto,ser_id,
                                                                rdoGp,rdoBl,rdoRb,rdoAr,rdoTt));
    }

    /**
     * Validates the entry dialog and turns the service and radio choice into an operator code, a
     * request type and a display name, then opens the PIN dialog. Its own ser_id copy drives the
     * branches here, while check_validation reads the activity's ser_id field.
     */
    class CustomListener implements View.OnClickListener
    {
        private final Dialog dialog;
        private final EditText txtNumber;
        private final EditText txtAmount;
        private final EditText txtName;
        private final EditText txtNid;
        private final RadioButton rdoPre;
        private final RadioButton rdoSkt;
        private final int ser_id;
        private final RadioButton rdoGp, rdoBl, rdoRb, rdoAr, rdoTt;


        public CustomListener(Dialog dialog, EditText txtNumber, EditText txtAmount, EditText txtName, EditText txtNid, RadioButton rdoPre, RadioButton rdoSkt, int ser_id, RadioButton rdoGp, RadioButton rdoBl, RadioButton rdoRb, RadioButton rdoAr, RadioButton rdoTt) {
            this.dialog = dialog;
            this.txtNumber = txtNumber;
            this.txtAmount = txtAmount;
            this.txtName = txtName;
            this.txtNid = txtNid;
            this.rdoPre = rdoPre;
            this.rdoSkt = rdoSkt;
            this.ser_id = ser_id;
            this.rdoGp = rdoGp;
            this.rdoBl = rdoBl;
            this.rdoRb = rdoRb;
            this.rdoAr = rdoAr;
            this.rdoTt = rdoTt;
        }
        public void onClick(View v)
        {
            try
            {
                //=========================================================
                int opt = 0, req_opt = 0;
                // opt is the operator_code that check_validation matches in rate_info. For
                // example, service 1 gives 14 when rdoSkt is checked, 1 when rdoPre is checked and
                // 2 otherwise. Service 3 gives 6 or 5, and services 4 to 10 give 7 to 13 when
                // rdoPre is checked, else 2.
                String req_type_id="2", req_niddle_name="";

                if(ser_id == 1 )
                {
                    if(rdoSkt.isChecked()) opt = 14;
                    else if(rdoPre.isChecked()) opt = 1;//Prepaid
                    else opt = 2;//Postpaid
                }
                else if(ser_id == 3)
                {
                    if(rdoPre.isChecked()) opt = 6;//cash in
                    else opt = 5;//cash out
                }
                else if(ser_id == 4)
                {
                    if(rdoPre.isChecked()) opt = 7;
                    else opt = 2;
                }
                else if(ser_id == 5)
                {
                    if(rdoPre.isChecked()) opt = 8;
                    else opt = 2;
                }
                else if(ser_id == 6)
                {
                    if(rdoPre.isChecked()) opt = 9;
                    else opt = 2;
                }
                else if(ser_id == 7)
                {
                    if(rdoPre.isChecked()) opt = 10;
                    else opt = 2;
                }
                else if(ser_id == 8)
                {
                    if(rdoPre.isChecked()) opt = 11;
                    else opt = 2;
                }
                else if(ser_id == 9)
                {
                    if(rdoPre.isChecked()) opt = 12;
                    else opt = 2;
                }
                else if(ser_id == 10)
                {
                    if(rdoPre.isChecked()) opt = 13;
                    else opt = 2;
                }
                else
                {
                    opt = 2;
                }

                //=========================================================
                if(txtNumber.getText().toString().trim().length() == 0){ txtNumber.setError("Enter mobile no."); return; }
                // The empty checks come before parsing, so Integer.valueOf never sees blank text.
                // A non-numeric or out-of-range amount still throws NumberFormatException, and the
                // catch at the end then closes the dialog with no message.
                if(txtAmount.getText().toString().trim().length() == 0){ txtAmount.setError("Enter amount no."); return; }

                //=========================================================
                if(ser_id == 1)
                {
                    // For service 1 an operator must be chosen; the error is shown on the amount
                    // field. The first checked radio, tested in the order below, sets req_opt from
                    // 1 to 5 and the display name.
                    if(!rdoGp.isChecked() && !rdoBl.isChecked() && !rdoRb.isChecked() && !rdoAr.isChecked() && !rdoTt.isChecked())
                    {
                        txtAmount.setError("Select operator");
                        return;
                    }
                    if(rdoGp.isChecked())         { req_opt = 1;  req_niddle_name = "Grameen";  }
                    else if(rdoBl.isChecked())    { req_opt = 2;  req_niddle_name = "Banglalink"; }
                    else if(rdoRb.isChecked())    { req_opt = 3;  req_niddle_name = "Robi"; }
                    else if(rdoAr.isChecked())    { req_opt = 4;  req_niddle_name = "Airtel"; }
                    else if(rdoTt.isChecked())    { req_opt = 5;  req_niddle_name = "Teletalk"; }
                }
                //=========================================================

                int chk = check_validation(txtNumber.getText().toString().trim(),Integer.valueOf(txtAmount.getText().toString().trim()),opt);
                //chk: 0=invalid number, 1=invalid amount, 2=insuficient balance,3=valid
                if(chk == 0) { txtNumber.setError("Invalid mobile no."); return;  }
                else if(chk == 1) { txtAmount.setError("Invalid amount."); return;  }
                else if(chk == 2) { txtAmount.setError("Insuficent reseller balance."); return;  }


                // FlexiLoad keeps the operator name chosen above
                if(ser_id == 1 )
                {
                    // For service 1 the type is 14 for rdoSkt, 1 for rdoPre, and otherwise stays
                    // at the default 2. req_opt keeps the operator number chosen above.
                    if(rdoSkt.isChecked()){ req_type_id = "14"; }
                    else if(rdoPre.isChecked()){ req_type_id = "1"; }
                }
                else if(ser_id == 3)
                {
                    // Service 3 sets type 6 with req_opt 6 when rdoPre is checked, otherwise type
                    // 5 with req_opt 7.
                    if(rdoPre.isChecked()){ req_type_id = "6"; req_niddle_name = "bKash In"; req_opt = 6; }//cash in
                    else{ req_type_id = "5"; req_niddle_name = "bKash Out"; req_opt = 7; }//cash out
                }
                else if(ser_id == 4)
                {
                    // Service 4 sets type 7 and req_opt 8 without looking at any radio.
                    req_type_id = "7"; req_niddle_name = "Rocket"; req_opt = 8;
                }
                else if(ser_id == 5)
                {
                    // Services 5 to 10 follow one pattern: with rdoPre checked they get types 8 to
                    // 13 and req_opt 9 to 14; otherwise type 2 with req_opt 0 and an empty name.
                    // For example, service 7 with rdoPre gives type 10 and req_opt 11.
                    if(rdoPre.isChecked()){ req_type_id = "8"; req_niddle_name = "Nagad"; req_opt = 9; }
                    else { req_type_id = "2"; }
                }
                else if(ser_id == 6)
                {
                    if(rdoPre.isChecked()){ req_type_id = "9"; req_niddle_name = "U Cash"; req_opt = 10; }
                    else { req_type_id = "2"; }
                }
                else if(ser_id == 7)
                {
                    if(rdoPre.isChecked()){ req_type_id = "10"; req_niddle_name = "Sure Cash"; req_opt = 11; }
                    else { req_type_id = "2"; }
                }
                else if(ser_id == 8)
                {
                    if(rdoPre.isChecked()){ req_type_id = "11"; req_niddle_name = "My Cash"; req_opt = 12; }
                    else { req_type_id = "2"; }
                }
                else if(ser_id == 9)
                {
                    if(rdoPre.isChecked()){ req_type_id = "12"; req_niddle_name = "Tele Cash"; req_opt = 13; }
                    else { req_type_id = "2"; }
                }
                else if(ser_id == 10)
                {
                    if(rdoPre.isChecked()){ req_type_id = "13"; req_niddle_name = "M Cash"; req_opt = 14; }
                    else { req_type_id = "2"; }
                }
                else
                {
                    req_type_id = "2";
                }

                // Reached only after check_validation accepted the entry, so cost and num_prfx now
                // hold this entry's values. The field texts are passed as typed.
                promot_pin(txtNumber.getText().toString(),
                        txtAmount.getText().toString(),
                        txtName.getText().toString(),
                        txtNid.getText().toString(),
                        req_type_id,
                        req_opt,
                        req_niddle_name);

            }
            catch (Exception e) {e.printStackTrace(); }

            // Runs after a successful hand-off and after any caught exception. The early returns
            // above skip it, which leaves the entry dialog open for correction.
            dialog.cancel();
        }
    }

    /**
     * Shows a summary of service, operator, number, amount and the cost from the last
     * check_validation, plus an optional PIN field, then attaches CustomListenerPin to Confirm
     * after show().
     */
    public void promot_pin(String number, final String amount, final String name, final String nid, final String type_id, final int opt, String operator)
    {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.prompts_pin, null);

        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        TextView lblService = (TextView) promptsView.findViewById(R.id.lblService);
        lblService.setText("Service : ".concat(service));

        TextView lblOpt = (TextView) promptsView.findViewById(R.id.lblOpt);
        lblOpt.setText("Operator : ".concat(operator));

        TextView lblNumber = (TextView) promptsView.findViewById(R.id.lblNumber);
        lblNumber.setText("Mobile : ".concat(number));

        TextView lblAmount = (TextView) promptsView.findViewById(R.id.lblAmount);
        lblAmount.setText("Amount : ".concat(amount));

        TextView lblCost = (TextView) promptsView.findViewById(R.id.lblCost);
        // cost is a double, so it shows with a decimal point. With amount 100, base_rate 1 and
        // discount_rate 2, it reads 98.0.
        lblCost.setText("Cost : ".concat(String.valueOf(cost)));

        TextView lblPin = (TextView) promptsView.findViewById(R.id.lblPin);
        final EditText txtPin = (EditText) promptsView.findViewById(R.id.txtPin);

        // This replaces the pin flag that get_addition read from rate_info. Service 1 uses
        // usr_info index 17 and every other service index 18. A non-numeric value throws back into
        // CustomListener, whose catch closes the entry dialog.
        if(ser_id == 1)  _requr_pin = Integer.parseInt(bundle.getStringArrayList("usr_info").get(17));
        else    _requr_pin =  Integer.parseInt(bundle.getStringArrayList("usr_info").get(18));

        // A flag of 0 hides the PIN row, and CustomListenerPin then skips the PIN check.
        if(_requr_pin == 0){ lblPin.setVisibility(View.GONE); txtPin.setVisibility(View.GONE); }

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Comfirm",new DialogInterface.OnClickListener() {
                    // Same placeholder as in the entry dialog. The real Confirm handler is
                    // attached after show(), so the dialog stays open while the PIN is wrong.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // create alert dialog
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

        // As in promot_recharge, the listener can only be replaced once the dialog is showing.
        Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        b.setOnClickListener(  new RequestActivity.CustomListenerPin(alertDialog, txtPin,number,amount,name,nid,type_id,opt) );

    }

    /**
     * Carries the values confirmed in the PIN dialog and sends the request. cost, num_prfx and
     * ser_id come from the activity's current fields at click time, not from copies.
     */
    class CustomListenerPin implements View.OnClickListener
    {
        private final Dialog dialog;
        private final EditText txtPin;

        private final String number;
        private final String amount;
        private final String name;
        private final String nid;
        private final String type_id;
        private final int opt;

        public CustomListenerPin(Dialog dialog, EditText txtPin, String number, String amount, String name, String nid, String type_id, int opt)
        {
            this.dialog = dialog;
            this.txtPin = txtPin;

            this.number = number;
            this.amount = amount;
            this.name = name;
            this.nid = nid;
            this.type_id = type_id;
            this.opt = opt;
        }
        public void onClick(View v)
        {
            try
            {

                // When a PIN is required, the trimmed entry must equal rate_info index 1. A blank
                // or different entry sets an error and returns, leaving the dialog open.
                if(_requr_pin != 0)
                {
                    if(txtPin.getText().toString().trim().length() == 0){ txtPin.setError("Provide your pin."); return; }
                    if(!txtPin.getText().toString().trim().equals(bundle.getStringArrayList("rate_info").get(1))){ txtPin.setError("Invalid pin."); return; }

                }
                // Unlike the list queries, this query is not Base64-encoded. usr_info index 10 is
                // appended to the procedure name and also sent as level. Only name and nid go
                // through Uri.encode. replace strips newlines from the whole string built so far,
                // including the getUrl part, before index -7 is added.
                String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2))
                        .concat("&query=")
                        .concat("Call usp_execute_request_level").concat(bundle.getStringArrayList("usr_info").get(10))
                                .concat("&userid=").concat(bundle.getStringArrayList("usr_info").get(1))
                                .concat("&session_id=").concat(bundle.getStringArrayList("usr_info").get(12))
                                .concat("&phone=").concat(number)
                                .concat("&balance=").concat(amount)
                                .concat("&cost=").concat(String.valueOf(cost))
                                .concat("&num_prfx=").concat(num_prfx)
                                .concat("&name=").concat(Uri.encode(name)).concat("&nid=").concat(Uri.encode(nid))
                                .concat("&type=").concat(type_id)
                                .concat("&level=").concat(bundle.getStringArrayList("usr_info").get(10))
                                .concat("&mac=").concat(bundle.getStringArrayList("usr_info").get(6))
                                .concat("&service=").concat(String.valueOf(ser_id))
                                .concat("&opt=").concat(String.valueOf(opt))
                                .replace("\n", "")
                                .concat("&index=-7");

                // Mode 2 is used with an empty header. The reply is treated as a plain value
                // rather than XML.
                new MyAsyncTaskUrl(new AsyncResponseUrl() {
                    @Override
                    public void processFinish(String output) {
                        try
                        {
                            // A numeric reply is taken as the new balance, for example "250"
                            // becomes 250.0 at usr_info index 9. Any other reply, including an
                            // empty one, throws NumberFormatException and ends up in txtMsg.
                            double amt = Double.valueOf(output.trim());
                            bundle.getStringArrayList("usr_info").set(9, String.valueOf(amt));

                            // Restarts this activity the same way Refresh does, but keeps the
                            // current message and the last service fields in the bundle. ser_tag 0
                            // stops the entry dialog from reopening.
                            Intent intent = new Intent(RequestActivity.this, RequestActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            bundle.putString("Request","Flexi");
                            bundle.putString("msg",txtMsg.getText().toString());
                            bundle.putInt("ser_tag",0);

                            intent.putExtras(bundle);
                            startActivity(intent);
                        }
                        catch (Exception e)
                        {
                            // The reply text is shown as it is, and the activity is not restarted.
                            txtMsg.setText(output.trim());
                            e.printStackTrace(); }
                    }
                }, RequestActivity.this,url,"",2).execute();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // Closes the PIN dialog once the request is started or an exception is caught. A
            // failed PIN check returns before reaching this line.
            dialog.cancel();
        }
    }

    /**
     * Reads rate_info as records of fifteen strings in a fixed field order. It returns on the
     * first record that matches ser_id, the number's prefix, the operator code and the length
     * range, and that record's cost rules decide the result. A record whose prefix matches but
     * whose operator or length doesn't is skipped, though num_prfx still takes its prefix. With no
     * matching record the result is 0.
     */
    public int check_validation(String number, int amount, int opt)
    {
        //chk: 0=invalid number, 1=invalid amount, 2=insuficient balance,3=valid
        String rate_id,rate_code,service_id,number_prefix,operator_code,base_rate,discount_rate,surcharge_rate,min_cost,
                max_cost,min_length,max_length,pin_required,nid_required,name_required;

        int idx=0;
        // The list must hold a whole number of fifteen-string records. Otherwise a get() runs past
        // the end, and the exception reaches CustomListener, which closes the dialog.
        while (idx < bundle.getStringArrayList("rate_info").size())
        {
            rate_id = bundle.getStringArrayList("rate_info").get(idx++);
            rate_code = bundle.getStringArrayList("rate_info").get(idx++);
            service_id = bundle.getStringArrayList("rate_info").get(idx++);
            number_prefix = bundle.getStringArrayList("rate_info").get(idx++);
            operator_code = bundle.getStringArrayList("rate_info").get(idx++);
            base_rate = bundle.getStringArrayList("rate_info").get(idx++);
            discount_rate = bundle.getStringArrayList("rate_info").get(idx++);
            surcharge_rate = bundle.getStringArrayList("rate_info").get(idx++);
            min_cost = bundle.getStringArrayList("rate_info").get(idx++);
            max_cost = bundle.getStringArrayList("rate_info").get(idx++);
            min_length = bundle.getStringArrayList("rate_info").get(idx++);
            max_length = bundle.getStringArrayList("rate_info").get(idx++);
            pin_required = bundle.getStringArrayList("rate_info").get(idx++);
            nid_required = bundle.getStringArrayList("rate_info").get(idx++);
            name_required = bundle.getStringArrayList("rate_info").get(idx++);

            // service_id, operator_code and the length bounds are parsed as integers. A
            // non-numeric value throws and ends the scan.
            if(Integer.valueOf(service_id) == ser_id)
            {
                // startsWith means an empty prefix matches any number, and a longer prefix only
                // matches numbers that begin with all of its digits.
                if(number.startsWith(number_prefix))
                {
                    num_prfx = number_prefix;

                    if (Integer.valueOf(operator_code) == opt && Integer.valueOf(min_length) <= number.length() && Integer.valueOf(max_length) >= number.length())
                    {
                        double dis = 0.0, surg = 0.0;
                        // Both rates are percentages of base_rate times amount. For example,
                        // amount 100, base_rate 1, discount 2.5 and surcharge 0 give a discount of
                        // 2.5 and no surcharge.
                        if (Double.valueOf(discount_rate) != 0.0) dis = (Double.valueOf(base_rate) * amount * Double.valueOf(discount_rate)) / 100;
                        if (Double.valueOf(surcharge_rate) != 0.0) surg = (Double.valueOf(base_rate) * amount * Double.valueOf(surcharge_rate)) / 100;

                        // The example above gives a cost of 100 + 0 - 2.5 = 97.5. cost is stored
                        // even when the result is 1 or 2, but promot_pin is opened only on 3.
                        cost = amount + surg - dis;
                        // Both bounds are inclusive. With min 10 and max 1000, a cost of 97.5
                        // passes and a cost of 5 returns 1.
                        if (Double.valueOf(min_cost) <= cost && Double.valueOf(max_cost) >= cost)
                        {
                            // The balance at usr_info index 9 plus the amount at index 7 must
                            // cover the cost. For example, 50 + 100 = 150 covers 97.5 and gives 3.
                            if (Double.valueOf(bundle.getStringArrayList("usr_info").get(9).trim()) + Double.valueOf(bundle.getStringArrayList("usr_info").get(7).trim()) >= cost) { return 3;   }
                            else { return 2; }

                        } else {  return 1; }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Copies the pin, NID and name flags from the first rate_info record whose service_id equals
     * ser_id, so ser_id must be set first. If no record matches, the previous flag values stay in
     * place.
     */
    public void get_addition()
    {
        String rate_id,rate_code,service_id,number_prefix,operator_code,base_rate,discount_rate,surcharge_rate,min_cost,
                max_cost,min_length,max_length,pin_required,nid_required,name_required;

        int idx=0;
        while (idx < bundle.getStringArrayList("rate_info").size())
        {
            rate_id = bundle.getStringArrayList("rate_info").get(idx++);
            rate_code = bundle.getStringArrayList("rate_info").get(idx++);
            service_id = bundle.getStringArrayList("rate_info").get(idx++);
            number_prefix = bundle.getStringArrayList("rate_info").get(idx++);
            operator_code = bundle.getStringArrayList("rate_info").get(idx++);
            base_rate = bundle.getStringArrayList("rate_info").get(idx++);
            discount_rate = bundle.getStringArrayList("rate_info").get(idx++);
            surcharge_rate = bundle.getStringArrayList("rate_info").get(idx++);
            min_cost = bundle.getStringArrayList("rate_info").get(idx++);
            max_cost = bundle.getStringArrayList("rate_info").get(idx++);
            min_length = bundle.getStringArrayList("rate_info").get(idx++);
            max_length = bundle.getStringArrayList("rate_info").get(idx++);
            pin_required = bundle.getStringArrayList("rate_info").get(idx++);
            nid_required = bundle.getStringArrayList("rate_info").get(idx++);
            name_required = bundle.getStringArrayList("rate_info").get(idx++);

            if(Integer.valueOf(service_id) == ser_id)
            {
                _requr_pin = Integer.valueOf(pin_required);
                _nid = Integer.valueOf(nid_required);
                _name = Integer.valueOf(name_required);
                break;
            }
        }
    }

    /**
     * Sets the view's id to the row index and adds a handler that reads the id back and looks up
     * requestIds. An index outside the array throws, and the error is caught and printed, so the
     * tap does nothing.
     */
    public void promts_details(TextView txt, final int key)
    {
        txt.setId(key);
        txt.setClickable(true);
        txt.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    int id = v.getId();
                    String requestId = requestIds[id];

                    promts_request(requestId);
                }
                catch (Exception e) { e.printStackTrace(); }
            }
        });
    }

    /**
     * Builds the details dialog and starts a query for one request. The query passes the request
     * id and the user id and uses pmt_filed as the header. The dialog is shown right after the
     * task is started, and tblData and lblRes are filled in processFinish when the reply arrives.
     */
    public void promts_request(String req)
    {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.prompts_req, null);

        final android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final TableLayout tblData = (TableLayout) promptsView.findViewById(R.id.tblData);
        final TextView lblRes = (TextView) promptsView.findViewById(R.id.lblRes);

        // req is inserted into the query text as it is, in the same call shape as the list query
        // but with a request id instead of 0.
        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2))
                .concat("&query=")
                .concat(Base64.encodeToString("Call usp_select_request_android("
                                .concat(req).concat(",")
                                .concat(bundle.getStringArrayList("usr_info").get(1))
                                .concat(",'','','');").getBytes(),
                        Base64.DEFAULT))
                .concat("&index=-1")
                .concat("&header=")
                .concat(Base64.encodeToString(pmt_filed.getBytes(),
                        Base64.DEFAULT));

        new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String output)
            {
                if(!output.trim().equals(""))
                {
                    ArrayList arrayMain = new ArrayList();
                    try
                    {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(output));
                        Document doc = db.parse(is);

                        String[] a_field = pmt_filed.split("\\s");

                        NodeList nodes = doc.getElementsByTagName("all_info");
                        for (int i = 0; i < nodes.getLength(); i++) {
                            // Same parsing as the list reply. Each info element adds seventeen
                            // values in pmt_filed order.
                            NodeList row = doc.getElementsByTagName("info");
                            for (int j = 0; j < row.getLength(); j++)
                            {
                                Element line = (Element) row.item(j);

                                for (int k = 0; k < a_field.length; k++)
                                {
                                    arrayMain.add(getCharacterDataFromElement((Element) line.getElementsByTagName(a_field[k].trim()).item(0)));
                                }
                            }
                        }

                        // Fills the dialog's own table and label, not the activity's request
                        // table.
                        showTableLayout(arrayMain, tblData, lblRes);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }, RequestActivity.this,url, pmt_filed,1).execute();

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("OK",new DialogInterface.OnClickListener() {
                    // Neither button is replaced after show(), so OK and Cancel both just close
                    // the dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        // create alert dialog
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();

    }

    /**
     * Shows one request in the details dialog. The first twelve values become three-column rows
     * (label, colon, value). Values 16 down to 12 are joined into the label above with "->". A
     * list shorter than seventeen values throws before any row is added, and the exception goes
     * back to processFinish's catch.
     */
    public void showTableLayout(ArrayList a, TableLayout t, TextView lb)
    {
        t.removeAllViews();
        t.setStretchAllColumns(true);
        // Puts the table in front of its siblings in the inflated layout.
        t.bringToFront();

        String[] f = field.split("\\s");
        String[] v = new String[f.length];
        for (int i = 0; i < f.length; i++)
        {
            // Only the first twelve values are read here, one for each label in field.
            v[i] = a.get(i).toString().trim();
        }

        String l = "";

        // lv5 comes first and lv1 last. With only lv3 "C" and lv1 "A" set, the label reads "C->A".
        // With only lv3 set, it reads "C->" with a trailing arrow.
        if(!a.get(16).toString().trim().equals(""))l = l.concat(a.get(16).toString().trim() +"->");
        if(!a.get(15).toString().trim().equals(""))l = l.concat(a.get(15).toString().trim() +"->");
        if(!a.get(14).toString().trim().equals(""))l = l.concat(a.get(14).toString().trim() +"->");
        if(!a.get(13).toString().trim().equals(""))l = l.concat(a.get(13).toString().trim() +"->");
        if(!a.get(12).toString().trim().equals(""))l = l.concat(a.get(12).toString().trim());

        lb.setText(l);

        for (int i = 0; i < f.length; i++)
        {
            try
            {
                // Each row has its own try, so a failure loses only that row.
                TableRow tr = new TableRow(this);
                tr.setPadding(70,0,10,0);
                TextView t1 = new TextView(this);
                t1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                String s = f[i];
                t1.setText(s);
                t1.setTextSize(16);
                // Each column of a row has a fixed height of 100 px.
                t1.setHeight(100);
                tr.addView(t1);

                TextView t3 = new TextView(this);
                s = ":";
                t3.setText(s);
                t3.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                t3.setTextSize(16);
                t3.setHeight(100);
                tr.addView(t3);

                //end of col1
                TextView t2 = new TextView(this);
                s = v[i];
                t2.setText(s);
                t2.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                t2.setTextSize(16);
                t2.setHeight(100);
                tr.addView(t2);

                t.addView(tr);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Splits usr_info index 11 on commas and reports whether any trimmed entry equals access_no
     * exactly. For example, "1, 3,10" grants 1, 3 and 10 but not 0 or 4, and an empty list grants
     * none of the button numbers.
     */
    public boolean get_access(String access_no)
    {
        boolean boo = false;

        String[] s = bundle.getStringArrayList("usr_info").get(11).split(",");
        for (int i = 0; i < s.length; i++)
        {
            if(s[i].trim().equals(access_no)) { boo = true; break;   }
        }

        return boo;
    }

}
