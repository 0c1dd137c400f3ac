package org.syviro.skydivelogbook.threads.filemanagement;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.syviro.skydivelogbook.GestionFichiersFragment;
import org.syviro.skydivelogbook.R;

/**
 * Clears only the souflette table on a worker thread, then dismisses the progress dialog and shows
 * a toast on the Handler's thread.
 */
public class ThreadClearSouflette extends ThreadAncestor {

    /**
     * This Handler receives the different messages from the Thread
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Unlike the two jump-clearing threads, no WIDGET_UPDATE broadcast follows this clear.
            gestionFichiersFragment.getProgressDialog().dismiss();
            Toast.makeText(gestionFichiersFragment.getActivity() , gestionFichiersFragment.getString(R.string.bd_clear_souflette_ok) , Toast.LENGTH_SHORT).show();
        }
    };

    public ThreadClearSouflette(final GestionFichiersFragment gestionFichiersFragment) {
        super(gestionFichiersFragment);
    }

    @Override
    public void run() {
        this.clearDatabaseSouflette();

        // Sent only after the clear returns, so the dialog stays up until the table is empty.
        handler.sendEmptyMessage(0);
    }
}
