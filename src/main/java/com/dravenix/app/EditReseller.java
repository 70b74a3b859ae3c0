/*
 * Lists the current user's resellers as tappable table rows and hands the chosen one to a
 * follow-up screen selected by add_id. onCreate reads the user's info list from the intent extras,
 * fills the header labels, builds a query URL carrying a Base64-encoded stored-procedure call, and
 * starts MyAsyncTaskUrl. Its callback parses the XML reply into a flat list of nine strings per
 * reseller and passes that list to showTableLayout. showTableLayout draws one row per reseller and
 * stores the reseller's id and name at the row index. select_reseller makes every text view in
 * that row open the next activity with that id and name, forwarding the shared intent bundle with
 * extra keys added.
 */
package com.dravenix.app;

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
import android.widget.LinearLayout;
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

public class EditReseller extends AppCompatActivity{
    TextView lblMsg, lblUser, lblBalance;
    TableLayout table;
    String  id = "0", name = "";
    int add_id = 0;
    Button btnCancel;
    Bundle bundle;
    /**
     * Row-index lookup tables read by the click listeners. showTableLayout replaces both with
     * arrays sized to the flat list length, which is nine entries per reseller, so there are
     * always more slots than rows.
     */
    int resIds[] = new int[100];
    String resNames[] = new String[100];
    BCL bcl = new BCL();
    /**
     * Space-separated XML tag names in the order showTableLayout reads them. The string is sent
     * Base64-encoded with the request and split again to pull each tag from every info element, so
     * adding or reordering a word here must be matched by showTableLayout's nine sequential reads.
     */
    String header = "id username mobile login balance status debit credit account";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_reseller);

        table = findViewById(R.id.myTable);
        lblUser = findViewById(R.id.lblUser);
        lblBalance = findViewById(R.id.lblBalance);
        lblMsg = findViewById(R.id.lblMsg);
        bundle = getIntent().getExtras();
        // add_id selects the heading text here, the third procedure argument below and the target
        // activity in select_reseller.
        add_id = bundle.getInt("add_id");
        // Entry 7 of usr_info must be numeric text or Double.valueOf throws here. A positive value
        // such as "150" becomes the suffix "/Cr.150.0", while zero or a negative value adds
        // nothing.
        Double any_balance = Double.valueOf(bundle.getStringArrayList("usr_info").get(7));
        String acc = "";
        if (any_balance > 0)
            acc = "/Cr." + any_balance;
        // The label shows entry 3, the optional credit suffix, a line break, then entry 9 followed
        // by " Tk.".
        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3) + acc + "\n" + bundle.getStringArrayList("usr_info").get(9) + " Tk." );
        setTitle(bundle.getStringArrayList("usr_info").get(19));
        if (add_id ==1) lblMsg.setText("Edit Reseller");
        else if (add_id ==2) lblMsg.setText("Reseller Device Allow");
        else if (add_id ==3) lblMsg.setText("Add/Return Reseller Balance");
        else lblMsg.setText("Reseller Rate");

        btnCancel = findViewById(R.id.btnCancel);
        // The base URL comes from BCL using entry 2 of usr_info; the encoded query is appended
        // below.
        String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)) + "&query=";
        // The procedure gets entry 1 of usr_info, then 0, then -1 when add_id is 1 and 0
        // otherwise. For example, an entry 1 of "25" with add_id 1 gives "Call
        // usp_select_reseller_android(25,0,-1);".
        String sql = "Call usp_select_reseller_android(" + bundle.getStringArrayList("usr_info").get(1) + ",0";
        if (bundle.getInt("add_id") == 1)
            sql = sql + ",-1);";
        else
            sql = sql + ",0);";

        // The SQL text and the header are both Base64-encoded before going into the URL, along
        // with a fixed index of -1.
        url = url + Base64.encodeToString(sql.getBytes(),Base64.DEFAULT) + "&index=-1" + "&header=" + Base64.encodeToString(header.getBytes(), Base64.DEFAULT);
        new MyAsyncTaskUrl(new AsyncResponseUrl() {
            @Override
            public void processFinish(String output) {
                // Empty or whitespace-only output leaves the table as it is, with no rows drawn.
                if (!output.trim().isEmpty()){
                    ArrayList<String> arr_output = new ArrayList<String>();
                    try {
                        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                        DocumentBuilder db = dbf.newDocumentBuilder();
                        InputSource is = new InputSource();
                        is.setCharacterStream(new StringReader(output));
                        Document doc = db.parse(is);
                        String my_head[] = header.split("\\s");
                        NodeList all_info = doc.getElementsByTagName("all_info");
                        for (int i1 = 0; i1 < all_info.getLength(); i1++) {
                            NodeList info_list = doc.getElementsByTagName("info");
                            for (int j = 0; j < info_list.getLength(); j++) {
                                Element se = (Element) info_list.item(j);
                                // For each info element, the text of the nine header tags is
                                // appended in header order, so arr_output grows by exactly nine
                                // strings per reseller. If a tag is missing, item(0) is null and
                                // getCharacterDataFromElement throws, the catch below runs, and
                                // showTableLayout is never called.
                                for (int k =0; k < my_head.length; k++)
                                    arr_output.add(getCharacterDataFromElement((Element) se.getElementsByTagName(my_head[k].trim()).item(0)));
                            }
                        }

                        // The table is drawn only after the whole reply has parsed without error.
                        showTableLayout(arr_output);
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }
        }, EditReseller.this, url, header, 1).execute();

        // Cancel returns to BaseActivity with tab_id 2 added to the forwarded bundle, and finishes
        // this screen so it does not stay on the back stack.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(EditReseller.this, BaseActivity.class);
                bundle.putInt("tab_id", 2);
                i.putExtras(bundle);
                startActivity(i);
                finish();
            }
        });
    }

    /**
     * Rebuilds the table from the flat list, taking nine entries per reseller in header order. For
     * each reseller it records the id and name at the row index, then adds a row of four
     * fixed-width columns followed by a spacer row. A non-numeric id, or a list length that is not
     * a multiple of nine, throws inside the loop. Drawing stops there, and any rows already added
     * stay in place.
     */
    public void showTableLayout(ArrayList<String> arr_output){
        // Starts at -1 so that the pre-increment below gives the first reseller index 0, which is
        // also the id given to that row's views.
        int tab_begin_indx = -1;
        resIds = new int[arr_output.size()];
        resNames = new String[arr_output.size()];
        table.removeAllViews();
        table.setStretchAllColumns(true);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        try {
            for (int k = 0; k < arr_output.size();){
                String id = arr_output.get(k++).trim();      //id
                String Reseller = arr_output.get(k++).trim();      //Reseller
                String Mobile = arr_output.get(k++).trim();      //Mobile
                String last_login = arr_output.get(k++).trim();      //last_login
                String any_balance = arr_output.get(k++).trim();      //any_balance
                String status = arr_output.get(k++).trim();      //status
                // The debit value is read only to keep k aligned with the header order.
                arr_output.get(k++).trim();      //debit, not shown
                String last_balance = arr_output.get(k++).trim();      //last_balance
                String last_balance_time = arr_output.get(k++).trim();      //last_balance_time
                // Integer.valueOf throws on a non-numeric id, which ends the loop through the
                // catch below.
                resIds[++tab_begin_indx] = Integer.valueOf(id);
                resNames[tab_begin_indx] = Reseller;
                TableRow tr = new TableRow(this);
                tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                tr.setBackgroundColor(Color.LTGRAY);

                // The four column widths are 3%, 77%, 1% and 19% of the screen width, using
                // integer division. With a 1080-pixel screen they come to 32, 831, 10 and 205
                // pixels, so rounding leaves a couple of pixels unused.
                int wd1 = width * 3 / 100;
                LinearLayout l_account = new LinearLayout(this);
                l_account.setBackgroundColor(ContextCompat.getColor(this, (R.color.colorPrimary)));
                l_account.setOrientation(LinearLayout.VERTICAL);
                // Every column is given the same fixed 180-pixel height, so the rows line up.
                l_account.setLayoutParams(new TableRow.LayoutParams(wd1, 180));
                tr.addView(l_account);

                int wd = width * 77/100;
                LinearLayout l_info = new LinearLayout(this);
                l_info.setBackgroundColor(Color.WHITE);
                l_info.setGravity(Gravity.CENTER_VERTICAL);
                l_info.setOrientation(LinearLayout.VERTICAL);
                l_info.setLayoutParams(new TableRow.LayoutParams(wd, 180));

                LinearLayout row1 = new LinearLayout(this);
                row1.setOrientation(LinearLayout.HORIZONTAL);

                TextView lblRs = new TextView(this);
                lblRs.setTextColor(ContextCompat.getColor(this, (R.color.colorPrimary)));
                lblRs.setPadding(10,0,0,0);
                lblRs.setTextSize(12);
                lblRs.setTypeface(null, Typeface.BOLD);
                // Each label in the row gets the row index as its id plus a click listener, so
                // tapping any text in the row selects the same reseller.
                select_reseller(lblRs, tab_begin_indx);
                lblRs.setText("Resl:");
                row1.addView(lblRs);

                TextView lblres = new TextView(this);
                lblres.setTextColor(Color.rgb(109,0,109));
                lblres.setTextSize(15);
                select_reseller(lblres, tab_begin_indx);
                lblres.setText(Reseller);
                row1.addView(lblres);

                TextView lblMbl = new TextView(this);
                lblMbl.setTextColor(ContextCompat.getColor(this, (R.color.colorPrimary)));
                lblMbl.setTextSize(12);
                lblMbl.setPadding(20, 0, 0, 0);
                lblMbl.setTypeface(null, Typeface.BOLD);
                select_reseller(lblMbl, tab_begin_indx);
                lblMbl.setText("Mobl: ");
                row1.addView(lblMbl);

                TextView lblM = new TextView(this);
                lblM.setTextColor(Color.rgb(109,0,109));
                lblM.setTextSize(16);
                select_reseller(lblM, tab_begin_indx);
                lblM.setText(Mobile);
                row1.addView(lblM);

                l_info.addView(row1);

                LinearLayout row3 = new LinearLayout(this);
                row3.setOrientation(LinearLayout.HORIZONTAL);
                TextView lblBal = new TextView(this);
                lblBal.setTextColor(Color.rgb(165, 165,165));
                lblBal.setPadding(10, 0, 0, 0);
                lblBal.setTypeface(null, Typeface.BOLD);
                lblBal.setTextSize(12);
                select_reseller(lblBal, tab_begin_indx);
                lblBal.setText("Lst Bal:");
                row3.addView(lblBal);

                TextView lblB = new TextView(this);
                lblB.setTextColor(Color.rgb(104, 104,104));
                lblB.setTextSize(14);
                select_reseller(lblB, tab_begin_indx);
                lblB.setText(last_balance_time);
                row3.addView(lblB);

                TextView lblLBAl = new TextView(this);
                lblLBAl.setTextColor(Color.rgb(165, 165,165));
                lblLBAl.setTypeface(null, Typeface.BOLD);
                lblLBAl.setTextSize(12);
                lblLBAl.setPadding(20, 0, 0, 0);
                select_reseller(lblLBAl, tab_begin_indx);
                lblLBAl.setText("Lst Add Bal:");
                row3.addView(lblLBAl);

                TextView lblLB = new TextView(this);
                lblLB.setTextColor(Color.rgb(104, 104,104));
                lblLB.setTextSize(14);
                select_reseller(lblLB, tab_begin_indx);
                lblLB.setText(last_balance);
                row3.addView(lblLB);
                l_info.addView(row3);

                LinearLayout row4 = new LinearLayout(this);
                row4.setOrientation(LinearLayout.HORIZONTAL);
                TextView lblLogin = new TextView(this);
                lblLogin.setTextColor(Color.rgb(109,0,109));
                lblLogin.setPadding(10, 0, 0, 0);
                lblLogin.setTypeface(null, Typeface.BOLD);
                lblLogin.setTextSize(12);
                select_reseller(lblLogin, tab_begin_indx);
                lblLogin.setText("Last login:");
                row4.addView(lblLogin);

                TextView lblL = new TextView(this);
                lblL.setTextColor(Color.rgb(67,130,75));
                lblL.setTextSize(14);
                select_reseller(lblL, tab_begin_indx);
                lblL.setText(last_login);
                row4.addView(lblL);
                l_info.addView(row4);

                tr.addView(l_info);
                int wdR = width * 1/100;
                LinearLayout f_ln = new LinearLayout(this);
                f_ln.setPadding(0, 20, 0, 0);
                f_ln.setBackgroundColor(Color.WHITE);
                f_ln.setOrientation(LinearLayout.VERTICAL);
                f_ln.setLayoutParams(new TableRow.LayoutParams(wdR, 180));

                // Three stacked text views coloured grey, white and grey make up the narrow
                // separator column between the info and status columns.
                TextView t1 = new TextView(this);
                t1.setBackgroundColor(Color.rgb(119,119,119));
                f_ln.addView(t1);
                TextView t2 = new TextView(this);
                t2.setBackgroundColor(Color.WHITE);
                f_ln.addView(t2);
                TextView t3 = new TextView(this);
                t3.setBackgroundColor(Color.rgb(119,119,119));
                f_ln.addView(t3);
                tr.addView(f_ln);

                int statusWidth = width * 19 / 100;
                LinearLayout statusColumn = new LinearLayout(this);
                statusColumn.setBackgroundColor(Color.WHITE);
                statusColumn.setGravity(Gravity.CENTER_VERTICAL);
                statusColumn.setOrientation(LinearLayout.VERTICAL);
                statusColumn.setLayoutParams(new TableRow.LayoutParams(statusWidth, 180));

                TextView lb1 = new TextView(this);
                lb1.setTextSize(17);

                lb1.setTextColor(Color.BLACK);

                select_reseller(lb1, tab_begin_indx);
                lb1.setText(status);
                lb1.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                // Only the exact text "Active" gets the primary colour; any other status,
                // including an empty one, is shown in a red tone.
                if (status.equals("Active")) lb1.setTextColor(ContextCompat.getColor(this, (R.color.colorPrimary)));
                else lb1.setTextColor(Color.rgb(242, 57,2));
                select_reseller(lb1, tab_begin_indx);
                statusColumn.addView(lb1);

                TextView lb2 = new TextView(this);
                lb2.setTextSize(13);
                lb2.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                lb2.setTextColor(Color.BLACK);
                lb2.setText("Balance:");
                select_reseller(lb2, tab_begin_indx);
                statusColumn.addView(lb2);

                final TextView lb22 = new TextView(this);
                lb22.setTextSize(15);
                lb22.setTypeface(null, Typeface.BOLD);
                lb22.setText(any_balance);
                lb22.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                select_reseller(lb22, tab_begin_indx);
                statusColumn.addView(lb22);
                tr.addView(statusColumn);

                table.addView(tr);
                // A 15-pixel Space row follows each reseller row to separate the entries visually.
                TableRow blank_row = new TableRow(this);
                blank_row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.MATCH_PARENT));
                Space space = new Space(this);
                space.setMinimumHeight(15);
                blank_row.addView(space);
                table.addView(blank_row);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives the view the row index as its id. The listener reads resIds and resNames at click
     * time, so the entry for that index must already be stored, which showTableLayout does before
     * creating the row's views. A click opens the activity chosen by add_id and finishes this one.
     */
    public void select_reseller(TextView tditem, int tab_begin_indx) {
        tditem.setId(tab_begin_indx);
        tditem.setClickable(true);
        tditem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intn;
                    // The view id is the row index set above, not a layout resource id.
                    int resId = resIds[v.getId()];
                    String resName = resNames[v.getId()];
                    // add_id 1 opens AddResseler and 2 opens DeviceAllow. 3 opens AddBalance with
                    // add_tag set to 1, and 4 opens MyRate with res_rate set to 1. Any other value
                    // falls back to DeviceAllow.
                    switch (add_id){
                        case 1:intn = new Intent(EditReseller.this, AddResseler.class);
                            break;
                        case 2:intn = new Intent(EditReseller.this, DeviceAllow.class);
                            break;
                        case 3:intn = new Intent(EditReseller.this, AddBalance.class);
                            bundle.putInt("add_tag", 1);
                            break;
                        case 4:intn = new Intent(EditReseller.this, MyRate.class);
                            bundle.putInt("res_rate",1);
                            break;
                        default:intn = new Intent(EditReseller.this, DeviceAllow.class);
                            break;
                    }

                    // The same bundle object is updated and forwarded, so it carries the original
                    // extras, any flag added above and the chosen reseller's id and name.
                    bundle.putInt("res_id", resId);
                    bundle.putString("res_name", resName);
                    intn.putExtras(bundle);
                    startActivity(intn);
                    finish();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns the data of the element's first child when that child is character data, such as
     * text or CDATA. An empty element like <mobile/>, or one whose first child is another element,
     * gives an empty string. A null element throws.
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
