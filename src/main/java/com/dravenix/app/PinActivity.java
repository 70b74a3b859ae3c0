/*
 * Checks a PIN against the server and, when the reply's first value is "Success", moves on to
 * BaseActivity carrying the PIN and the parsed reply. The button handler builds a request URL from
 * the entered PIN and two usr_info entries and hands it to MyAsyncTaskUrl. Its callback parses the
 * XML reply into a flat list of fifteen strings per info element, in header order. It then either
 * forwards that list or shows its first value as a message.
 */
package com.dravenix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class PinActivity extends AppCompatActivity
{

    EditText pin;
    Button btnPin;
    TextView lblUser, lblBalance, tvMsg;
    BCL bcl = new BCL();
    Bundle bundle;
    /**
     * header lists the fifteen tag names read from each info element; its first key, exep,
     * supplies the value that is compared with Success.
     */
    String pin_tag, r_id, header;
    int level_id;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);
        pin = (EditText) findViewById(R.id.txtPin);
        btnPin = (Button) findViewById(R.id.btnPin);
        lblUser = (TextView) findViewById(R.id.lblUser);
        lblBalance = (TextView) findViewById(R.id.lblBalance);
        tvMsg = (TextView) findViewById(R.id.lblMsg);
        bundle = getIntent().getExtras();
        // Entries 3 and 9 of usr_info fill the balance label, and entry 19 becomes the title, as
        // on the other screens.
        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3)+"\n"+bundle.getStringArrayList("usr_info").get(9)+" Tk.");
        setTitle(bundle.getStringArrayList("usr_info").get(19));

        header = "exep pin service prefix type rate comm charge min_amount max_amount min_length max_length requr_pin nid name";
        // The field starts unfocusable, so it does not take focus when the screen opens; the first
        // touch makes it focusable, and returning false lets that touch go on to the EditText as
        // usual.
        pin.setFocusable(false);

        pin.setOnTouchListener
                (new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        pin.setFocusableInTouchMode(true);
                        return false;
                    }
                });

        btnPin.setOnClickListener
                (new View.OnClickListener ()
                {
                    public void onClick(View v)
                    {
                        // Fewer than two non-space characters counts as no PIN entered.
                        if (pin.getText().toString().trim().length() < 2)
                        {
                            pin.setError("Enter your pin.");
                        }
                        else
                        {
                            String aUrl = bcl.getUrl(bundle.getStringArrayList("usr_info").get(2)) + "&index=-6";
                            // The PIN goes into the URL as typed, without trimming, together with
                            // entry 5 of usr_info as expin and entry 1 as res_id.
                            aUrl += "&pin=" + pin.getText().toString() + "&expin="+bundle.getStringArrayList("usr_info").get(5);
                            aUrl += "&res_id="+bundle.getStringArrayList("usr_info").get(1);

                            AsyncResponseUrl responser= new AsyncResponseUrl()
                            {
                                @Override
                                public void processFinish(String s)
                                {
                                    try
                                    {
                                        // A blank reply does nothing, leaving the message label as
                                        // it was.
                                        if (!s.trim().equals(""))
                                        {
                                            ArrayList<String> items = new ArrayList<String>();
                                            DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                                            InputSource is = new InputSource();
                                            is.setCharacterStream(new StringReader(s));
                                            Document doc = db.parse(is);
                                            String[] keys = header.split("\\s");

                                            // j ends as the number of "info" elements read
                                            int i, j = 0, k;
                                            // This inner try lets a parse failure stop the loops
                                            // partway while keeping what items and j had reached,
                                            // so the checks below still run.
                                            try
                                            {
                                                for (i = 0; i < doc.getElementsByTagName("all_info").getLength(); i++)
                                                {
                                                    for (j = 0; j < doc.getElementsByTagName("info").getLength(); j++)
                                                    {
                                                        Element infoElement = (Element) doc.getElementsByTagName("info").item(j);

                                                        for (k = 0; k < keys.length; k++)
                                                        {
                                                            // A missing tag makes item(0) null and the text read
                                                            // throw, which ends the loops through the catch
                                                            // below.
                                                            Element line = (Element) infoElement.getElementsByTagName(keys[k].trim()).item(0);
                                                            items.add(getCharacterDataFromElement(line));
                                                        }
                                                    }
                                                }
                                            } catch (Exception ex)
                                            {
                                                ex.printStackTrace();
                                            }

                                            // j > 0 means at least one info element was read in
                                            // full, or the loop failed on a later one.
                                            if (j > 0)
                                            {
                                                if( items.get(0).equals("Success"))
                                                {
                                                    try
                                                    {
                                                        bundle.putString("pin", pin.getText().toString());
                                                        // rate_info receives the whole flat list, fifteen
                                                        // entries per info element, and tab_id is set to 0
                                                        // in the shared bundle before it goes to
                                                        // BaseActivity.
                                                        bundle.putStringArrayList("rate_info", items);
                                                        bundle.putInt("tab_id", 0);
                                                        Intent intent = new Intent(PinActivity.this, BaseActivity.class);
                                                        intent.putExtras(bundle);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                    catch (Exception e)
                                                    {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                else
                                                {
                                                    tvMsg.setText(items.get(0));
                                                }
                                            }
                                            else
                                            {
                                                // Reached when no info element was read in full;
                                                // items then holds only what came before a failure,
                                                // and if it is empty get(0) throws into the outer
                                                // catch, which only logs.
                                                tvMsg.setText(items.get(0));
                                            }
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            };

                            MyAsyncTaskUrl task = new MyAsyncTaskUrl(responser, PinActivity.this, aUrl,header, 1);
                            task.execute();
                        }
                    }
                });
    }

    /**
     * Same text read as in MyRate: the first child's data when that child is character data,
     * otherwise an empty string.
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
