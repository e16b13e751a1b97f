/*
 * Dashboard screen that swaps two fragments in one container. It shows the wallet fragment on
 * creation, and its wallet and request buttons each put a newly built fragment in the container
 * through show.
 */
package com.Talritro.Activity;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.Talritro.R;

public class Dashboard_Activity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_);
        findViewById(R.id.wallet).setOnClickListener(this);
        findViewById(R.id.request).setOnClickListener(this);
        show(new Wallet_ragment());
    }

    @Override
    public void onClick(View v) {
        // Only the two buttons have this listener, so any view other than wallet means the request
        // button.
        show(v.getId() == R.id.wallet ? new Wallet_ragment() : new Request_Fragment());
    }

    private void show(Fragment fragment) {
        // commit only schedules the replacement; tests call executePendingTransactions to apply it
        // at once.
        getFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
