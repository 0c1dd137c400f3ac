/*
 * Drives the files screen, menu entry 4 of MainActivity, through its buttons: saving and loading
 * the database dump, clearing data after a confirmation, exporting jumps and sessions to CSV and
 * PDF, and importing the CSV files. Every file goes through the public Documents directory. Each
 * test seeds data through LogbookTestCase, opens the screen, clicks a button, then checks the
 * latest toast, the file's content and the table sizes that counts() reports.
 */
package org.syviro.skydivelogbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Environment;

import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

import org.syviro.skydivelogbook.beanloader.AvionLoader;
import org.syviro.skydivelogbook.beanloader.JumpItemLoader;
import org.syviro.skydivelogbook.beanloader.WindTunnelLoader;

public class FilesTest extends LogbookTestCase {

	/**
	 * First line that jumps.csv must have; an import whose first line differs is refused with "The
	 * first line must be:".
	 */
	private static final String JUMPS_HEADER = "no;date;alt;dz;plane;gear;surface;type;comments";
	private static final String SESSIONS_HEADER = "no;date;windtunnel;time;time2;comments";

	/**
	 * Every file the screen reads or writes sits in the public Documents directory, so the tests
	 * read and write the same place.
	 */
	private File file(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), name);
	}

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The directory is created first because Files.write does not create parents; it ends each
	 * line, the last included, with a line separator.
	 */
	private void write(String name, String... lines) throws Exception {
		file(name).getParentFile().mkdirs();
		Files.write(file(name).toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
	}

	/**
	 * Gives the baseline of 2 jumps, 2 sessions of 60 and 125 minutes, 2 planes and 2 tunnels;
	 * every test that changes nothing expects this baseline back from counts().
	 */
	private void seedAll() throws Exception {
		seedLists();
		seedJumps("2012/05/01", "2013/06/02");
		seedSessions("2012/05/01", "60", "2013/06/02", "125");
	}

	/**
	 * Puts four table sizes into one string, so a single assertEquals checks them all and a
	 * failure shows all four.
	 */
	private String counts() {
		return jumps().size() + " jumps, " + sessions().size() + " sessions, "
				+ AvionLoader.getInstance(context()).getAvionListe().size() + " planes, "
				+ WindTunnelLoader.getInstance(context()).getWindTunnelListe().size() + " tunnels";
	}

	@Test
	public void savesTheDatabaseAndLoadsItBack() throws Exception {
		seedAll();
		open(4);
		// No dump has been saved yet, so loading reports that the file does not exist.
		click(R.id.buttonDbLoad);
		assertEquals(main.getString(R.string.bd_load_file_not_exists) + " Documents", toast());
		click(R.id.buttonDbSave);
		assertEquals(main.getString(R.string.bd_message_save) + " Documents", toast());
		String saved = read("database_skydivelogbook.dump");
		assertTrue(saved, saved.contains("INSERT INTO AVION (ID,LIBELLE) VALUES (2,'Pilatus');\n"));
		assertTrue(saved, saved.contains("INSERT INTO JUMP (ID,DATE,DROPZONEID,HAUTEURID,AVIONID,MATERIELID,TYPESAUTID,"
				+ "COMMENTAIRES) VALUES (2,'2013/06/02',1,1,2,1,1,'c2');\n"));

		// Deletes a jump, adds a plane and renames one, so the load below must replace all of
		// these for the second save to match the first byte for byte.
		JumpItemLoader.getInstance(context()).deleteJumpItem(1);
		AvionLoader.getInstance(context()).addAvion("Antonov");
		AvionLoader.getInstance(context()).updateAvion(2, "Pilatus PC-6");
		click(R.id.buttonDbLoad);
		assertEquals(main.getString(R.string.bd_message_load_ok), toast());
		assertEquals(1, widgetUpdates());
		click(R.id.buttonDbSave);
		// An identical dump shows that loading restored the database as it was when saved,
		// including the original name "Pilatus".
		assertEquals(saved, read("database_skydivelogbook.dump"));
		assertEquals("Pilatus", jumps().get(1).getAvion().getLibelle());

		// A full storage, then a dump that cannot be read: each says so and the data stays.
		file("database_skydivelogbook.dump").delete();
		// Writes to /dev/full fail with no space left, so saving through this link must report the
		// write error.
		Files.createSymbolicLink(file("database_skydivelogbook.dump").toPath(), Paths.get("/dev/full"));
		click(R.id.buttonDbSave);
		assertEquals(main.getString(R.string.message_write_error) + " Documents", toast());
		file("database_skydivelogbook.dump").delete();
		// A directory in place of the dump makes the read fail; the toast ends with the system's
		// "(Is a directory)" text.
		file("database_skydivelogbook.dump").mkdir();
		click(R.id.buttonDbLoad);
		assertTrue(toast(), toast().endsWith("(Is a directory)"));
		// Neither failed save nor failed load has changed the data.
		assertEquals("2 jumps, 2 sessions, 2 planes, 2 tunnels", counts());
	}

	@Test
	public void clearsWhatEachButtonSaysAfterConfirmation() throws Exception {
		seedAll();
		open(4);
		click(R.id.buttonDbClear);
		// The negative button cancels, so all four counts stay as seeded.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("2 jumps, 2 sessions, 2 planes, 2 tunnels", counts());
		click(R.id.buttonDbClearJumps);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(main.getString(R.string.bd_clear_jumps_ok), toast());
		assertEquals("0 jumps, 2 sessions, 2 planes, 2 tunnels", counts());
		// Clearing sessions leaves the planes and tunnels; only the full clear below also empties
		// those lists.
		click(R.id.buttonDbClearSouflette);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0 jumps, 0 sessions, 2 planes, 2 tunnels", counts());
		click(R.id.buttonDbClear);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("0 jumps, 0 sessions, 0 planes, 0 tunnels", counts());
		// Three confirmed clears give only two widget update broadcasts in all.
		assertEquals(2, widgetUpdates());
	}

	@Test
	public void exportsTheJumpsToCsv() throws Exception {
		seedAll();
		open(4);
		click(R.id.buttonExportJumps);
		assertEquals(main.getString(R.string.export_jump_message_ok) + " Documents", toast());
		// Dates come out as dd/MM/yyyy, 2012/05/01 becoming 01/05/2012, and the gear is split into
		// name and surface, "Sabre;170".
		assertEquals(JUMPS_HEADER + "\n1;01/05/2012;4000;Gap;Pilatus;Sabre;170;FF;c1\n"
				+ "2;02/06/2013;4000;Gap;Pilatus;Sabre;170;FF;c2\n", read("jumps.csv"));
	}

	@Test
	public void exportsTheSessionsToCsv() throws Exception {
		seedAll();
		open(4);
		click(R.id.buttonExportSouflette);
		assertEquals(main.getString(R.string.export_windtunnel_message_ok) + " Documents", toast());
		// The time2 column shows the minutes as h:mm:ss: 125 minutes is 2 hours 5 minutes, so
		// "2:05:00".
		assertEquals(SESSIONS_HEADER + "\n1;01/05/2012;Weembi;60;1:00:00;s1\n2;02/06/2013;Weembi;125;2:05:00;s2\n",
				read("windtunnel.csv"));
	}

	/** Exports, clears everything, imports the file, and checks that a new export is the same file. */
	private void exportClearImport(int exportButton, String name, int importButton, int importedMessage,
			String importedCounts) throws Exception {
		seedAll();
		open(4);
		click(exportButton);
		String exported = read(name);
		// A full clear also empties the planes and tunnels, so the import must recreate the
		// entries that its rows name.
		click(R.id.buttonDbClear);
		press(AlertDialog.BUTTON_POSITIVE);
		click(importButton);
		assertEquals(main.getString(importedMessage), toast());
		assertEquals(importedCounts, counts());
		click(exportButton);
		// The second export equals the first, so the round trip loses nothing from the exported
		// fields.
		assertEquals(exported, read(name));
	}

	@Test
	public void importsTheExportedJumpsIntoAnEmptiedDatabase() throws Exception {
		// Only Pilatus comes back, since both seeded jumps use it; the unused Cessna is not
		// recreated.
		exportClearImport(R.id.buttonExportJumps, "jumps.csv", R.id.buttonImportJumps, R.string.import_jump_message_ok,
				"2 jumps, 0 sessions, 1 planes, 0 tunnels");
	}

	@Test
	public void importsTheExportedSessionsIntoAnEmptiedDatabase() throws Exception {
		// Only Weembi comes back, since both sessions use it; Aerokart is not recreated.
		exportClearImport(R.id.buttonExportSouflette, "windtunnel.csv", R.id.buttonImportSouflette,
				R.string.import_souflette_message_ok, "0 jumps, 2 sessions, 0 planes, 1 tunnels");
	}

	@Test
	public void aBadImportFileGivesItsMessageAndChangesNothing() throws Exception {
		seedAll();
		open(4);
		// A valid jump row of nine fields, with an empty comment; each case below breaks one thing
		// in it.
		String row = "1;01/05/2012;3000;Tallard;Cessna;Safire;189;RW;";
		int button = R.id.buttonImportJumps;
		importBadFile("jumps.csv", button, "The file jumps.csv does not exist in Documents");
		importBadFile("jumps.csv", button, "Wrong number of fields on line 3", JUMPS_HEADER, row, "2;01/05/2012");
		importBadFile("jumps.csv", button, "The first line must be:", "no;date;alt;dz;plane;gear;surface;type;note", row);
		// Columns count from 1: "x1" is not a jump number, so column 1 is refused.
		importBadFile("jumps.csv", button, "Wrong field on line 2 col 1", JUMPS_HEADER, "x" + row.substring(1));
		// "1/5/2012" is refused although a day and a month can be read from it: the date needs
		// two-digit fields.
		importBadFile("jumps.csv", button, "Wrong field on line 2 col 2", JUMPS_HEADER, row.replace("01/05", "1/5"));
		importBadFile("jumps.csv", button, "Wrong field on line 2 col 3", JUMPS_HEADER, row.replace("3000", "3e3"));
		importBadFile("jumps.csv", button, "Wrong field on line 2 col 7", JUMPS_HEADER, row.replace("189", "L"));
		// A valid session row of six fields with an empty comment.
		row = "1;01/05/2012;Windoor;60;1:00:00;";
		button = R.id.buttonImportSouflette;
		importBadFile("windtunnel.csv", button, "The file windtunnel.csv does not exist in Documents");
		importBadFile("windtunnel.csv", button, "Wrong number of fields on line 3", SESSIONS_HEADER, row, "2;x");
		importBadFile("windtunnel.csv", button, "The first line must be:", "no;date;windtunnel;time;time2;note", row);
		importBadFile("windtunnel.csv", button, "Wrong field on line 2 col 1", SESSIONS_HEADER, "x" + row.substring(1));
		// Replacing both slashes with dashes makes the date unreadable, column 2.
		importBadFile("windtunnel.csv", button, "Wrong field on line 2 col 2", SESSIONS_HEADER, row.replace('/', '-'));
		// Only the time field holds "60", so only column 4 changes.
		importBadFile("windtunnel.csv", button, "Wrong field on line 2 col 4", SESSIONS_HEADER, row.replace("60", "1h"));
	}

	/** Imports a file of these lines, or none when no line is given, and checks the message. */
	private void importBadFile(String name, int button, String message, String... lines) throws Exception {
		// The file is deleted first so one case's file cannot leak into the next; with no lines it
		// stays absent and the not-found message is expected.
		file(name).delete();
		if (lines.length > 0) {
			write(name, lines);
		}
		click(button);
		// Compared by prefix because the message can carry more text after it, such as the
		// expected first line.
		assertTrue(toast(), toast().startsWith(message));
		// A refused file imports nothing, not even the valid rows before the bad one.
		assertEquals("2 jumps, 2 sessions, 2 planes, 2 tunnels", counts());
	}

	@Test
	public void exportsTheJumpsToPdf() throws Exception {
		seedAll();
		open(4);
		click(R.id.buttonExportJumpsPdf);
		assertEquals(main.getString(R.string.export_jump_pdf_message_ok) + " Documents", toast());
		// The PDF puts its fields in a different order than the CSV: number, date, drop zone,
		// plane, height, gear, surface, type, comment.
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(file("jumps.pdf").getPath()), 1);
		assertTrue(text, text.contains("1 01/05/2012 Gap Pilatus 4000 Sabre 170 FF c1"));
		assertTrue(text, text.contains("2 02/06/2013 Gap Pilatus 4000 Sabre 170 FF c2"));
	}

	@Test
	public void exportsTheSessionsToPdf() throws Exception {
		seedAll();
		open(4);
		click(R.id.buttonExportSouflettePdf);
		assertEquals(main.getString(R.string.export_windtunnel_pdf_message_ok) + " Documents", toast());
		String text = PdfTextExtractor.getTextFromPage(new PdfReader(file("windtunnel.pdf").getPath()), 1);
		// The session PDF shows the time only as h:mm:ss, without the raw minutes.
		assertTrue(text, text.contains("1 01/05/2012 Weembi 1:00:00 s1"));
		assertTrue(text, text.contains("2 02/06/2013 Weembi 2:05:00 s2"));
	}
}
