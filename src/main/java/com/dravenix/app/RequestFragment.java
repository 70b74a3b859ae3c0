/*
 * Builds a service-request menu from the fragment's arguments. After the layout is inflated,
 * onViewCreated reads the "usr_info" string list to fill the balance label and the activity title.
 * It hides each service button and label whose access code get_access does not find in list entry
 * 11, then wires the buttons to RequestActivity, or to InternetPackage for btnIPackage. The
 * arguments Bundle is kept in the bundle field and shared by every click handler. Each handler
 * writes its keys into that Bundle before copying it into the Intent, so keys written by one click
 * stay there for the next. onViewCreated must run before any click or get_access call, because
 * both read bundle.
 */
package com.dravenix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class RequestFragment extends Fragment {
    /**
     * Set from getArguments in onViewCreated and null until then; every click handler below writes
     * into this same object rather than into a fresh Bundle.
     */
    Bundle bundle;

    TextView lblUser;
    TextView lblBalance;
    TextView lblFlexi;
    TextView lblBkash;
    TextView lblDBBL;
    TextView lblMCash;
    TextView lblNagad;
    TextView lblUCash;
    TextView lblSCash;
    TextView lblTeleCash;
    TextView lblMyCash;
    TextView lblBankPay;
    TextView lblIPackage;
    TextView lblPCard;

    Button btnFlexi;
    Button btnBkash;
    Button btnDBBL;
    Button btnMCash;
    Button btnNagad;
    Button btnUCash;
    Button btnSCash;
    Button btnMyCash;
    Button btnTeleCash;
    Button btnBankPay;
    Button btnPCard;
    Button btnIPackage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the inflater only uses container for layout parameters and the
        // fragment manager adds the view itself.
        return inflater.inflate(R.layout.fragment_request, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the view just produced by onCreateView. Every id looked up here except
        // lblUser must exist in fragment_request, because each of those fields is dereferenced
        // later in this method.
        lblUser = (TextView) getView().findViewById(R.id.lblUser);
        lblBalance = (TextView) getView().findViewById(R.id.lblBalance);

        btnFlexi = (Button) getView().findViewById(R.id.btnFlexi);
        btnBkash = (Button) getView().findViewById(R.id.btnBkash);
        btnDBBL = (Button) getView().findViewById(R.id.btnDBBL);
        btnMCash = (Button) getView().findViewById(R.id.btnMCash);
        btnNagad = (Button) getView().findViewById(R.id.btnNagad);
        btnUCash = (Button) getView().findViewById(R.id.btnUCash);
        btnSCash = (Button) getView().findViewById(R.id.btnSCash);
        btnMyCash = (Button) getView().findViewById(R.id.btnMyCash);
        btnTeleCash = (Button) getView().findViewById(R.id.btnTeleCash);
        btnBankPay = (Button) getView().findViewById(R.id.btnBankPay);
        btnPCard = (Button) getView().findViewById(R.id.btnPCard);
        btnIPackage = (Button) getView().findViewById(R.id.btnIPackage);

        lblFlexi = (TextView) getView().findViewById(R.id.lblFlexi);
        lblBkash = (TextView) getView().findViewById(R.id.lblBkash);
        lblDBBL = (TextView) getView().findViewById(R.id.lblDBBL);
        lblMCash = (TextView) getView().findViewById(R.id.lblMCash);
        lblNagad = (TextView) getView().findViewById(R.id.lblNagad);
        lblUCash = (TextView) getView().findViewById(R.id.lblUCash);
        lblSCash = (TextView) getView().findViewById(R.id.lblSCash);
        lblTeleCash = (TextView) getView().findViewById(R.id.lblTeleCash);
        lblMyCash = (TextView) getView().findViewById(R.id.lblMyCash);
        lblBankPay = (TextView) getView().findViewById(R.id.lblBankPay);
        lblIPackage = (TextView) getView().findViewById(R.id.lblIPackage);
        lblPCard = (TextView) getView().findViewById(R.id.lblPCard);


        // The arguments must carry a "usr_info" string list with at least 20 entries, since index
        // 19 is read below; the list is fetched again on every access instead of being cached.
        bundle = getArguments();

        // Entry 7 must parse as a double or Double.valueOf throws NumberFormatException. Only a
        // value above 0 adds the "/Cr." part, so 0 or a negative number adds nothing.
        Double owe = Double.valueOf(bundle.getStringArrayList("usr_info").get(7));
        String bal = "";
        if(owe > 0)
            bal = "/Cr."+owe;
        // Worked example: entries 3 "A", 7 "250" and 9 "1200" give "A/Cr.250.0" on the first line
        // and "1200 Tk." on the second. The ".0" appears because the Double is concatenated, not
        // the original string.
        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3)+bal+"\n"+bundle.getStringArrayList("usr_info").get(9)+" Tk.");
        // The activity title comes from entry 19, so this fragment changes its host activity's
        // title each time its view is created.
        getActivity().setTitle(bundle.getStringArrayList("usr_info").get(19));

        //Flexi Load
        if(!get_access("1")){btnFlexi.setVisibility(View.GONE);btnIPackage.setVisibility(View.GONE);lblFlexi.setVisibility(View.GONE);lblIPackage.setVisibility(View.GONE);}
        // Without access code "1", the preceding line hides btnFlexi, btnIPackage and both of
        // their labels. The listener is still attached, but a GONE view gets no clicks.
        btnFlexi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With FLAG_ACTIVITY_CLEAR_TOP, if a RequestActivity is already in the task, the
                // activities above it are closed instead of another copy being stacked on top.
                Intent intent = new Intent(getActivity(), RequestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // These seven keys overwrite whatever an earlier click left in bundle. Across the
                // nine RequestActivity handlers, only ser_id and service differ; Request, msg,
                // ser_tag, amount and prefix are the same in all of them.
                bundle.putString("Request","Flexi");
                bundle.putString("msg","");
                // ser_id equals the access code that gates this button, here 1, and the same
                // pairing holds in every RequestActivity handler below.
                bundle.putInt("ser_id",1);
                bundle.putInt("ser_tag",1);
                bundle.putString("service","FlexiLoad");
                bundle.putInt("amount",0);
                bundle.putString("prefix","");
                // putExtras copies bundle's current mappings into the Intent's own extras, so
                // later writes to bundle by other clicks do not alter this Intent.
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //bKash
        if(!get_access("3")){btnBkash.setVisibility(View.GONE);lblBkash.setVisibility(View.GONE);}
        // Access code "3" gates this button, and this handler sends ser_id 3.
        btnBkash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RequestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("Request","Flexi");
                bundle.putString("msg","");
                bundle.putInt("ser_id",3);
                bundle.putInt("ser_tag",1);
                bundle.putString("service","bKash");
                bundle.putInt("amount",0);
                bundle.putString("prefix","");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //DBBL (Rocket)
        if(!get_access("4")){btnDBBL.setVisibility(View.GONE);lblDBBL.setVisibility(View.GONE);}
        // Access code "4" gates this button, and this handler sends ser_id 4 with its own service
        // text.
        btnDBBL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RequestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("Request","Flexi");
                bundle.putString("msg","");
                bundle.putInt("ser_id",4);
                bundle.putInt("ser_tag",1);
                bundle.putString("service","Rocket");
                bundle.putInt("amount",0);
                bundle.putString("prefix","");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //Nagad
        if(!get_access("5")){btnNagad.setVisibility(View.GONE);lblNagad.setVisibility(View.GONE);}
        // Access code "5" gates this button; its handler differs from the others only in ser_id 5
        // and the service string.
        btnNagad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RequestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("Request","Flexi");
                bundle.putString("msg","");
                bundle.putInt("ser_id",5);
                bundle.putInt("ser_tag",1);
                bundle.putString("service","Nagad");
                bundle.putInt("amount",0);
                bundle.putString("prefix","");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //UCash
        if(!get_access("6")){btnUCash.setVisibility(View.GONE);lblUCash.setVisibility(View.GONE);}
        // Access code "6" gates this button, and this handler sends ser_id 6; the service value
        // here contains a space, unlike the button's field name.
        btnUCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RequestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("Request","Flexi");
                bundle.putString("msg","");
                bundle.putInt("ser_id",6);
                bundle.putInt("ser_tag",1);
                bundle.putString("service","U Cash");
                bundle.putInt("amount",0);
                bundle.putString("prefix","");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //SCash
        if(!get_access("7")){btnSCash.setVisibility(View.GONE);lblSCash.setVisibility(View.GONE);}
        // Access code "7" gates this button, and this handler sends ser_id 7.
        btnSCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RequestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("Request","Flexi");
                bundle.putString("msg","");
                bundle.putInt("ser_id",7);
                bundle.putInt("ser_tag",1);
                bundle.putString("service","Sure Cash");
                bundle.putInt("amount",0);
                bundle.putString("prefix","");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //MyCash
        if(!get_access("8")){btnMyCash.setVisibility(View.GONE);lblMyCash.setVisibility(View.GONE);}
        // Access code "8" gates this button, and this handler sends ser_id 8.
        btnMyCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RequestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("Request","Flexi");
                bundle.putString("msg","");
                bundle.putInt("ser_id",8);
                bundle.putInt("ser_tag",1);
                bundle.putString("service","My Cash");
                bundle.putInt("amount",0);
                bundle.putString("prefix","");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //Tele Cash
        if(!get_access("9")){btnTeleCash.setVisibility(View.GONE);lblTeleCash.setVisibility(View.GONE);}
        // Access code "9" gates this button, and this handler sends ser_id 9.
        btnTeleCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RequestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("Request","Flexi");
                bundle.putString("msg","");
                bundle.putInt("ser_id",9);
                bundle.putInt("ser_tag",1);
                bundle.putString("service","Tele Cash");
                bundle.putInt("amount",0);
                bundle.putString("prefix","");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //M-Cash
        if(!get_access("10")){btnMCash.setVisibility(View.GONE);lblMCash.setVisibility(View.GONE);}
        // Access code "10" must appear as a whole token. Because get_access compares whole tokens,
        // a list holding only "1" does not show this button, and a list holding only "10" does not
        // show btnFlexi.
        btnMCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), RequestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("Request","Flexi");
                bundle.putString("msg","");
                bundle.putInt("ser_id",10);
                bundle.putInt("ser_tag",1);
                bundle.putString("service","MCash");
                bundle.putInt("amount",0);
                bundle.putString("prefix","");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        //Bank Pay and PCard - always hidden
        btnBankPay.setVisibility(View.GONE);
        // Hidden whatever the access list holds, and no listener is attached, so these two buttons
        // and their labels never act.
        btnPCard.setVisibility(View.GONE);
        lblBankPay.setVisibility(View.GONE);
        lblPCard.setVisibility(View.GONE);

        //Internet Package
        btnIPackage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // InternetPackage gets the whole bundle, including any Request, ser_id, service
                // and other keys left by the last service click, since none are reset here.
                Intent intent = new Intent(getActivity(), InternetPackage.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The fixed op_prefix string then stays in bundle and goes out with every later
                // Intent from this fragment.
                bundle.putString("op_prefix","017");
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns true only when op equals one of the comma-separated tokens of usr_info entry 11
     * after trimming. For example, "1, 3,10" grants "1", "3" and "10" but not "0". An empty entry
     * splits into one empty token, so no non-empty code matches. bundle must already be set by
     * onViewCreated.
     */
    public boolean get_access(String op){
        boolean stat = false;
        // The entry is read and split again on each of the nine calls in onViewCreated.
        String[] access = bundle.getStringArrayList("usr_info").get(11).split(",");
        for(int i = 0;i < access.length;i++){
            // Matching is exact string equality after trimming, so "1" never matches "10"; the
            // loop stops at the first hit.
            if(access[i].trim().equals(op)){stat = true;break;}
        }

        return stat;
    }


}
