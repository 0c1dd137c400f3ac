package org.syviro.skydivelogbook.threads.filemanagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.syviro.skydivelogbook.GestionFichiersFragment;
import org.syviro.skydivelogbook.R;

/**
 * Clears only the jump table on a worker thread, leaving its parameter tables and the wind tunnel
 * data, then reports back through the Handler.
 */
public class ThreadClearJumps extends ThreadAncestor {

    /**
     * This Handler receives the different messages from the Thread
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            gestionFichiersFragment.getProgressDialog().dismiss();
            Toast.makeText(gestionFichiersFragment.getActivity() , gestionFichiersFragment.getString(R.string.bd_clear_jumps_ok) , Toast.LENGTH_SHORT).show();

            // A broadcast with the WIDGET_UPDATE action lets any receiver registered for it
            // refresh now that the jumps are gone.
            Intent intent = new Intent();
            intent.setAction("org.syviro.skydivelogbook.WIDGET_UPDATE");
            gestionFichiersFragment.getActivity().sendBroadcast(intent);
        }
    };

    public ThreadClearJumps(final GestionFichiersFragment gestionFichiersFragment) {
        super(gestionFichiersFragment);
    }

    @Override
    public void run() {
        this.clearDatabaseJumps();

        // The message carries no data; the handler shows the same success toast whatever happened
        // in run.
        handler.sendEmptyMessage(0);
    }
}
