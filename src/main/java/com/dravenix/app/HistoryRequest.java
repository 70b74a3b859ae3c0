/*
 * Shows the user's request history, filtered by a mobile number and a from/to date range that
 * arrive in the launching intent's extras. onCreate puts those extras into the fields, builds a
 * URL from bcl.getUrl plus a Base64-encoded stored-procedure call and a Base64-encoded tag list,
 * and passes it to MyAsyncTaskUrl. The XML reply is flattened into one list of values, read tag by
 * tag in header order, and showTableLayout(ArrayList) draws one row for every eleven values.
 * Tapping a row's text finds the record id in requestIds and opens a detail dialog filled by a
 * second query. Go and Refresh restart this activity and Back returns to BaseActivity, all reusing
 * the shared bundle.
 */
package com.dravenix.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HistoryRequest extends AppCompatActivity {

    Button btnBack,btnGo,btnRefresh;
    EditText dtpFrom,dtpTo,txtMob;
    Bundle bundle;
    TextView lblUser,lblMsg,lblBalance;
    TableLayout table;
    /**
     * Its getUrl result for usr_info entry 2 is the prefix of both request URLs built in this
     * class.
     */
    BCL bcl = new BCL();
    String id="0";
    int add_id =0;
    /**
     * Row index to record id; a clicked view's id is the index. showTableLayout(ArrayList)
     * replaces it with an array as long as the flat data list and fills one slot per record.
     */
    String requestIds[] =new String[100];
    /**
     * Tag names read in this order from each info element of the detail reply; also sent
     * Base64-encoded as the header parameter. The detail dialog pairs the first twelve with the
     * labels in field and builds its heading from positions 12 to 16.
     */
    String pmt_filed="service reseller date phone balance cost res_bal send_number trxid ip status msg lv1 lv2 lv3 lv4 lv5 lv6";
    /**
     * Twelve labels matched by position with the first twelve pmt_filed values in the detail
     * dialog.
     */
    String field ="Service Reseller Date Number Amount Cost Balance Sender TrxID IP Status Messege";
    /**
     * Eleven tag names for the list query; showTableLayout(ArrayList) reads each record's values
     * in exactly this order, so any change here must be matched there.
     */
    String header = "date status service phone balance reseller cost res_bal send_number my_balance id";
    /**
     * false sends the picked date to dtpFrom, true to dtpTo; setDateFrom and setDateTo set it
     * before opening the shared picker.
     */
    boolean dtp_tag=false;
    private DatePicker datePicker;
    private Calendar calendar;
    /**
     * Today's date from onCreate, used as the picker's starting selection; month is zero-based as
     * Calendar returns it.
     */
    private int year, month, day;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_request);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // The extras must hold dt_from, dt_to, mobile and a usr_info list; if usr_info is absent,
        // getStringArrayList returns null and the calls below throw.
        bundle=getIntent().getExtras();
        table =(TableLayout) findViewById(R.id.myTable);
        btnBack=(Button)findViewById(R.id.btnBack);
        btnRefresh=(Button)findViewById(R.id.btnRefresh);
        lblUser=(TextView)findViewById(R.id.lblUser);
        lblBalance=(TextView)findViewById(R.id.lblBalance);
        lblMsg=(TextView)findViewById(R.id.lblMsg);
        dtpFrom=(EditText)findViewById(R.id.dtpFrom);
        dtpTo=(EditText)findViewById(R.id.dtpTo);
        txtMob=(EditText)findViewById(R.id.txtMob);
        btnGo= (Button) findViewById(R.id.btnGo);
        // The fields are filled from the bundle before the query is built, because the query reads
        // them back from the fields.
        dtpFrom.setText(bundle.getString("dt_from"));
        dtpTo.setText(bundle.getString("dt_to"));
        txtMob.setText(bundle.getString("mobile"));
        // usr_info entries used in this class: 1 and 2 feed the queries, 3 and 9 (with Tk. added)
        // are shown here, 16 is the threshold for Pending rows and 19 is the title.
        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3)+"\n"+bundle.getStringArrayList("usr_info").get(9)+" Tk.");
        setTitle(bundle.getStringArrayList("usr_info").get(19));
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the activities above BaseActivity and reopens it, adding tab_id 1 to the
                // same bundle, then finishes this screen.
                Intent i = new Intent(HistoryRequest.this,
                        BaseActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putInt("tab_id", 1);
                i.putExtras(bundle);
                startActivity(i);
                finish();
            }

        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Restarts with the bundle as it stands; the text now in the filter fields is
                    // not copied back, so the previous filters run again.
                    Intent i = new Intent(HistoryRequest.this,
                            HistoryRequest.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    i.putExtras(bundle);
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(HistoryRequest.this,
                        HistoryRequest.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The trimmed field values go into the bundle first, so the new instance's
                // onCreate shows them and queries with them.
                bundle.putString("dt_from",dtpFrom.getText().toString().trim());
                bundle.putString("dt_to",dtpTo.getText().toString().trim());
                bundle.putString("mobile",txtMob.getText().toString().trim());
                i.putExtras(bundle);
                startActivity(i);

            }

        });

        // The text is Call usp_select_request_android(0,<usr_info 1>,'<mobile>','<from>','<to>');
        // with each quoted value passed through MyProfile.escapeSql. A first argument of 0 selects
        // the list, where promts_request passes a record id instead. The call and the header names
        // are both Base64-encoded into the URL.
        String query=bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=").concat(Base64.encodeToString("Call usp_select_request_android(0,"
                .concat(bundle.getStringArrayList("usr_info").get(1)).concat(",'")
                .concat(MyProfile.escapeSql(txtMob.getText().toString().trim())).concat("','")
                .concat(MyProfile.escapeSql(dtpFrom.getText().toString().trim())).concat("','")
                .concat(MyProfile.escapeSql(dtpTo.getText().toString().trim())).concat("');").getBytes(), Base64.DEFAULT)).concat("&index=-1").concat("&header=").concat(Base64.encodeToString(header.getBytes(), Base64.DEFAULT));
        new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String responseString) {
                // A reply that is empty or only whitespace is ignored, so the table keeps its
                // current contents.
                if(!responseString.trim().equals("")) {
                    ArrayList newDataLine = new ArrayList();
                    try {
                        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

                        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(responseString));
                        Document doc = documentBuilder.parse(is);
                        // Tag names are split on single whitespace characters, which yields the
                        // eleven header entries.
                        String[] dSplit = header.split("\\s");

                        NodeList nList = doc.getElementsByTagName("all_info");
                        for (int i = 0; i < nList.getLength(); i++) {
                            // Each info element adds one value per header tag, in header order, so
                            // every record takes eleven consecutive entries in newDataLine.
                            NodeList infoList = doc.getElementsByTagName("info");
                            for (int t = 0; t < infoList.getLength(); t++) {
                                Element eElement = (Element) infoList.item(t);
                                for (int i1 = 0; i1 < dSplit.length; i1++) {
                                    // When a tag is missing, item(0) is null and
                                    // getCharacterDataFromElement throws. The catch below then
                                    // only prints the error, and the table is not redrawn.
                                    newDataLine.add(getCharacterDataFromElement((Element) eElement.getElementsByTagName(dSplit[i1].trim()).item(0)));
                                }
                            }
                        }
                        showTableLayout(newDataLine);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, HistoryRequest.this, query,header,1).execute();

    }
    /**
     * Rebuilds the main table, reading data eleven entries at a time in header order. Each record
     * gets a coloured strip, a three-line middle block (service, phone and amount; reseller and
     * cost; sender and reseller balance), a divider and a date and status block, then a spacer
     * row. If the size is not a multiple of eleven, the partial record throws IndexOutOfBounds.
     * The outer catch keeps the rows already added.
     */
    @SuppressWarnings("ResourceType")
    public void showTableLayout(ArrayList data)
    {
        // Clears earlier rows so that a repeat call does not stack records on top of old ones.
        table.removeAllViews();
        table.setStretchAllColumns(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Column widths are integer percentages of the screen width, 3 + 75 + 1 + 21 = 100. For
        // 1080 pixels that gives 32, 810, 10 and 226, and each part is 180 pixels tall.
        int widthbody = displayMetrics.widthPixels;
        String date,status,service,phone,balance,reseller,cost,resl_balance,senderNumber,MyBalance,id;
        // Starts at -1 so the first record gets index 0, which becomes both the view id and the
        // requestIds slot.
        int id_count=-1;
        requestIds =new String[data.size()];
        try {
            for(int i=0;i<data.size();)
            {
                    id_count++;
                    date = data.get(i++).toString().trim();
                    status =data.get(i++).toString().trim();
                    service= data.get(i++).toString().trim();
                    phone =data.get(i++).toString().trim();
                    balance=data.get(i++).toString().trim();
                    reseller=data.get(i++).toString().trim();
                    cost =data.get(i++).toString().trim();
                    resl_balance=data.get(i++).toString().trim();
                    senderNumber =data.get(i++).toString().trim();
                    MyBalance =data.get(i++).toString().trim();
                    id=data.get(i++).toString().trim();

                    // Only the first record's my_balance is written, into entry 9 of the usr_info
                    // list taken from the bundle. lblBalance, set in onCreate, is not refreshed
                    // here.
                    if(id_count==0)
                        bundle.getStringArrayList("usr_info").set(9,MyBalance);

                    // promts_details' click handler reads this slot back by view id.
                    requestIds[id_count]=id;
/*-----------------------LEFT Part----------------------------*/
                    TableRow tbrow = new TableRow(this);
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,  TableRow.LayoutParams.MATCH_PARENT);
                    tbrow.setLayoutParams(layoutParams);
                    tbrow.setBackgroundColor(Color.LTGRAY);

                    int widthLeft_Background = widthbody*3/100;
                    LinearLayout lin3 = new LinearLayout(this);
                    lin3.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    lin3.setOrientation(LinearLayout.VERTICAL);
                    TableRow.LayoutParams layoutParams3 = new TableRow.LayoutParams(widthLeft_Background, 180);
                    lin3.setLayoutParams(layoutParams3);
                    tbrow.addView(lin3);

/*-----------------------Middle Part----------------------------*/
                    int widthRight_Background = widthbody*75/100;
                    LinearLayout lin1 = new LinearLayout(this);
                    lin1.setBackgroundColor(Color.WHITE);
                    lin1.setGravity(Gravity.CENTER_VERTICAL);
                    lin1.setOrientation(LinearLayout.VERTICAL);
                    TableRow.LayoutParams layoutParams2 = new TableRow.LayoutParams(widthRight_Background, 180);
                    lin1.setLayoutParams(layoutParams2);

                    //middle part with lin1
                    LinearLayout ia = new LinearLayout(this);
                    ia.setOrientation(LinearLayout.HORIZONTAL);
                    //service:
                    TextView service_class = new TextView(this);
                    service_class.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    service_class.setPadding(10, 0, 0, 0);
                    service_class.setTextSize(12);
                    service_class.setTypeface(null, Typeface.BOLD);
                    service_class.setText(service+":");
                    // Every text view in the row gets the same index, so a tap on any of them
                    // opens that record's details.
                    promts_details(service_class, id_count);
                    ia.addView(service_class);
                    //phone
                    TextView phone_class = new TextView(this);
                    phone_class.setTextColor(Color.rgb(109,0,109));
                    phone_class.setTextSize(15);
                    phone_class.setText(phone);
                    promts_details(phone_class, id_count);
                    ia.addView(phone_class);
                    //Amt:
                    TextView amt_class = new TextView(this);
                    amt_class.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                    amt_class.setTextSize(12);
                    amt_class.setPadding(20, 0, 0, 0);
                    amt_class.setTypeface(null, Typeface.BOLD);
                    amt_class.setText("Amt: ");
                    promts_details(amt_class, id_count);
                    ia.addView(amt_class);
                    //send balance
                    TextView Ip_class = new TextView(this);
                    Ip_class.setTextColor(Color.rgb(109,0,109));
                    Ip_class.setTextSize(16);
                    Ip_class.setText(balance);
                    promts_details(Ip_class, id_count);
                    ia.addView(Ip_class);
                    //lin1 link with ia
                    lin1.addView(ia);

                    //middle part with lin2
                    LinearLayout ib = new LinearLayout(this);
                    ib.setOrientation(LinearLayout.HORIZONTAL);
                    //Resel tag
                    TextView resl_class = new TextView(this);
                    resl_class.setTextColor(Color.rgb(165,165,165));
                    resl_class.setPadding(10, 0, 0, 0);
                    resl_class.setTypeface(null, Typeface.BOLD);
                    resl_class.setTextSize(12);
                    resl_class.setText("Resl:");
                    promts_details(resl_class, id_count);
                    ib.addView(resl_class);
                    //Resel name
                    TextView resl_name_class = new TextView(this);
                    resl_name_class.setTextColor(Color.rgb(104,104,104));
                    resl_name_class.setTextSize(14);
                    resl_name_class.setText(reseller);
                    promts_details(resl_name_class, id_count);
                    ib.addView(resl_name_class);
                    //Cost tag
                    TextView resl_cost_class = new TextView(this);
                    resl_cost_class.setTextColor(Color.rgb(165,165,165));
                    resl_cost_class.setTypeface(null, Typeface.BOLD);
                    resl_cost_class.setTextSize(12);
                    resl_cost_class.setPadding(20,0,0,0);
                    resl_cost_class.setText("Cost:");
                    promts_details(resl_cost_class, id_count);
                    ib.addView(resl_cost_class);
                    //Cost name
                    TextView resl_financial_class = new TextView(this);
                    resl_financial_class.setTextColor(Color.rgb(104,104,104));
                    resl_financial_class.setTextSize(14);
                    resl_financial_class.setText(cost);
                    promts_details(resl_financial_class, id_count);
                    ib.addView(resl_financial_class);
                    //lin2 link with ib
                    lin1.addView(ib);
                    //Middle part with lin3
                    LinearLayout ic = new LinearLayout(this);
                    ic.setOrientation(LinearLayout.HORIZONTAL);
                    //send tag
                    TextView send_class = new TextView(this);
                    send_class.setTextColor(Color.rgb(109,0,109));
                    send_class.setPadding(10, 0, 0, 0);
                    send_class.setTypeface(null, Typeface.BOLD);
                    send_class.setTextSize(12);
                    send_class.setText("Send:");
                    promts_details(send_class, id_count);
                    ic.addView(send_class);
                    //send number
                    TextView send_number_class = new TextView(this);
                    send_number_class.setTextColor(Color.rgb(67,130,75));
                    send_number_class.setTextSize(15);
                    send_number_class.setText(senderNumber);
                    promts_details(send_number_class, id_count);
                    ic.addView(send_number_class);
                    //Bal tag
                    TextView bal_class = new TextView(this);
                    bal_class.setTextColor(Color.rgb(109,0,109));
                    bal_class.setTypeface(null, Typeface.BOLD);
                    bal_class.setPadding(20,0,0,0);
                    bal_class.setTextSize(12);
                    bal_class.setText("Bal:");
                    promts_details(bal_class, id_count);
                    ic.addView(bal_class);
                    //reseller balance
                    TextView resl_balance_class = new TextView(this);
                    resl_balance_class.setTextColor(Color.rgb(67,130,75));
                    resl_balance_class.setTextSize(15);
                    resl_balance_class.setText(resl_balance);
                    promts_details(resl_balance_class, id_count);
                    ic.addView(resl_balance_class);
                    lin1.addView(ic);
                    tbrow.addView(lin1);
                //Adding line
/*-----------------------Right Divider Part----------------------------*/
                    int widthRight_Divider = widthbody*1/100;
                    LinearLayout lcd = new LinearLayout(this);
                    lcd.setPadding(0, 20, 0, 0);
                    lcd.setBackgroundColor(Color.WHITE);
                    lcd.setOrientation(LinearLayout.VERTICAL);
                    TableRow.LayoutParams layoutParamscd = new TableRow.LayoutParams(widthRight_Divider, 180);
                    lcd.setLayoutParams(layoutParamscd);

                    TextView cd = new TextView(this);
                    cd.setBackgroundColor(Color.rgb(119,119,119));
                    lcd.addView(cd);

                    TextView cn = new TextView(this);
                    cn.setBackgroundColor(Color.WHITE);
                    lcd.addView(cn);

                    TextView cd1 = new TextView(this);
                    cd1.setBackgroundColor(Color.rgb(119,119,119));
                    lcd.addView(cd1);
                    tbrow.addView(lcd);

/*-----------------------Right Background Part----------------------------*/
                    int widthStatus = widthbody*21/100;
                    LinearLayout lc = new LinearLayout(this);
                    lc.setBackgroundColor(Color.WHITE);
                    lc.setGravity(Gravity.CENTER_VERTICAL);
                    lc.setOrientation(LinearLayout.VERTICAL);
                    TableRow.LayoutParams layoutParams1 = new TableRow.LayoutParams(widthStatus, 180);
                    lc.setLayoutParams(layoutParams1);

                        //Right Side Date
                        TextView t2 = new TextView(this);
                        t2.setTextSize(12);
                        t2.setTextColor(Color.BLACK);
                        t2.setText(date);
                        t2.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        promts_details(t2, id_count);
                        lc.addView(t2);
                        //Right Side Status
                        TextView t3 = new TextView(this);
                        t3.setTextSize(13);
                        t3.setTypeface(null, Typeface.BOLD);
                        if(status.equals("Pending"))
                        {
                            // A Pending record whose balance is greater than usr_info entry 16 is
                            // labelled Waiting. With entry 16 at 300, a balance of 500 shows
                            // Waiting and 200 shows Pending. A non-numeric value throws here,
                            // outside the inner try, and the outer catch stops the remaining rows.
                            if(Double.parseDouble(balance)> Double.parseDouble(bundle.getStringArrayList("usr_info").get(16)))
                                t3.setText("Waiting");
                            else
                                t3.setText(status);
                        }
                        else
                            t3.setText(status);
                        //Status Color
                        if (status.equals("Completed"))
                            t3.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                        else if (status.equals("Pending")) {
                            try {
                                // Makes the same comparison again, only to choose between the two
                                // Pending colours; if parsing fails, the colour falls back to the
                                // second one.
                                if(Double.parseDouble(balance)> Double.parseDouble(bundle.getStringArrayList("usr_info").get(16)))
                                    t3.setTextColor(Color.rgb(252,3,65));
                                else
                                    t3.setTextColor(Color.rgb(242,57,2));
                            } catch (Exception e) {
                                t3.setTextColor(Color.rgb(242,57,2));
                            }
                        } else if (status.equals("Processing"))
                            t3.setTextColor(Color.MAGENTA);
                        else if (status.equals("Failed"))
                            t3.setTextColor(Color.GRAY);
                        else if (status.equals("Cancel"))
                            t3.setTextColor(Color.LTGRAY);

                        // Any status not listed above keeps the TextView's default colour.
                        t3.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        promts_details(t3, id_count);
                        lc.addView(t3);

                    tbrow.addView(lc);
                    table.addView(tbrow);
//Adding Empty Line
                    TableRow empty_row = new TableRow(this);
                    TableRow.LayoutParams ep = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT,  TableRow.LayoutParams.MATCH_PARENT);
                    empty_row.setLayoutParams(ep);
                    Space space = new Space(this);
                    space.setMinimumHeight(15);
                    empty_row.addView(space);
                    table.addView(empty_row);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the record index as the view id and makes a tap open the details for requestIds at that
     * index. If the lookup fails or promts_request throws, the error is printed and nothing opens.
     */
    public void promts_details(TextView v,int id)
    {
        v.setId(id);
        v.setClickable(true);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String s =requestIds[view.getId()];
                    promts_request(s);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Inflates prompts_req into a dialog that cannot be cancelled, then starts a query for one
     * record by its id. The dialog is created and shown in this same call. The reply callback
     * fills the tblData and lblRes views found here, through the three-argument showTableLayout.
     */
    public void promts_request(String id)
    {
        LayoutInflater li = LayoutInflater.from(this);
        View adb = li.inflate(R.layout.prompts_req, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(adb);
        //read all the resource
        TableLayout tblData =(TableLayout) adb.findViewById(R.id.tblData);
        TextView res =(TextView) adb.findViewById(R.id.lblRes);
        // Same procedure as the list query, but with the record id as the first argument and empty
        // strings for the mobile and both dates, so the reply is expected to hold that single
        // record.
        String query=bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)).concat("&query=").concat(Base64.encodeToString("Call usp_select_request_android("
                .concat(id).concat(",")
                .concat(bundle.getStringArrayList("usr_info").get(1)).concat(",'','','');").getBytes(), Base64.DEFAULT)).concat("&index=-1").concat("&header=").concat(Base64.encodeToString(pmt_filed.getBytes(), Base64.DEFAULT));
        new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String responseString) {
                // An empty reply leaves the dialog's table and heading as the layout inflated
                // them.
                if(!responseString.trim().equals("")) {
                    ArrayList arrayList = new ArrayList();
                    try {
                        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

                        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(responseString));
                        Document doc = documentBuilder.parse(is);
                        String[] dSplit = pmt_filed.split("\\s");

                        NodeList nList = doc.getElementsByTagName("all_info");
                        for (int i = 0; i < nList.getLength(); i++) {
                            NodeList infoList = doc.getElementsByTagName("info");
                            for (int t = 0; t < infoList.getLength(); t++) {
                                Element eElement = (Element) infoList.item(t);
                                for (int i1 = 0; i1 < dSplit.length; i1++) {
                                    // Adds eighteen values per info element in pmt_filed order;
                                    // only the first record's values are used by the dialog.
                                    arrayList.add(getCharacterDataFromElement((Element) eElement.getElementsByTagName(dSplit[i1].trim()).item(0)));
                                }
                            }
                        }
                        showTableLayout(arrayList,tblData,res);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, HistoryRequest.this, query,pmt_filed,1).execute();

        // set dialog buttons
        alertDialogBuilder.setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }


    /**
     * Fills the detail dialog. The first twelve values are paired with the field labels as rows
     * reading label : value. The heading is built from positions 16 down to 12 (lv5 to lv1), with
     * -> after each non-empty one except position 12. With lv1 A, lv2 empty and lv3 C, it reads
     * C->A. Fewer than seventeen entries, as when no info came back, throws out to the caller's
     * catch.
     */
    public void showTableLayout(ArrayList data,TableLayout myTable,TextView lblHeading)
    {
        myTable.removeAllViews();
        myTable.setStretchAllColumns(true);
        myTable.bringToFront();
        String[] dSplit = field.split("\\s");
        String[] getData =new String[dSplit.length];
        for (int i = 0; i < dSplit.length; i++) {
            // Only the first twelve values are copied, one for each label; the lv values beyond
            // them are read directly from data below.
            getData[i] = data.get(i).toString().trim();
        }
        String snt="";
        if (!data.get(16).toString().trim().equals(""))
            snt="".concat(data.get(16).toString().trim()+"->");
        if (!data.get(15).toString().trim().equals(""))
            snt=snt.concat(data.get(15).toString().trim()+"->");
        if (!data.get(14).toString().trim().equals(""))
            snt=snt.concat(data.get(14).toString().trim()+"->");
        if (!data.get(13).toString().trim().equals(""))
            snt=snt.concat(data.get(13).toString().trim()+"->");
        if (!data.get(12).toString().trim().equals(""))
            snt=snt.concat(data.get(12).toString().trim());
        lblHeading.setText(snt);
        // dSplit holds the column names, getData the values
        for (int i = 0; i < dSplit.length; i++) {
            try {
                TableRow tbrow = new TableRow(this);
                // Each field is padded 70 pixels from the left and shown with its label, a colon
                // and its value in three stretched columns, each 100 pixels tall.
                tbrow.setPadding(70,0,10,0);

                TextView t1 = new TextView(this);
                t1.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                t1.setText(dSplit[i]);
                t1.setTextSize(16);
                t1.setHeight(100);
                tbrow.addView(t1);

                TextView tdot = new TextView(this);
                tdot.setText(":");
                tdot.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                tdot.setTextSize(16);
                tdot.setHeight(100);
                tbrow.addView(tdot);

                TextView t2 = new TextView(this);
                t2.setText(getData[i]);
                t2.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                t2.setTextSize(16);
                t2.setHeight(100);
                tbrow.addView(t2);


                myTable.addView(tbrow);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns the data of the element's first child when that child is text or CDATA, otherwise an
     * empty string, so an empty tag gives "". Only the first child is read. A null element throws
     * NullPointerException.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }


    /**
     * A click handler that takes a View. It sets dtp_tag before showDialog, so the shared picker's
     * result goes to dtpFrom.
     */
    public void setDateFrom(View v)
    {
        dtp_tag=false;
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date From",
                Toast.LENGTH_SHORT)
                .show();
    }
    /**
     * Same as setDateFrom, but sets dtp_tag so that the picked date goes to dtpTo.
     */
    public void setDateTo(View v)
    {
        dtp_tag=true;
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date To",
                Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 999:
                return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }
    private DatePickerDialog.OnDateSetListener myDateListener
            = new DatePickerDialog.OnDateSetListener() {
        // DatePicker months are zero-based, so one is added before the date is written out.
        @Override
        public void onDateSet(DatePicker arg0,
                              int arg1, int arg2, int arg3) {
            // arg1 = year
            // arg2 = month
            // arg3 = day
            showDate(arg1, arg2+1, arg3);
        }
    };

    /**
     * Writes the date as year-month-day without zero padding. Day 5 of month index 0 becomes
     * <year>-1-5, and that text is what Go later sends as the filter.
     */
    private void showDate(int year, int month, int day) {
        if(!dtp_tag)
            dtpFrom.setText(new StringBuilder().append(year).append("-")
                .append(month).append("-")
                .append(day));

        else
            dtpTo.setText(new StringBuilder().append(year).append("-")
                .append(month).append("-")
                .append(day));
    }



}
