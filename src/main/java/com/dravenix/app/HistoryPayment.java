/*
 * Shows a reseller's payment history in a scrollable table, filtered by reseller name and a
 * from/to date range. onCreate reads the launching intent's bundle to fill the filters, builds a
 * stored-procedure call and sends it through MyAsyncTaskUrl. The callback parses the XML reply
 * into a flat list of strings that showTableLayout turns into rows. The Go, Refresh and Back
 * buttons all relaunch with the same bundle, so the bundle is the state carried between screens.
 * The date fields are filled through a managed DatePickerDialog whose target field is chosen by
 * dtp_tag.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class HistoryPayment extends AppCompatActivity {
    /**
     * Extras of the launching intent; it is changed in place (dates, spinner index, balance, tab
     * id) and passed on whole to the next activity, so later screens see those edits.
     */
    Bundle bundle;
    Button btnBack, btnRefresh, btnGo;
    TextView lblUser, lblBalance, lblMsg;
    EditText dtpFrom, dtpTo;
    Spinner cmbRes;
    TableLayout table;
    BCL bcl = new BCL();
    String id = "0";
    int add_id = 0;
    private int year;
    private int month;
    private int day;

    private DatePicker datePicker;
    private Calendar calendar;

    int[] myArray = new int[24];
    /**
     * Space-separated XML tag names for one payment record; the same order drives both parsing and
     * showTableLayout, which reads exactly eight values per record, so adding or reordering a name
     * means changing both.
     */
    String header = "ptype pdate reseller amount account pre_bal desc my_balance";

    /**
     * false sends the picked date to dtpFrom, true to dtpTo; set just before the shared dialog
     * opens.
     */
    boolean dtp_tag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_payment);

        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);

        // The extras must be present and hold dt_from, dt_to, usr_info (indices 1, 2, 3 and 9 are
        // read), resl_name and index_resl, or the lines below throw.
        bundle = getIntent().getExtras();

        table = (TableLayout) findViewById(R.id.myTable);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        lblUser = (TextView) findViewById(R.id.lblUser);
        lblBalance = (TextView) findViewById(R.id.lblBalance);
        lblMsg = (TextView) findViewById(R.id.lblMsg);
        dtpFrom = (EditText) findViewById(R.id.dtpFrom);
        dtpTo = (EditText) findViewById(R.id.dtpTo);
        cmbRes = (Spinner) findViewById(R.id.cmbRes);
        btnGo = (Button) findViewById(R.id.btnGo);

        dtpFrom.setText(bundle.getString("dt_from"));
        dtpTo.setText(bundle.getString("dt_to"));

        cmbRes.setSelected(true);

        // Entry 3 and entry 9 of usr_info fill the two lines of the balance label; entry 9 is the
        // value showTableLayout later overwrites.
        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3) + "\n" + bundle.getStringArrayList("usr_info").get(9) + " Tk.");
        // If building the adapter fails, the error is only printed and the spinner is left without
        // items.
        try {
            ArrayAdapter arrayAdapter = new ArrayAdapter(this,
                    android.R.layout.simple_spinner_item,
                    bundle.getStringArrayList("resl_name"));

            arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            cmbRes.setAdapter(arrayAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restores the reseller chosen before the last relaunch, which Go stores as index_resl.
        cmbRes.setSelection(bundle.getInt("index_resl"));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP removes the activities above an existing BaseActivity; tab_id 1 is
                // written into the shared bundle before it is attached.
                Intent intent = new Intent(HistoryPayment.this, BaseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putInt("tab_id", 1);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Relaunches this screen with the unchanged bundle; with CLEAR_TOP and the
                    // standard launch mode the current instance is finished and a new one runs
                    // onCreate, repeating the request.
                    Intent refresh = new Intent(HistoryPayment.this, HistoryPayment.class);
                    refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    refresh.putExtras(bundle);
                    startActivity(refresh);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent refresh = new Intent(HistoryPayment.this, HistoryPayment.class);
                refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The edited filters are saved into the bundle first, so the new instance's
                // onCreate reads them back into the fields and into the query.
                bundle.putString("dt_from", dtpFrom.getText().toString().trim());
                bundle.putString("dt_to", dtpTo.getText().toString().trim());
                bundle.putInt("index_resl", cmbRes.getSelectedItemPosition());
                refresh.putExtras(bundle);
                startActivity(refresh);
            }
        });

        // Arguments are 1, usr_info entry 1, then the reseller name and both dates as quoted
        // strings, each passed through MyProfile.escapeSql; trimmed values are used, matching what
        // Go stores.
        String qParams = "Call usp_select_reseller_payment_history(1,";
        qParams += bundle.getStringArrayList("usr_info").get(1) + ",'";
        qParams += MyProfile.escapeSql(cmbRes.getSelectedItem().toString().trim()) + "','";
        qParams += MyProfile.escapeSql(dtpFrom.getText().toString().trim()) + "','";
        qParams += MyProfile.escapeSql(dtpTo.getText().toString().trim()) + "');";

        // The base URL comes from bcl.getUrl for usr_info entry 2; the query and the header are
        // Base64-encoded before being appended as parameters.
        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2));
        url += "&query=";
        url += Base64.encodeToString(qParams.getBytes(), Base64.DEFAULT);

        url += "&index=-1";

        url += "&header=" + Base64.encodeToString(header.getBytes(), Base64.DEFAULT);
        MyAsyncTaskUrl task = new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String output) {
                // A blank or whitespace-only reply leaves the table empty; any parse or lookup
                // error below is printed and no rows are drawn.
                if (!output.trim().isEmpty()) {
                    ArrayList<String> allItems = new ArrayList<String>();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        // reject DOCTYPE declarations where the parser supports it
                        try {
                            // Not every parser knows this feature, so its
                            // ParserConfigurationException is swallowed and parsing continues with
                            // entity expansion still turned off.
                            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                        } catch (ParserConfigurationException ignored) {
                        }
                        dbf.setExpandEntityReferences(false);
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(output));
                        Document doc = db.parse(is);

                        // Splitting on single whitespace gives the eight tag names in header
                        // order.
                        String[] children = header.split("\\s");
                        NodeList allInfo = doc.getElementsByTagName("all_info");
                        // For every info element, the text of the first child element with each
                        // tag name is appended, so the list grows by eight per record; a missing
                        // tag gives a null element and the resulting exception skips the whole
                        // table.
                        for (int i = 0; i < allInfo.getLength(); i++) {
                            NodeList nodes = doc.getElementsByTagName("info");
                            for (int j = 0; j < nodes.getLength(); j++) {
                                Element element = (Element) nodes.item(j);
                                for (int k = 0; k < children.length; k++) {
                                    allItems.add(getCharacterDataFromElement((Element) element.getElementsByTagName(children[k].trim()).item(0)));
                                }
                            }
                        }
                        showTableLayout(allItems);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }, this, url, header, 1);
        task.execute();
    }

    /**
     * Builds one four-column row plus one spacer row per record from the flat list, consuming
     * values in groups of eight in header order.
     */
    public void showTableLayout(ArrayList<String> collection) {
        // Clearing first keeps a repeated call from stacking new rows under old ones.
        table.removeAllViews();
        table.setStretchAllColumns(true);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Column widths are percentages of the screen width in pixels.
        int w = displayMetrics.widthPixels;

        int cnt = 0;
        String ptype, pdate, reseller, amount, account, pre_bal, desc, my_balance;
        try {
            // The index advances inside the body, eight steps per pass; if the list size is not a
            // multiple of eight, the last get throws, the catch prints it, and rows already added
            // stay on screen.
            for (int i = 0; i < collection.size(); ) {
                cnt++;
                ptype = collection.get(i++).trim();
                pdate = collection.get(i++).trim();
                reseller = collection.get(i++).trim();
                amount = collection.get(i++).trim();
                account = collection.get(i++).trim();
                pre_bal = collection.get(i++).trim();
                desc = collection.get(i++).trim();
                my_balance = collection.get(i++).trim();

                // Only the first record's my_balance is copied into usr_info entry 9; the label
                // was set earlier, so the new value shows once the bundle reaches another
                // onCreate.
                if (cnt == 1) {
                    bundle.getStringArrayList("usr_info").set(9, my_balance);
                }

                TableRow tableRow = new TableRow(this);
                tableRow.setLayoutParams(new TableRow.LayoutParams(
                        TableRow.LayoutParams.MATCH_PARENT,
                        TableRow.LayoutParams.MATCH_PARENT, 15));
                tableRow.setBackgroundColor(Color.WHITE);
                int myW;

                // Widths are 3, 77, 1 and 19 percent, all 180 pixels tall; on a 1080-pixel screen
                // integer division gives 32, 831, 10 and 205, totalling 1078.
                myW = w * 3 / 100;
                LinearLayout ln0 = new LinearLayout(this);
                ln0.setBackgroundColor(ContextCompat.getColor(HistoryPayment.this, R.color.colorPrimary));
                ln0.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams layoutP0 = new TableRow.LayoutParams(myW, 180);
                ln0.setLayoutParams(layoutP0);
                tableRow.addView(ln0);

                // The wide middle column stacks three horizontal lines: reseller and amount,
                // description, then previous and current balance.
                myW = w * 77 / 100;
                LinearLayout ln1 = new LinearLayout(this);
                ln1.setBackgroundColor(Color.WHITE);
                ln1.setGravity(Gravity.CENTER_VERTICAL);
                ln1.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams layoutP1 = new TableRow.LayoutParams(myW, 180);
                ln1.setLayoutParams(layoutP1);

                LinearLayout row1 = new LinearLayout(this);
                row1.setOrientation(LinearLayout.HORIZONTAL);
                TextView txt01 = new TextView(this);
                txt01.setTextColor(ContextCompat.getColor(HistoryPayment.this, R.color.colorPrimary));
                txt01.setPadding(10, 0, 0, 0);
                txt01.setTextSize(12.0f);
                txt01.setTypeface(null, Typeface.BOLD);
                txt01.setText("Resl:");
                row1.addView(txt01);

                TextView txt02 = new TextView(this);
                txt02.setTextColor(Color.rgb(109, 0, 109));
                txt02.setTextSize(15.0f);
                txt02.setText(reseller);
                row1.addView(txt02);

                TextView txt03 = new TextView(this);
                txt03.setTextColor(ContextCompat.getColor(HistoryPayment.this, R.color.colorPrimary));
                txt03.setTextSize(12.0f);
                txt03.setPadding(20, 0, 0, 0);
                txt03.setTypeface(null, Typeface.BOLD);
                txt03.setText("Amt: ");
                row1.addView(txt03);

                TextView txt04 = new TextView(this);
                txt04.setTextColor(Color.rgb(109, 0, 109));
                txt04.setTextSize(16.0f);
                txt04.setText(amount);
                row1.addView(txt04);
                ln1.addView(row1);

                LinearLayout row2 = new LinearLayout(this);
                row2.setOrientation(LinearLayout.HORIZONTAL);

                TextView txt05 = new TextView(this);
                txt05.setTextColor(Color.rgb(165, 165, 165));
                txt05.setPadding(10, 0, 0, 0);
                txt05.setTypeface(null, Typeface.BOLD);
                txt05.setTextSize(12.0f);
                txt05.setText("Desc:");
                row2.addView(txt05);

                TextView txt06 = new TextView(this);
                txt06.setTextColor(Color.rgb(104, 104, 104));
                txt06.setTextSize(14.0f);
                txt06.setText(desc);
                row2.addView(txt06);
                ln1.addView(row2);

                LinearLayout row3 = new LinearLayout(this);
                row3.setOrientation(LinearLayout.HORIZONTAL);

                TextView txt07 = new TextView(this);
                txt07.setTextColor(Color.rgb(109, 0, 109));
                txt07.setPadding(10, 0, 0, 0);
                txt07.setTypeface(null, Typeface.BOLD);
                txt07.setTextSize(12.0f);
                txt07.setText("Pre Bal:");
                row3.addView(txt07);

                TextView txt08 = new TextView(this);
                txt08.setTextColor(Color.rgb(67, 130, 75));
                txt08.setTextSize(15.0f);
                txt08.setText(pre_bal);
                row3.addView(txt08);

                TextView txt09 = new TextView(this);
                txt09.setTextColor(Color.rgb(109, 0, 109));
                txt09.setTypeface(null, Typeface.BOLD);
                txt09.setPadding(20, 0, 0, 0);
                txt09.setTextSize(12.0f);
                txt09.setText("Cur Bal:");
                row3.addView(txt09);

                // The Cur Bal label shows the account value; my_balance is not displayed anywhere
                // in the row.
                TextView txt10 = new TextView(this);
                txt10.setTextColor(Color.rgb(67, 130, 75));
                txt10.setTextSize(15.0f);
                txt10.setText(account);
                row3.addView(txt10);
                ln1.addView(row3);
                tableRow.addView(ln1);
                // double view
                myW = w * 1 / 100;
                // Narrow divider column of three stacked views, grey, white and grey, pushed down
                // 20 pixels by the top padding.
                LinearLayout ln2 = new LinearLayout(this);
                ln2.setPadding(0, 20, 0, 0);
                ln2.setBackgroundColor(Color.WHITE);
                ln2.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams layoutP2 = new TableRow.LayoutParams(myW, 180);
                ln2.setLayoutParams(layoutP2);

                TextView txt2_1 = new TextView(this);
                txt2_1.setBackgroundColor(Color.rgb(119, 119, 119));
                ln2.addView(txt2_1);

                TextView txt2_2 = new TextView(this);
                txt2_2.setBackgroundColor(Color.WHITE);
                ln2.addView(txt2_2);

                TextView txt2_3 = new TextView(this);
                txt2_3.setBackgroundColor(Color.rgb(119, 119, 119));
                ln2.addView(txt2_3);
                tableRow.addView(ln2);
                //end double view
                myW = w * 19 / 100;
                // Right column shows the payment date above the payment type, both centered.
                LinearLayout ln3 = new LinearLayout(this);
                ln3.setBackgroundColor(Color.WHITE);
                ln3.setGravity(Gravity.CENTER_VERTICAL);
                ln3.setOrientation(LinearLayout.VERTICAL);
                TableRow.LayoutParams layoutP3 = new TableRow.LayoutParams(myW, 180);
                ln3.setLayoutParams(layoutP3);

                TextView txt11 = new TextView(this);
                txt11.setTextSize(13.0f);
                txt11.setTextColor(Color.BLACK);
                txt11.setText(pdate);
                txt11.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                ln3.addView(txt11);

                TextView txt12 = new TextView(this);
                txt12.setTextSize(15.0f);
                txt12.setTypeface(null, Typeface.BOLD);
                txt12.setText(ptype);
                // Only the exact, case-sensitive type "Add" gets the primary color; any other type
                // is drawn in orange-red.
                if (ptype.equals("Add"))
                    txt12.setTextColor(ContextCompat.getColor(HistoryPayment.this, R.color.colorPrimary));
                else
                    txt12.setTextColor(Color.rgb(242, 57, 2));

                txt12.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                ln3.addView(txt12);
                tableRow.addView(ln3);
                table.addView(tableRow);

                // added for space
                TableRow spaceRow = new TableRow(this);
                // An empty row with a 15-pixel Space separates each record from the next.
                spaceRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.MATCH_PARENT, 15));
                Space dtbox = new Space(this);
                dtbox.setMinimumHeight(15);
                spaceRow.addView(dtbox);
                table.addView(spaceRow);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the text of the element's first child when that child is character data (a text or
     * CDATA node); an empty element has no first child and yields "". A null element is not
     * handled and throws.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }

    public void setDateFrom(View v) {
        dtp_tag = false;
        // Both date buttons share dialog id 999; because it is a managed dialog, onCreateDialog
        // builds it once and later calls reopen the same instance, only dtp_tag changing the
        // target field.
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date From", Toast.LENGTH_SHORT)
                .show();
    }

    public void setDateTo(View v) {
        dtp_tag = true;
        showDialog(999);
        Toast.makeText(getApplicationContext(), "Date To", Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * The picker starts at today's date read in onCreate; any other id returns null, so no other
     * dialog exists.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == 999) {
            return new DatePickerDialog(this, myDateListener, year, month, day);
        }
        return null;
    }

    /**
     * Every date pick goes through showDate, which reads dtp_tag at that moment to choose the
     * field.
     */
    private DatePickerDialog.OnDateSetListener myDateListener = new
            DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker picker,
                                      int selectedYear, int selectedMonth, int selectedDay) {
                    // month from the picker is zero-based
                    showDate(selectedYear, selectedMonth + 1, selectedDay);
                }
            };

    /**
     * Writes year-month-day without zero padding, so the seventh of January becomes year-1-7
     * rather than year-01-07; that text is what Go later sends in the query.
     */
    private void showDate(int year, int month, int day) {
        if (!dtp_tag)
            dtpFrom.setText(new StringBuilder().append(year)
                    .append("-").append(month).append("-").append(day));
        else
            dtpTo.setText(new StringBuilder().append(year)
                    .append("-").append(month).append("-").append(day));
    }
}
