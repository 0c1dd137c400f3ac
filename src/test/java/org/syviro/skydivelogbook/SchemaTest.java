/*
 * Checks the database JumpItemLoader opens. A new one gets eight tables. A version-1 file holding
 * only JUMP is raised to version 2, gains SOUFFLETTE and WINDTUNNEL, and keeps its row.
 */
package org.syviro.skydivelogbook;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import org.syviro.skydivelogbook.beanloader.JumpItemLoader;

public class SchemaTest extends LogbookTestCase {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void aNewDatabaseGetsTheEightTables() {
		assertEquals("[AVION, DROPZONE, HAUTEUR, JUMP, MATERIEL, SOUFFLETTE, TYPESAUT, WINDTUNNEL]",
				tables(JumpItemLoader.getInstance(context).open()).toString());
	}

	@Test
	public void aVersion1DatabaseIsUpgradedAndKeepsItsJumps() {
		// Written before the loader opens, so the loader finds this version-1 file instead of
		// creating the full schema.
		SQLiteDatabase v1 = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("database.db"), null);
		v1.execSQL("CREATE TABLE JUMP(ID INTEGER PRIMARY KEY AUTOINCREMENT,DATE TEXT,DROPZONEID INT,HAUTEURID INT,"
				+ "AVIONID INT,MATERIELID INT,TYPESAUTID INT,COMMENTAIRES TEXT);");
		v1.execSQL("INSERT INTO JUMP (DATE,COMMENTAIRES) VALUES ('2012/05/01','first');");
		v1.setVersion(1);
		v1.close();

		SQLiteDatabase db = JumpItemLoader.getInstance(context).open();
		assertEquals(2, db.getVersion());
		// The upgrade adds only the wind-tunnel tables; the list tables are not created.
		assertEquals("[JUMP, SOUFFLETTE, WINDTUNNEL]", tables(db).toString());
		String[] jumps = JumpItemLoader.getInstance(context).getJumpsInfo();
		assertEquals("1", jumps[0]);
		assertEquals("2012/05/01", jumps[1]);
	}

	private List<String> tables(SQLiteDatabase db) {
		List<String> tables = new ArrayList<String>();
		// Leaves out sqlite_sequence, made by AUTOINCREMENT, and android_metadata, made by
		// Android, so only the app's tables are listed, sorted by name.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name<>'sqlite_sequence'"
				+ " AND name<>'android_metadata' ORDER BY name", null);
		while (c.moveToNext()) {
			tables.add(c.getString(0));
		}
		c.close();
		return tables;
	}
}
