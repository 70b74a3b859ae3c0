/*
 * Shows a reseller's payment history in a scrollable table and lets the user change the date
 * range. onCreate reads everything from the launching intent's extras: the usr_info string list,
 * plus dt_from, dt_to and name_resl. It then builds a stored-procedure call, Base64-encodes it
 * into a URL and runs it through MyAsyncTaskUrl. The callback parses the XML reply into a flat
 * list of strings in header order, which showTableLayout renders eight values per row. Go and
 * Refresh both relaunch this same activity with the shared bundle, so every new query starts from
 * a fresh onCreate.
 */
package com.dravenix.app;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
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

public class HistoryRecharge extends AppCompatActivity {
    TableLayout table;
    Button btnBack, btnRefresh;
    TextView lblUser, lblBalance, lblMsg;
    BCL bcl = new BCL();

    EditText dtpFrom, dtpTo, cmbRes;
    Button btnGo;

    Bundle bundle;
    /**
     * The header names are sent Base64-encoded with the request and are also split to name the XML
     * tags read from the reply. Their order fixes the eight-value record layout that
     * showTableLayout depends on.
     */
    String id = "0", header = "ptype pdate reseller amount account pre_bal desc my_balance";
    int add_id = 0, myArray[] = new int[24];

    //calendar
    private int year;
    /**
     * year, month and day hold the date the picker dialog opens on, captured once in onCreate;
     * month is 0-based as Calendar returns it.
     */
    private int month;
    private int day;
    private Calendar calendar;
    private DatePicker datePicker;
    /**
     * Selects which field showDate writes into: false means dtpFrom and true means dtpTo.
     */
    boolean dtp_tag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_recharge);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        bundle = getIntent().getExtras();

        table = (TableLayout) findViewById(R.id.myTable);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        lblUser = (TextView) findViewById(R.id.lblUser);
        lblBalance = (TextView) findViewById(R.id.lblBalance);
        lblMsg = (TextView) findViewById(R.id.lblMsg);

        dtpFrom = (EditText) findViewById(R.id.dtpFrom);
        dtpTo = (EditText) findViewById(R.id.dtpTo);
        cmbRes = (EditText) findViewById(R.id.cmbRes);
        btnGo = (Button) findViewById(R.id.btnGo);

        // Disabled, so the reseller filter can only come from the name_resl extra, never from
        // typing.
        cmbRes.setEnabled(false);

        dtpFrom.setText(bundle.getString("dt_from"));
        dtpTo.setText(bundle.getString("dt_to"));
        cmbRes.setText(bundle.getString("name_resl"));



        // Index 7 of usr_info must parse as a number; a non-numeric value throws here, outside any
        // try. Only a positive limit adds a suffix, for example "500" parses to 500.0 and gives
        // "/Cr.500.0", while zero or a negative value adds nothing.
        Double my_credit_limt = Double.valueOf(bundle.getStringArrayList("usr_info").get(7));
        String credit = (my_credit_limt>0? "/Cr."+my_credit_limt:"");
        // The first line is usr_info index 3 plus the credit suffix, and the second is index 9
        // followed by " Tk.". Index 9 is the value that showTableLayout overwrites from the first
        // record.
        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3)+ credit + "\n"+
                bundle.getStringArrayList("usr_info").get(9)+ " Tk.");

        setTitle(bundle.getStringArrayList("usr_info").get(19));

        //back to main page
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(HistoryRecharge.this, BaseActivity.class);
                // tab_id 1 is added to the same bundle, so BaseActivity receives the user data
                // back along with the tab to show. finish() removes this screen from the back
                // stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putInt("tab_id", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        //refresh page with server connection
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // Relaunching this class with FLAG_ACTIVITY_CLEAR_TOP under the default launch
                    // mode finishes the current instance and creates a new one. onCreate then runs
                    // again and reissues the query with the unchanged bundle.
                    Intent intent = new Intent(HistoryRecharge.this, HistoryRecharge.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HistoryRecharge.this, HistoryRecharge.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The trimmed field values must be written into the bundle before relaunch,
                // because the new instance reads its filters only from these extras at startup.
                bundle.putString("dt_from",dtpFrom.getText().toString().trim());
                bundle.putString("dt_to",dtpTo.getText().toString().trim());
                bundle.putString("name_resl", cmbRes.getText().toString().trim());
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });



        //######################### start server connection ###############
        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2));
        // Calls the procedure with a leading 0, usr_info index 1, then the reseller name and the
        // two dates. The three text values go through MyProfile.escapeSql and are wrapped in
        // single quotes.
        String query = "Call usp_select_reseller_payment_history(0,"
                +bundle.getStringArrayList("usr_info").get(1)+",'"
                +MyProfile.escapeSql(cmbRes.getText().toString().trim()) + "','"
                +MyProfile.escapeSql(dtpFrom.getText().toString().trim()) + "','"
                +MyProfile.escapeSql(dtpTo.getText().toString().trim()) + "');";

        // The SQL text and the header are each Base64-encoded and then appended as the query and
        // header parameters, alongside index=-1.
        query = Base64.encodeToString(query.getBytes(), Base64.DEFAULT);
        url = url + "&query=" + query+ "&index=-1" + "&header="+ Base64.encodeToString(header.getBytes(), Base64.DEFAULT);
        new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String output) {
                // Empty or whitespace-only output leaves the table as laid out by the activity,
                // with no rows added.
                if (!output.trim().isEmpty()) {
                    ArrayList<String> hist = new ArrayList<String>();
                    try {
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(output));

                        Document doc = db.parse(is);
                        String[] arrOfStr = header.split("\\s");

                        // The outer loop runs once per all_info element. Each pass collects every
                        // info element in the whole document, adding one value per header name, so
                        // one info element adds eight strings.
                        NodeList tot_row = doc.getElementsByTagName("all_info");
                        //------------LOOP------------------
                        for (int p = 0; p < tot_row.getLength(); p++) {
                            NodeList nodeListOne = doc.getElementsByTagName("info");
                            for (int i = 0; i < nodeListOne.getLength(); i++) {
                                Element element = (Element) nodeListOne.item(i);
                                for (int j = 0; j < arrOfStr.length; j++) {
                                    // If an info element lacks one of the tags, item(0) is null
                                    // and getCharacterDataFromElement throws. The catch below then
                                    // drops the whole reply, so showTableLayout is never called.
                                    hist.add(getCharacterDataFromElement((Element) element.getElementsByTagName(arrOfStr[j].trim()).item(0)));
                                }
                            }
                        }
                        showTableLayout(hist);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, this, url, header, 1).execute();
        //######################### End server connection ###############
    }
    //##################### main method end ###############



    //build table layout
    public void showTableLayout(ArrayList<String> hist) {
        String  pType, pDate,reseller, amount, cur_bal, pre_bal, desc, reseller_balance;

        // Clearing first keeps repeated calls from stacking old rows under the new ones.
        table.removeAllViews();
        table.setStretchAllColumns(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Column widths are fixed percentages of the screen width: 3, 77, 1 and 19, totalling 100.
        // For example, at 1080 pixels, integer division gives 32, 831, 10 and 205, which is 1078,
        // so the truncation leaves 2 pixels unused.
        int tot_width = displayMetrics.widthPixels;
        int counter = 0;

        //--------------- Balance query and fill up table -----------
        try {
            // each record is 8 consecutive values in header order
            for (int c = 0; c < hist.size();) {
                // Each pass consumes exactly eight entries. If the list size is not a multiple of
                // eight, the final get throws IndexOutOfBoundsException, and the catch below keeps
                // the rows that were already added.
                counter++;

                pType = hist.get(c++).trim();
                pDate = hist.get(c++).trim();
                reseller = hist.get(c++).trim();
                amount = hist.get(c++).trim();
                // The fifth value, the header's account field, is what is shown under "Cur Bal:".
                // The eighth value, my_balance, is used only for the balance update below.
                cur_bal = hist.get(c++).trim();
                pre_bal = hist.get(c++).trim();
                desc = hist.get(c++).trim();
                reseller_balance = hist.get(c++).trim();
                if (counter == 1){
                    // Only the first record's my_balance is stored, at index 9 of the usr_info
                    // list. lblBalance is not redrawn here, so the new figure appears on the next
                    // launch that reads the bundle.
                    bundle.getStringArrayList("usr_info").set(9, reseller_balance);
                } //reset the balance on global array from the first record

                //####################### list master #######################
                //-------------- start row -----------
                TableRow row = new TableRow(HistoryRecharge.this);
                // Every content column below uses a fixed height of 180 pixels, so long reseller
                // names or descriptions are clipped rather than growing the row.
                row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 15f));
                row.setBackgroundColor(Color.WHITE);
                //-------------- column-1-----------
                //-left line-
                LinearLayout ll1 = new LinearLayout(HistoryRecharge.this);
                // A narrow block in the primary colour acts as the row's left accent bar.
                int calMeasure_width_view1 = (tot_width * 3)/ 100;//  3% of total width
                ll1.setBackgroundColor(ContextCompat.getColor(HistoryRecharge.this, R.color.colorPrimary));
                ll1.setOrientation(LinearLayout.VERTICAL);
                ll1.setLayoutParams(new TableRow.LayoutParams(calMeasure_width_view1, 180));
                row.addView(ll1);
                //-middle line-
                LinearLayout ll2 = new LinearLayout(HistoryRecharge.this);
                int calMeasure_width_view2 = (tot_width * 77)/ 100;//  77% of total width
                ll2.setBackgroundColor(Color.WHITE);
                ll2.setGravity(Gravity.CENTER_VERTICAL);
                ll2.setOrientation(LinearLayout.VERTICAL);
                // The wide middle column stacks three horizontal lines: reseller and amount, then
                // description, then previous and current balance.
                ll2.setLayoutParams(new TableRow.LayoutParams(calMeasure_width_view2, 180));
                //row ------
                LinearLayout ll10 = new LinearLayout(HistoryRecharge.this);
                ll10.setOrientation(LinearLayout.HORIZONTAL);
                //level-1
                TextView tv2 = new TextView(HistoryRecharge.this);
                tv2.setTextColor(ContextCompat.getColor(HistoryRecharge.this, R.color.colorPrimary));
                tv2.setPadding(10,0,0,0);
                tv2.setTextSize(12);
                tv2.setTypeface(null, Typeface.BOLD);
                tv2.setText("Resl:");
                ll10.addView(tv2);
                TextView tv12 = new TextView(HistoryRecharge.this);
                tv12.setTextColor(Color.rgb(109, 0, 109));
                tv12.setTextSize(15);
                tv12.setText(reseller);
                ll10.addView(tv12);
                TextView tv13 = new TextView(HistoryRecharge.this);
                tv13.setTextColor(ContextCompat.getColor(HistoryRecharge.this, R.color.colorPrimary));
                tv13.setTextSize(12);
                tv13.setPadding(20,0,0,0);
                tv13.setTypeface(null, Typeface.BOLD);
                tv13.setText("Amt: ");
                ll10.addView(tv13);
                TextView tv14 = new TextView(HistoryRecharge.this);
                tv14.setTextColor(Color.rgb(109, 0, 109));
                tv14.setTextSize(16);
                tv14.setText(amount);
                ll10.addView(tv14);
                ll2.addView(ll10);
                //row ----------
                LinearLayout ll11 = new LinearLayout(HistoryRecharge.this);
                ll11.setOrientation(LinearLayout.HORIZONTAL);
                //level-2
                TextView tv3 = new TextView(HistoryRecharge.this);
                tv3.setTextColor(Color.rgb(165, 165, 165));
                tv3.setPadding(10,0,0,0);
                tv3.setTypeface(null, Typeface.BOLD);
                tv3.setTextSize(12);
                tv3.setText("Desc:");
                ll11.addView(tv3);
                TextView tv4 = new TextView(HistoryRecharge.this);
                tv4.setTextColor(Color.rgb(104, 104, 104));
                tv4.setTextSize(14);
                tv4.setText(desc);
                ll11.addView(tv4);
                ll2.addView(ll11);
                //row -------------
                LinearLayout ll12 = new LinearLayout(HistoryRecharge.this);
                ll12.setOrientation(LinearLayout.HORIZONTAL);
                //level-2
                TextView tv5 = new TextView(HistoryRecharge.this);
                tv5.setTextColor(Color.rgb(109, 0, 109));
                tv5.setPadding(10,0,0,0);
                tv5.setTypeface(null, Typeface.BOLD);
                tv5.setTextSize(12);
                tv5.setText("Pre Bal:");
                ll12.addView(tv5);
                TextView tv6 = new TextView(HistoryRecharge.this);
                tv6.setTextColor(Color.rgb(67, 130, 75));
                tv6.setTextSize(15);
                tv6.setText(pre_bal);
                ll12.addView(tv6);
                TextView tv7 = new TextView(HistoryRecharge.this);
                tv7.setTextColor(Color.rgb(109, 0, 109));
                tv7.setTypeface(null, Typeface.BOLD);
                tv7.setPadding(20,0,0,0);
                tv7.setTextSize(12);
                tv7.setText("Cur Bal:");
                ll12.addView(tv7);
                TextView tv8 = new TextView(HistoryRecharge.this);
                tv8.setTextColor(Color.rgb(67, 130, 75));
                tv8.setTextSize(15);
                tv8.setText(cur_bal);
                ll12.addView(tv8);
                ll2.addView(ll12);
                row.addView(ll2);
                //-------3rd columnvertical-border---
                int calMeasure_width_view3 = (tot_width * 1) / 100;//  1% of total width
                // A thin divider column whose three children alternate grey, white and grey, with
                // top padding of 20, separating the details from the date and type.
                LinearLayout l3 = new LinearLayout(HistoryRecharge.this);
                l3.setPadding(0,20,0,0);
                l3.setBackgroundColor(Color.WHITE);
                l3.setOrientation(LinearLayout.VERTICAL);
                l3.setLayoutParams(new TableRow.LayoutParams(calMeasure_width_view3, 180));
                TextView tvv31 = new TextView(HistoryRecharge.this);
                tvv31.setBackgroundColor(Color.rgb(119, 119, 119));
                l3.addView(tvv31);
                TextView tvv32 = new TextView(HistoryRecharge.this);
                tvv32.setBackgroundColor(Color.WHITE);
                l3.addView(tvv32);
                //level-2
                TextView tvv33 = new TextView(HistoryRecharge.this);
                tvv33.setBackgroundColor(Color.rgb(119, 119, 119));
                l3.addView(tvv33);
                row.addView(l3);
                //-------- columns right and end --------
                int calMeasure_width_view4 = (tot_width * 19)/ 100;//  19% of total width
                LinearLayout l4 = new LinearLayout(HistoryRecharge.this);
                l4.setBackgroundColor(Color.WHITE);
                l4.setGravity(Gravity.CENTER_VERTICAL);
                l4.setOrientation(LinearLayout.VERTICAL);
                l4.setLayoutParams(new TableRow.LayoutParams(calMeasure_width_view4, 180));
                //level-1
                TextView tv41 = new TextView(HistoryRecharge.this);
                tv41.setTextSize(13);
                tv41.setTextColor(Color.BLACK);
                tv41.setText(pDate);
                tv41.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                l4.addView(tv41);
                //level-2
                TextView tv42 = new TextView(HistoryRecharge.this);
                tv42.setTextSize(15);
                tv42.setTypeface(null, Typeface.BOLD);
                tv42.setText(pType);
                // The comparison is case-sensitive: exactly "Add" is drawn in the primary colour,
                // and any other type, including an empty one, in orange-red.
                if (pType.equals("Add")) {
                    tv42.setTextColor(ContextCompat.getColor(HistoryRecharge.this, R.color.colorPrimary));
                } else {
                    tv42.setTextColor(Color.rgb(242, 57, 2));
                }
                tv42.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                l4.addView(tv42);
                row.addView(l4);

                //#### TableRow vertical measurement ####
                table.addView(row);

                //vertical gap
                TableRow line = new TableRow(HistoryRecharge.this);
                line.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 15f));
                Space space1 = new Space(HistoryRecharge.this);
                space1.setMinimumHeight(15);
                line.addView(space1);
                table.addView(line);
            }
        } catch (Exception e) {
            //any catch exception if error for data receiving from server
            e.printStackTrace();
        }


    }

    /**
     * Returns the text of the element's first child when it is a text or CDATA node, otherwise an
     * empty string. For example, an empty tag gives "". Only that first child is read, so text
     * split by a comment or nested element returns just its first piece.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();

        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;

            return cd.getData();
        }
        return "";
    }



    //---------------------- date time picker -------------------
    public void setDateFrom(View view) {
        // The flag must be set before the dialog opens, because the shared listener only learns
        // the target field through dtp_tag.
        dtp_tag = false;
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date From", Toast.LENGTH_SHORT)
                .show();
    }

    public void setDateTo(View view) {
        dtp_tag = true;
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date To", Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // 999 is the only id handled, and any other id yields no dialog. Because showDialog
        // manages the dialog, it is created once and reused, opening first on the date captured in
        // onCreate.
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker arg0,
                                      int arg1, int arg2, int arg3) {
                    // arg1 = year
                    // arg2 = month (0-based)
                    // arg3 = day
                    showDate(arg1, arg2 + 1, arg3);
                }
            };

    /**
     * The month arrives already shifted to 1-based. Parts are joined with "-" and no zero padding,
     * so day 5 prints as 5, not 05.
     */
    private void showDate(int year, int month, int day) {
        if (!dtp_tag) {
            dtpFrom.setText(new StringBuilder().append(year).append("-")
                    .append(month).append("-").append(day));
        } else {
            dtpTo.setText(new StringBuilder().append(year).append("-")
                    .append(month).append("-").append(day));
        }
    }



}
