/*
 * Shows the signed-in user's balance and opens one of three history screens, each given a date
 * range taken from the user's info list. The arguments bundle is read once in onViewCreated and
 * kept in a field. Each button writes its keys into that same bundle before copying it into the
 * intent, so keys set by an earlier click are still present in later intents.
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

public class HistoryFragment extends Fragment {
    Bundle bundle;
    Button btnPayment, btnRecharge, btnRequest;
    TextView lblBalance, lblUser;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        lblUser = (TextView)getView().findViewById(R.id.lblUser);
        lblBalance = (TextView)getView().findViewById(R.id.lblBalance);

        bundle = getArguments();
        // Entry 7 must parse as a number. Only a positive value adds the "/Cr." suffix, the same
        // as on the reseller screen.
        Double any_balance = Double.valueOf(bundle.getStringArrayList("usr_info").get(7));
        String acc = "";
        if (any_balance > 0)
            acc = "/Cr." + any_balance;
        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3) + acc + "\n" + bundle.getStringArrayList("usr_info").get(9) + " Tk." );

        btnRecharge = (Button)getView().findViewById(R.id.btnRecharge);
        btnPayment = (Button)getView().findViewById(R.id.btnPayment);
        btnRequest = (Button)getView().findViewById(R.id.btnRequest);

        btnPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), HistoryPayment.class);
                // With CLEAR_TOP, an existing instance of the target activity in the task has the
                // activities above it removed and receives this intent.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Payment and recharge both use entry 15 as the start date and entry 13 as the end
                // date.
                bundle.putString("dt_from", bundle.getStringArrayList("usr_info").get(15));
                bundle.putString("dt_to", bundle.getStringArrayList("usr_info").get(13));
                bundle.putInt("index_resl", 0);
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        btnRecharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), HistoryRecharge.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                bundle.putString("dt_from", bundle.getStringArrayList("usr_info").get(15));
                bundle.putString("dt_to", bundle.getStringArrayList("usr_info").get(13));
                bundle.putString("name_resl", bundle.getStringArrayList("usr_info").get(3));
                i.putExtras(bundle);
                startActivity(i);
            }
        });

        btnRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), HistoryRequest.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Requests start from entry 14 instead of 15, but use the same end date, entry 13.
                bundle.putString("dt_from", bundle.getStringArrayList("usr_info").get(14));
                bundle.putString("dt_to", bundle.getStringArrayList("usr_info").get(13));
                // An empty mobile value is always sent from here.
                bundle.putString("mobile", "");
                i.putExtras(bundle);
                startActivity(i);
            }
        });
    }
}
