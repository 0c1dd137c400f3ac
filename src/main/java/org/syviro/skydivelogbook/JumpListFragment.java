/*
 * Shows the jump logbook as a two-line list and lets the user add, edit, inspect, delete or jump
 * to entries. A load starts a progress dialog and a worker thread (run), which fills listeItems
 * from JumpItemLoader and signals the handler, which dismisses the dialog and rebuilds the list
 * adapter. Context-menu choices record the pressed row in currentPosition and the pending action
 * in currentAction before showing a dialog whose OK button calls back into this fragment, so those
 * two fields must be set first. Add and edit open MainActivityJumpItem for a result; a successful
 * result triggers a reload.
 */
package org.syviro.skydivelogbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.util.SparseBooleanArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.syviro.skydivelogbook.beanloader.AvionLoader;
import org.syviro.skydivelogbook.beanloader.DropZoneLoader;
import org.syviro.skydivelogbook.beanloader.HauteurLoader;
import org.syviro.skydivelogbook.beanloader.JumpItemLoader;
import org.syviro.skydivelogbook.beanloader.MaterielLoader;
import org.syviro.skydivelogbook.beanloader.TypeSautLoader;
import org.syviro.skydivelogbook.beans.JumpItem;

/**
 * The fragment acts as the listener for the add button, its own confirmation dialogs, row taps and
 * the background load, so one instance routes all of these through the shared fields below.
 */
public class JumpListFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener,
		AdapterView.OnItemClickListener, Runnable {

	private Button buttonJumpAdd = null;
	private ListView listView = null;
	private ProgressDialog progressDialog;
	/**
	 * Used both as the request code for startActivityForResult and as the "action" extra, so the
	 * result handler and the edit screen both tell add from edit by this value.
	 */
	public static final int JUMPITEM_ADD = 0;
	public static final int JUMPITEM_EDIT = 1;

	/**
	 * Context-menu item ids; MENU_DELETE and MENU_GOTO are also stored in currentAction to tell
	 * the dialog callback which confirmation it is answering.
	 */
	private static final int MENU_EDIT = 1;
	private static final int MENU_DETAILS = 2;
	private static final int MENU_DELETE = 3;
	private static final int MENU_FIRST = 4;
	private static final int MENU_LAST = 5;
	private static final int MENU_GOTO = 6;
	private static final int MENU_DESELECT_ALL = 7;

	/**
	 * Row index taken from the last context-menu selection, or -1 before any; it is read later by
	 * the dialog callback and by the edit result.
	 */
	private int currentPosition = -1;
	private int currentAction = -1;
	private int nbSelected = 0;
	/**
	 * Written by the worker thread in run and by state restore, then read on the UI thread when
	 * drawing and deleting; it is saved whole into the instance-state bundle.
	 */
	private ArrayList<JumpItem> listeItems;

	/**
	 * Created without a Looper argument, so messages run on the thread that constructed the
	 * fragment; that thread is where the redraw touches the ListView.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				// Progress dialog
				progressDialog.dismiss();

				// The dialog is dismissed before the redraw; if it has already gone away, the
				// exception skips the redraw too, and the list stays as it was. A view destroyed
				// while the list loaded (a rotation, say) is not redrawn.
				if (listView != null) {
					// Skipped when onDestroyView has already cleared listView.
					redessineListeView();
				}
			} catch (IllegalArgumentException e) {
				// Quelqu'un a déjà fermé le Dialog avant nous...
			}
		}
	};

	/**
	 * The checked-positions array counts an entry for every position it holds, so this relies on
	 * onItemClick removing unchecked ones. With more than one entry, only bulk delete and deselect
	 * are offered; otherwise the single-row actions are shown.
	 */
	public void onCreateContextMenu(ContextMenu menu, View vue, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, vue, menuInfo);
		SparseBooleanArray selectedItems = listView.getCheckedItemPositions();
		if (selectedItems.size() > 1) {
			menu.add(ContextMenu.NONE, MENU_DELETE, ContextMenu.NONE, R.string.delete);
			menu.add(ContextMenu.NONE, MENU_DESELECT_ALL, ContextMenu.NONE, R.string.deselect_all);
		} else {
			menu.add(ContextMenu.NONE, MENU_EDIT, ContextMenu.NONE, R.string.edit);
			menu.add(ContextMenu.NONE, MENU_DETAILS, ContextMenu.NONE, R.string.details);
			menu.add(ContextMenu.NONE, MENU_DELETE, ContextMenu.NONE, R.string.delete);
			menu.add(ContextMenu.NONE, MENU_FIRST, ContextMenu.NONE, R.string.go_first);
			menu.add(ContextMenu.NONE, MENU_LAST, ContextMenu.NONE, R.string.go_last);
			menu.add(ContextMenu.NONE, MENU_GOTO, ContextMenu.NONE, R.string.goto_element);
		}
	}

	/**
	 * Tapping a checked row leaves a false entry behind; deleting it keeps size() equal to the
	 * number of checked rows, which the context menu and bulk delete both compare against 1.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SparseBooleanArray selectedItems = listView.getCheckedItemPositions();
		if (selectedItems.get(position) == false) {
			selectedItems.delete(position);
		}
	}

	public boolean onContextItemSelected(MenuItem item) {
		// The adapter row index is also used as the index into JumpItemLoader's list, so list
		// order must match the loader's order.
		currentPosition = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		switch (item.getItemId()) {
		// Item edition->
		case MENU_EDIT:
			JumpItem jumpItemEdit = JumpItemLoader.getInstance(getActivity()).getJumpItem(currentPosition);

			Intent mainActivityJumpItem = new Intent(this.getActivity(), MainActivityJumpItem.class);
			// The edit screen receives the date in a fixed dd/MM/yyyy form, not in the locale
			// format used for display.
			SimpleDateFormat sdfEdit = new SimpleDateFormat("dd/MM/yyyy");
			mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.date", sdfEdit.format(jumpItemEdit.getDate()));
			mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.idJumpItem", jumpItemEdit.getId());
			mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.idAvion", jumpItemEdit.getAvion().getId());
			mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.idHauteur", jumpItemEdit.getHauteur().getId());
			mainActivityJumpItem
					.putExtra("org.syviro.skydivelogbook.idDropZone", jumpItemEdit.getDropZone().getId());
			mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.idMateriel", jumpItemEdit.getMateriel().getId());
			mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.idTypeSaut", jumpItemEdit.getTypeSaut().getId());
			mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.commentaires", jumpItemEdit.getCommentaires());
			mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.action", JUMPITEM_EDIT);
			startActivityForResult(mainActivityJumpItem, JUMPITEM_EDIT);

			break;

		// Affichage détails->
		case MENU_DETAILS:
			AlertDialog.Builder detailsDialogBuilder = new AlertDialog.Builder(this.getActivity());
			JumpItem jumpItem = JumpItemLoader.getInstance(getActivity()).getJumpItem(currentPosition);
			// The details text uses the localized format from R.string.date_format, unlike the
			// fixed format sent to the edit screen.
			SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
			String message = "Jump no " + jumpItem.getNumero() + "\n" + "Date : " + sdf.format(jumpItem.getDate())
					+ "\n" + "Dropzone : " + jumpItem.getDropZone().getLibelle() + "\n" + "Alt : "
					+ jumpItem.getHauteur().getHauteur() + "\n" + "Mat : "
					+ jumpItem.getMateriel().getLibelleVoilePrincipale() + " "
					+ jumpItem.getMateriel().getSurfaceVoilePrincipale() + "\n" + "Plane : "
					+ jumpItem.getAvion().getLibelle() + "\n" + "Work : " + jumpItem.getTypeSaut().getLibelle() + "\n"
					+ "Comments : " + jumpItem.getCommentaires();

			detailsDialogBuilder.setMessage(message).setTitle(R.string.details)
					.setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			AlertDialog detailsDialog = detailsDialogBuilder.create();
			detailsDialog.show();
			break;

		// Suppression select->
		case MENU_DELETE:
			// Set before the dialog is shown so the shared OK callback takes the delete branch.
			currentAction = MENU_DELETE;

			AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(this.getActivity());

			SparseBooleanArray selectedItems = listView.getCheckedItemPositions();

			// With several rows checked, the count is shown in the message; otherwise the
			// confirmation refers to the single pressed row.
			if (selectedItems.size() > 1) {
				deleteDialogBuilder.setMessage(getString(R.string.message_delete_items, selectedItems.size()))
						.setTitle("Confirmation").setPositiveButton(R.string.message_ok, this)
						.setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
			} else {
				deleteDialogBuilder.setMessage(R.string.message_delete).setTitle("Confirmation")
						.setPositiveButton(R.string.message_ok, this)
						.setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
			}
			AlertDialog deleteDialog = deleteDialogBuilder.create();
			deleteDialog.show();
			break;
		case MENU_FIRST:
			listView.setSelection(0);
			break;

		case MENU_LAST:
			// Count minus one is the last row; for example, 40 jumps select row 39.
			listView.setSelection(listView.getAdapter().getCount() - 1);
			break;

		case MENU_GOTO:
			LayoutInflater factory = LayoutInflater.from(getActivity());

			// The dialog layout is inflated with no parent because AlertDialog attaches it itself.
			final View alertDialogView = factory.inflate(R.layout.dialog_1_field, null);

			AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
			adb.setView(alertDialogView);

			// OK and Cancel both go to this fragment; the callback acts only on the positive
			// button, so Cancel just closes the dialog.
			adb.setPositiveButton(R.string.message_ok, this);
			adb.setNegativeButton(R.string.message_cancel, this);
			((TextView) alertDialogView.findViewById(R.id.dialog_1_textField)).setText(R.string.goto_element);
			((EditText) alertDialogView.findViewById(R.id.dialog_1_editText)).setText("" + (currentPosition + 1));
			((EditText) alertDialogView.findViewById(R.id.dialog_1_editText)).setInputType(InputType.TYPE_CLASS_NUMBER);
			// The field is prefilled 1-based; a press on row 4 shows 5.
			currentAction = MENU_GOTO;

			adb.show();

			break;
		case MENU_DESELECT_ALL:
			// Clearing the checked positions and rebuilding the adapter drops every highlight.
			listView.getCheckedItemPositions().clear();
			redessineListeView();
			break;

		}
		return super.onContextItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated layout holds the button and list that onActivityCreated later finds through
		// the activity.
		View view = inflater.inflate(R.layout.fragment_jump_list, container, false);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The views are found through the activity's hierarchy, so this fragment's view must
		// already be attached when this runs.
		buttonJumpAdd = (Button) getActivity().findViewById(R.id.button_jumpadd);
		buttonJumpAdd.setOnClickListener(this);

		listView = (ListView) getActivity().findViewById(R.id.listViewListJump);
		listView.setOnItemClickListener(this);

		// A saved list is reused without reloading; only a first start, or a bundle without the
		// list, starts a load.
		if (savedInstanceState == null || savedInstanceState.getSerializable("listeItems") == null) {
			// Chargement de la liste.
			downloadData();
		} else {
			// Restauration de la liste.
			listeItems = (ArrayList<JumpItem>) savedInstanceState.getSerializable("listeItems");
			redessineListeView();
		}
		// Registering for the context menu makes a long press call onCreateContextMenu.
		registerForContextMenu(listView);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstancestate) {
		// The list is stored as a Serializable, so the JumpItem objects must also be serializable
		// for saving to succeed.
		savedInstancestate.putSerializable("listeItems", listeItems);
	}

	@Override
	public void onDestroyView() {
		// Clearing the views lets the handler detect that the screen is gone when a load finishes
		// late.
		buttonJumpAdd = null;
		listView = null;
		// A load still running must not leave its dialog on a screen that is gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		super.onDestroyView();
	}

	public void onClick(View view) {

		// Each reference list is checked in turn: planes, drop zones, jump types, gear, heights.
		// The first empty one shows its toast and stops, because a new jump needs one of each.
		if (view.getId() == R.id.button_jumpadd) {
			Toast toast;
			if (AvionLoader.getInstance(getActivity()).getAvionListe().size() == 0) {
				toast = Toast.makeText(getActivity(), getString(R.string.message_error_nb_avion), Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			if (DropZoneLoader.getInstance(getActivity()).getDropZoneListe().size() == 0) {
				toast = Toast.makeText(getActivity(), getString(R.string.message_error_nb_dropzone),
						Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			if (TypeSautLoader.getInstance(getActivity()).getTypeSautListe().size() == 0) {
				toast = Toast.makeText(getActivity(), getString(R.string.message_error_nb_type_saut),
						Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			if (MaterielLoader.getInstance(getActivity()).getMaterielListe().size() == 0) {
				toast = Toast.makeText(getActivity(), getString(R.string.message_error_nb_materiel), Toast.LENGTH_SHORT);
				toast.show();
				return;
			}
			if (HauteurLoader.getInstance(getActivity()).getHauteurListe().size() == 0) {
				toast = Toast.makeText(getActivity(), getString(R.string.message_error_nb_hauteur), Toast.LENGTH_SHORT);
				toast.show();
				return;
			}

			// When jumps exist, the form is prefilled with the date and choices of the last
			// element in the loader's list. When none exist, it gets only today's date.
			ArrayList<JumpItem> listeItems = JumpItemLoader.getInstance(getActivity()).getJumpItemListe();
			Intent mainActivityJumpItem = new Intent(this.getActivity(), MainActivityJumpItem.class);
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

			if (listeItems.size() > 0) {
				mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.date",
						sdf.format(listeItems.get(listeItems.size() - 1).getDate()));

				mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.idAvion",
						listeItems.get(listeItems.size() - 1).getAvion().getId());

				mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.idHauteur",
						listeItems.get(listeItems.size() - 1).getHauteur().getId());

				mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.idDropZone",
						listeItems.get(listeItems.size() - 1).getDropZone().getId());

				mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.idMateriel",
						listeItems.get(listeItems.size() - 1).getMateriel().getId());

				mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.idTypeSaut",
						listeItems.get(listeItems.size() - 1).getTypeSaut().getId());
			} else {
				mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.date", sdf.format(new Date()));
			}

			mainActivityJumpItem.putExtra("org.syviro.skydivelogbook.action", JUMPITEM_ADD);

			startActivityForResult(mainActivityJumpItem, JUMPITEM_ADD);

		}
	}

	/**
	 * downloadData only starts the reload; its redraw happens later on the handler, and that
	 * redraw selects the last row.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (resultCode == MainActivityJumpItem.SUCCESS) {
			downloadData();
		}

		if (requestCode == JUMPITEM_ADD && resultCode == MainActivityJumpItem.SUCCESS) {
			// Only a successful add notifies the home-screen widget, through a broadcast with the
			// app's update action.
			listView.setSelection(listView.getAdapter().getCount() - 1);

			// Avertissement au widget :
			Intent intent = new Intent();
			intent.setAction("org.syviro.skydivelogbook.WIDGET_UPDATE");
			getActivity().sendBroadcast(intent);
		}

		if (requestCode == JUMPITEM_EDIT && resultCode == MainActivityJumpItem.SUCCESS) {
			// After an edit, the row that was edited is selected again.
			listView.setSelection(currentPosition);
		}
		// Erreur lors de la création ou la modification.
		if (resultCode == MainActivityJumpItem.ERROR) {
			Toast toast = Toast.makeText(getActivity(), "ERROR !!!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Shared by the delete and go-to dialogs; currentAction, set when the menu item was chosen,
	 * decides which one is being confirmed.
	 */
	public void onClick(DialogInterface dialog, int which) {
		JumpItem jumpItem = null;

		if (which == AlertDialog.BUTTON_POSITIVE) {
			// The pressed row's item is fetched only once a context-menu row has been recorded;
			// the single delete below depends on it.
			if (currentPosition > -1) {
				jumpItem = JumpItemLoader.getInstance(getActivity()).getJumpItem(currentPosition);
			}

			switch (currentAction) {
			// Suppression select->
			case MENU_DELETE:
				SparseBooleanArray selectedItems = listView.getCheckedItemPositions();

				// For several checked rows, each entry's key is a list position, mapped through
				// listeItems to the stored id before deleting. Otherwise only the pressed row is
				// deleted.
				if (selectedItems.size() > 1) {

					for (int i = 0; i < selectedItems.size(); i++) {

						if (selectedItems.valueAt(i)) { // if current item is
														// selected then

							JumpItemLoader.getInstance(getActivity()).deleteJumpItem(
									listeItems.get(selectedItems.keyAt(i)).getId());
						}
					}
				} else {
					JumpItemLoader.getInstance(getActivity()).deleteJumpItem(jumpItem.getId());
				}

				// The reload is asynchronous; the widget is told immediately that the data
				// changed.
				downloadData();
				listView.setSelection(currentPosition);

				// Avertissement au widget :
				Intent intent = new Intent();
				intent.setAction("org.syviro.skydivelogbook.WIDGET_UPDATE");
				getActivity().sendBroadcast(intent);

				break;

			case MENU_GOTO:
				EditText gotoEditText = (EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_1_editText);
				// The typed value is read as a 1-based jump position; entering 1 selects list row
				// 0. A field left empty selects nothing.
				try {
					// Typed values are 1-based; entering 1 selects row 0. A field left empty
					// selects nothing.
					listView.setSelection(Integer.parseInt(gotoEditText.getText().toString()) - 1);
				} catch (NumberFormatException e) {
				}
				break;
			}
		}
	}

	/**
	 * Builds one map per jump under the keys text1 and text2, which the SimpleAdapter binds to the
	 * two text views of the built-in two-line activated row. For example, text1 reads "no:12->"
	 * plus the formatted date and the drop zone name.
	 */
	private void redessineListeView() {
		List<HashMap<String, String>> liste = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> element;

		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));

		for (int i = 0; i < listeItems.size(); i++) {
			element = new HashMap<String, String>();
			element.put(
					"text1",
					"no:" + listeItems.get(i).getNumero() + "->" + sdf.format(listeItems.get(i).getDate()) + " "
							+ listeItems.get(i).getDropZone().getLibelle());
			// The second line gives the height, the jump type, then the plane and main canopy name
			// and surface in parentheses.
			element.put(
					"text2",
					listeItems.get(i).getHauteur().getHauteur()
							+ " - "
							+ listeItems.get(i).getTypeSaut().getLibelle()
							+ " ( "
							+ listeItems.get(i).getAvion().getLibelle()
							+ " - "
							+ listeItems.get(i).getMateriel().getLibelleVoilePrincipale()
							+ " "
							+ listeItems.get(i).getMateriel().getSurfaceVoilePrincipale()
							+ " )");
			liste.add(element);
		}

		ListAdapter adapter = new SimpleAdapter(getActivity(), liste, android.R.layout.simple_list_item_activated_2,
				new String[] { "text1", "text2" }, new int[] { android.R.id.text1, android.R.id.text2 });

		listView.setAdapter(adapter);

		// Each redraw ends showing the last row, the last jump in the loader's order.
		listView.setSelection(listView.getAdapter().getCount() - 1);
	}

	public static JumpListFragment newInstance() {
		JumpListFragment fragment = new JumpListFragment();
		return fragment;
	}

	private void downloadData() {
		// The dialog is indeterminate and not cancelable, so it stays until the handler dismisses
		// it or the view is destroyed.
		progressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_download_title),
				getString(R.string.message_download_text), true, false);
		// The fragment itself is the Runnable, so the work is done by run.
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Runs on the worker thread: it replaces listeItems, then hands the redraw to the handler,
	 * because the ListView is only touched there.
	 */
	public void run() {
		listeItems = JumpItemLoader.getInstance(getActivity()).getJumpItemListe();
		handler.sendEmptyMessage(0);
	}

}
