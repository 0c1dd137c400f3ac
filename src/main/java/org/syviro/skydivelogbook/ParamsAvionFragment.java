/*
 * Keeps the list of aircraft labels in step with AvionLoader and lets the user add, rename or
 * delete them. The add button and the list's context menu open small dialogs, and the OK button of
 * each dialog calls the shared onClick(DialogInterface, int). Before a dialog is shown, the fields
 * currentAction and currentPosition are set, because the callback receives only the dialog and the
 * button. The DAOBase result code then decides whether a toast appears or redessineListeView
 * rebuilds the list. onActivityCreated must run first, since it binds listView and fills it.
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

import org.syviro.skydivelogbook.beanloader.AvionLoader;
import org.syviro.skydivelogbook.beans.Avion;
import org.syviro.skydivelogbook.database.DAOBase;

public class ParamsAvionFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener {

    private ListView listView = null;

    /**
     * These ids are 100 to 104, while the drop-zone fragment uses 200 to 204, so each fragment's
     * switch matches only the menu items it added itself.
     */
    final private static int MENU_ADD = 100;
    final private static int MENU_EDIT = 101;
    final private static int MENU_DELETE = 102;
    final private static int MENU_FIRST = 103;
    final private static int MENU_LAST = 104;

    /**
     * Position in the list of the item whose context menu was last used. It stays at -1 until a
     * context menu item is chosen, and the add button sets it back to -1.
     */
    private int currentPosition = -1;
    /**
     * Holds which operation the shared OK callback performs: MENU_ADD, MENU_EDIT or MENU_DELETE.
     * It is set just before each dialog is shown. It starts at -1, and no case in the callback
     * matches -1.
     */
    private int currentAction = -1;

    /**
     * All four items share group 0 and order 0, so they appear in the order they are added. Their
     * ids are the constants that onContextItemSelected switches on.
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
     * Stores the long-pressed row position, then either opens the matching dialog or moves the
     * selection. The position is passed directly as the index to AvionLoader.getAvion, so the rows
     * must stay in the order redessineListeView adds them. The result of super is returned.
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
        // This builder, with its text field, is prepared for every item but is shown only for
        // edit. Delete builds its own dialog without the field, and first and last show no dialog.
        adb.setView(alertDialogView);
        adb.setPositiveButton(R.string.message_ok, this);  // int which = -1
        adb.setNegativeButton(R.string.message_cancel, this); // int which = -2

        switch (item.getItemId()) {
            case MENU_EDIT:
                // For example, long-pressing the third row gives position 2, so the aircraft at
                // index 2 is loaded and its label fills the field.
                final Avion avion = AvionLoader.getInstance(getActivity()).getAvion(currentPosition);
                TextView textView = (TextView) alertDialogView.findViewById(R.id.dialog_1_textField);
                textView.setText(R.string.title_activity_params_avion);
                final EditText editTextEdit = (EditText) alertDialogView.findViewById(R.id.dialog_1_editText);
                editTextEdit.setText(avion.getLibelle() + "");
                currentAction = MENU_EDIT;
                adb.show();
                break;

            case MENU_DELETE:
                // currentAction is set before the dialog appears so that OK deletes the item.
                // currentPosition already points at the chosen row.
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
                // For example, with 5 rows this selects index 4.
                listView.setSelection(listView.getAdapter().getCount() -1);
                break;
        }
        return super.onContextItemSelected(item);
    }


    /**
     * Opens the add dialog from the button. Cancel gets its own empty listener, so only OK reaches
     * the shared callback.
     */
    @Override
    public void onClick(View view) {
        // Recuperation de la vue dans xml (editText)
        View alertDialogView = (LayoutInflater.from(getActivity())).inflate(R.layout.dialog_1_field, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        // On affecte la vue personnalisée que l'on a crée à notre AlertDialog
        adb.setView(alertDialogView);
        TextView textView = (TextView) alertDialogView.findViewById(R.id.dialog_1_textField);
        textView.setText(R.string.title_activity_params_avion);
        currentAction = MENU_ADD;
        // Resetting to -1 makes the OK callback skip the loader lookup, since an add has no
        // existing row.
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
     * Runs the stored currentAction when OK is pressed. It reads the typed label back from the
     * dialog itself through dialog_1_editText. This works for the add and edit dialogs because
     * their custom view holds that field. The delete branch reads no text.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Cancel (BUTTON_NEGATIVE) does nothing.
        if (which==DialogInterface.BUTTON_POSITIVE) { // clic sur OK
            Avion avion = null;
            // For an add from the button, avion stays null. The edit and delete branches assume a
            // position was chosen.
            if (currentPosition > -1)
                avion = AvionLoader.getInstance(getActivity()).getAvion(currentPosition);
            switch (currentAction) {
                case MENU_ADD:
                    int returnCodeAdd = AvionLoader.getInstance(getActivity()).addAvion(((EditText)((AlertDialog) dialog).findViewById(R.id.dialog_1_editText)).getText().toString());
                    // Any code other than the three handled here leaves no toast and no redraw.
                    switch (returnCodeAdd) {
                        case DAOBase.ERROR_ITEM_VIDE:
                            Toast toastItemVide = Toast.makeText(getActivity(), "Erreur, le libellé est vide", Toast.LENGTH_SHORT);
                            toastItemVide.show();
                            break;
                        case DAOBase.ERROR_ITEM_EXISTE_DEJA:
                            // The duplicate message quotes the text exactly as typed, read again
                            // from the dialog.
                            Toast toastItemExisteDeja = Toast.makeText(getActivity(), "Erreur, " + ((EditText)((AlertDialog) dialog).findViewById(R.id.dialog_1_editText)).getText().toString() + " existe deja", Toast.LENGTH_SHORT);
                            toastItemExisteDeja.show();
                            break;
                        case DAOBase.SUCCESS:
                            redessineListeView();
                            break;
                    }
                    break;

                case MENU_EDIT:
                    // The aircraft is updated by the id of the row chosen earlier, so the old
                    // label is not needed to find it.
                    int returnCodeEdit = AvionLoader.getInstance(getActivity()).updateAvion(avion.getId(), ((EditText)((AlertDialog) dialog).findViewById(R.id.dialog_1_editText)).getText().toString());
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
                    int returnCodeDelete = AvionLoader.getInstance(getActivity()).deleteAvion(avion.getId());
                    // Any result other than SUCCESS is reported as the aircraft being used in a
                    // jump.
                    if (returnCodeDelete == DAOBase.SUCCESS) {
                        redessineListeView();
                    } else {
                        Toast toast = Toast.makeText(getActivity(), "Erreur, " + avion.getLibelle() + " est utilisé dans un saut", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
            }
        }
    }

    /**
     * Builds a fresh adapter from the loader's current list, with one label per row in list order.
     * The context menu relies on row i matching index i in getAvion. It is called once at setup
     * and after every successful add, edit or delete.
     */
    private void  redessineListeView() {
        ArrayList<Avion> listeItems = AvionLoader.getInstance(getActivity()).getAvionListe();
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
        // Passing false leaves the attaching to the fragment manager. The returned view becomes
        // the fragment's layout.
        View view =  inflater.inflate(R.layout.fragment_params_avion, container, false);
        return view;
    }

    /**
     * Finds the button and list through the activity, which works because the fragment's view
     * already exists by this callback. listView must be assigned before redessineListeView and
     * before any dialog callback uses it.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Button buttonAvionAdd = (Button) getActivity().findViewById(R.id.button_avionadd);
        buttonAvionAdd.setOnClickListener(this);

        listView = (ListView) getActivity().findViewById(R.id.listViewListAvion);
        redessineListeView();

        // On définit la liste sur lequel il doit exister
        // un menu contextuel
        registerForContextMenu(listView);
    }

    /**
     * A plain factory that passes no arguments bundle.
     */
    public static ParamsAvionFragment newInstance() {
        return new ParamsAvionFragment();
    }
}
