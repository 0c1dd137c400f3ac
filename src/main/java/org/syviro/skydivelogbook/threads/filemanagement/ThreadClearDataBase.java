package org.syviro.skydivelogbook.threads.filemanagement;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.syviro.skydivelogbook.GestionFichiersFragment;
import org.syviro.skydivelogbook.R;

/**
 * Empties every table on a worker thread, then dismisses the fragment's progress dialog, shows a
 * confirmation toast and broadcasts the widget update action on the Handler's thread.
 */
public class ThreadClearDataBase extends ThreadAncestor {

    /**
     * This Handler receives the different messages from the Thread
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Built without a Looper argument, the Handler binds to the Looper of the thread that
        // constructs this object, so handleMessage runs there and not on the worker thread.
        @Override
        public void handleMessage(final Message msg) {
            gestionFichiersFragment.getProgressDialog().dismiss();
            Toast.makeText(gestionFichiersFragment.getActivity() , gestionFichiersFragment.getString(R.string.bd_clear_ok) , Toast.LENGTH_SHORT).show();

            Intent intent = new Intent();
            intent.setAction("org.syviro.skydivelogbook.WIDGET_UPDATE");
            gestionFichiersFragment.getActivity().sendBroadcast(intent);
        }
    };

    public ThreadClearDataBase(final GestionFichiersFragment gestionFichiersFragment) {
        super(gestionFichiersFragment);
    }

    @Override
    public void run() {
        // The session and jump rows, which hold the parameter IDs, are cleared before the
        // parameter tables those IDs point to.
        this.clearDatabaseSouflette();
        this.clearDatabaseJumps();
        this.clearDatabaseParams();
        handler.sendEmptyMessage(0);
    }
}
