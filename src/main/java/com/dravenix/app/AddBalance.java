/*
 * An Android screen that lists one reseller's payment history and lets the user add or return
 * balance for that reseller. onCreate sends a Base64-encoded stored-procedure call to a server URL
 * and gets back XML. That XML is flattened into a list of seven strings per record, and
 * showTableLayout turns the list into table rows. A payment goes through two dialogs:
 * promot_payment asks for amount and description, then promot_pin asks for a PIN that is compared
 * with a value in the intent bundle. After the check passes, a second call is sent, and a reply of
 * "2" reopens this activity to reload the list. The intent bundle is the shared state: it supplies
 * the user info and the reseller id and name, and it is modified and passed on to the next screen.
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
 * The activity keeps the views it reads from the layout as fields, because the inner listener
 * classes and async callbacks update them after onCreate has returned.
 */
public class AddBalance extends AppCompatActivity {
    TableLayout table;
    Button btnSave;
    Button btnBack;
    Button btnAdd;
    TextView txtMsg;
    TextView lblMsg;
    TextView lblUser;
    TextView lblBalance;
    BCL bcl = new BCL();
    /**
     * Taken from the launching intent's extras and reused as the extras of every intent this
     * screen starts. Keys written here, such as add_id and add_tag, are therefore carried along
     * with everything the caller passed in.
     */
    Bundle bundle;
    /**
     * Space-separated field names, used in two ways: each name is an XML tag read from every info
     * element, and the whole string is sent Base64-encoded as the header parameter. Their order
     * fixes the order of the seven values per record that showTableLayout reads back.
     */
    String header = "ptype pdate reseller amount account pre_bal desc";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_balance);
        // Every later lookup assumes these extras exist: res_name, res_id, add_tag and the
        // usr_info and rate_info lists. A launch without them fails with a NullPointerException.
        bundle = this.getIntent().getExtras();

        table = (TableLayout) findViewById(R.id.myTable);
        btnSave = (Button) findViewById(R.id.btnSave);
        btnBack = (Button) findViewById(R.id.btnBack);
        btnAdd = (Button) findViewById(R.id.btnAdd);
        txtMsg = (TextView) findViewById(R.id.txtMsg);
        lblMsg = (TextView) findViewById(R.id.lblMsg);
        lblUser = (TextView) findViewById(R.id.lblUser);
        lblBalance = (TextView) findViewById(R.id.lblBalance);

        lblMsg.setText("Add/Retuen Balance of " + bundle.getString("res_name"));
        // Shows entries 3 and 9 of usr_info on two lines, with " Tk." after the second. Entry 19
        // of the same list becomes the title.
        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3)
                + "\n" + bundle.getStringArrayList("usr_info").get(9) + " Tk.");

        setTitle(bundle.getStringArrayList("usr_info").get(19));

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AddBalance.this, EditReseller.class);
                // The same bundle goes back to EditReseller with add_id set to 3. finish() removes
                // this screen, so back navigation does not return to it.
                bundle.putInt("add_id", 3);
                i.putExtras(bundle);
                startActivity(i);
                finish();
            }
        });

        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promot_payment();
            }
        });

        // The base address comes from bcl.getUrl with usr_info entry 2. The query is the text of a
        // stored-procedure call with res_id in its second argument, Base64-encoded. index=-1 and
        // the encoded header are appended as further parameters. With res_id 42, the encoded text
        // is "Call usp_select_reseller_payment_history(0,42,'', '', '');".
        String URL = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2))
                .concat("&query=").concat(Base64.encodeToString("Call usp_select_reseller_payment_history(0,"
                        .concat(String.valueOf(bundle.getInt("res_id"))).concat(",'', '', '');").getBytes(), Base64.DEFAULT))
                .concat("&index=-1").concat("&header=").concat(Base64.encodeToString(header.getBytes(), Base64.DEFAULT));

        AsyncResponseUrl asyncResponse = new AsyncResponseUrl() {
            @Override
            public void processFinish(String ouput) {
                // A blank reply leaves the table as it was. Any parse problem is caught below and
                // only logged, so the user sees an empty or unchanged list.
                if (!ouput.trim().equals("")) {
                    ArrayList<String> results = new ArrayList<String>();
                    try {
                        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                        DocumentBuilder builder = factory.newDocumentBuilder();
                        InputSource src = new InputSource();
                        src.setCharacterStream(new StringReader(ouput));
                        Document doc = builder.parse(src);
                        // Splitting on single whitespace characters. The trim on each name below
                        // guards the tag lookup against stray spaces.
                        String[] header_items = header.split("\\s");
                        NodeList nodeAll = doc.getElementsByTagName("all_info");
                        // For each all_info element, the inner loop reads every info element in
                        // the document. Each info element adds exactly seven strings to results,
                        // in header order.
                        for (int i = 0; i < nodeAll.getLength(); i++) {
                            NodeList nodeInfo = doc.getElementsByTagName("info");
                            for (int j = 0; j < nodeInfo.getLength(); j++) {
                                Element info = (Element) nodeInfo.item(j);
                                for (int k = 0; k < header_items.length; k++) {
                                    // A missing tag makes item(0) null.
                                    // getCharacterDataFromElement then throws a
                                    // NullPointerException, which the catch below handles, so no
                                    // table is drawn for that reply.
                                    String filed = getCharacterDataFromElement((Element) info.getElementsByTagName(header_items[k].trim()).item(0));
                                    results.add(filed);
                                }
                            }
                        }
                        // Runs in processFinish, which is where the async task hands back the
                        // server reply.
                        showTableLayout(results);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        };
        MyAsyncTaskUrl onOps = new MyAsyncTaskUrl(asyncResponse, AddBalance.this, URL, header, 1);
        onOps.execute();

        // add_tag 1 opens the payment dialog right away, while the history is still loading. After
        // a successful save, the relaunch sets add_tag to 0 so the dialog does not pop up again.
        if (bundle.getInt("add_tag") == 1) {
            promot_payment();
        }

    }

    /**
     * Rebuilds the whole table from a flat list. Each record consumes seven entries and produces
     * two table rows: a content row and a 20-pixel white spacer row. If the list length is not a
     * multiple of seven, the last get throws. The catch logs it, and the rows already added stay
     * on screen.
     */
    public void showTableLayout(ArrayList<String> dataList) {
        // Clearing first means a repeated call replaces the rows instead of appending to them.
        table.removeAllViews();
        table.setStretchAllColumns(true);
        try {
            // each record occupies seven consecutive entries, in header order
            for (int i = 0; i < dataList.size(); ) {
                String payType = dataList.get(i++).trim();
                String date = dataList.get(i++).trim();
                String reseller = dataList.get(i++).trim();
                String amount = dataList.get(i++).trim();
                // This fifth value comes from the account field of the header and is shown under
                // "Cur Bal:". pre_bal, the sixth value, is shown under "Pre Bal:".
                String balance = dataList.get(i++).trim();
                String preBalance = dataList.get(i++).trim();
                String desc = dataList.get(i++).trim();

                TableRow tableRow = new TableRow(this);

                tableRow.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.MATCH_PARENT, 15f));
                tableRow.setBackgroundColor(Color.LTGRAY);

                LinearLayout linearLayout0 = new LinearLayout(AddBalance.this);
                linearLayout0.setBackgroundColor(ContextCompat.getColor(AddBalance.this, R.color.colorPrimary));
                linearLayout0.setOrientation(LinearLayout.VERTICAL);
                // The row has four children with zero width and 180-pixel height, weighted 0.4,
                // 11.5, 0.1 and 3.0. These weights sum to 15, the same as the row's own weight, so
                // each child gets its share of the width. For example, the text block gets
                // 11.5/15, about 77 percent.
                linearLayout0.setLayoutParams(new TableRow.LayoutParams(0, 180, 0.4f));
                tableRow.addView(linearLayout0);

                LinearLayout linearLayout1 = new LinearLayout(AddBalance.this);
                linearLayout1.setBackgroundColor(Color.WHITE);
                linearLayout1.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout1.setOrientation(LinearLayout.VERTICAL);
                // The main block stacks three horizontal lines: reseller with amount, description,
                // and previous with current balance.
                linearLayout1.setLayoutParams(new TableRow.LayoutParams(0, 180, 11.5f));

                LinearLayout linerLayout01 = new LinearLayout(AddBalance.this);

                linerLayout01.setOrientation(LinearLayout.HORIZONTAL);

                TextView tv01 = new TextView(AddBalance.this);
                tv01.setTextColor(ContextCompat.getColor(AddBalance.this, R.color.colorPrimary));
                tv01.setPadding(10, 0, 0, 0);
                tv01.setTextSize(12f);
                tv01.setTypeface(null, Typeface.BOLD);
                tv01.setText("Resl:");
                linerLayout01.addView(tv01);

                TextView tv011 = new TextView(AddBalance.this);
                tv011.setTextColor(Color.rgb(109, 0, 109));
                tv011.setTextSize(15f);
                tv011.setText(reseller);
                linerLayout01.addView(tv011);

                TextView tv02 = new TextView(AddBalance.this);
                tv02.setTextColor(ContextCompat.getColor(AddBalance.this, R.color.colorPrimary));
                tv02.setTextSize(12f);
                tv02.setPadding(20, 0, 0, 0);
                tv02.setTypeface(null, Typeface.BOLD);
                tv02.setText("Amt: ");
                linerLayout01.addView(tv02);

                TextView tvt = new TextView(AddBalance.this);
                tvt.setTextColor(Color.rgb(109, 0, 109));
                tvt.setTextSize(16f);
                tvt.setText(amount);
                linerLayout01.addView(tvt);

                linearLayout1.addView(linerLayout01);

                LinearLayout linerLayout02 = new LinearLayout(AddBalance.this);
                linerLayout02.setOrientation(LinearLayout.HORIZONTAL);

                TextView tv201 = new TextView(AddBalance.this);
                tv201.setTextColor(Color.rgb(165, 165, 165));
                tv201.setPadding(10, 0, 0, 0);

                tv201.setTypeface(null, Typeface.BOLD);
                tv201.setTextSize(12f);
                tv201.setText("Desc:");
                linerLayout02.addView(tv201);

                TextView tv2 = new TextView(AddBalance.this);
                tv2.setTextColor(Color.rgb(104, 104, 104));
                tv2.setTextSize(14f);
                tv2.setText(desc);
                linerLayout02.addView(tv2);

                linearLayout1.addView(linerLayout02);

                LinearLayout linerLayout03 = new LinearLayout(AddBalance.this);
                linerLayout03.setOrientation(LinearLayout.HORIZONTAL);

                TextView tv301 = new TextView(AddBalance.this);
                tv301.setTextColor(Color.rgb(109, 0, 109));
                tv301.setPadding(10, 0, 0, 0);
                tv301.setTypeface(null, Typeface.BOLD);
                tv301.setTextSize(12f);
                tv301.setText("Pre Bal:");
                linerLayout03.addView(tv301);

                TextView tv3 = new TextView(AddBalance.this);
                tv3.setTextColor(Color.rgb(67, 130, 75));
                tv3.setTextSize(15f);
                tv3.setText(preBalance);
                linerLayout03.addView(tv3);

                TextView tv0301 = new TextView(AddBalance.this);
                tv0301.setTextColor(Color.rgb(109, 0, 109));
                tv0301.setTypeface(null, Typeface.BOLD);
                tv0301.setPadding(20, 0, 0, 0);

                tv0301.setTextSize(12f);
                tv0301.setText("Cur Bal:");
                linerLayout03.addView(tv0301);

                TextView tv03 = new TextView(AddBalance.this);
                tv03.setTextColor(Color.rgb(67, 130, 75));
                tv03.setTextSize(15f);
                tv03.setText(balance);
                linerLayout03.addView(tv03);

                linearLayout1.addView(linerLayout03);

                tableRow.addView(linearLayout1);


                // This narrow column, weight 0.1, holds three empty TextViews with gray, white and
                // gray backgrounds. It draws a thin divider between the text block and the date
                // column.
                LinearLayout linearLayout2 = new LinearLayout(AddBalance.this);
                linearLayout2.setPadding(0, 20, 0, 0);
                linearLayout2.setBackgroundColor(Color.WHITE);
                linearLayout2.setOrientation(LinearLayout.VERTICAL);
                linearLayout2.setLayoutParams(new TableRow.LayoutParams(0, 180, 0.1f));


                TextView tvl2 = new TextView(AddBalance.this);
                tvl2.setBackgroundColor(Color.rgb(119, 119, 119));
                linearLayout2.addView(tvl2);

                TextView tvl = new TextView(AddBalance.this);
                tvl.setBackgroundColor(Color.WHITE);
                linearLayout2.addView(tvl);

                TextView tvl1 = new TextView(AddBalance.this);
                tvl1.setBackgroundColor(Color.rgb(119, 119, 119));
                linearLayout2.addView(tvl1);

                tableRow.addView(linearLayout2);


                LinearLayout linearLayout3 = new LinearLayout(AddBalance.this);
                linearLayout3.setBackgroundColor(Color.WHITE);
                linearLayout3.setGravity(Gravity.CENTER_VERTICAL);
                linearLayout3.setOrientation(LinearLayout.VERTICAL);
                linearLayout3.setLayoutParams(new TableRow.LayoutParams(0, 180, 3.0f));

                TextView tvpayType = new TextView(AddBalance.this);
                tvpayType.setTextSize(13f);
                tvpayType.setTextColor(Color.BLACK);
                tvpayType.setText(date);
                tvpayType.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                linearLayout3.addView(tvpayType);

                TextView tvpay = new TextView(AddBalance.this);

                tvpay.setTextSize(15f);
                tvpay.setTypeface(null, Typeface.BOLD);
                tvpay.setText(payType);
                // Only the exact text "Add" gets the primary color. Any other pay type, including
                // blank, is drawn in the orange-red shade.
                if (payType.equals("Add")) {
                    tvpay.setTextColor(ContextCompat.getColor(AddBalance.this, R.color.colorPrimary));
                } else {
                    tvpay.setTextColor(Color.rgb(242, 57, 2));
                }
                tvpay.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                linearLayout3.addView(tvpay);


                tableRow.addView(linearLayout3);
                table.addView(tableRow);

                // The spacer row has a 20-pixel minimum height and separates consecutive records
                // visually.
                TableRow tableRow00 = new TableRow(AddBalance.this);
                tableRow00.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                        TableRow.LayoutParams.MATCH_PARENT, 15f));
                tableRow00.setBackgroundColor(Color.WHITE);
                Space s00 = new Space(AddBalance.this);
                s00.setMinimumHeight(20);

                tableRow00.addView(s00);
                table.addView(tableRow00);

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }


    public void promot_payment() {

        LayoutInflater layoutInflater = LayoutInflater.from(AddBalance.this);
        // The prompt is inflated without a parent, because the dialog supplies its own container
        // through setView.
        View promotView = layoutInflater.inflate(R.layout.prompts_payment, null);
        android.support.v7.app.AlertDialog.Builder alertDialogBuilderUserInput = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(promotView);

        final EditText txtAmount = (EditText) promotView.findViewById(R.id.txtAmount);
        final EditText txtDesc = (EditText) promotView.findViewById(R.id.txtDesc);
        final RadioButton rdoAdd = (RadioButton) promotView.findViewById(R.id.rdoAdd);
        final RadioButton rdoReturn = (RadioButton) promotView.findViewById(R.id.rdoReturn);
        TextView lblTitle = (TextView) promotView.findViewById(R.id.lblTitle);

        lblTitle.setText("Payment for Reseller " + bundle.getString("res_name"));

        // setCancelable(false) stops back presses and outside taps from closing the dialog, so it
        // closes only through its buttons or the listener code.
        alertDialogBuilderUserInput
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.dismiss();
                            }
                        })
                .setPositiveButton("Send",
                        new DialogInterface.OnClickListener() {
                            // Left empty. Supplying a listener makes the builder create the Send
                            // button, whose click handler is replaced after show().
                            public void onClick(DialogInterface dialogBox, int id) {

                            }
                        });

        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.show();
        // replaced after show() so the dialog stays open when validation fails
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new CustomListener(alertDialog, txtAmount, txtDesc, rdoAdd));
    }

    public void promot_pin(String amount, String desc, String type) {

        LayoutInflater layoutInflater = LayoutInflater.from(AddBalance.this);
        View promotView = layoutInflater.inflate(R.layout.prompts_pin, null);
        android.support.v7.app.AlertDialog.Builder alertDialogBuilderUserInput = new android.support.v7.app.AlertDialog.Builder(this);
        alertDialogBuilderUserInput.setView(promotView);

        String paymentType = type == "0" ? "Add" : "Return";
        TextView lblService = (TextView) promotView.findViewById(R.id.lblService);
        lblService.setText("Payment for resellet : ".concat(bundle.getString("res_name")));

        TextView lblNumber = (TextView) promotView.findViewById(R.id.lblNumber);
        lblNumber.setText("Payment Type : ".concat(paymentType));

        TextView lblAmount = (TextView) promotView.findViewById(R.id.lblAmount);
        lblAmount.setText("Amount : ".concat(amount));

        TextView lblCost = (TextView) promotView.findViewById(R.id.lblCost);
        lblCost.setText("Desc : ".concat(desc));

        // The PIN dialog shows the amount, description and payment type read-only. The only input
        // is the PIN field.
        final TextView lblPin = (TextView) promotView.findViewById(R.id.lblPin);
        final EditText txtPin = (EditText) promotView.findViewById(R.id.txtPin);

        alertDialogBuilderUserInput
                .setCancelable(false)
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {
                                dialogBox.dismiss();
                            }
                        })
                .setPositiveButton("Comfirm",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogBox, int id) {

                            }
                        });

        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilderUserInput.create();
        alertDialog.show();


        // As in promot_payment, the button exists only after show(). Its handler is replaced so
        // that a wrong or empty PIN keeps the dialog open.
        alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)
                .setOnClickListener(new CustomListenerPin(alertDialog, txtPin, amount, desc, type));
    }

    /**
     * Handles the Send button of the amount dialog. Its fields hold the dialog and its inputs,
     * captured when the dialog was built.
     */
    class CustomListener implements View.OnClickListener {
        private final Dialog dialog;
        private final EditText txtAmount;
        private final EditText txtDesc;
        private final RadioButton rdoAdd;

        public CustomListener(Dialog dialog, EditText _txtAmount, EditText txtDesc, RadioButton _rdoAdd) {
            this.dialog = dialog;
            this.txtAmount = _txtAmount;
            this.txtDesc = txtDesc;
            this.rdoAdd = _rdoAdd;
        }

        @Override
        public void onClick(View v) {
            try {
                // "1" is the default type and "0" is used only when the add radio button is
                // checked. promot_pin shows "0" as "Add" and anything else as "Return".
                String type = "1";
                if (rdoAdd.isChecked()) {
                    type = "0";
                }
                // A blank or whitespace-only amount sets an error on the field and returns before
                // cancel, so the dialog stays open for correction. No numeric check happens here:
                // any non-blank text is passed on.
                if (txtAmount.getText().toString().trim().length() == 0) {
                    txtAmount.setError("Enter valid amount.");
                    return;
                }
                // The untrimmed texts are passed on, so an amount typed as " 50 " reaches the
                // server call with its spaces.
                promot_pin(txtAmount.getText().toString(), txtDesc.getText().toString(), type);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Reached after the PIN dialog opens, or after an exception, so the amount dialog
            // closes in both cases.
            dialog.cancel();
        }

    }

    /**
     * Handles the Confirm button of the PIN dialog. It carries the amount, description and type
     * forward from the first dialog, so the server call uses exactly what was entered there.
     */
    class CustomListenerPin implements View.OnClickListener {
        private final Dialog dialog;
        private final EditText txtPin;
        private final String amount;
        private final String desc;
        private final String type;

        public CustomListenerPin(Dialog dialog, EditText txtPin, String _amount, String _desc, String _type) {
            this.dialog = dialog;
            this.txtPin = txtPin;
            this.amount = _amount;
            this.desc = _desc;
            this.type = _type;

        }

        @Override
        public void onClick(View v) {
            try {
                // The empty-PIN and wrong-PIN branches both return before dialog.cancel(). The
                // dialog stays open and shows the error on the field.
                if (txtPin.getText().toString().trim().length() == 0) {
                    txtPin.setError("Provide your pin.");
                    return;
                }

                // The trimmed entry must equal entry 1 of the rate_info list from the bundle. No
                // server round trip is involved in this check.
                if (!(txtPin.getText().toString().trim().equals(bundle.getStringArrayList("rate_info").get(1)))) {
                    txtPin.setError("Invalid pin.");
                    return;
                }

                // user text is quoted inside the SQL literal, so escape backslashes and quotes
                String url = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2))
                        .concat("&query=").concat(Base64.encodeToString("Call usp_execute_reseller_payment_android("
                                .concat(String.valueOf(bundle.getInt("res_id"))).concat(",'")
                                .concat(amount.replace("\\", "\\\\").replace("'", "''")).concat("','")
                                .concat(desc.replace("\\", "\\\\").replace("'", "''")).concat("','").concat(type).concat("','")
                                .concat(bundle.getStringArrayList("usr_info").get(1))
                                .concat("','").concat(bundle.getStringArrayList("usr_info").get(6))
                                .concat("');").getBytes(), Base64.DEFAULT)).replace("\n", "")
                        .concat("&index=-2");


                // With the escaping above, a description O'Neil is sent as O''Neil inside its
                // quotes. Base64.DEFAULT breaks lines and adds a trailing newline; the replace
                // strips those newlines from everything built before &index=-2 is appended.
                AsyncResponseUrl asyncResponse = new AsyncResponseUrl() {
                    @Override
                    public void processFinish(String ouput) {
                        // Only the trimmed reply "2" counts as success. Any other text, including
                        // an empty reply, is shown as-is in txtMsg.
                        if (ouput.trim().equals("2")) {
                            lblMsg.setText("Information has been successfully saved.");
                            Intent i = new Intent(AddBalance.this, AddBalance.class);
                            // Starting this same activity with FLAG_ACTIVITY_CLEAR_TOP, and then
                            // finishing, gives a fresh instance that fetches the updated history
                            // in its onCreate.
                            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            bundle.putInt("add_tag", 0);
                            i.putExtras(bundle);
                            startActivity(i);
                            finish();
                        } else {
                            // The PIN dialog has already been cancelled by the time this reply
                            // arrives, so the server's message appears on the activity screen.
                            txtMsg.setText(ouput.trim());
                        }
                    }
                };

                // Unlike the history request, no header is passed and 2 is the last argument. The
                // reply is handled as plain text, not as XML.
                MyAsyncTaskUrl onOps = new MyAsyncTaskUrl(asyncResponse, AddBalance.this, url, "", 2);
                onOps.execute();


            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Runs right after the request is queued, without waiting for the reply. The PIN
            // dialog closes whether the call later succeeds or fails.
            dialog.cancel();
        }

    }

    /**
     * Returns the text of an element's first child, when that child is text or CDATA. It is static
     * because it needs no activity state.
     */
    public static String getCharacterDataFromElement(Element e) {
        Node child = e.getFirstChild();
        // Only the first child is read. For example, an element whose content is split by a
        // comment returns only the text before that comment.
        if (child instanceof CharacterData) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        // An element with no child, such as an empty desc tag, or whose first child is another
        // element, yields an empty string. That empty string becomes a blank cell in the table.
        return "";
    }

}
