/*
 * Builds a reseller menu from the "usr_info" list in the fragment's arguments. onViewCreated shows
 * the same balance text as the other menu fragments. It hides the five management buttons and
 * their labels when entry 10 is "1" or, once trimmed, "-I", then wires each button to an activity.
 * btnRate is never hidden and opens MyRate with values taken from usr_info. The other buttons open
 * AddResseler or EditReseller, and the four EditReseller handlers differ only in the add_id they
 * write. All handlers write into the shared arguments Bundle before copying it into the Intent, so
 * keys such as res_id persist from one click to the next.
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

public class ResellerFragment extends Fragment {
    /**
     * Assigned from getArguments in onViewCreated; each click handler reads and writes this same
     * object.
     */
    Bundle bundle;

    TextView lblUser;
    TextView lblBalance;
    TextView lblAReseller;
    TextView lblEReseller;
    TextView lblResRate;
    TextView lblABalance;
    TextView lblDevice;

    Button btnRate;
    Button btnAReseller;
    Button btnEReseller;
    Button btnResRate;
    Button btnABalance;
    Button btnDevice;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reseller, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lblUser = (TextView) getView().findViewById(R.id.lblUser);
        lblBalance = (TextView) getView().findViewById(R.id.lblBalance);
        btnRate = (Button) getView().findViewById(R.id.btnRate);
        btnAReseller = (Button) getView().findViewById(R.id.btnAReseller);
        btnEReseller = (Button) getView().findViewById(R.id.btnEReseller);
        btnResRate = (Button) getView().findViewById(R.id.btnResRate);
        btnABalance = (Button) getView().findViewById(R.id.btnABalance);
        btnDevice = (Button) getView().findViewById(R.id.btnDevice);
        lblAReseller = (TextView) getView().findViewById(R.id.lblAReseller);
        lblEReseller = (TextView) getView().findViewById(R.id.lblEReseller);
        lblResRate = (TextView) getView().findViewById(R.id.lblResRate);
        lblABalance = (TextView) getView().findViewById(R.id.lblABalance);
        lblDevice = (TextView) getView().findViewById(R.id.lblDevice);

        bundle = getArguments();

        // Entry 7 must parse as a double; a positive value adds "/Cr." followed by the Double's
        // text, for example "250" becomes "/Cr.250.0".
        Double owe = Double.valueOf(bundle.getStringArrayList("usr_info").get(7));
        String bal = "";
        if(owe > 0)
            bal = "/Cr."+owe;

        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3)+bal+"\n"+bundle.getStringArrayList("usr_info").get(9)+" Tk.");

        // This comparison does not trim, so " 1" leaves the buttons visible here, while the later
        // "-I" check does trim.
        if(bundle.getStringArrayList("usr_info").get(10).equals("1")){
            btnAReseller.setVisibility(View.GONE);
            btnEReseller.setVisibility(View.GONE);
            btnDevice.setVisibility(View.GONE);
            btnResRate.setVisibility(View.GONE);
            btnABalance.setVisibility(View.GONE);
            lblAReseller.setVisibility(View.GONE);
            lblEReseller.setVisibility(View.GONE);
            lblDevice.setVisibility(View.GONE);
            lblResRate.setVisibility(View.GONE);
            lblABalance.setVisibility(View.GONE);
        }

        // btnRate is never hidden, so every user who reaches this fragment can open MyRate.
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyRate.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Entry 1 must parse as an int, or Integer.valueOf throws NumberFormatException
                // inside the click. res_name reuses entry 3, the same value shown first in the
                // balance label.
                bundle.putInt("res_id",Integer.valueOf(bundle.getStringArrayList("usr_info").get(1)));
                bundle.putString("res_name",bundle.getStringArrayList("usr_info").get(3));
                bundle.putInt("res_rate",0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnAReseller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddResseler.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // res_id is 0 here and 1 in the btnEReseller handler, so the value EditReseller or
                // AddResseler sees depends on which button wrote it last.
                bundle.putInt("res_id",0);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnEReseller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditReseller.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putInt("res_id",1);
                bundle.putInt("add_id",1);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // This handler, like the btnABalance and btnResRate handlers, sets only add_id.
        // EditReseller therefore receives whatever res_id bundle already holds: 0 after
        // btnAReseller, 1 after btnEReseller, or the entry-1 value after btnRate.
        btnDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditReseller.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putInt("add_id",2);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnABalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditReseller.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putInt("add_id",3);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnResRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), EditReseller.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putInt("add_id",4);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        // Hides the same ten views as the "1" check. It runs after the listeners are attached,
        // which has no effect on them, since GONE views receive no clicks.
        if(bundle.getStringArrayList("usr_info").get(10).trim().equals("-I")){
            btnAReseller.setVisibility(View.GONE);
            btnEReseller.setVisibility(View.GONE);
            btnResRate.setVisibility(View.GONE);
            btnABalance.setVisibility(View.GONE);
            btnDevice.setVisibility(View.GONE);
            lblAReseller.setVisibility(View.GONE);
            lblEReseller.setVisibility(View.GONE);
            lblResRate.setVisibility(View.GONE);
            lblABalance.setVisibility(View.GONE);
            lblDevice.setVisibility(View.GONE);
        }
    }
}
