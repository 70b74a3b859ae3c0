/*
 * Shows the rate records of one account, chosen by the res_id extra, and lets them be edited when
 * the res_rate extra is 1. onCreate builds a Base64-encoded query URL and hands it to
 * MyAsyncTaskUrl. Its callback parses the XML reply into a flat list of six strings per record and
 * passes that list to showTableLayout. showTableLayout draws one table row per record and fills
 * five parallel arrays indexed by row number. change_rate tags a row's text views with that row
 * number, so a tap calls promot_rate with the row's values, and CustomListener validates the
 * dialog, sends the update and, on a reply of "1", restarts this activity with the same extras.
 */
package com.dravenix.app;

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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Screen state is kept in fields because the query callback, the table builder and the dialog
 * listener all read the same bundle, arrays and views.
 */
public class MyRate extends AppCompatActivity {

    TextView lblUser, lblBalance, lblMsg, txtMsg;
    BCL bcl = new BCL();
    Button btnCancel;
    /**
     * Extras this activity was started with; the same object is extended and passed on as the
     * extras of whichever activity starts next, so every key it holds is carried along.
     */
    Bundle bundle;
    TableLayout table;
    /**
     * A res_rate of 1 turns on tap-to-edit for every text view in the table; res_id is written
     * into the select call and into the extras of the restarted activity.
     */
    int res_id, res_rate;
    String res_name;

    /**
     * Parallel arrays indexed by row number, the count in showTableLayout: entry n holds the id,
     * rate, commission, charge and status of the n-th row drawn. showTableLayout replaces them, so
     * these 100-slot arrays exist only until the first reply arrives.
     */
    String[] ret_id = new String[100];
    String[] rate = new String[100];
    String[] comm= new String[100];
    String[] chrg= new String[100];
    String[] active= new String[100];
    /**
     * Space-separated column keys, sent Base64-encoded with the query and split to find the child
     * tags of each info element; their order fixes the order of values in the flat list that
     * showTableLayout reads six at a time.
     */
    String header = "id service rate comm charge status";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_rate);
        table = (TableLayout) findViewById(R.id.myTable);
        bundle = getIntent().getExtras();
        // Bundle.getInt gives 0 when the key is absent, which leaves editing off.
        res_rate = bundle.getInt("res_rate");
        btnCancel = (Button) findViewById(R.id.btnCancel);
        lblUser = (TextView) findViewById(R.id.lblUser);
        lblBalance = (TextView) findViewById(R.id.lblBalance);
        lblMsg = (TextView) findViewById(R.id.lblMsg);
        txtMsg = (TextView) findViewById(R.id.txtMsg);

        // Entries 3 and 9 of usr_info fill the two lines of the balance label, the second with a
        // Tk. suffix; entry 19 becomes the screen title.
        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3)+"\n"+bundle.getStringArrayList("usr_info").get(9)+" Tk.");
        setTitle(bundle.getStringArrayList("usr_info").get(19));

        res_id = bundle.getInt("res_id");
        res_name = bundle.getString("res_name");
        lblMsg.setText("Rate Details of "+res_name);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MyRate.this, BaseActivity.class);
                // CLEAR_TOP returns to an existing BaseActivity in the task instead of stacking a
                // new one, and tab_id 2 is written into the shared bundle before it is attached.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putInt("tab_id", 2);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        });

        // Entry 2 of usr_info is passed to bcl.getUrl to get the base request URL.
        String aUrl = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2));

        // For res_id 7 the statement reads Call usp_select_my_rate(7); and is then Base64-encoded
        // before going into the query parameter.
        String sql = "Call usp_select_my_rate(";
        sql += res_id + ");";
        sql = Base64.encodeToString(sql.getBytes(), Base64.DEFAULT);

        aUrl += "&query=" + sql + "&index=-1&header=";

        aUrl += Base64.encodeToString(header.getBytes(), Base64.DEFAULT);

        MyAsyncTaskUrl task = new MyAsyncTaskUrl(new AsyncResponseUrl()
        {
            @Override
            public void processFinish(String output)
            {
                // A trimmed reply of "0" draws nothing and leaves the table as it was.
                if (!output.trim().equals("0"))
                {
                    ArrayList<String> items = new ArrayList<String>();
                    try
                    {
                        // Every ampersand is stripped before parsing, because a bare & is not
                        // well-formed XML and would make the parser throw.
                        String m = output.replaceAll("&","");
                        DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(m));
                        Document doc = db.parse(is);
                        String[] keys = header.split("\\s");

                        // The inner loop asks the whole document for info elements, so it walks
                        // every info element once per all_info element; each pass appends six
                        // strings, one per header key.
                        for (int i = 0; i < doc.getElementsByTagName("all_info").getLength(); i++)
                        {
                            for (int j = 0; j < doc.getElementsByTagName("info").getLength(); j++)
                            {
                                Element infoElement = (Element) doc.getElementsByTagName("info").item(j);

                                for (int k = 0; k < keys.length; k++)
                                {
                                    // A missing tag makes item(0) null and
                                    // getCharacterDataFromElement throw; the catch below logs it,
                                    // and the table is then not redrawn.
                                    Element line = (Element) infoElement.getElementsByTagName(keys[k].trim()).item(0);
                                    items.add(getCharacterDataFromElement(line));
                                }
                            }
                        }
                        showTableLayout(items);

                    } catch (Exception ex)
                    {
                        ex.printStackTrace();
                    }
                }
            }
        },this,aUrl,header,1);
        task.execute();
    }

    /**
     * Draws one table row and one spacer row for each six entries of rates, and records each row's
     * values in the parallel arrays under its row number. Entries are read in header order: id,
     * service, rate, comm, charge, status, so twelve entries draw rows 0 and 1. If the size is not
     * a multiple of six, the final partial read throws, the catch logs it, and the rows already
     * added stay.
     */
    public void showTableLayout(ArrayList rates)
    {
        // Clearing first means a repeated call replaces the rows instead of appending to them.
        table.removeAllViews();
        table.setStretchAllColumns(true);
        int count = -1;
        // The arrays are sized by entry count, not row count: a reply of 12 entries gives 12
        // slots, of which only indices 0 and 1 are written.
        ret_id = new String[rates.size()];
        rate = new String[rates.size()];
        comm = new String[rates.size()];
        chrg = new String[rates.size()];
        active = new String[rates.size()];

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Column widths are integer percentages of the screen width in pixels. On a 1080 px screen
        // the four columns get 32, 831, 10 and 205 px (3, 77, 1 and 19 per cent); the
        // multiplication comes before the division so the fraction is not lost.
        int wh = metrics.widthPixels;

        try
        {
            for (int i = 0; i < rates.size();)
            {
                // count starts at -1 so the first record becomes row 0, matching both the array
                // index and the view id that change_rate sets.
                count++;
                String ret_id = rates.get(i++).toString().trim();
                String service = rates.get(i++).toString().trim();
                String rate= rates.get(i++).toString().trim();
                String comm= rates.get(i++).toString().trim();
                String charge= rates.get(i++).toString().trim();
                String status = rates.get(i++).toString().trim();

                // The locals shadow the fields of the same names, hence the explicit this.
                this.ret_id[count] = ret_id;
                this.rate[count] = rate;
                this.comm[count] = comm;
                this.chrg[count] = charge;
                this.active[count] = status;

                TableRow.LayoutParams trp;
                TableRow tr = new TableRow(this);
                tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 15f));
                tr.setBackgroundColor(Color.LTGRAY);

                //=================== Column 1 =====================
                LinearLayout.LayoutParams lp;
                int width = wh * 3/100;
                // Column 1 is an empty colored strip; every column uses the same fixed 180 px
                // height so the parts of a row line up.
                lp= new LinearLayout.LayoutParams(width, 180);

                LinearLayout ll = new LinearLayout(this);
                ll.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setLayoutParams(lp);

                trp = new TableRow.LayoutParams(width, 180);
                tr.addView(ll, trp);

                //=================== Column 2 =====================
                int width2 = wh * 77/100;
                ll = new LinearLayout(this);
                ll.setBackgroundColor(Color.WHITE);
                ll.setGravity(Gravity.CENTER_VERTICAL);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setLayoutParams(new TableRow.LayoutParams(width2, 180));

                // Column 2 stacks three horizontal lines: a padded blank label with the service
                // name, the Rate label with its value, then the Charge and Commission labels with
                // their values.
                LinearLayout ll1 = new LinearLayout(this);
                ll1.setOrientation(LinearLayout.HORIZONTAL);

                TextView tvTop0 = new TextView(this);
                tvTop0.setTextColor(Color.rgb(67,130,75));
                tvTop0.setPadding(10, 0, 0, 0);
                tvTop0.setTextSize(12);
                tvTop0.setTypeface(null, Typeface.BOLD);
                tvTop0.setText("");
                // With res_rate 1, each text view in the row, labels included, gets the row number
                // as its id and opens the edit dialog when tapped.
                if(res_rate==1) change_rate(tvTop0, count);
                ll1.addView(tvTop0);

                TextView tvTop = new TextView(this);
                tvTop.setTextColor(Color.rgb(109,0,109));
                tvTop.setTextSize(15);
                tvTop.setText(service);
                if(res_rate==1) change_rate(tvTop, count);
                ll1.addView(tvTop);

                ll.addView(ll1);

                //row 2
                LinearLayout ll2 = new LinearLayout(this);
                ll2.setOrientation(LinearLayout.HORIZONTAL);

                TextView tv = new TextView(this);
                tv.setTextColor(Color.rgb(165,165,165));
                tv.setPadding(10, 0, 0, 0);
                tv.setTypeface(null, Typeface.BOLD);
                tv.setTextSize(12);
                tv.setText("Rate:");
                if(res_rate==1) change_rate(tv, count);
                ll2.addView(tv);

                TextView tv2 = new TextView(this);
                tv2.setTextColor(Color.rgb(104,104,104));
                tv2.setTextSize(14);
                tv2.setText(rate);
                if(res_rate==1) change_rate(tv2, count);
                ll2.addView(tv2);

                ll.addView(ll2);

                //row 3
                LinearLayout ll3 = new LinearLayout(this);
                ll3.setOrientation(LinearLayout.HORIZONTAL);

                TextView tv3 = new TextView(this);
                tv3.setTextColor(Color.rgb(109,0,109));
                tv3.setPadding(10, 0, 0, 0);
                tv3.setTypeface(null, Typeface.BOLD);
                tv3.setTextSize(12);
                tv3.setText("Charge:");
                if(res_rate==1) change_rate(tv3, count);
                ll3.addView(tv3);

                TextView tv4 = new TextView(this);
                tv4.setTextColor(Color.rgb(67,130,75));
                tv4.setTextSize(15);
                tv4.setText(charge);
                if(res_rate==1) change_rate(tv4, count);
                ll3.addView(tv4);

                TextView tv5 = new TextView(this);
                tv5.setTextColor(Color.rgb(109,0,109));
                tv5.setTypeface(null, Typeface.BOLD);
                tv5.setPadding(40, 0, 0, 0);
                tv5.setTextSize(12);
                tv5.setText("Commission:");
                if(res_rate==1) change_rate(tv5, count);
                ll3.addView(tv5);

                TextView tv6 = new TextView(this);
                tv6.setTextColor(Color.rgb(67,130,75));
                tv6.setTextSize(15);
                tv6.setText(comm);
                if(res_rate==1) change_rate(tv6, count);
                ll3.addView(tv6);

                ll.addView(ll3);
                tr.addView(ll);

                //=================== Column 3 =====================
                int width3 = wh * 1/100;
                lp= new LinearLayout.LayoutParams(width3, 180);

                // Column 3 is a thin strip holding three text views that have a gray background
                // and no text.
                LinearLayout ll4 = new LinearLayout(this);
                ll4.setPadding(0,20,0,0);
                ll4.setBackgroundColor(Color.WHITE);
                ll4.setOrientation(LinearLayout.VERTICAL);
                ll4.setLayoutParams(lp);

                TextView tv7 = new TextView(this);
                tv7.setBackgroundColor(Color.rgb(119,119,119));
                ll4.addView(tv7);

                TextView tv8 = new TextView(this);
                tv8.setBackgroundColor(Color.rgb(119,119,119));
                ll4.addView(tv8);

                TextView tv9 = new TextView(this);
                tv9.setBackgroundColor(Color.rgb(119,119,119));
                ll4.addView(tv9);

                trp = new TableRow.LayoutParams(width3, 180);
                tr.addView(ll4, trp);

                //=================== Column 4 =====================
               int width4 = wh * 19/100;
                ll = new LinearLayout(this);
                ll.setBackgroundColor(Color.WHITE);
                ll.setGravity(Gravity.CENTER_VERTICAL);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setLayoutParams(new TableRow.LayoutParams(width4, 180));

                TextView tv15 = new TextView(this);
                tv15.setTextSize(16);
                tv15.setTypeface(null, Typeface.BOLD);
                if(res_rate==1) change_rate(tv15, count);

                // Only the exact string "1" counts as active; any other status, blank included,
                // shows Inactive in red.
                if (status.equals("1"))
                {
                    tv15.setText("Active");
                    tv15.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
                }
                else
                {
                    tv15.setText("Inactive");
                    tv15.setTextColor(Color.rgb(242,57,2));
                }

                tv15.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                ll.addView(tv15);
                tr.addView(ll);

                table.addView(tr);

                // A separate TableRow holding a Space at least 15 px tall keeps a gap between
                // records.
                tr = new TableRow(this);
                tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT, 15f));
                Space spc = new Space(this);
                spc.setMinimumHeight(15);
                tr.addView(spc);
                table.addView(tr);
            }
        }
        catch (Exception err)
        {
            err.printStackTrace();
        }
    }

    /**
     * Gives tv the row number as its view id and adds a click listener that reads that id back to
     * pick the row's entries from the five arrays, so every view of one row opens the same values.
     * An id outside the arrays throws inside the try and is only logged.
     */
    public  void change_rate(TextView tv, int count)
    {
        tv.setId(count);
        tv.setClickable(true);

        tv.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                try
                {
                    promot_rate(MyRate.this.ret_id[view.getId()], MyRate.this.active[view.getId()], MyRate.this.rate[view.getId()], MyRate.this.comm[view.getId()], MyRate.this.chrg[view.getId()]);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens the edit dialog prefilled with one row's rate, commission and charge, with the
     * checkbox ticked only when active is "1"; setCancelable(false) stops back presses and outside
     * taps from closing it. The positive button gets an empty listener through the builder and its
     * real handler only after show(), because getButton returns the button only once the dialog is
     * shown. A listener set directly on the button also replaces the builder's automatic dismiss,
     * so the dialog stays open until CustomListener closes it.
     */
    public void promot_rate(final String res_id, final String active, final String rate, final String comm, final String chrg)
    {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
        View mView = layoutInflaterAndroid.inflate(R.layout.prompts_rate, null);
        AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(mView);

        final EditText txtRate  = (EditText) mView.findViewById(R.id.txtRate);
        final EditText txtComm  = (EditText) mView.findViewById(R.id.txtComm);
        final EditText txtChrg  = (EditText) mView.findViewById(R.id.txtChrg);
        final CheckBox chkActive = (CheckBox) mView.findViewById(R.id.chkActive);

        if(active.equals("1")) chkActive.setChecked(true);
        else chkActive.setChecked(false);

        txtRate.setText(rate);
        txtComm.setText(comm);
        txtChrg.setText(chrg);

        alertDialogBuilderUserInput.setCancelable(false).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialogBox, int id)
            {
                dialogBox.dismiss();
            }
        })
                .setPositiveButton("Update", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialogBox, int id)
                    {
                    }
                });

        final AlertDialog alertDialogAndroid = alertDialogBuilderUserInput.create();
        alertDialogAndroid.show();
        alertDialogAndroid.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new CustomListener(alertDialogAndroid, txtRate, txtComm, txtChrg, chkActive, res_id));
    }

    /**
     * Handles the Update button: it validates the three fields, builds and sends the update call,
     * and holds the dialog so it can keep it open on bad input or close it.
     */
    class CustomListener implements View.OnClickListener
    {
        private final Dialog dialog;
        private final EditText txtRate, txtChrg, txtComm;
        private final CheckBox chkActive;
        private String id;

        public CustomListener(Dialog dialog, EditText txtRate, EditText txtComm, EditText txtChrg, CheckBox chkActive, String id)
        {
            this.dialog = dialog;
            this.txtRate = txtRate;
            this.txtChrg = txtChrg;
            this.txtComm = txtComm;
            this.chkActive = chkActive;
            this.id = id;
        }
        @Override
        public void onClick(View v)
        {
            try
            {
                // an invalid field keeps the dialog open
                if (txtRate.getText().toString().trim().length() == 0)
                {
                    txtRate.setError("Enter valid rate.");
                    return;
                }
                else if (txtComm.getText().toString().trim().length() == 0)
                {
                    txtComm.setError("Enter valid commission.");
                    return;
                }
                else if (txtChrg.getText().toString().trim().length() == 0)
                {
                    txtChrg.setError("Enter valid charge.");
                    return;
                }
                else
                {
                    // Each value goes through BigDecimal, so only text that parses as a decimal
                    // number reaches the statement, and it is written in plain form: "1e2" becomes
                    // "100" and "2.50" stays "2.50".
                    String rateValue = toNumber(txtRate, "Enter valid rate.");
                    if (rateValue == null) return;
                    String commValue = toNumber(txtComm, "Enter valid commission.");
                    if (commValue == null) return;
                    String chrgValue = toNumber(txtChrg, "Enter valid charge.");
                    if (chrgValue == null) return;

                    String aUrl = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)) + "&query=";

                    // For id 5, rate 2.50, commission 1, charge 0 and the box ticked, the
                    // statement begins Call usp_execute_rate_android(5,2.50,1,0,1, followed by
                    // entries 1 and 12 of usr_info in single quotes and a closing );.
                    String sql = "Call usp_execute_rate_android("+id;
                    sql += "," + rateValue + "," + commValue + "," + chrgValue;

                    if (chkActive.isChecked())
                    {
                        sql += ",1";
                    }
                    else
                    {
                        sql += ",0";
                    }

                    sql += ",'"+bundle.getStringArrayList("usr_info").get(1)+"'";
                    sql += ",'"+bundle.getStringArrayList("usr_info").get(12)+"'";
                    sql += ");";

                    sql = Base64.encodeToString(sql.getBytes(), Base64.DEFAULT);

                    aUrl += sql;
                    // Base64.DEFAULT output contains line breaks, and they are removed here so the
                    // encoded query stays on one URL line before index=-2 is appended.
                    aUrl = aUrl.replace("\n", "") + "&index=-2";

                    MyAsyncTaskUrl task = new MyAsyncTaskUrl(new AsyncResponseUrl()
                    {
                        @Override
                        public void processFinish(String output)
                        {
                            // A trimmed reply of "1" means saved: the activity restarts itself
                            // with res_rate forced to 1 and the same res_id and res_name, so the
                            // table reloads with editing still on. Any other reply is shown as
                            // text in txtMsg.
                            if (output.trim().equals("1"))
                            {
                                txtMsg.setText("Information has been successfully saved.");
                                dialog.dismiss();

                                Intent intent = new Intent(MyRate.this, MyRate.class);
                                bundle.putInt("res_rate", 1);
                                // res_id here is the activity's int field, not this listener's id
                                // string.
                                bundle.putInt("res_id", res_id);
                                bundle.putString("res_name", res_name);
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                            else
                            {
                                txtMsg.setText(output.trim());
                                dialog.dismiss();
                            }
                        }
                    }, MyRate.this, aUrl, "", 2);
                    task.execute();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            // Runs once the request has been launched or an exception has been caught; the early
            // returns above skip it, which is what keeps the dialog open on invalid input.
            dialog.cancel();
        }

        /**
         * Returns the plain-string form of the trimmed field text, or sets error on the field and
         * returns null when the text does not parse as a decimal.
         */
        private String toNumber(EditText field, String error)
        {
            try
            {
                return new BigDecimal(field.getText().toString().trim()).toPlainString();
            }
            catch (NumberFormatException e)
            {
                field.setError(error);
                return null;
            }
        }
    }

    /**
     * Returns 2 only when charge does not parse as a double; a rate or comm that fails to parse is
     * logged but leaves the result at 0.
     */
    public int check_validation(String rate, String comm, String charge)
    {
        int ret_sts=0;

        try
        {
            double x = Double.valueOf(rate);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            double x = Double.valueOf(comm);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        try
        {
            double x = Double.valueOf(charge);
        }
        catch (Exception e)
        {
            ret_sts = 2;
            e.printStackTrace();
        }

        return ret_sts;
    }

    /**
     * Returns the text of e's first child when that child is character data, such as text or
     * CDATA, so <rate>12</rate> gives "12" and an empty <rate/> gives an empty string; a null e
     * throws.
     */
    public static String getCharacterDataFromElement(Element e)
    {
        Node child = e.getFirstChild();
        if (child instanceof CharacterData)
        {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }
}
