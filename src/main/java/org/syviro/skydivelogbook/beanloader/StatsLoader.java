/*
 * Builds the logbook's statistics as ready-to-display lines of text, read from the jump and wind
 * tunnel tables through the database handle inherited from DAOBase. Each public method calls
 * open(), runs one or more raw SQL queries, turns each cursor row into a "label : value" string,
 * closes the cursor and then calls close(), so no connection stays open between calls. The
 * "ByAlpha" and "ByValue" pairs run the same aggregation and differ only in their ORDER BY clause.
 * The "ParAnnee" methods first load a list of categories, then run one per-category query and
 * frame each block with a "-----label-----" header. The wind tunnel methods sum TEMPS as minutes
 * and format it as hours and minutes.
 */
package org.syviro.skydivelogbook.beanloader;

import android.content.Context;
import android.database.Cursor;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.syviro.skydivelogbook.database.DAOBase;

/**
 * Cette classe contient les fonctions permettant la lecture des statistiques
 * du carnet de saut
 */
public class StatsLoader extends DAOBase {

	/**
	 * Single shared instance, created lazily by getInstance and kept for the life of the process.
	 */
	private static StatsLoader instance = null;

	private StatsLoader(Context context) {
		super(context);
	}

	/**
	 * Only the context passed on the first call is used to build the instance; contexts passed on
	 * later calls are ignored and the existing instance is returned.
	 */
	public static StatsLoader getInstance(Context context) {
		if (instance == null) {
			instance = new StatsLoader(context);
		}
		return instance;
	}

	/**
	 * Counts jumps per aircraft, sorted by aircraft label. The WHERE clause is an inner join, so
	 * jumps whose AVIONID matches no AVION row are left out, and aircraft with no jumps do not
	 * appear. An empty JUMP table gives an empty list.
	 */
	public ArrayList<String> getStatsParAvionByAlpha() {
		ArrayList<String> result = new ArrayList<String>();
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT AVION.LIBELLE,COUNT(JUMP.AVIONID) FROM JUMP,AVION "
								+ "WHERE AVION.ID = JUMP.AVIONID GROUP BY JUMP.AVIONID "
								+ "ORDER BY AVION.LIBELLE;", null);
		while (c.moveToNext()) {
			// Column 0 is the label and column 1 the count, so one row becomes a line such as
			// "label : 12".
			result.add(c.getString(0) + " : " + c.getLong(1));
		}
		c.close();
		close();
		return result;
	}

	/**
	 * Same grouping as the alphabetical version; the count is aliased NB so the rows can be sorted
	 * by count, highest first.
	 */
	public ArrayList<String> getStatsParAvionByValue() {
		ArrayList<String> result = new ArrayList<String>();
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT AVION.LIBELLE,COUNT(JUMP.AVIONID) AS NB FROM JUMP,AVION "
								+ "WHERE AVION.ID = JUMP.AVIONID GROUP BY JUMP.AVIONID "
								+ "ORDER BY NB DESC;", null);
		while (c.moveToNext()) {
			result.add(c.getString(0) + " : " + c.getLong(1));
		}
		c.close();
		close();
		return result;
	}

	/**
	 * Counts jumps per drop zone with the same inner join rule as the aircraft statistics:
	 * unmatched DROPZONEID values and unused drop zones produce no line.
	 */
	public ArrayList<String> getStatsParDropZoneByAlpha() {
		ArrayList<String> result = new ArrayList<String>();
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT DROPZONE.LIBELLE,COUNT(JUMP.DROPZONEID) FROM JUMP,DROPZONE "
								+ "WHERE DROPZONE.ID = JUMP.DROPZONEID GROUP BY JUMP.DROPZONEID "
								+ "ORDER BY DROPZONE.LIBELLE;", null);
		while (c.moveToNext()) {
			result.add(c.getString(0) + " : " + c.getLong(1));
		}
		c.close();
		close();
		return result;
	}

	public ArrayList<String> getStatsParDropZoneByValue() {
		ArrayList<String> result = new ArrayList<String>();
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT DROPZONE.LIBELLE,COUNT(JUMP.DROPZONEID) AS NB FROM JUMP,DROPZONE "
								+ "WHERE DROPZONE.ID = JUMP.DROPZONEID GROUP BY JUMP.DROPZONEID "
								+ "ORDER BY NB DESC;", null);
		while (c.moveToNext()) {
			result.add(c.getString(0) + " : " + c.getLong(1));
		}
		c.close();
		close();
		return result;
	}

	/**
	 * Counts jumps per height; the height value itself is the label, so the alphabetical variant
	 * here sorts by the HAUTEUR value.
	 */
	public ArrayList<String> getStatsParHauteurByAlpha() {
		ArrayList<String> result = new ArrayList<String>();
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT HAUTEUR.HAUTEUR,COUNT(JUMP.HAUTEURID) FROM JUMP,HAUTEUR "
								+ "WHERE HAUTEUR.ID = JUMP.HAUTEURID GROUP BY JUMP.HAUTEURID "
								+ "ORDER BY HAUTEUR.HAUTEUR;", null);
		while (c.moveToNext()) {
			// The height is read with getInt, so the line holds the number, such as "4000 : 25".
			result.add(c.getInt(0) + " : " + c.getLong(1));
		}
		c.close();
		close();
		return result;
	}

	public ArrayList<String> getStatsParHauteurByValue() {
		ArrayList<String> result = new ArrayList<String>();
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT HAUTEUR.HAUTEUR,COUNT(JUMP.HAUTEURID) AS NB FROM JUMP,HAUTEUR "
								+ "WHERE HAUTEUR.ID = JUMP.HAUTEURID GROUP BY JUMP.HAUTEURID "
								+ "ORDER BY NB DESC;", null);
		while (c.moveToNext()) {
			result.add(c.getInt(0) + " : " + c.getLong(1));
		}
		c.close();
		close();
		return result;
	}

	/**
	 * Counts jumps per equipment row; grouping is by MATERIELID, so two rows with the same label
	 * and surface stay on separate lines.
	 */
	public ArrayList<String> getStatsParMaterielByAlpha() {
		ArrayList<String> result = new ArrayList<String>();
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT MATERIEL.LIBELLE,MATERIEL.SURFACE,COUNT(JUMP.MATERIELID) FROM JUMP,MATERIEL "
								+ "WHERE MATERIEL.ID = JUMP.MATERIELID GROUP BY JUMP.MATERIELID "
								+ "ORDER BY MATERIEL.LIBELLE,MATERIEL.SURFACE;",
						null);
		while (c.moveToNext()) {
			// Three columns are read here: label, surface and count, giving a line of the form
			// "label surface : count".
			result.add(c.getString(0) + " " + c.getInt(1) + " : " + c.getLong(2));
		}
		c.close();
		close();
		return result;
	}

	public ArrayList<String> getStatsParMaterielByValue() {
		ArrayList<String> result = new ArrayList<String>();
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT MATERIEL.LIBELLE,MATERIEL.SURFACE,COUNT(JUMP.MATERIELID) AS NB FROM JUMP,MATERIEL "
								+ "WHERE MATERIEL.ID = JUMP.MATERIELID GROUP BY JUMP.MATERIELID "
								+ "ORDER BY NB DESC;", null);
		while (c.moveToNext()) {
			result.add(c.getString(0) + " " + c.getInt(1) + " : " + c.getLong(2));
		}
		c.close();
		close();
		return result;
	}

	/**
	 * Groups by surface rather than by equipment id, so different equipment rows with the same
	 * surface are merged into one count. Despite the method name, the ORDER BY sorts surfaces in
	 * descending order.
	 */
	public ArrayList<String> getStatsParSurfaceByAlpha() {
		ArrayList<String> result = new ArrayList<String>();
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT MATERIEL.SURFACE,COUNT(JUMP.MATERIELID) FROM JUMP,MATERIEL "
								+ "WHERE MATERIEL.ID = JUMP.MATERIELID GROUP BY MATERIEL.SURFACE "
								+ "ORDER BY MATERIEL.SURFACE DESC;", null);
		while (c.moveToNext()) {
			result.add(c.getString(0) + " : " + c.getLong(1));
		}
		c.close();
		close();
		return result;
	}

	/**
	 * Same surface grouping as the previous method, sorted by jump count, highest first.
	 */
	public ArrayList<String> getStatsParSurfaceByValue() {
		ArrayList<String> result = new ArrayList<String>();
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT MATERIEL.SURFACE,COUNT(JUMP.MATERIELID) AS NB FROM JUMP,MATERIEL "
								+ "WHERE MATERIEL.ID = JUMP.MATERIELID GROUP BY MATERIEL.SURFACE "
								+ "ORDER BY NB DESC;", null);
		while (c.moveToNext()) {
			result.add(c.getString(0) + " : " + c.getLong(1));
		}
		c.close();
		close();
		return result;
	}

	/**
	 * Counts jumps per jump type, with the same inner join behaviour as the other per-table
	 * counts.
	 */
	public ArrayList<String> getStatsParTypeSautByAlpha() {
		ArrayList<String> result = new ArrayList<String>();
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT TYPESAUT.LIBELLE,COUNT(JUMP.TYPESAUTID) FROM JUMP,TYPESAUT "
								+ "WHERE TYPESAUT.ID = JUMP.TYPESAUTID GROUP BY JUMP.TYPESAUTID "
								+ "ORDER BY TYPESAUT.LIBELLE;", null);
		while (c.moveToNext()) {
			result.add(c.getString(0) + " : " + c.getLong(1));
		}
		c.close();
		close();
		return result;
	}

	public ArrayList<String> getStatsParTypeSautByValue() {
		ArrayList<String> result = new ArrayList<String>();
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT TYPESAUT.LIBELLE,COUNT(JUMP.TYPESAUTID) AS NB FROM JUMP,TYPESAUT "
								+ "WHERE TYPESAUT.ID = JUMP.TYPESAUTID GROUP BY JUMP.TYPESAUTID "
								+ "ORDER BY NB DESC;", null);
		while (c.moveToNext()) {
			result.add(c.getString(0) + " : " + c.getLong(1));
		}
		c.close();
		close();
		return result;
	}

	/**
	 * Counts jumps per year without any join, so every JUMP row is counted.
	 */
	public ArrayList<String> getStatsParAnneeByAlpha() {
		ArrayList<String> result = new ArrayList<String>();
		open();
		// The year key is the first four characters of DATE, so this grouping relies on DATE being
		// stored with the year first; rows sharing those four characters are counted together.
		Cursor c = mDb
				.rawQuery(
						"SELECT SUBSTR(DATE,1,4) AS ANNEE,COUNT(SUBSTR(DATE,1,4)) AS NB "
								+ "FROM JUMP GROUP BY ANNEE "
								+ "ORDER BY ANNEE;", null);
		while (c.moveToNext()) {
			result.add(c.getString(0) + " : " + c.getLong(1));
		}
		c.close();
		close();
		return result;
	}

	public ArrayList<String> getStatsParAnneeByValue() {
		ArrayList<String> result = new ArrayList<String>();
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT SUBSTR(DATE,1,4) AS ANNEE,COUNT(SUBSTR(DATE,1,4)) AS NB "
								+ "FROM JUMP GROUP BY ANNEE "
								+ "ORDER BY NB DESC;", null);
		while (c.moveToNext()) {
			result.add(c.getString(0) + " : " + c.getLong(1));
		}
		c.close();
		close();
		return result;
	}

	/**
	 * Produces one block per jump type: a header line, one "year : count" line per year with
	 * jumps, then a "Total : n" line. The type list is read fully and its cursor closed before the
	 * per-type queries run, and all of them share the single open()/close() pair.
	 */
	public ArrayList<String> getStatsParTypeSautParAnneeByAlpha() {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<String[]> listeTypeSaut = new ArrayList<String[]>();
		open();
		Cursor cTypeSaut = mDb.rawQuery(
				"SELECT ID,LIBELLE FROM TYPESAUT ORDER BY LIBELLE;", null);
		while (cTypeSaut.moveToNext()) {
			// The id is kept as a string because it is concatenated directly into the per-type
			// query below.
			String[] typeSaut = { "" + cTypeSaut.getLong(0),
					"" + cTypeSaut.getString(1) };
			listeTypeSaut.add(typeSaut);
		}
		cTypeSaut.close();
		// One query per jump type; a type with no jumps still yields its header and "Total : 0".
		for (int i = 0; i < listeTypeSaut.size(); i++) {
			Cursor c = mDb
					.rawQuery(
							"SELECT SUBSTR(DATE,1,4) AS ANNEE,COUNT(SUBSTR(DATE,1,4)) AS NB FROM JUMP "
									+ "WHERE TYPESAUTID = "
									+ listeTypeSaut.get(i)[0]
									+ " GROUP BY ANNEE ORDER BY ANNEE;", null);
			result.add("-----" + listeTypeSaut.get(i)[1] + "-----");
			long total = 0;
			while (c.moveToNext()) {
				result.add(c.getString(0) + " : " + c.getLong(1));
				// The total is the sum of the yearly counts of this type; it is reset for each
				// type so totals do not carry over between blocks.
				total += c.getLong(1);
			}
			result.add("Total : " + total);
			c.close();
		}
		close();
		return result;
	}

	/**
	 * Same per-type blocks as the alphabetical version, with years inside each block sorted by
	 * jump count, highest first; the order of the blocks stays alphabetical by type label.
	 */
	public ArrayList<String> getStatsParTypeSautParAnneeByValue() {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<String[]> listeTypeSaut = new ArrayList<String[]>();
		open();
		Cursor cTypeSaut = mDb.rawQuery(
				"SELECT ID,LIBELLE FROM TYPESAUT ORDER BY LIBELLE;", null);
		while (cTypeSaut.moveToNext()) {
			String[] typeSaut = { "" + cTypeSaut.getLong(0),
					"" + cTypeSaut.getString(1) };
			listeTypeSaut.add(typeSaut);
		}
		cTypeSaut.close();
		for (int i = 0; i < listeTypeSaut.size(); i++) {
			Cursor c = mDb
					.rawQuery(
							"SELECT SUBSTR(DATE,1,4) AS ANNEE,COUNT(SUBSTR(DATE,1,4)) AS NB FROM JUMP "
									+ "WHERE TYPESAUTID = "
									+ listeTypeSaut.get(i)[0]
									+ " GROUP BY ANNEE ORDER BY NB DESC;", null);
			result.add("-----" + listeTypeSaut.get(i)[1] + "-----");
			long total = 0;
			while (c.moveToNext()) {
				result.add(c.getString(0) + " : " + c.getLong(1));
				total += c.getLong(1);
			}
			result.add("Total : " + total);
			c.close();
		}
		close();
		return result;
	}

	/**
	 * Produces one block per equipment row, sorted by label then surface, each with yearly counts
	 * and a total, in the same way as the per-type method.
	 */
	public ArrayList<String> getStatsParMaterielParAnneeByAlpha() {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<String[]> listeMateriel = new ArrayList<String[]>();
		open();
		Cursor cMateriel = mDb
				.rawQuery(
						"SELECT ID,LIBELLE,SURFACE FROM MATERIEL ORDER BY LIBELLE,SURFACE;",
						null);
		while (cMateriel.moveToNext()) {
			String[] materiel = { "" + cMateriel.getLong(0),
					"" + cMateriel.getString(1), "" + cMateriel.getLong(2) };
			listeMateriel.add(materiel);
		}
		cMateriel.close();
		for (int i = 0; i < listeMateriel.size(); i++) {
			Cursor c = mDb
					.rawQuery(
							"SELECT SUBSTR(DATE,1,4) AS ANNEE,COUNT(SUBSTR(DATE,1,4)) AS NB FROM JUMP "
									+ "WHERE MATERIELID = "
									+ listeMateriel.get(i)[0]
									+ " GROUP BY ANNEE ORDER BY ANNEE;", null);
			// The header joins label and surface with a dash, giving "-----label-surface-----".
			result.add("-----" + listeMateriel.get(i)[1] + "-"
					+ listeMateriel.get(i)[2] + "-----");
			long total = 0;
			while (c.moveToNext()) {
				result.add(c.getString(0) + " : " + c.getLong(1));
				total += c.getLong(1);
			}
			result.add("Total : " + total);
			c.close();
		}
		close();
		return result;
	}

	/**
	 * Same equipment blocks as the alphabetical version; only the years inside each block are
	 * sorted by count, highest first.
	 */
	public ArrayList<String> getStatsParMaterielParAnneeByValue() {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<String[]> listeMateriel = new ArrayList<String[]>();
		open();
		Cursor cMateriel = mDb
				.rawQuery(
						"SELECT ID,LIBELLE,SURFACE FROM MATERIEL ORDER BY LIBELLE,SURFACE;",
						null);
		while (cMateriel.moveToNext()) {
			String[] materiel = { "" + cMateriel.getLong(0),
					"" + cMateriel.getString(1), "" + cMateriel.getLong(2) };
			listeMateriel.add(materiel);
		}
		cMateriel.close();
		for (int i = 0; i < listeMateriel.size(); i++) {
			Cursor c = mDb
					.rawQuery(
							"SELECT SUBSTR(DATE,1,4) AS ANNEE,COUNT(SUBSTR(DATE,1,4)) AS NB FROM JUMP "
									+ "WHERE MATERIELID = "
									+ listeMateriel.get(i)[0]
									+ " GROUP BY ANNEE ORDER BY NB DESC;", null);
			result.add("-----" + listeMateriel.get(i)[1] + "-"
					+ listeMateriel.get(i)[2] + "-----");
			long total = 0;
			while (c.moveToNext()) {
				result.add(c.getString(0) + " : " + c.getLong(1));
				total += c.getLong(1);
			}
			result.add("Total : " + total);
			c.close();
		}
		close();
		return result;
	}

	/**
	 * Sums wind tunnel time per year, sorted by year, and appends a grand total line. With no rows
	 * the list holds only "Total : 0h00".
	 */
	public ArrayList<String> getStatsParSoufflerieByAlpha() {
		ArrayList<String> result = new ArrayList<String>();
		DecimalFormat df = new DecimalFormat("00");
		long total = 0;
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT SUBSTR(DATE,1,4) AS ANNEE,SUM(TEMPS) AS DUREE FROM SOUFFLETTE GROUP BY ANNEE "
								+ "ORDER BY ANNEE;", null);
		while (c.moveToNext()) {
			// Integer division gives whole hours; for 135 minutes this yields "2".
			String heures = "" + c.getLong(1) / 60;
			// The remainder after removing whole hours, padded to two digits by the "00" pattern:
			// 135 gives 135 - 120 = 15, shown as "2h15", and 65 gives "1h05".
			String minutes = df.format(c.getLong(1) - (c.getLong(1) / 60) * 60);
			result.add(c.getString(0) + " : " + heures + "h" + minutes);
			// The grand total is built from the same yearly sums, so it equals the sum of the
			// lines above it.
			total += c.getLong(1);
		}
		c.close();
		// The grand total is formatted with the same hours and minutes rule as each yearly line.
		String heures = "" + total / 60;
		String minutes = df.format(total - (total / 60) * 60);
		result.add("Total : " + heures + "h" + minutes);
		close();
		return result;
	}

	/**
	 * Same yearly sums and total as the alphabetical version, with years sorted by summed
	 * duration, longest first.
	 */
	public ArrayList<String> getStatsParSoufflerieByValue() {
		ArrayList<String> result = new ArrayList<String>();
		DecimalFormat df = new DecimalFormat("00");
		long total = 0;
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT SUBSTR(DATE,1,4) AS ANNEE,SUM(TEMPS) AS DUREE FROM SOUFFLETTE GROUP BY ANNEE "
								+ "ORDER BY DUREE DESC;", null);
		while (c.moveToNext()) {
			String heures = "" + c.getLong(1) / 60;
			String minutes = df.format(c.getLong(1) - (c.getLong(1) / 60) * 60);
			result.add(c.getString(0) + " : " + heures + "h" + minutes);
			total += c.getLong(1);
		}
		c.close();
		String heures = "" + total / 60;
		String minutes = df.format(total - (total / 60) * 60);
		result.add("Total : " + heures + "h" + minutes);
		close();
		return result;
	}

	/**
	 * Sorts the years in ascending order, the same ordering as getStatsParSoufflerieByAlpha, and
	 * also appends the grand total line.
	 */
	public ArrayList<String> getStatsParSoufflerieByAnnee() {
		ArrayList<String> result = new ArrayList<String>();
		DecimalFormat df = new DecimalFormat("00");
		long total = 0;
		open();
		Cursor c = mDb
				.rawQuery(
						"SELECT SUBSTR(DATE,1,4) AS ANNEE,SUM(TEMPS) AS DUREE FROM SOUFFLETTE GROUP BY ANNEE "
								+ "ORDER BY ANNEE ASC;", null);
		while (c.moveToNext()) {
			String heures = "" + c.getLong(1) / 60;
			String minutes = df.format(c.getLong(1) - (c.getLong(1) / 60) * 60);
			result.add(c.getString(0) + " : " + heures + "h" + minutes);
			total += c.getLong(1);
		}
		c.close();
		String heures = "" + total / 60;
		String minutes = df.format(total - (total / 60) * 60);
		result.add("Total : " + heures + "h" + minutes);
		close();
		return result;
	}

	/**
	 * Produces one block per wind tunnel, sorted by name, each listing the summed time per year in
	 * hours and minutes. Unlike the single-list wind tunnel methods, no total line is added to the
	 * blocks.
	 */
	public ArrayList<String> getStatsParSoufflerieParAnneeByAlpha() {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<String[]> listeSouflette = new ArrayList<String[]>();
		DecimalFormat df = new DecimalFormat("00");
		open();
		Cursor cSoufflerie = mDb
				.rawQuery(
						"SELECT ID,LIBELLE FROM WINDTUNNEL ORDER BY LIBELLE;",
						null);
		while (cSoufflerie.moveToNext()) {
			String[] soufflerie = { "" + cSoufflerie.getLong(0),
					"" + cSoufflerie.getString(1) };
			listeSouflette.add(soufflerie);
		}
		cSoufflerie.close();
		for (int i = 0; i < listeSouflette.size(); i++) {
			// The wind tunnel id read earlier is concatenated into the filter, so each query only
			// sums sessions linked to that tunnel.
			Cursor c = mDb
					.rawQuery(
							"SELECT SUBSTR(DATE,1,4) AS ANNEE,SUM(TEMPS) AS DUREE FROM SOUFFLETTE "
									+ "WHERE WINDTUNNELID = "
									+ listeSouflette.get(i)[0]
									+ " GROUP BY ANNEE ORDER BY ANNEE;", null);
			// The header is added even when the tunnel has no sessions, leaving a block with no
			// year lines.
			result.add("-----" + listeSouflette.get(i)[1] + "-----");
			while (c.moveToNext()) {
				String heures = "" + c.getLong(1) / 60;
				String minutes = df.format(c.getLong(1)
						- (c.getLong(1) / 60) * 60);
				result.add(c.getString(0) + " : " + heures + "h" + minutes);
			}
			c.close();
		}
		close();
		return result;
	}

	/**
	 * Same per-tunnel blocks as the alphabetical version; inside each block the years are sorted
	 * by summed duration, longest first, while the blocks stay in tunnel name order.
	 */
	public ArrayList<String> getStatsParSoufflerieParAnneeByValue() {
		ArrayList<String> result = new ArrayList<String>();
		ArrayList<String[]> listeSouflette = new ArrayList<String[]>();
		DecimalFormat df = new DecimalFormat("00");
		open();
		Cursor cSoufflerie = mDb
				.rawQuery(
						"SELECT ID,LIBELLE FROM WINDTUNNEL ORDER BY LIBELLE;",
						null);
		while (cSoufflerie.moveToNext()) {
			String[] soufflerie = { "" + cSoufflerie.getLong(0),
					"" + cSoufflerie.getString(1) };
			listeSouflette.add(soufflerie);
		}
		cSoufflerie.close();
		for (int i = 0; i < listeSouflette.size(); i++) {
			Cursor c = mDb
					.rawQuery(
							"SELECT SUBSTR(DATE,1,4) AS ANNEE,SUM(TEMPS) AS DUREE FROM SOUFFLETTE "
									+ "WHERE WINDTUNNELID = "
									+ listeSouflette.get(i)[0]
									+ " GROUP BY ANNEE ORDER BY DUREE DESC;",
							null);
			result.add("-----" + listeSouflette.get(i)[1] + "-----");
			while (c.moveToNext()) {
				String heures = "" + c.getLong(1) / 60;
				String minutes = df.format(c.getLong(1)
						- (c.getLong(1) / 60) * 60);
				result.add(c.getString(0) + " : " + heures + "h" + minutes);
			}
			c.close();
		}
		close();
		return result;
	}
}
