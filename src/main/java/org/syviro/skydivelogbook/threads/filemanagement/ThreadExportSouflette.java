/*
 * Writes every wind tunnel session from SoufletteItemLoader to windtunnel.csv in downloadDir, then
 * posts an empty message to the handler. The handler dismisses the fragment's progress dialog and
 * shows a toast. run and the handler share the inherited error and errorMsg fields: run sets them,
 * and handleMessage reads them later to choose between the success text (followed by nomStorage)
 * and the exception message.
 */
package org.syviro.skydivelogbook.threads.filemanagement;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.syviro.skydivelogbook.GestionFichiersFragment;
import org.syviro.skydivelogbook.R;
import org.syviro.skydivelogbook.beanloader.SoufletteItemLoader;
import org.syviro.skydivelogbook.beans.SoufletteItem;

public class ThreadExportSouflette extends ThreadAncestor {

	public ThreadExportSouflette(GestionFichiersFragment gestionFichiersFragment) {
		super(gestionFichiersFragment);
	}

	public void run() {
		// Creates the folder before opening the writer; if it still cannot be created, the
		// writer's FileNotFoundException is reported instead.
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}
		ArrayList<SoufletteItem> listSouflette = SoufletteItemLoader.getInstance(
                gestionFichiersFragment.getActivity())
				.getSoufletteItemListe();

		PrintWriter out = null;
		try {
			out = new PrintWriter(downloadDir.getAbsolutePath()
					+ "/windtunnel.csv");

			// Header of six semicolon-separated columns, matched by the six values each item line
			// writes.
			out.println("no;date;windtunnel;time;time2;comments");
			for (int i = 0; i < listSouflette.size(); i++) {
				// The time2 column joins hours and minutes with colons and always appends ":00"
				// for the seconds.
				out.println(listSouflette.get(i).getNumero()
						+ ";"
						+ sdf.format(listSouflette.get(i).getDate())
						+ ";"
						+ listSouflette.get(i).getWindTunnel().getLibelle()
						+ ";"
						+ listSouflette.get(i).getDuree()
						+ ";"
						+ listSouflette.get(i).getDureeHeures()
						+ ":"
						+ listSouflette.get(i).getDureeMinutes()
						+ ":"
						+ "00"
						+ ";" + listSouflette.get(i).getCommentaires());
			}

			out.close();
			checkWriteResult(out);
		} catch (FileNotFoundException e) {
			errorMsg = e.getLocalizedMessage();
			error = ACTION_EXCEPTION;
		} finally {
			if (out != null) {
				out.close();
			}
		}
		// Sent after both success and failure, so the progress dialog is dismissed either way.
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			gestionFichiersFragment.getProgressDialog().dismiss();
			// Any other value of error only dismisses the dialog, with no toast.
			switch (error) {
			case ACTION_OK:
				Toast.makeText(
                        gestionFichiersFragment.getActivity(),
						gestionFichiersFragment
								.getString(R.string.export_windtunnel_message_ok)
								+ " " + nomStorage, Toast.LENGTH_LONG).show();
				break;
			case ACTION_EXCEPTION:
				Toast.makeText(
                        gestionFichiersFragment.getActivity(),
						errorMsg, Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}
	};
}
