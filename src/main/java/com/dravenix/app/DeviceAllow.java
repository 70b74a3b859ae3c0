/*
 * Shows the devices linked to one reseller as a table of cards and lets the user switch each
 * device on or off. onCreate reads the reseller and user values from the launching Intent's
 * extras, requests a Base64-encoded stored-procedure call from a URL built by bcl, and flattens
 * the XML reply into six strings per info element, in header order. showTableLayout turns that
 * flat list into table rows and fills the parallel ids and statuses arrays. Each checkbox carries
 * its row position as its view id, so a click can find its device. A click flips that device's
 * status and sends an update call; the cancel button returns to EditReseller with the same extras.
 */
package com.dravenix.app;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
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

public class DeviceAllow extends AppCompatActivity {

    /**
     * Extras of the launching Intent, read again on every checkbox click for usr_info and handed
     * back unchanged, plus tab_id, when cancelling.
     */
    Bundle  b;
    Button  btnCancel;
    TextView    txtMsg, lblUser, lblBalance, lblMsg;
    TableLayout table;
    BCL                 bcl        = new BCL();
    String              id              = "0";
    int     add_id      = 0;
    int     res_id;
    String  res_name;
    int[]   myArray             = new int[24];
    /**
     * Space-separated XML tag names; their order fixes both the order of the six strings stored
     * per device and the order showTableLayout reads them back in.
     */
    String  header              = "id active ip os update browser";
    /**
     * Device ids by row position j, filled in showTableLayout and read by the checkbox click
     * handler to build the update call.
     */
    int[]   ids;
    /**
     * Shares its index with ids and with each checkbox's view id.
     */
    int[]   statuses;            //  0 = in_active , 1 = active

    @Override
    protected void onCreate ( Bundle savedInstanceState ) {
        super.onCreate ( savedInstanceState );
        setContentView ( R.layout.activity_device_allow );

        table = (TableLayout) findViewById ( R.id.myTable );

        // The code needs res_id, res_name and a usr_info list of at least 20 entries here, since
        // item 19 is read below; a shorter list throws before any request is sent.
        b =  getIntent ().getExtras ();

        btnCancel   = (Button)      findViewById ( R.id.btnCancel   );
        txtMsg      = (TextView)    findViewById ( R.id.txtMsg      );
        lblUser     = (TextView)    findViewById ( R.id.lblUser     );
        lblBalance  = (TextView)    findViewById ( R.id.lblBalance  );
        lblMsg      = (TextView)    findViewById ( R.id.lblMsg      );

        res_id      = b.getInt ( "res_id" );
        res_name    = b.getString ( "res_name" );
        lblMsg.setText ( "Device List of " + res_name );

        // Two usr_info entries shown on two lines, the second followed by " Tk.".
        lblBalance.setText ( b.getStringArrayList ( "usr_info" ).get ( 3 ) + "\n" + b.getStringArrayList ( "usr_info" ).get ( 9 ) + " Tk." );
        setTitle ( b.getStringArrayList ( "usr_info" ).get ( 19 ) );

        // The select call is Base64-encoded so it can travel as a URL parameter, and the header
        // tags are sent Base64-encoded too.
        String              url     =   bcl.getUrl ( b.getStringArrayList ( "usr_info" ).get ( 2 ) ).concat ( "&query=" )
                .concat ( Base64.encodeToString ( "Call usp_select_device_by_reseller_android(".concat ( String.valueOf ( res_id ) ).concat ( ");" ).getBytes (), Base64.DEFAULT ) )
                .concat ( "&index=-1" )
                .concat ( "&header=" ).concat ( Base64.encodeToString ( header.getBytes (), Base64.DEFAULT ) );

        new MyAsyncTaskUrl ( new AsyncResponseUrl () {
            @Override
            public void processFinish ( String output ) {
                // A reply of "0", after trimming, leaves the table empty and skips all parsing.
                if ( !output.trim ().equals ( "0"  ) ) {
                    ArrayList <String> res_info     = new ArrayList <> () ;
                    try {
                        DocumentBuilderFactory  factory     = DocumentBuilderFactory.newInstance ();
                        DocumentBuilder         builder     = factory.newDocumentBuilder ();
                        InputSource             inputSource = new InputSource ();
                        inputSource.setCharacterStream ( new StringReader ( output ) );
                        Document doc = builder.parse ( inputSource );
                        // Splitting on whitespace gives the six tag names, for example "id",
                        // "active", "ip", "os", "update", "browser".
                        final String [] cols      = header.split ( "\\s" );
                        NodeList        nodeList_rows   = doc.getElementsByTagName ( "all_info" );

                        for ( int i = 0; i < nodeList_rows.getLength (); i++ ) {
                            NodeList nodeList   = doc.getElementsByTagName ( "info" );
                            for ( int i1 = 0; i1 < nodeList.getLength (); i1++ ) {
                                Element data_list   = (Element) nodeList.item ( i1 );
                                for ( int i2 = 0; i2 < cols.length; i2++ ) {
                                    // Each info element adds six strings, so two devices give a
                                    // list of 12. If a tag is missing, item(0) is null and
                                    // getCharacterDataFromElement throws; the catch below then
                                    // drops the whole table.
                                    res_info.add ( getCharacterDataFromElement ( (Element) data_list.getElementsByTagName ( cols [ i2 ].trim () ).item ( 0 ) ) );
                                }
                            }
                        }
                        // The flat list must hold a multiple of six strings for showTableLayout to
                        // read whole rows.
                        showTableLayout (res_info);
                    } catch ( Exception e ) {
                        e.printStackTrace ();
                    }
                }
            }
        }, DeviceAllow.this, url, header, 1 ).execute ();

        btnCancel.setOnClickListener ( new View.OnClickListener () {
            @Override
            public void onClick ( View v ) {
                Intent      intent  = new Intent ( DeviceAllow.this, EditReseller.class );
                // CLEAR_TOP brings back an EditReseller already on the back stack instead of
                // stacking a new one, and finish removes this screen.
                intent.setFlags ( Intent.FLAG_ACTIVITY_CLEAR_TOP );
                // tab_id is written into the shared extras bundle before it is passed on.
                b.putInt ( "tab_id", 2 );
                intent.putExtras ( b );
                startActivity ( intent );
                DeviceAllow.this.finish ();
            }
        } );
    }

    public void showTableLayout ( ArrayList< String > res_info ) {
        // One slot per device: a list of 12 strings gives arrays of length 2.
        ids             = new int [ res_info.size () / 6 ];
        statuses        = new int [ res_info.size () / 6 ];

        // Clearing first means a second call redraws the table instead of appending to it.
        table.removeAllViews ();
        table.setStretchAllColumns ( true );

        String          id, status, ip, os, last_update, browser;

        try {
            // i walks the flat list six strings at a time; j counts rows from 0 and becomes each
            // checkbox's id.
            int i = 0;
            int j = -1;
            while ( i < res_info.size () ) {
                j++;
                id          = res_info.get ( i++ ).trim ();
                status      = res_info.get ( i++ ).trim ();
                ip          = res_info.get ( i++ ).trim ();
                os          = res_info.get ( i++ ).trim ();
                last_update = res_info.get ( i++ ).trim ();
                browser     = res_info.get ( i++ ).trim ();

                // A non-numeric id throws here; the catch at the end stops drawing, and rows
                // already added stay on screen.
                ids [ j ] = Integer.valueOf ( id );

                TableRow    row     = new TableRow ( DeviceAllow.this );
                row.setLayoutParams ( new TableRow.LayoutParams ( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT, 15 ) );
                row.setBackgroundColor ( Color.LTGRAY );

                LinearLayout    layout      = new LinearLayout ( DeviceAllow.this );
                layout.setBackgroundColor ( ContextCompat.getColor ( DeviceAllow.this, R.color.colorPrimary ) );
                layout.setOrientation ( LinearLayout.VERTICAL );
                // Columns have width 0 with weights 0.4, 11.5, 0.1 and 3.0, so they split the row
                // in proportion; the details block gets 11.5 of 15, about 77%.
                layout.setLayoutParams ( new TableRow.LayoutParams ( 0, 180, 0.4f ) );
                row.addView ( layout );

                // The details block stacks three horizontal lines: ID and browser, OS and IP, then
                // last update.
                LinearLayout    layout1     = new LinearLayout ( DeviceAllow.this );
                layout1.setBackgroundColor ( Color.WHITE );
                layout1.setGravity ( Gravity.CENTER_VERTICAL );
                layout1.setOrientation ( LinearLayout.VERTICAL );
                layout1.setLayoutParams ( new TableRow.LayoutParams ( 0, 180 , 11.5f ) );

                LinearLayout    layout2     = new LinearLayout ( DeviceAllow.this );
                layout2.setOrientation ( LinearLayout.HORIZONTAL );

                TextView label = new TextView ( DeviceAllow.this );
                label.setTextColor ( ContextCompat.getColor ( DeviceAllow.this, R.color.colorPrimary ) );
                label.setPadding ( 10, 0, 0, 0 );
                label.setTextSize ( 12 );
                label.setTypeface ( null, Typeface.BOLD );
                label.setText ( "ID:" );

                layout2.addView ( label );
                TextView value = new TextView ( DeviceAllow.this );

                value.setTextColor ( Color.rgb ( 109, 0, 109 ) );
                value.setTextSize ( 15 );
                value.setText ( id );
                layout2.addView ( value );

                label = new TextView ( DeviceAllow.this );
                label.setTextColor ( ContextCompat.getColor ( DeviceAllow.this, R.color.colorPrimary ) );
                label.setTextSize ( 12 );
                label.setPadding ( 20, 0, 0, 0 );
                label.setTypeface ( null, Typeface.BOLD );
                label.setText ( "Browser: " );
                layout2.addView ( label );

                value = new TextView ( DeviceAllow.this );
                value.setTextColor ( Color.rgb ( 109, 0, 109 ) );
                value.setTextSize ( 16 );
                value.setText ( browser );
                layout2.addView ( value );

                layout1.addView ( layout2 );

                LinearLayout    layout3     = new LinearLayout ( DeviceAllow.this );
                layout3.setOrientation ( LinearLayout.HORIZONTAL );

                label = new TextView ( DeviceAllow.this );
                label.setTextColor ( Color.rgb ( 165, 165, 165 ) );
                label.setPadding ( 10, 0, 0, 0 );
                label.setTypeface ( null, Typeface.BOLD );
                label.setTextSize ( 12 );
                label.setText ( "OS:" );
                layout3.addView ( label );

                value = new TextView ( DeviceAllow.this );
                value.setTextColor ( Color.rgb ( 104, 104, 104 ) );
                value.setTextSize ( 14 );
                value.setText ( os );
                layout3.addView ( value );

                label = new TextView ( DeviceAllow.this );
                label.setTextColor ( Color.rgb ( 165, 165, 165 ) );
                label.setTypeface ( null, Typeface.BOLD );
                label.setTextSize ( 12 );
                label.setPadding ( 20, 0, 0, 0 );
                label.setText ( "IP:" );
                layout3.addView ( label );

                value = new TextView ( DeviceAllow.this );
                value.setTextColor ( Color.rgb ( 104, 104, 104 ) );
                value.setTextSize ( 14 );
                value.setText ( ip );

                layout3.addView ( value );

                layout1.addView ( layout3 );

                LinearLayout    layout4     = new LinearLayout ( DeviceAllow.this );
                layout4.setOrientation ( LinearLayout.HORIZONTAL );

                label = new TextView ( DeviceAllow.this );
                label.setTextColor ( Color.rgb ( 109, 0, 109 ) );
                label.setPadding ( 10, 0, 0, 0 );
                label.setTypeface ( null, Typeface.BOLD );
                label.setTextSize ( 12 );
                label.setText ( "Last Update:" );
                layout4.addView ( label );

                value = new TextView ( DeviceAllow.this );
                value.setTextColor ( Color.rgb ( 67, 130, 75 ) );
                value.setTextSize ( 15 );
                value.setText ( last_update );
                layout4.addView ( value );

                label = new TextView ( DeviceAllow.this );
                label.setTextColor ( Color.rgb ( 109, 0, 109 ) );
                label.setTypeface ( null, Typeface.BOLD );
                label.setPadding ( 20, 0, 0, 0 );
                label.setTextSize ( 12 );
                label.setText ( " " );
                layout4.addView ( label );

                layout1.addView ( layout4 );

                row.addView ( layout1 );

                // Narrow column of three gray TextViews between the details and the checkbox.
                LinearLayout    layout5     = new LinearLayout ( DeviceAllow.this );
                layout5.setPadding ( 0, 20, 0, 00 );
                layout5.setBackgroundColor ( Color.WHITE );
                layout5.setOrientation ( LinearLayout.VERTICAL );
                layout5.setLayoutParams ( new TableRow.LayoutParams ( 0, 180, 0.1f ) );
                TextView    tv  = new TextView ( DeviceAllow.this );
                tv.setBackgroundColor ( Color.rgb ( 119, 119, 119 ) );
                layout5.addView ( tv );
                tv = new TextView ( DeviceAllow.this );
                tv.setBackgroundColor ( Color.rgb ( 119, 119, 119 ) );
                layout5.addView ( tv );
                tv = new TextView ( DeviceAllow.this );
                tv.setBackgroundColor ( Color.rgb ( 119, 119, 119 ) );
                layout5.addView ( tv );
                row.addView ( layout5 );

                LinearLayout    layout6     = new LinearLayout ( DeviceAllow.this );
                layout6.setPadding ( 20, 0, 0, 0 );
                layout6.setBackgroundColor ( Color.WHITE );
                layout6.setGravity ( Gravity.CENTER_VERTICAL );
                layout6.setOrientation ( LinearLayout.VERTICAL );
                layout6.setLayoutParams ( new TableRow.LayoutParams ( 0, 180, 3.0f ) );

                final CheckBox  chk     = new CheckBox ( DeviceAllow.this );
                chk.setTextColor ( ContextCompat.getColor ( DeviceAllow.this, R.color.colorBackgound ) );
                chk.setGravity ( Gravity.CENTER_VERTICAL );

                // Only the exact, case-sensitive text "Active" counts as active; any other value
                // stores 0 and leaves the box unchecked.
                if ( status.equals ( "Active" ) ) {
                    statuses [ j ] = 1;
                    chk.setChecked ( true );
                }  else {
                    statuses [ j ] = 0;
                    chk.setChecked (false);
                }
                // The view id is the row index j, which the click handler uses to reach ids and
                // statuses.
                chk.setId ( j );
                chk.setClickable ( true );
                chk.setOnClickListener ( new View.OnClickListener () {
                    @Override
                    public void onClick ( View v ) {
                        try {
                            // The clicked view is the checkbox, so its id is the row index given
                            // at creation.
                            int device_index = v.getId ();
                            // The flip happens before the query is built, so the call sends the
                            // new state: a device stored as 1 is sent as 0.
                            if ( statuses [ device_index ] == 0 ) {
                                statuses [ device_index ] = 1;
                            } else {
                                statuses [ device_index ] = 0;
                            }

                            // Sends the device id, the new status and usr_info items 1 and 12 as a
                            // Base64-encoded call. Base64.DEFAULT wraps long output and ends it
                            // with a newline, and replace strips every "\n" from the URL before
                            // the index parameter is added.
                            String            query =   bcl.getUrl ( b.getStringArrayList ( "usr_info" ).get ( 2 ) ).concat ( "&query=" )
                                    .concat ( Base64.encodeToString ( "Call usp_update_device_android(".concat ( String.valueOf ( ids [ device_index ] ) ).concat ( "," )
                                            .concat ( String.valueOf ( statuses [ device_index ] ) ).concat ( ",'" ).concat ( b.getStringArrayList ( "usr_info" ).get ( 1 ) ).concat ( "','" )
                                            .concat ( b.getStringArrayList ( "usr_info" ).get ( 12 ) ).concat ( "');" ).getBytes (), Base64.DEFAULT ) ).replace ( "\n", "" )
                                    .concat ( "&index=-2" );

                            new MyAsyncTaskUrl ( new AsyncResponseUrl () {
                                @Override
                                public void processFinish ( String output ) {
                                    // Any non-empty reply shows the success text; an empty or
                                    // whitespace-only reply shows the failure text.
                                    if ( !output.trim ().isEmpty () ) {
                                        txtMsg.setText ( "Information has been successfully saved." );
                                    } else {
                                        txtMsg.setText ( "Unable to perform this operations."        );
                                    }
                                }
                            }, DeviceAllow.this, query, "", 2).execute ();
                        } catch ( Exception e ){
                            e.printStackTrace ();
                        }
                    }
                } );
                layout6.addView ( chk );

                TextView    textView    = new TextView ( DeviceAllow.this );
                textView.setTypeface ( null, Typeface.BOLD );
                textView.setTextSize ( 15 );
                textView.setText ( "Active" );

                // The label always reads "Active"; only its color shows the state loaded from the
                // server, and a click does not recolor it.
                if ( status.equals ( "Active" ) ) {
                    textView.setTextColor ( ContextCompat.getColor ( DeviceAllow.this, R.color.colorPrimary ) );
                } else {
                    textView.setTextColor ( Color.rgb ( 242, 57, 2 ) );
                }
                textView.setGravity (
                        Gravity.CENTER_VERTICAL );
                layout6.addView ( textView );
                row.addView ( layout6 );

                table.addView ( row );

                // Spacer row with a 15-pixel Space, added after each device row to leave a gap
                // between cards.
                TableRow    tbl     = new TableRow ( DeviceAllow.this );
                tbl.setLayoutParams ( new TableRow.LayoutParams ( TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.FILL_PARENT, 15 ) );

                Space space = new Space ( DeviceAllow.this );
                space.setMinimumHeight (15);
                tbl.addView ( space );
                table.addView ( tbl );
            }

        } catch ( Exception e ) {
            e.printStackTrace ();
        }
    }

    // Returns the text content of the element's first child, or "" if it has none.
    public static String getCharacterDataFromElement( Element e ) {
        // An element with no children gives a null first child, which fails the instanceof test
        // and yields "".
        Node child = e.getFirstChild();
        if( child instanceof CharacterData ) {
            CharacterData cd = (CharacterData) child;
            return cd.getData();
        }
        return "";
    }
}
