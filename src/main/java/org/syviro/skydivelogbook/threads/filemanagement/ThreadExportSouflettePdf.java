/*
 * Builds windtunnel.pdf in downloadDir with iText. The file holds metadata, a centered title, a
 * blank line, and a five-column table with one row per wind tunnel session from
 * SoufletteItemLoader. As in the CSV export, run records its outcome in the inherited error and
 * errorMsg fields and then posts an empty message. The handler reads that outcome, dismisses the
 * progress dialog, and shows either the PDF success text with nomStorage or the exception message.
 */
package org.syviro.skydivelogbook.threads.filemanagement;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.syviro.skydivelogbook.GestionFichiersFragment;
import org.syviro.skydivelogbook.R;
import org.syviro.skydivelogbook.beanloader.SoufletteItemLoader;
import org.syviro.skydivelogbook.beans.SoufletteItem;

public class ThreadExportSouflettePdf extends ThreadAncestor {

	public ThreadExportSouflettePdf(GestionFichiersFragment gestionFichiersFragment) {
		super(gestionFichiersFragment);
	}

	public void run() {
		if (!downloadDir.exists()) {
			downloadDir.mkdirs();
		}

		ArrayList<SoufletteItem> listSouflette = SoufletteItemLoader.getInstance(
                gestionFichiersFragment.getActivity())
				.getSoufletteItemListe();

		// iText needs this order: bind the PdfWriter to the document, open it, add content, then
		// close it. Content added before open or after close is not written.
		try {
			// Création du document
			Document document = new Document();

			// Le rendre PDF
			PdfWriter.getInstance(document, new FileOutputStream(
					downloadDir.getAbsolutePath()
							+ "/windtunnel.pdf"));

			// Ouverture du document
			document.open();

			// Ajouts du méta-données
			document.addTitle("Wind Tunnel");
			// Metadata is stored in the PDF's document information and is not shown on the page.
			document.addSubject("Wind Tunnel");
			document.addKeywords("Sam,SkydiveLogBook");
			document.addAuthor("Sam Dupuis");
			document.addCreator("Sam Dupuis");

			// Définition du titre
			Font fontTitle = new Font(Font.FontFamily.TIMES_ROMAN, 18,
					Font.BOLD);
			Paragraph title = new Paragraph("Wind Tunnel", fontTitle);
			title.setAlignment(Paragraph.ALIGN_CENTER);
			document.add(title);
			// écriture d'une ligne vide
			document.add(new Paragraph(" "));

			// The five header cells and the five cells added per item must match this count,
			// because PdfPTable fills rows cell by cell. A sixth cell per item would start a new
			// row and shift every later row.
			PdfPTable table = new PdfPTable(5); // 5 colonnes.
			PdfPCell cellNo = new PdfPCell(new Phrase("No"));
			cellNo.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			table.addCell(cellNo);
			PdfPCell cellDate = new PdfPCell(new Phrase("Date"));
			cellDate.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			table.addCell(cellDate);
			// These three headers come from string resources, so they follow the device language;
			// "No" and "Date" are fixed text.
			PdfPCell cellDc = new PdfPCell(new Phrase(gestionFichiersFragment.getString(R.string.title_activity_params_windtunnel)));
			cellDc.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			table.addCell(cellDc);
			PdfPCell cellDuree = new PdfPCell(new Phrase(gestionFichiersFragment.getString(R.string.duree)));
			cellDuree.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			table.addCell(cellDuree);
			PdfPCell cellComments = new PdfPCell(new Phrase(gestionFichiersFragment.getString(R.string.message_comments)));
			cellComments.setHorizontalAlignment(PdfPCell.ALIGN_CENTER);
			table.addCell(cellComments);

			table.setHeaderRows(1); // La 1ère ligne contient les noms de
									// colonnes
									// (donc doit être répétée dans le cas où le
									// tableau s'étend sur 2 pages.

			for (int i = 0; i < listSouflette.size(); i++) {
				// The empty-string prefix turns the number into a String for addCell.
				table.addCell("" + listSouflette.get(i).getNumero());
				table.addCell(sdf.format(listSouflette.get(i).getDate()));
				table.addCell(listSouflette.get(i).getWindTunnel().getLibelle());
				// Only the hours:minutes:00 form of the duration goes into the PDF; the raw
				// getDuree value in the CSV is left out.
				table.addCell(listSouflette.get(i).getDureeHeures() + ":"
						+ listSouflette.get(i).getDureeMinutes() + ":"
						+ "00");
				table.addCell(listSouflette.get(i).getCommentaires());
			}
			document.add(table);

			document.close();
			// Set only after close completes; either caught exception sets ACTION_EXCEPTION and
			// skips this line.
			error = ACTION_OK;
		} catch (FileNotFoundException e) {
			errorMsg = e.getLocalizedMessage();
			error = ACTION_EXCEPTION;
		} catch (DocumentException e) {
			errorMsg = e.getLocalizedMessage();
			error = ACTION_EXCEPTION;
		}
		// Posted on every path, so the handler always runs and dismisses the dialog.
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			gestionFichiersFragment.getProgressDialog().dismiss();
			switch (error) {
			case ACTION_OK:
				Toast.makeText(
                        gestionFichiersFragment.getActivity(),
						gestionFichiersFragment
								.getString(R.string.export_windtunnel_pdf_message_ok)
								+ " " + nomStorage, Toast.LENGTH_LONG).show();
				break;
			case ACTION_EXCEPTION:
				Toast.makeText(
                        gestionFichiersFragment.getActivity(),
						errorMsg,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
}
