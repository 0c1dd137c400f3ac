package org.syviro.skydivelogbook.threads.filemanagement;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.syviro.skydivelogbook.GestionFichiersFragment;
import org.syviro.skydivelogbook.R;
import org.syviro.skydivelogbook.beanloader.JumpItemLoader;
import org.syviro.skydivelogbook.beans.JumpItem;

/**
 * Writes every jump from JumpItemLoader to jumps.csv in the export folder on a worker thread, one
 * semicolon-separated line each after a header, then reports the outcome through its Handler. The
 * result travels in the error and errorMsg fields, which run sets before sending the empty message
 * on which handleMessage reads them.
 */
public class ThreadExportJump extends ThreadAncestor {

    /**
     * This Handler receives the different messages from the Thread
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            gestionFichiersFragment.getProgressDialog().dismiss();
            // Only ACTION_OK and ACTION_EXCEPTION show a toast; any other value, including the
            // initial 0, just closes the dialog.
            switch (error) {
            case ACTION_EXCEPTION:
                Toast.makeText(gestionFichiersFragment.getActivity() , errorMsg , Toast.LENGTH_SHORT).show();
                break;
            case ACTION_OK:
                Toast.makeText(gestionFichiersFragment.getActivity() , gestionFichiersFragment.getString(R.string.export_jump_message_ok) + " " + nomStorage , Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
        }
    };

    public ThreadExportJump(final GestionFichiersFragment gestionFichiersFragment) {
        super(gestionFichiersFragment);
    }

    @Override
    public void run() {
        // If mkdirs fails, opening the file below throws FileNotFoundException and the catch
        // reports it.
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        ArrayList<JumpItem> listJumps = JumpItemLoader.getInstance(gestionFichiersFragment.getActivity()).getJumpItemListe();

        PrintWriter pw = null;
        try {
            // PrintWriter errors after opening are not thrown; only a failure to open the file
            // reaches the catch, and checkError tells the others after the close.
            pw = new PrintWriter(downloadDir.getAbsolutePath() + "/jumps.csv");

            // Nine columns, with the gear label and surface in separate fields: a jump numbered 12
            // at altitude 4000 with a surface of 190 gives a line starting 12;, then the date,
            // then 4000;, and 190 in the seventh field.
            pw.println("no;date;alt;dz;plane;gear;surface;type;comments");
            for (int i = 0; i < listJumps.size(); i++) {
                pw.println(listJumps.get(i).getNumero() + ";"
                        + sdf.format(listJumps.get(i).getDate()) + ";"
                        + listJumps.get(i).getHauteur().getHauteur() + ";"
                        + listJumps.get(i).getDropZone().getLibelle() + ";"
                        + listJumps.get(i).getAvion().getLibelle() + ";"
                        + listJumps.get(i).getMateriel().getLibelleVoilePrincipale() + ";"
                        + listJumps.get(i).getMateriel().getSurfaceVoilePrincipale() + ";"
                        + listJumps.get(i).getTypeSaut().getLibelle() + ";"
                        + listJumps.get(i).getCommentaires());
            }

            // Closing before checkWriteResult flushes the buffer so the error state is final; the
            // second close in finally then has no effect.
            pw.close();
            checkWriteResult(pw);
        } catch (FileNotFoundException fnfe) {
            // Reached when the file cannot be created or opened, for instance in a missing folder;
            // the system message becomes the toast text.
            errorMsg = fnfe.getLocalizedMessage();
            error = ACTION_EXCEPTION;
        } finally {
            if (pw != null) {
                pw.close();
            }
        }

        handler.sendEmptyMessage(0);
    }
}
