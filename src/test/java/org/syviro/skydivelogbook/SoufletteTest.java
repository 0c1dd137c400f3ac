/*
 * Tests the wind-tunnel sessions screen, menu entry 1, and its form MainActivitySoufletteItem.
 * openForm and the edit menu start the form, confirm types a duration in minutes and presses its
 * confirm button, and returnResult hands the form's result back to the list. The tests cover
 * defaults taken from the last session, refusal of bad input, editing one row, the details dialog,
 * single and checked deletes, and moving through a twenty-row list.
 */
package org.syviro.skydivelogbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import org.syviro.skydivelogbook.beans.SoufletteItem;

public class SoufletteTest extends LogbookTestCase {

	/**
	 * The form started last; confirm acts on it.
	 */
	private MainActivitySoufletteItem form;

	private void openForm() {
		click(R.id.button_soufletteadd);
		form = startedForm(MainActivitySoufletteItem.class).get();
	}

	private void confirm(String minutes) {
		((EditText) form.findViewById(R.id.editTextDuree)).setText(minutes);
		form.findViewById(R.id.button_soufletteconfirm).performClick();
		settle();
	}

	@Test
	public void addsASessionFromAFormFilledFromTheLastSession() throws Exception {
		seedSessions();
		open(1);
		openForm();
		// A new form is dated today; with no session saved yet the duration is empty.
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), text(form, R.id.textViexJumpItemDateSouflette));
		assertEquals("", text(form, R.id.editTextDuree));
		((Spinner) form.findViewById(R.id.spinnerWindTunnel)).setSelection(1);
		confirm("95");
		returnResult(form);
		// 95 minutes show as 1 h 35.
		assertEquals(Arrays.asList("1 h 35"), rows(R.id.listViewListSouflette, android.R.id.text2));
		assertEquals("Weembi", sessions().get(0).getWindTunnel().getLibelle());

		// A second form copies the duration and wind tunnel of the session just saved.
		openForm();
		assertEquals("95", text(form, R.id.editTextDuree));
		assertEquals("Weembi", ((Spinner) form.findViewById(R.id.spinnerWindTunnel)).getSelectedItem());
	}

	@Test
	public void addingIsRefusedWithoutAWindTunnelOrWithADurationThatIsNotANumber() throws Exception {
		// No session is seeded, so there is no wind tunnel: the add button only shows a toast and
		// starts no form.
		open(1);
		click(R.id.button_soufletteadd);
		assertEquals(main.getString(R.string.message_error_nb_windtunnel), toast());
		assertNull(shadowOf(main).peekNextStartedActivityForResult());
		seedSessions();
		openForm();
		// An empty duration and one with a letter are both refused, the form stays open, and no
		// session is saved.
		for (String minutes : new String[] { "", "1h" }) {
			confirm(minutes);
			assertEquals(main.getString(R.string.message_souflette_number_wrong), toast());
			assertFalse(form.isFinishing());
		}
		assertEquals(0, sessions().size());
	}

	@Test
	public void editsOnlyTheChosenSession() throws Exception {
		seedSessions("2012/05/01", "60", "2013/06/02", "125");
		open(1);
		contextMenu(R.id.listViewListSouflette, 0, R.string.edit);
		form = startedForm(MainActivitySoufletteItem.class).get();
		assertEquals(form.getString(R.string.edit), form.getTitle());
		// The stored date 2012/05/01 reads 01/05/2012 in the form.
		assertEquals("01/05/2012 60 s1", text(form, R.id.textViexJumpItemDateSouflette) + " "
				+ text(form, R.id.editTextDuree) + " " + text(form, R.id.editTextCommentaires));
		((Spinner) form.findViewById(R.id.spinnerWindTunnel)).setSelection(0);
		confirm("90");
		returnResult(form);
		List<SoufletteItem> sessions = sessions();
		// Only row 0 changed; row 1 keeps 125 minutes in Weembi.
		assertEquals("90 Aerokart", sessions.get(0).getDuree() + " " + sessions.get(0).getWindTunnel().getLibelle());
		assertEquals("125 Weembi", sessions.get(1).getDuree() + " " + sessions.get(1).getWindTunnel().getLibelle());
	}

	@Test
	public void showsASessionsDetails() throws Exception {
		seedSessions("2012/05/01", "60", "2013/06/02", "125");
		open(1);
		contextMenu(R.id.listViewListSouflette, 1, R.string.details);
		// Row 1 is session no 2; 125 minutes give 2 h 05, with minutes padded to two digits.
		assertEquals("Session no 2\nDate : 02/06/2013\nDuree : 2 h 05\nSoufflette : Weembi\nComments : s2",
				shadowOf(dialog()).getMessage());
	}

	@Test
	public void deletesOneSessionOrEveryCheckedSessionAfterConfirmation() throws Exception {
		seedSessions("2012/05/01", "10", "2013/06/02", "20", "2014/07/03", "30", "2015/08/04", "40");
		open(1);
		contextMenu(R.id.listViewListSouflette, 3, R.string.delete);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(3, sessions().size());

		// After the first delete the rows are s1, s2, s3; with rows 0 and 2 checked, the delete
		// removes both checked rows and leaves s2 with 20 minutes.
		check(R.id.listViewListSouflette, 0);
		check(R.id.listViewListSouflette, 2);
		contextMenu(R.id.listViewListSouflette, 2, R.string.delete);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList("0 h 20"), rows(R.id.listViewListSouflette, android.R.id.text2));
		assertEquals("s2", sessions().get(0).getCommentaires());
	}

	@Test
	public void movesTheSelectionAndClearsTheChecks() throws Exception {
		String[] sessions = new String[40];
		for (int i = 0; i < sessions.length; i += 2) {
			// Twenty sessions of 15 minutes dated 1 to 20 May, with i / 2 + 1 giving the day.
			sessions[i] = String.format("2012/05/%02d", i / 2 + 1);
			sessions[i + 1] = "15";
		}
		seedSessions(sessions);
		open(1);
		ListView list = (ListView) main.findViewById(R.id.listViewListSouflette);
		assertEquals(19, list.getLastVisiblePosition());
		contextMenu(R.id.listViewListSouflette, list.getFirstVisiblePosition(), R.string.go_first);
		assertEquals(0, list.getFirstVisiblePosition());
		// goto_element takes a 1-based number: 6 puts row 5 first, and an empty entry leaves the
		// list where it was.
		contextMenu(R.id.listViewListSouflette, 0, R.string.goto_element);
		type(R.id.dialog_1_editText, "6");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(5, list.getFirstVisiblePosition());
		contextMenu(R.id.listViewListSouflette, 5, R.string.goto_element);
		type(R.id.dialog_1_editText, "");
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals(5, list.getFirstVisiblePosition());
		contextMenu(R.id.listViewListSouflette, 5, R.string.go_last);
		assertEquals(19, list.getLastVisiblePosition());

		check(R.id.listViewListSouflette, 19);
		check(R.id.listViewListSouflette, 17);
		contextMenu(R.id.listViewListSouflette, 17, R.string.deselect_all);
		assertEquals(0, list.getCheckedItemCount());
	}
}
