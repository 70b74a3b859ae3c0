/*
 * Fills the balance label from the "usr_info" argument list, using the same format as the other
 * menu fragments. It wires btnProfile, btnPass and btnPin to open MyProfile, ChangePass and
 * ChangePin. No handler here adds keys, so each target receives a copy of the arguments exactly as
 * given.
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

public class SettingsFragment extends Fragment {
    Bundle bundle;

    TextView lblUser;
    TextView lblBalance;

    Button btnProfile;
    Button btnPass;
    Button btnPin;
    Button btnCom;
    Button btnOtp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnProfile = (Button) getView().findViewById(R.id.btnProfile);
        btnPass = (Button) getView().findViewById(R.id.btnPass);
        btnPin = (Button) getView().findViewById(R.id.btnPin);
        btnCom = (Button) getView().findViewById(R.id.btnCom);
        btnOtp = (Button) getView().findViewById(R.id.btnOtp);

        lblUser = (TextView) getView().findViewById(R.id.lblUser);
        lblBalance = (TextView) getView().findViewById(R.id.lblBalance);

        // The arguments must hold a "usr_info" list with at least ten entries, since indexes 3, 7
        // and 9 are read below.
        bundle = getArguments();
        // Entry 7 must parse as a double; for example, "0" leaves bal empty, while "12.5" gives
        // "/Cr.12.5".
        Double owe = Double.valueOf(bundle.getStringArrayList("usr_info").get(7));
        String bal = "";
        if(owe > 0)
            bal = "/Cr."+owe;

        // Entry 3, the optional credit part, a line break, then entry 9 followed by " Tk.".
        lblBalance.setText(bundle.getStringArrayList("usr_info").get(3)+bal+"\n"+bundle.getStringArrayList("usr_info").get(9)+" Tk.");

        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyProfile.class);
                // If the target activity is already in the task, FLAG_ACTIVITY_CLEAR_TOP closes
                // the activities above it instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePass.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });

        btnPin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ChangePin.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }
}
