/*
 * Sets the layout and its syncing text, then posts the complete sync to the main thread's queue so
 * it starts only after onCreate returns. The posted task runs the sync, sets the result from its
 * boolean and finishes. On failure it first shows a long toast.
 */
package com.lorvidex.micoach.client.ui;

import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;
import android.widget.Toast;

import com.google.inject.Inject;
import com.lorvidex.micoach.R;
import com.lorvidex.micoach.client.service.sync.CompleteSyncService;
import com.lorvidex.micoach.client.ui.common.BaseActivity;

/**
 * The loading screen of the complete sync with the user's web account. It shows while the sync
 * runs, then closes with RESULT_OK when the sync brought the user's zones, RESULT_CANCELED when
 * not.
 */
public class LoadingScreen extends BaseActivity {

    @Inject
    private CompleteSyncService completeSyncService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.old_server_communication_screen);
        ((TextView) findViewById(R.id.TextView01)).setText(R.string.kSyncingStr);
        // The Handler is made on the main thread, so the sync itself also runs on the main thread,
        // and finish is reached only when completeSync returns.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (completeSyncService.completeSync()) {
                    setResult(RESULT_OK);
                } else {
                    Toast.makeText(LoadingScreen.this, R.string.kSyncFailedStr, Toast.LENGTH_LONG).show();
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });
    }
}
