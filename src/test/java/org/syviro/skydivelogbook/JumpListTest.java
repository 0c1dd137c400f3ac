/*
 * Drives the jump list that MainActivity shows first: adding jumps through the
 * MainActivityJumpItem form, the refusals before and inside that form, editing, details, deleting
 * one or several jumps, and moving through the list by its context menu. The form is built from
 * the intent that the list started for a result, and returnResult hands its result back, after
 * which the list shows the change.
 */
package org.syviro.skydivelogbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import org.syviro.skydivelogbook.beanloader.AvionLoader;
import org.syviro.skydivelogbook.beanloader.DropZoneLoader;
import org.syviro.skydivelogbook.beanloader.HauteurLoader;
import org.syviro.skydivelogbook.beanloader.MaterielLoader;
import org.syviro.skydivelogbook.beanloader.TypeSautLoader;
import org.syviro.skydivelogbook.beans.JumpItem;

public class JumpListTest extends LogbookTestCase {

	/**
	 * The add or edit form last started, which confirm() and returnResult() work on.
	 */
	private MainActivityJumpItem form;

	/**
	 * The add button starts the form for a result; startedForm checks its class and builds it with
	 * that intent.
	 */
	private void openForm() {
		click(R.id.button_jumpadd);
		form = startedForm(MainActivityJumpItem.class).get();
	}

	/**
	 * The number field says how many identical jumps to add; settle waits for the worker threads
	 * that store them.
	 */
	private void confirm(String count) {
		((EditText) form.findViewById(R.id.editTextJumpNumber)).setText(count);
		form.findViewById(R.id.button_jumpconfirm).performClick();
		settle();
	}

	@Test
	public void addsJumpsFromAFormFilledFromTheLastJump() {
		seedLists();
		start();
		openForm();
		// A new form on an empty logbook shows today's date as dd/MM/yyyy.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(form, R.id.textViexJumpItemDate));
		form.findViewById(R.id.textViexJumpItemDate).performClick();
		((DatePicker) dialog().findViewById(R.id.datePickerJump)).updateDate(2014, 2, 12);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("12/03/2014", text(form, R.id.textViexJumpItemDate));
		((Spinner) form.findViewById(R.id.spinnerAvion)).setSelection(1);
		confirm("3");
		returnResult(form);
		// A count of 3 adds three jumps with the same fields, numbered 1 to 3; each row reads
		// "no:N->date drop zone".
		assertEquals(Arrays.asList("no:1->12/03/2014 Gap", "no:2->12/03/2014 Gap", "no:3->12/03/2014 Gap"),
				rows(R.id.listViewListJump));
		assertEquals("Pilatus", jumps().get(2).getAvion().getLibelle());
		// One widget update for the three jumps added by one confirmation.
		assertEquals(1, widgetUpdates());

		openForm();
		// A new form starts from the last jump: its date and plane carry over.
		assertEquals("12/03/2014", text(form, R.id.textViexJumpItemDate));
		assertEquals("Pilatus", ((Spinner) form.findViewById(R.id.spinnerAvion)).getSelectedItem());
		confirm("11");
		// A count of 11 raises a warning dialog and adds nothing until it is accepted.
		assertEquals(main.getString(R.string.message_nb_too_high), shadowOf(dialog()).getMessage());
		assertEquals(3, jumps().size());
		press(AlertDialog.BUTTON_POSITIVE);
		returnResult(form);
		// Accepting adds all 11 without lowering the count: 3 + 11 = 14.
		assertEquals(14, jumps().size());
		assertEquals(14, rows(R.id.listViewListJump).size());
	}

	@Test
	public void addingIsRefusedWhileAListIsEmptyOrTheCountIsNotANumber() {
		start();
		Runnable[] fills = { () -> AvionLoader.getInstance(context()).addAvion("Pilatus"),
				() -> DropZoneLoader.getInstance(context()).addDropZone("Gap"),
				() -> TypeSautLoader.getInstance(context()).addTypeSaut("FF"),
				() -> MaterielLoader.getInstance(context()).addMateriel("Sabre", 170),
				() -> HauteurLoader.getInstance(context()).addHauteur(4000) };
		int[] toasts = { R.string.message_error_nb_avion, R.string.message_error_nb_dropzone,
				R.string.message_error_nb_type_saut, R.string.message_error_nb_materiel,
				R.string.message_error_nb_hauteur };
		// Each pass clicks add while lists from the current one onward are empty, expects that
		// list's message and no started form, then fills it; so when several lists are empty, the
		// message is for the first in the order plane, drop zone, jump type, gear, height.
		for (int i = 0; i < fills.length; i++) {
			click(R.id.button_jumpadd);
			assertEquals(main.getString(toasts[i]), toast());
			assertNull(shadowOf(main).peekNextStartedActivityForResult());
			fills[i].run();
		}
		openForm();
		// An empty or non-numeric count gives the same message and leaves the form open.
		for (String count : new String[] { "", "abc" }) {
			confirm(count);
			assertEquals(main.getString(R.string.message_jump_number_wrong), toast());
			assertFalse(form.isFinishing());
		}
		assertEquals(0, jumps().size());
	}

	@Test
	public void editsOnlyTheChosenJump() throws Exception {
		seedLists();
		seedJumps("2012/05/01", "2013/06/02");
		start();
		// The edit entry starts the same form, with the edit title, filled from the chosen jump.
		contextMenu(R.id.listViewListJump, 0, R.string.edit);
		form = startedForm(MainActivityJumpItem.class).get();
		assertEquals(form.getString(R.string.edit), form.getTitle());
		assertEquals("01/05/2012", text(form, R.id.textViexJumpItemDate));
		assertEquals("c1", text(form, R.id.editTextCommentaires));
		// The count field is disabled when editing, as an edit changes only one jump.
		assertFalse(form.findViewById(R.id.editTextJumpNumber).isEnabled());
		((EditText) form.findViewById(R.id.editTextCommentaires)).setText("edited");
		((Spinner) form.findViewById(R.id.spinnerAvion)).setSelection(0);
		form.findViewById(R.id.button_jumpconfirm).performClick();
		returnResult(form);
		List<JumpItem> jumps = jumps();
		assertEquals(2, jumps.size());
		assertEquals("edited Cessna", jumps.get(0).getCommentaires() + " " + jumps.get(0).getAvion().getLibelle());
		// The other jump keeps its comment and plane.
		assertEquals("c2 Pilatus", jumps.get(1).getCommentaires() + " " + jumps.get(1).getAvion().getLibelle());
	}

	@Test
	public void showsAJumpsDetails() throws Exception {
		seedLists();
		seedJumps("2012/05/01", "2013/06/02");
		start();
		contextMenu(R.id.listViewListJump, 1, R.string.details);
		// Details of the second row: dates as dd/MM/yyyy, gear as name and surface.
		assertEquals("Jump no 2\nDate : 02/06/2013\nDropzone : Gap\nAlt : 4000\nMat : Sabre 170\nPlane : Pilatus\n"
				+ "Work : FF\nComments : c2", shadowOf(dialog()).getMessage());
	}

	@Test
	public void deletesOneJumpOrEveryCheckedJumpAfterConfirmation() throws Exception {
		seedLists();
		seedJumps("2012/05/01", "2013/06/02", "2014/07/03", "2015/08/04");
		start();
		// Deleting from the last row's menu removes only that jump after confirming.
		contextMenu(R.id.listViewListJump, 3, R.string.delete);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, rows(R.id.listViewListJump).size());
		assertEquals(1, widgetUpdates());

		check(R.id.listViewListJump, 0);
		check(R.id.listViewListJump, 2);
		// With rows checked, the delete entry removes every checked row, and the dialog gives
		// their count.
		contextMenu(R.id.listViewListJump, 0, R.string.delete);
		assertEquals(main.getString(R.string.message_delete_items, 2), shadowOf(dialog()).getMessage());
		press(AlertDialog.BUTTON_POSITIVE);
		// Of c1 to c4, c4 went first and then c1 and c3; c2 remains and shows as no 1, so numbers
		// follow list positions.
		assertEquals(Arrays.asList("no:1->02/06/2013 Gap"), rows(R.id.listViewListJump));
		assertEquals("c2", jumps().get(0).getCommentaires());
		assertEquals(2, widgetUpdates());
	}

	@Test
	public void movesTheSelectionAndClearsTheChecks() throws Exception {
		seedLists();
		// Twenty jumps, 2012/05/01 to 2012/05/20.
		String[] dates = new String[20];
		for (int i = 0; i < dates.length; i++) {
			dates[i] = String.format("2012/05/%02d", i + 1);
		}
		seedJumps(dates);
		start();
		ListView list = (ListView) main.findViewById(R.id.listViewListJump);
		assertEquals(19, list.getLastVisiblePosition());
		contextMenu(R.id.listViewListJump, list.getFirstVisiblePosition(), R.string.go_first);
		assertEquals(0, list.getFirstVisiblePosition());
		contextMenu(R.id.listViewListJump, 0, R.string.goto_element);
		type(R.id.dialog_1_editText, "8");
		press(AlertDialog.BUTTON_POSITIVE);
		// Going to jump 8 puts position 7 at the top: jump numbers count from 1, positions from 0.
		assertEquals(7, list.getFirstVisiblePosition());
		contextMenu(R.id.listViewListJump, 7, R.string.goto_element);
		type(R.id.dialog_1_editText, "");
		press(AlertDialog.BUTTON_POSITIVE);
		// An empty number leaves the list where it was.
		assertEquals(7, list.getFirstVisiblePosition());
		contextMenu(R.id.listViewListJump, 7, R.string.go_last);
		assertEquals(19, list.getLastVisiblePosition());

		check(R.id.listViewListJump, 19);
		check(R.id.listViewListJump, 18);
		contextMenu(R.id.listViewListJump, 19, R.string.deselect_all);
		// Deselect all clears every check, whichever row's menu it was chosen from.
		assertEquals(0, list.getCheckedItemCount());
	}
}
