/*
 * Wires each tab button to show_tab with its own index, then shows the tab the launching intent
 * names. Every switch builds a new fragment, replaces whatever the container held, and enables
 * every button except the one for the tab now shown.
 */
package com.dravenix.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * Tab host of the signed-in user: 0 RequestFragment, 1 HistoryFragment, 2 ResellerFragment,
 * 3 SettingsFragment. It opens on the extra "tab_id" and gives each fragment the extras as its
 * arguments.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Order matters: a button's index is the tab id it shows and the id that show_tab disables.
     */
    Button tabs[];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base);

        tabs = new Button[]{(Button) findViewById(R.id.btnTabRequest), (Button) findViewById(R.id.btnTabHistory),
                (Button) findViewById(R.id.btnTabReseller), (Button) findViewById(R.id.btnTabSettings)};
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of i, since the anonymous listener may only capture final locals.
            final int tab_id = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    show_tab(tab_id);
                }
            });
        }
        // Without a tab_id extra this falls back to 0, the request tab.
        show_tab(getIntent().getIntExtra("tab_id", 0));
    }

    public void show_tab(int tab_id) {
        Fragment fragment;
        // Any id outside 1 to 3, such as 0 or 7, falls through to RequestFragment.
        if (tab_id == 1) fragment = new HistoryFragment();
        else if (tab_id == 2) fragment = new ResellerFragment();
        else if (tab_id == 3) fragment = new SettingsFragment();
        else fragment = new RequestFragment();
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        for (int i = 0; i < tabs.length; i++)
            tabs[i].setEnabled(i != tab_id);
    }
}
