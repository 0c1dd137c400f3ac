/*
 * Keeps the list of drop-zone labels in step with DropZoneLoader and supports add, rename and
 * delete through small dialogs. The add button and the list's long-press menu both lead to dialogs
 * whose OK button calls the shared onClick(DialogInterface, int). That callback depends on
 * currentAction and currentPosition, which are set before each dialog is shown. It turns the
 * DAOBase result code into either a toast or a rebuilt list. onActivityCreated binds listView and
 * fills it, so it must run before any menu or dialog path.
 */
package org.syviro.skydivelogbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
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

import org.syviro.skydivelogbook.beanloader.DropZoneLoader;
import org.syviro.skydivelogbook.beans.DropZone;
import org.syviro.skydivelogbook.database.DAOBase;

public class ParamsDropZoneFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener {

    private ListView listView = null;

    /**
     * The range 200 to 204 does not overlap the aircraft fragment's 100 to 104, so each fragment's
     * switch matches only its own menu items.
     */
    final private static int MENU_ADD = 200;
    final private static int MENU_EDIT = 201;
    final private static int MENU_DELETE = 202;
    final private static int MENU_FIRST = 203;
    final private static int MENU_LAST = 204;

    /**
     * Last list position chosen via the context menu. It starts at -1, is set back to -1 by the add
     * button, and is used as the DropZoneLoader index.
     */
    private int currentPosition = -1;
    /**
     * Tells the shared OK callback whether to add, edit or delete. It is set right before the
     * dialog is shown. The initial -1 matches no case.
     */
    private int currentAction = -1;

    /**
     * The four items are added in group 0 with order 0, so they appear in the order added. Their
     * ids are what onContextItemSelected dispatches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View vue, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, vue, menuInfo);
        // On ajoute les menus
        menu.add(0, MENU_EDIT, 0, R.string.edit);
        menu.add(0, MENU_DELETE, 0, R.string.delete);
        menu.add(0, MENU_FIRST, 0, R.string.go_first);
        menu.add(0, MENU_LAST, 0, R.string.go_last);

    }

    /**
     * Stores the long-pressed row, then opens the edit or delete dialog or moves the selection.
     * info.position is used directly as the index into DropZoneLoader.getDropZone, so the rows
     * must follow the loader's list order. The result of super is returned.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // On recupere l'item dans la liste
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        currentPosition = info.position;
        // Recuperation de la vue dans xml (editText)
        View alertDialogView = (LayoutInflater.from(getActivity())).inflate(R.layout.dialog_1_field, null);
        // Construction de la boite de dialogue
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        // This dialog, with its text field, is built for every item but shown only for edit.
        // Delete uses a separate dialog without the field.
        adb.setView(alertDialogView);
        adb.setPositiveButton(R.string.message_ok, this);  // int which = -1
        adb.setNegativeButton(R.string.message_cancel, this); // int which = -2

        switch (item.getItemId()) {
            case MENU_EDIT:
                // For example, long-pressing the first row gives position 0, and the label of drop
                // zone 0 fills the field for editing.
                final DropZone dropZone = DropZoneLoader.getInstance(getActivity()).getDropZone(currentPosition);
                TextView textView = (TextView) alertDialogView.findViewById(R.id.dialog_1_textField);
                textView.setText(R.string.title_activity_params_drop_zone);
                final EditText editTextEdit = (EditText) alertDialogView.findViewById(R.id.dialog_1_editText);
                editTextEdit.setText(dropZone.getLibelle() + "");
                currentAction = MENU_EDIT;
                adb.show();
                break;

            case MENU_DELETE:
                // currentAction is set before the confirmation dialog appears, and currentPosition
                // already holds the row to delete.
                currentAction = MENU_DELETE;
                AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(getActivity());
                deleteDialogBuilder.setMessage(R.string.message_delete).setTitle("Confirmation");
                deleteDialogBuilder.setPositiveButton(R.string.message_ok, this);
                deleteDialogBuilder.setNegativeButton(R.string.message_cancel, this);
                AlertDialog deleteDialog = deleteDialogBuilder.create();
                deleteDialog.show();
                break;

            case MENU_FIRST:
                listView.setSelection(0);
                break;

            case MENU_LAST:
                // For example, with 3 rows this selects index 2, the last row.
                listView.setSelection(listView.getAdapter().getCount() -1);
                break;
        }
        return super.onContextItemSelected(item);
    }


    /**
     * Opens the add dialog from the button. Its cancel button has an empty listener of its own, so
     * the shared callback sees only OK.
     */
    @Override
    public void onClick(View view) {
        // Recuperation de la vue dans xml (editText)
        View alertDialogView = (LayoutInflater.from(getActivity())).inflate(R.layout.dialog_1_field, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        // On affecte la vue personnalisée que l'on a crée à notre AlertDialog
        adb.setView(alertDialogView);
        TextView textView = (TextView) alertDialogView.findViewById(R.id.dialog_1_textField);
        textView.setText(R.string.title_activity_params_drop_zone);
        currentAction = MENU_ADD;
        // Setting -1 stops the OK callback from loading an existing drop zone, since an add has no
        // row.
        currentPosition = -1;
        adb.setPositiveButton(R.string.message_ok, this);
        adb.setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // RAS
            }
        });
        adb.show();
    }

        /**
         * Carries out currentAction when OK is pressed. It reads the entered label from the dialog
         * through dialog_1_editText, which exists only in the add and edit dialogs. The delete
         * branch uses the stored row instead of any text.
         */
        @Override
    public void onClick(DialogInterface dialog, int which) {

        // Cancel buttons also route here with BUTTON_NEGATIVE and are ignored.
        if (which==DialogInterface.BUTTON_POSITIVE) { // clic sur OK
            DropZone dropZone = null;
            // For an add, dropZone is null. Only the add branch can then run without
            // dereferencing it.
            if (currentPosition > -1)
                dropZone = DropZoneLoader.getInstance(getActivity()).getDropZone(currentPosition);
            switch (currentAction) {
                case MENU_ADD:
                    int returnCodeAdd = DropZoneLoader.getInstance(getActivity()).addDropZone(((EditText)((AlertDialog) dialog).findViewById(R.id.dialog_1_editText)).getText().toString());
                    // Result codes other than these three cases produce no feedback and no redraw.
                    switch (returnCodeAdd) {
                        case DAOBase.ERROR_ITEM_VIDE:
                            Toast toastItemVide = Toast.makeText(getActivity(), "Erreur, le libellé est vide", Toast.LENGTH_SHORT);
                            toastItemVide.show();
                            break;
                        case DAOBase.ERROR_ITEM_EXISTE_DEJA:
                            // The typed text is read again from the dialog so the message names
                            // the duplicate label.
                            Toast toastItemExisteDeja = Toast.makeText(getActivity(), "Erreur, " + ((EditText)((AlertDialog) dialog).findViewById(R.id.dialog_1_editText)).getText().toString() + " existe deja", Toast.LENGTH_SHORT);
                            toastItemExisteDeja.show();
                            break;
                        case DAOBase.SUCCESS:
                            redessineListeView();
                            break;
                    }
                    break;

                case MENU_EDIT:
                    // The update targets the chosen drop zone's id, with the new label taken from
                    // the field.
                    int returnCodeEdit = DropZoneLoader.getInstance(getActivity()).updateDropZone(dropZone.getId(), ((EditText)((AlertDialog) dialog).findViewById(R.id.dialog_1_editText)).getText().toString());
                    switch (returnCodeEdit) {
                        case DAOBase.ERROR_ITEM_VIDE:
                            Toast toastItemVide = Toast.makeText(getActivity(), "Erreur, le libellé est vide", Toast.LENGTH_SHORT);
                            toastItemVide.show();
                            break;
                        case DAOBase.ERROR_ITEM_EXISTE_DEJA:
                            Toast toastItemExisteDeja = Toast.makeText(getActivity(), "Erreur, " + ((EditText)((AlertDialog) dialog).findViewById(R.id.dialog_1_editText)).getText().toString() + " existe deja", Toast.LENGTH_SHORT);
                            toastItemExisteDeja.show();
                            break;
                        case DAOBase.SUCCESS:
                            redessineListeView();
                            break;
                    }
                    break;

                case MENU_DELETE:
                    int returnCodeDelete = DropZoneLoader.getInstance(getActivity()).deleteDropZone(dropZone.getId());
                    // Any result other than SUCCESS shows the message that the drop zone is used
                    // in a jump.
                    if (returnCodeDelete == DAOBase.SUCCESS) {
                        redessineListeView();
                    } else {
                        Toast toast = Toast.makeText(getActivity(), "Erreur, " + dropZone.getLibelle() + " est utilisé dans un saut", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
            }
        }
    }

    /**
     * Replaces the adapter with one built from the loader's current list, one label per row in
     * order. This keeps row i lined up with index i in getDropZone. It is called at setup and
     * after each successful change.
     */
    private void  redessineListeView() {
        ArrayList<DropZone> listeItems = DropZoneLoader.getInstance(getActivity()).getDropZoneListe();
        List<String> liste = new ArrayList<String>();
        for (int i = 0; i < listeItems.size(); i++) {
            liste.add(listeItems.get(i).getLibelle());
        }
        ArrayAdapter<String> adapter =
                new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, liste);
        listView.setAdapter(adapter);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the view. The returned view becomes the
        // fragment's layout.
        View view =  inflater.inflate(R.layout.fragment_params_drop_zone, container, false);
        return view;
    }

    /**
     * Looks up the button and list through the activity, which works because the fragment's view
     * already exists by this callback. listView must be assigned here before redessineListeView
     * runs and before any callback uses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button buttonDropZoneAdd = (Button) getActivity().findViewById(R.id.button_dropzoneadd);
        buttonDropZoneAdd.setOnClickListener(this);

        listView = (ListView) getActivity().findViewById(R.id.listViewListDropZone);
        redessineListeView();

        // On définit la liste sur lequel il doit exister
        // un menu contextuel
        registerForContextMenu(listView);
    }

    /**
     * A plain factory that passes no arguments bundle.
     */
    public static ParamsDropZoneFragment newInstance() {
        return new ParamsDropZoneFragment();
    }
}
