package org.syviro.skydivelogbook.threads.filemanagement;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Font.FontFamily;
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
import org.syviro.skydivelogbook.beanloader.JumpItemLoader;
import org.syviro.skydivelogbook.beans.JumpItem;

/**
 * Lays out every jump from JumpItemLoader as an eight-column table in jumps.pdf in the export
 * folder using iText, then reports the outcome through its Handler. run builds the document in a
 * fixed order: writer attached, document opened, metadata and centred title added, table filled
 * row by row, document closed. As in the CSV export, the result travels in error and errorMsg,
 * which are set before the empty message is sent.
 */
public class ThreadExportJumpPdf extends ThreadAncestor {

    /**
     * This Handler receives the different messages from the Thread
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            gestionFichiersFragment.getProgressDialog().dismiss();
            // Same reporting as the CSV export, but with the PDF success text followed by the
            // storage folder name; other codes leave only the dismissed dialog.
            switch (error) {
            case ACTION_EXCEPTION:
                Toast.makeText(gestionFichiersFragment.getActivity() , errorMsg , Toast.LENGTH_SHORT).show();
                break;
            case ACTION_OK:
                Toast.makeText(gestionFichiersFragment.getActivity() , gestionFichiersFragment.getString(R.string.export_jump_pdf_message_ok) + " " + nomStorage , Toast.LENGTH_LONG).show();
                break;
            default:
                break;
            }
        }
    };

    public ThreadExportJumpPdf(final GestionFichiersFragment gestionFichiersFragment) {
        super(gestionFichiersFragment);
    }

    @Override
    public void run() {
        // A folder that cannot be created makes the FileOutputStream below throw
        // FileNotFoundException, handled in the first catch.
        if (!downloadDir.exists()) {
            downloadDir.mkdirs();
        }

        ArrayList<JumpItem> listJumps = JumpItemLoader.getInstance(gestionFichiersFragment.getActivity()).getJumpItemListe();

        Document document = null;
        try {
            document = new Document();

            // The writer must be attached before open so that everything added to the document
            // reaches the stream; an existing jumps.pdf is overwritten.
            PdfWriter.getInstance(document , new FileOutputStream(downloadDir.getAbsolutePath() + "/jumps.pdf"));
            document.open();
            document.setMargins(0 , 0 , 0 , 0);

            document.addTitle("Jumps");
            document.addSubject("Jumps");
            // Title, subject, keywords, author and creator go into the PDF's document properties,
            // not onto the page.
            document.addKeywords("Jane,SkydiveLogBook");
            document.addAuthor("Jane Doe");
            document.addCreator("Jane Doe");

            Paragraph preface = new Paragraph("Jumps", new Font(FontFamily.TIMES_ROMAN, 18, Font.BOLD));
            preface.setAlignment(Element.ALIGN_CENTER);
            document.add(preface);
            // A paragraph holding a single space adds an empty line between the title and the
            // table.
            document.add(new Paragraph(" "));

            // Eight columns, one fewer than the CSV because gear label and surface share a cell.
            // Each jump must add exactly eight cells, since PdfPTable fills cells left to right
            // and starts a new row after the eighth.
            PdfPTable table = new PdfPTable(8);
            table.setWidthPercentage(100);
            PdfPCell pdfPCell;
            pdfPCell = new PdfPCell(new Phrase("No"));
            pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(pdfPCell);
            pdfPCell = new PdfPCell(new Phrase("Date"));
            pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(pdfPCell);
            pdfPCell = new PdfPCell(new Phrase(gestionFichiersFragment.getString(R.string.title_activity_params_drop_zone)));
            pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(pdfPCell);
            pdfPCell = new PdfPCell(new Phrase(gestionFichiersFragment.getString(R.string.title_activity_params_avion)));
            pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(pdfPCell);
            pdfPCell = new PdfPCell(new Phrase(gestionFichiersFragment.getString(R.string.title_activity_params_hauteur)));
            pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(pdfPCell);
            pdfPCell = new PdfPCell(new Phrase(gestionFichiersFragment.getString(R.string.title_activity_params_materiel)));
            pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(pdfPCell);
            pdfPCell = new PdfPCell(new Phrase(gestionFichiersFragment.getString(R.string.title_activity_params_type_saut)));
            pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(pdfPCell);
            pdfPCell = new PdfPCell(new Phrase(gestionFichiersFragment.getString(R.string.message_comments)));
            pdfPCell.setHorizontalAlignment(Element.ALIGN_CENTER);
            table.addCell(pdfPCell);
            // The first row, the eight header cells above, is marked as a header so iText repeats
            // it at the top of every page the table spans.
            table.setHeaderRows(1);
            for (int i = 0; i < listJumps.size(); i++) {
                table.addCell(new Paragraph("" + listJumps.get(i).getNumero() , new Font(FontFamily.TIMES_ROMAN, 12, Font.NORMAL)));
                table.addCell(new Paragraph(sdf.format(listJumps.get(i).getDate()) , new Font(FontFamily.TIMES_ROMAN, 12, Font.NORMAL)));
                table.addCell(new Paragraph(listJumps.get(i).getDropZone().getLibelle() , new Font(FontFamily.TIMES_ROMAN, 12, Font.NORMAL)));
                table.addCell(new Paragraph(listJumps.get(i).getAvion().getLibelle(), new Font(FontFamily.TIMES_ROMAN, 12, Font.NORMAL)));
                table.addCell(new Paragraph("" + listJumps.get(i).getHauteur().getHauteur(), new Font(FontFamily.TIMES_ROMAN, 12, Font.NORMAL)));
                // Gear label and surface are joined by one space, so a gear with surface 190 shows
                // its label followed by a space and 190 in a single cell.
                table.addCell(new Paragraph(listJumps.get(i).getMateriel().getLibelleVoilePrincipale() + " " + listJumps.get(i).getMateriel().getSurfaceVoilePrincipale(), new Font(FontFamily.TIMES_ROMAN, 12, Font.NORMAL)));
                table.addCell(new Paragraph(listJumps.get(i).getTypeSaut().getLibelle(), new Font(FontFamily.TIMES_ROMAN, 12, Font.NORMAL)));
                table.addCell(new Paragraph(listJumps.get(i).getCommentaires(), new Font(FontFamily.TIMES_ROMAN, 12, Font.NORMAL)));
            }

            document.add(table);

            document.close();
            // Set only after close has finished writing the file; if anything above throws one of
            // the two caught exceptions, the catch sets ACTION_EXCEPTION instead.
            error = ACTION_OK;

        } catch (FileNotFoundException fnfe) {
            errorMsg = fnfe.getLocalizedMessage();
            error = ACTION_EXCEPTION;
        } catch (DocumentException de) {
            errorMsg = de.getLocalizedMessage();
            error = ACTION_EXCEPTION;
        }

        handler.sendEmptyMessage(0);
    }
}
