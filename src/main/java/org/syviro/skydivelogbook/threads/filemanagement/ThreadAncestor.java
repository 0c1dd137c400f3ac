/*
 * Shared base of the file-management worker threads: it keeps the calling fragment, the date
 * formats and the export folder, plus the result code and message that a subclass's run sets
 * before handing off to its Handler. The clear helpers empty tables through loader singletons
 * obtained from the fragment's activity, so the fragment must still be attached when they run.
 */
package org.syviro.skydivelogbook.threads.filemanagement;

import android.os.Environment;

import java.io.File;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;

import org.syviro.skydivelogbook.GestionFichiersFragment;
import org.syviro.skydivelogbook.R;
import org.syviro.skydivelogbook.beanloader.AvionLoader;
import org.syviro.skydivelogbook.beanloader.DropZoneLoader;
import org.syviro.skydivelogbook.beanloader.HauteurLoader;
import org.syviro.skydivelogbook.beanloader.JumpItemLoader;
import org.syviro.skydivelogbook.beanloader.MaterielLoader;
import org.syviro.skydivelogbook.beanloader.SoufletteItemLoader;
import org.syviro.skydivelogbook.beanloader.TypeSautLoader;
import org.syviro.skydivelogbook.beanloader.WindTunnelLoader;

public class ThreadAncestor extends Thread {
    protected GestionFichiersFragment gestionFichiersFragment;
    protected SimpleDateFormat sdf;
    protected SimpleDateFormat sdfLocal;
    protected String nomStorage;
    protected File storageDir;
    protected File downloadDir;
    /**
     * Result of the last action, one of the ACTION_ codes. It starts at 0, which matches none of
     * them, and errorMsg holds the text shown when it is ACTION_EXCEPTION.
     */
    protected int error = 0;
    protected String errorMsg = "";

    protected final int ACTION_OK = 1;
    protected final int ACTION_EXCEPTION = -2;
    protected final int ACTION_FILE_NOT_FOUND = -1;
    protected final int ACTION_FILE_FORMAT_INCORRECT = -3;
    protected final int ACTION_FILE_DATA_INCORRECT = -4;


    public ThreadAncestor(final GestionFichiersFragment gestionFichiersFragment) {
        super();
        this.gestionFichiersFragment = gestionFichiersFragment;
        // sdf follows the app's date_format resource and is the format both exports write dates
        // with; sdfLocal is fixed to year, month and day separated by slashes.
        sdf = new SimpleDateFormat(this.gestionFichiersFragment.getString(R.string.date_format));
        sdfLocal = new SimpleDateFormat("yyyy/MM/dd");
        // récupération du storage : Documents si disponible, sinon Download
        nomStorage = Environment.DIRECTORY_DOWNLOADS;
        // Downloads is assigned first, so if reading the Documents constant raises
        // NoSuchFieldError, the empty catch leaves Downloads in place.
        try {
            nomStorage = Environment.DIRECTORY_DOCUMENTS;
        } catch (NoSuchFieldError e) {
        }
        storageDir = Environment.getExternalStoragePublicDirectory(nomStorage);
        // Same path as storageDir; both exports create it when absent and write their files
        // directly inside it.
        downloadDir = new File(storageDir.getAbsolutePath());
    }

    /**
     * PrintWriter keeps its write errors (a full storage, say) to itself: once the writer is
     * closed, checkError tells them, and the result is set from it.
     */
    protected void checkWriteResult(PrintWriter writer) {
        // Call this after close: closing flushes what is left in the buffer, so a failure in that
        // last write is already counted by checkError.
        if (writer.checkError()) {
            errorMsg = gestionFichiersFragment.getString(R.string.message_write_error) + " " + nomStorage;
            error = ACTION_EXCEPTION;
        } else {
            error = ACTION_OK;
        }
    }

    protected void clearDatabaseJumps() {
        JumpItemLoader.getInstance(gestionFichiersFragment.getActivity()).clear();
    }

    protected void clearDatabaseSouflette() {
        SoufletteItemLoader.getInstance(gestionFichiersFragment.getActivity()).clear();
    }

    protected void clearDatabaseSoufletteParams() {
        WindTunnelLoader.getInstance(gestionFichiersFragment.getActivity()).clear();
    }

    protected void clearDatabaseJumpsParams() {
        AvionLoader.getInstance(gestionFichiersFragment.getActivity()).clear();
        DropZoneLoader.getInstance(gestionFichiersFragment.getActivity()).clear();
        HauteurLoader.getInstance(gestionFichiersFragment.getActivity()).clear();
        MaterielLoader.getInstance(gestionFichiersFragment.getActivity()).clear();
        TypeSautLoader.getInstance(gestionFichiersFragment.getActivity()).clear();
    }

    /**
     * Empties the five jump parameter loaders and the WindTunnel loader, leaving the jump and
     * souflette rows themselves alone.
     */
    protected void clearDatabaseParams() {
        clearDatabaseJumpsParams();
        clearDatabaseSoufletteParams();
    }

}
