/*
 * Exercises the six parameter lists, opened by menu entries 5 to 10, through their add, edit and
 * delete dialogs. Each list test passes addRenameDelete the rows expected after two adds, and
 * again after the rename, the delete and a third add. It then checks that the jump or session
 * seeded with the renamed entry reads the new name. The last test checks the error toasts for an
 * empty label, a duplicate and the deletion of an entry in use, and that none of them changes the
 * list.
 */
package org.syviro.skydivelogbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;

public class ParamsListsTest extends LogbookTestCase {

	/** Types an entry in the open dialog: a label, or for gear "label/surface". */
	private void enter(String entry) {
		// The limit -1 keeps empty fields, so "/170" gives an empty label and a surface; without
		// it "Safire/" would yield one field and go to the one-field dialog.
		String[] fields = entry.split("/", -1);
		if (fields.length == 1) {
			type(R.id.dialog_1_editText, entry);
		} else {
			type(R.id.dialog_2_editText_1, fields[0]);
			type(R.id.dialog_2_editText_2, fields[1]);
		}
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/**
	 * Through the screen's dialogs: adds two entries, renames one, deletes the last, adds another,
	 * then goes to the last and the first row.
	 */
	private void addRenameDelete(int menuEntry, int button, int listId, String first, String second,
			String afterAdds, int renamed, String newName, int deleted, String third, String afterLastAdd) {
		open(menuEntry);
		click(button);
		enter(first);
		click(button);
		enter(second);
		assertEquals(afterAdds, rows(listId).toString());
		// Row indices count in the list as shown at that step: for planes the rows are Antonov,
		// Cessna, Pilatus, Twin Otter, so row 2 renames Pilatus and row 3 deletes Twin Otter.
		contextMenu(listId, renamed, R.string.edit);
		enter(newName);
		contextMenu(listId, deleted, R.string.delete);
		// Confirms the delete in its own dialog.
		press(AlertDialog.BUTTON_POSITIVE);
		click(button);
		enter(third);
		assertEquals(afterLastAdd, rows(listId).toString());
		ListView list = (ListView) main.findViewById(listId);
		// Row 0 asks for the last row and row 1 for the first, so the target does not follow the
		// row the menu was opened on.
		contextMenu(listId, 0, R.string.go_last);
		assertEquals(list.getCount() - 1, list.getSelectedItemPosition());
		contextMenu(listId, 1, R.string.go_first);
		assertEquals(0, list.getSelectedItemPosition());
	}

	@Test
	public void planes() throws Exception {
		seedLists();
		seedJumps("2012/05/01");
		addRenameDelete(5, R.id.button_avionadd, R.id.listViewListAvion, "Twin Otter", "Antonov",
				"[Antonov, Cessna, Pilatus, Twin Otter]", 2, "Pilatus PC-6", 3, "Caravan",
				"[Antonov, Caravan, Cessna, Pilatus PC-6]");
		assertEquals("Pilatus PC-6", jumps().get(0).getAvion().getLibelle());
	}

	@Test
	public void dropZones() throws Exception {
		seedLists();
		seedJumps("2012/05/01");
		addRenameDelete(6, R.id.button_dropzoneadd, R.id.listViewListDropZone, "Tallard", "Empuriabrava",
				"[Empuriabrava, Gap, Tallard]", 1, "Gap-Tallard", 2, "Dunkeswell", "[Dunkeswell, Empuriabrava, Gap-Tallard]");
		assertEquals("Gap-Tallard", jumps().get(0).getDropZone().getLibelle());
	}

	@Test
	public void heights() throws Exception {
		seedLists();
		seedJumps("2012/05/01");
		// The rename reorders the rows before the delete: 4000 becomes 2000, so row 2 is then
		// 3000, which is deleted, leaving the seeded jump on 2000.
		addRenameDelete(7, R.id.button_hauteuradd, R.id.listViewListHauteur, "3000", "1200",
				"[1200, 3000, 4000]", 2, "2000", 2, "1500", "[1200, 1500, 2000]");
		assertEquals(2000, jumps().get(0).getHauteur().getHauteur());
	}

	@Test
	public void gear() throws Exception {
		seedLists();
		seedJumps("2012/05/01");
		// Gear rows show label and surface joined by a space; renaming row 1 turns Sabre 170 into
		// Sabre 150, and the seeded jump keeps that gear with the new surface.
		addRenameDelete(8, R.id.button_materieladd, R.id.listViewListMateriel, "Safire/189", "Crossfire/129",
				"[Crossfire 129, Sabre 170, Safire 189]", 1, "Sabre/150", 2, "Pilot/168",
				"[Crossfire 129, Pilot 168, Sabre 150]");
		assertEquals(150, jumps().get(0).getMateriel().getSurfaceVoilePrincipale());
	}

	@Test
	public void jumpTypes() throws Exception {
		seedLists();
		seedJumps("2012/05/01");
		addRenameDelete(9, R.id.button_typesautadd, R.id.listViewListTypeSaut, "RW", "Tandem",
				"[FF, RW, Tandem]", 0, "Freefly", 2, "Wingsuit", "[Freefly, RW, Wingsuit]");
		assertEquals("Freefly", jumps().get(0).getTypeSaut().getLibelle());
	}

	@Test
	public void windTunnels() throws Exception {
		// Only sessions are seeded; Aerokart and Weembi are already in the list, as the first
		// expected rows show.
		seedSessions("2012/05/01", "60");
		addRenameDelete(10, R.id.button_WindTunneladd, R.id.listViewListWindTunnel, "Windoor", "Flyzone",
				"[Aerokart, Flyzone, Weembi, Windoor]", 2, "Weembi Lille", 3, "Aerodium",
				"[Aerodium, Aerokart, Flyzone, Weembi Lille]");
		assertEquals("Weembi Lille", sessions().get(0).getWindTunnel().getLibelle());
	}

	@Test
	public void emptyDuplicateAndUsedEntriesAreRefused() throws Exception {
		seedLists();
		seedJumps("2012/05/01");
		seedSessions("2012/05/01", "60");
		start();
		// Pilatus is row 1 because Cessna sorts before it; Weembi likewise follows Aerokart.
		refused(5, R.id.button_avionadd, R.id.listViewListAvion, "", "Pilatus", 1, "Pilatus est utilisé dans un saut");
		refused(6, R.id.button_dropzoneadd, R.id.listViewListDropZone, "", "Gap", 0, "Gap est utilisé dans un saut");
		refused(7, R.id.button_hauteuradd, R.id.listViewListHauteur, "", "4000", 0, "4000 est utilisé dans un saut");
		refused(8, R.id.button_materieladd, R.id.listViewListMateriel, "/170", "Sabre/170", 0,
				"Sabre 170 est utilisé dans un saut");
		refused(9, R.id.button_typesautadd, R.id.listViewListTypeSaut, "", "FF", 0, "FF est utilisé dans un saut");
		refused(10, R.id.button_WindTunneladd, R.id.listViewListWindTunnel, "", "Weembi", 1,
				"Weembi est utilisé dans une sceance de soufflerie");
	}

	private void refused(int menuEntry, int button, int listId, String empty, String duplicate, int used,
			String usedToast) {
		// Switches screens by menu click on the activity started once above, not through open().
		shadowOf(main).clickMenuItem(menuEntry);
		settle();
		String entries = rows(listId).toString();
		click(button);
		enter(empty);
		assertEquals("Erreur, le libellé est vide", toast());
		click(button);
		enter(duplicate);
		// The duplicate message shows gear as its row text, with label and surface split by a
		// space.
		assertEquals("Erreur, " + duplicate.replace('/', ' ') + " existe deja", toast());
		contextMenu(listId, used, R.string.delete);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Erreur, " + usedToast, toast());
		// None of the three refusals changed the rows.
		assertEquals(entries, rows(listId).toString());
	}
}
