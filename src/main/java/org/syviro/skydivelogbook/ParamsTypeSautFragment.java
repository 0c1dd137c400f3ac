/*
 * Lists the jump-type labels held by TypeSautLoader and lets the user add, rename or delete them
 * through small dialogs. onActivityCreated wires the add button and the list, fills the list, and
 * registers the list for a context menu. Long-pressing a row offers edit, delete, and moves to the
 * first or last row. The add button and each menu choice record currentAction and currentPosition
 * before showing a dialog, and the fragment itself receives the OK press, where those two fields
 * decide which loader call runs. A successful change rebuilds the list from the loader; a failure
 * shows a toast instead.
 */
package org.syviro.skydivelogbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.syviro.skydivelogbook.beanloader.TypeSautLoader;
import org.syviro.skydivelogbook.beans.TypeSaut;
import org.syviro.skydivelogbook.database.DAOBase;

public class ParamsTypeSautFragment extends Fragment implements
		View.OnClickListener, DialogInterface.OnClickListener {

	/**
	 * Ids for the context-menu items and for currentAction. MENU_ADD never appears in the menu and
	 * only tags the add dialog.
	 */
	private static final int MENU_ADD = 300;
	private static final int MENU_EDIT = 301;
	private static final int MENU_DELETE = 302;
    private static final int MENU_FIRST = 303;
    private static final int MENU_LAST = 304;
	private ListView listView = null;

	/**
	 * Position of the row chosen last in the context menu, or -1 before any choice and after the
	 * add button. It is read again when a dialog button is pressed.
	 */
	private int currentPosition = -1;
	/**
	 * Holds one of the MENU_ constants, set just before a dialog is shown and read by the dialog's
	 * OK handler. It is -1 until the first edit, delete or add.
	 */
	private int currentAction = -1;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View vue,
			ContextMenu.ContextMenuInfo menuInfos) {
		super.onCreateContextMenu(menu, vue, menuInfos);
		// Every row gets the same four entries, shown in the order they are added.
		menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.edit);
		menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete);
        menu.add(Menu.NONE, MENU_FIRST, Menu.NONE, R.string.go_first);
        menu.add(Menu.NONE, MENU_LAST, Menu.NONE, R.string.go_last);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The cast holds because the menu is registered on a ListView, whose context menus carry
		// an AdapterContextMenuInfo for the long-pressed row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// This is stored before the switch, because edit and delete read it again when OK is
		// pressed.
		currentPosition = info.position;
		// The one-field dialog is built for every item, but only the edit branch shows it; delete
		// builds its own message dialog.
		View alertDialogView = LayoutInflater
				.from(getActivity()).inflate(R.layout.dialog_1_field, null);
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setView(alertDialogView);
		adb.setPositiveButton(R.string.message_ok, this);
		adb.setNegativeButton(R.string.message_cancel, this);
		switch (item.getItemId()) {
		case MENU_EDIT:
			// The row is read from the loader by position, so the edit box starts with the label
			// as currently stored.
			TypeSaut typeSaut = TypeSautLoader.getInstance(getActivity())
					.getTypeSaut(currentPosition);
			TextView label = (TextView) alertDialogView
					.findViewById(R.id.dialog_1_textField);
			label.setText(R.string.title_activity_params_type_saut);
			EditText et1 = (EditText) alertDialogView
					.findViewById(R.id.dialog_1_editText);
			et1.setText("" + typeSaut.getLibelle());
			// This is set before show, so the OK handler routes the text to updateTypeSaut.
			currentAction = MENU_EDIT;
			adb.show();
			break;

		case MENU_DELETE:
			// No row is fetched here; the OK handler looks it up by currentPosition when the user
			// confirms.
			currentAction = MENU_DELETE;
			AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(
                    getActivity());
			deleteDialogBuilder.setMessage(R.string.message_delete)
					.setTitle("Confirmation")
					.setPositiveButton(R.string.message_ok, this)
					.setNegativeButton(R.string.message_cancel, this);
			AlertDialog deleteDialog = deleteDialogBuilder.create();
			deleteDialog.show();
			break;

        case MENU_FIRST:
            listView.setSelection(0);
            break;

        case MENU_LAST:
            // Count minus one is the last index: with 5 rows, the selection becomes 4.
            listView.setSelection(listView.getAdapter().getCount() - 1);
            break;

        default:
			return super.onContextItemSelected(item);
		}
		// Handled items report true, so the framework stops passing them on.
		return true;
	}


	@Override
	public void onClick(View view) {
		// Runs for the add button, the only view given this listener in onActivityCreated. The
		// edit box starts empty.
		View alertDialogView = LayoutInflater
				.from(getActivity()).inflate(R.layout.dialog_1_field, null);
		AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
		adb.setView(alertDialogView);
		TextView label = (TextView) alertDialogView
				.findViewById(R.id.dialog_1_textField);
		label.setText(R.string.title_activity_params_type_saut);
		// Adding uses no row, so currentPosition goes back to -1 and onClick looks none up.
		currentAction = MENU_ADD;
		currentPosition = -1;
		adb.setPositiveButton(R.string.message_ok, this);
		// Cancel gets an empty listener, so nothing changes and currentAction stays MENU_ADD until
		// the next choice.
		adb.setNegativeButton(R.string.message_cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		adb.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only OK acts. Cancel on the edit and delete dialogs also lands here and passes through
		// untouched.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			TypeSaut typeSaut = null;
			// A value of -1 means the add dialog, which has no row. Edit and delete fetch the row
			// now, at confirmation time.
			if (currentPosition > -1) {
				typeSaut = TypeSautLoader.getInstance(getActivity())
						.getTypeSaut(currentPosition);
			}
			int returnCode;
			int returnCodeAdd;
            Toast toastItemVide;
            Toast toastItemExisteDeja;
            switch (currentAction) {
			case MENU_ADD:
				// The text is read from the shown dialog, since the view inflated in onClick(View)
				// is not kept. The loader checks the text and returns a DAOBase code.
				returnCodeAdd = TypeSautLoader
						.getInstance(getActivity())
						.addTypeSaut(
								((EditText) ((AlertDialog) dialog)
										.findViewById(R.id.dialog_1_editText))
										.getText().toString());
				switch (returnCodeAdd) {
				// empty label
				case DAOBase.ERROR_ITEM_VIDE:
                    toastItemVide = Toast
                            .makeText(
                                    getActivity(),
                                    "Erreur, le libellé est vide",
                                    Toast.LENGTH_SHORT);
                    toastItemVide.show();
					break;
				// label already exists
				case DAOBase.ERROR_ITEM_EXISTE_DEJA:
                    toastItemExisteDeja = Toast
                            .makeText(
									getActivity(),
									"Erreur, "
											+ ((EditText) ((AlertDialog) dialog)
													.findViewById(R.id.dialog_1_editText))
                                            .getText().toString()
                                            + " existe deja",
									Toast.LENGTH_SHORT);
                    toastItemExisteDeja.show();
					break;
				case DAOBase.SUCCESS:
					redessineListeView();
					break;
				}
				break;
			case MENU_EDIT:
				// typeSaut is dereferenced only here and in delete, and both paths follow a
				// context-menu choice that set currentPosition to a row.
				returnCode = TypeSautLoader
						.getInstance(getActivity())
						.updateTypeSaut(
								typeSaut.getId(),
								((EditText) ((AlertDialog) dialog)
										.findViewById(R.id.dialog_1_editText))
										.getText().toString());
				switch (returnCode) {
				// empty label
				case DAOBase.ERROR_ITEM_VIDE:
                    toastItemVide = Toast
                            .makeText(
                                    getActivity(),
                                    "Erreur, le libellé est vide",
                                    Toast.LENGTH_SHORT);
                    toastItemVide.show();
					break;
				// label already exists
				case DAOBase.ERROR_ITEM_EXISTE_DEJA:
                    toastItemExisteDeja = Toast
                            .makeText(
									getActivity(),
									"Erreur, "
											+ ((EditText) ((AlertDialog) dialog)
													.findViewById(R.id.dialog_1_editText))
                                            .getText().toString()
                                            + " existe deja",
									Toast.LENGTH_SHORT);
                    toastItemExisteDeja.show();
					break;
				case DAOBase.SUCCESS:
					redessineListeView();
					break;
				}
				break;
			case MENU_DELETE:
				// Any result other than SUCCESS is reported as the label being used by a jump, and
				// the list is left as it is.
				returnCode = TypeSautLoader.getInstance(getActivity())
						.deleteTypeSaut(typeSaut.getId());
				if (returnCode == DAOBase.SUCCESS) {
					redessineListeView();
				} else {
                    Toast toast = Toast
                            .makeText(
                                    getActivity(),
                                    "Erreur, "
                                            + typeSaut.getLibelle()
                                            + " est utilisé dans un saut",
                                    Toast.LENGTH_SHORT);
                    toast.show();
				}
				break;
			}
		}
	}

	private void redessineListeView() {
		// Rebuilds the adapter from the loader's list, one row per item in the same order. This
		// keeps adapter positions matching the indexes passed to getTypeSaut.
		ArrayList<TypeSaut> listeItems = TypeSautLoader
				.getInstance(getActivity()).getTypeSautListe();
		List<String> liste = new ArrayList<String>();
		for (int i = 0; i < listeItems.size(); i++) {
			liste.add(listeItems.get(i).getLibelle());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, liste);
		listView.setAdapter(adapter);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_params_type_saut, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Button buttonTypeSautAdd = (Button) getActivity().findViewById(
				R.id.button_typesautadd);
		buttonTypeSautAdd.setOnClickListener(this);
		// listView must be set before redessineListeView and the menu handlers run, since all of
		// them use it.
		listView = (ListView) getActivity().findViewById(
				R.id.listViewListTypeSaut);
		redessineListeView();
		registerForContextMenu(listView);
	}

	/**
	 * Returns a new fragment with no arguments bundle.
	 */
	public static ParamsTypeSautFragment newInstance() {
		ParamsTypeSautFragment fragment = new ParamsTypeSautFragment();
		return fragment;
	}

}
