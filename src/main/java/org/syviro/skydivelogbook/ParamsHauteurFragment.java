/*
 * Manages the list of heights on a settings screen. A ListView shows each height from
 * HauteurLoader, a button opens a one-field numeric dialog to add a height, and a long press on a
 * row offers edit, delete, or a jump to the first or last row. The add button and the context menu
 * only record the pending action and row in currentAction and currentPosition, then show a dialog.
 * The shared callback onClick(DialogInterface, int) reads both fields later to call the loader,
 * and rebuilds the adapter after a successful change. onActivityCreated must run first, because it
 * binds listView and the add button.
 */
package org.syviro.skydivelogbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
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

import org.syviro.skydivelogbook.beanloader.HauteurLoader;
import org.syviro.skydivelogbook.beans.Hauteur;
import org.syviro.skydivelogbook.database.DAOBase;

public class ParamsHauteurFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Bound in onActivityCreated and null until then, so redessineListeView and the first/last
     * jumps depend on that call having run.
     */
    private ListView listView = null;
    /**
     * Adapter row of the last long-pressed item, or -1 when the pending action is an add; the
     * dialog callback uses it to fetch the height to edit or delete.
     */
    private int currentPosition = -1;
    /**
     * Pending action (MENU_ADD, MENU_EDIT or MENU_DELETE) that the positive dialog button carries
     * out; -1 before any action.
     */
    private int currentAction = -1;
    /**
     * MENU_ADD is never put in a menu here; it only serves as a currentAction value. The range 600
     * to 604 differs from the 400 to 404 used by ParamsMaterielFragment.
     */
    private static final int MENU_ADD = 600;
    private static final int MENU_EDIT = 601;
    private static final int MENU_DELETE = 602;
    private static final int MENU_FIRST = 603;
    private static final int MENU_LAST = 604;

    public ParamsHauteurFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the long-press menu for a row of listView, which onActivityCreated registers;
     * onContextItemSelected switches on these item ids.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View vue, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, vue, menuInfo);

        menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.edit);
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete);
        menu.add(Menu.NONE, MENU_FIRST, Menu.NONE, R.string.go_first);
        menu.add(Menu.NONE, MENU_LAST, Menu.NONE, R.string.go_last);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        // Row position of the pressed item, stored for every choice including the first/last
        // jumps.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        currentPosition = info.position;

        // The edit dialog is built before the switch but shown only in the MENU_EDIT branch. Both
        // of its buttons go to the shared callback, which acts only on the positive one.
        LayoutInflater li = LayoutInflater.from(getActivity());
        View alertDialogView = li.inflate(R.layout.dialog_1_field, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setView(alertDialogView);

        adb.setPositiveButton(R.string.message_ok, this);
        adb.setNegativeButton(R.string.message_cancel, this);

        switch (item.getItemId()) {
            case MENU_EDIT:
                // The position comes from the adapter that redessineListeView fills in
                // getHauteurListe order, and is passed unchanged to getHauteur.
                Hauteur hauteur = HauteurLoader.getInstance(getActivity()).getHauteur(currentPosition);

                ((TextView)alertDialogView.findViewById(R.id.dialog_1_textField)).setText(R.string.title_activity_params_hauteur);

                ((EditText)alertDialogView.findViewById(R.id.dialog_1_editText)).setText(hauteur.getHauteur()+"");
                ((EditText)alertDialogView.findViewById(R.id.dialog_1_editText)).setInputType(InputType.TYPE_CLASS_NUMBER);

                // Set before show, so the positive button is handled as an edit of the row in
                // currentPosition.
                currentAction = MENU_EDIT;
                adb.show();
                break;
            // Delete uses a plain confirmation dialog with no input field; its positive button
            // also reaches the shared callback with the action set here.
            case MENU_DELETE:
                currentAction = MENU_DELETE;
                AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(getActivity());
                // Ajouter le message et la réponse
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
                // Index of the last row: with 5 heights the count is 5, so the selection goes to
                // row 4.
                listView.setSelection(listView.getAdapter().getCount() - 1);
                break;
        }
        // Returns the base Fragment result rather than true, even for the items handled above.
        return super.onContextItemSelected(item);
    }

    /**
     * Add button handler: opens an empty numeric dialog. Cancel gets its own no-op listener,
     * whereas the edit dialog's cancel goes to the shared callback and is ignored there.
     */
    @Override
    public void onClick(View view) {
        // on ajoute une hauteur

        LayoutInflater li = LayoutInflater.from(getActivity());
        View alertDialogView = li.inflate(R.layout.dialog_1_field, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setView(alertDialogView);

        ((TextView)alertDialogView.findViewById(R.id.dialog_1_textField)).setText(R.string.title_activity_params_hauteur);
        ((EditText)alertDialogView.findViewById(R.id.dialog_1_editText)).setInputType(InputType.TYPE_CLASS_NUMBER);

        // currentPosition goes back to -1, so the button callback looks up no height for an add.
        currentAction = MENU_ADD;
        currentPosition = -1;

        adb.setPositiveButton(R.string.message_ok, this);
        adb.setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Nothing to do
            }
        });
        adb.show();
    }

    /**
     * Shared callback of the add, edit and delete dialogs. Only BUTTON_POSITIVE does anything, and
     * the work to do comes from currentAction, not from which dialog was clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which){
        if (which == AlertDialog.BUTTON_POSITIVE){

            Hauteur hauteur = null;

            // The loaded height is only used by the edit and delete branches. currentPosition
            // is -1 for an add.
            if (currentPosition > -1) {
                hauteur = HauteurLoader.getInstance(getActivity()).getHauteur(currentPosition);
            }

            switch (currentAction){
                case MENU_ADD:
                    // Starts as ERROR_ITEM_VIDE so that input parseInt rejects ends in the
                    // empty-label toast. For example, a blank field gives "", parseInt throws
                    // NumberFormatException, addHauteur is never called, and the code stays
                    // ERROR_ITEM_VIDE.
                    int returnCodeAdd = DAOBase.ERROR_ITEM_VIDE;

                    try {

                        returnCodeAdd = HauteurLoader.getInstance(getActivity()).addHauteur(Integer.parseInt(((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_1_editText)).getText().toString()));
                    }catch(NumberFormatException e){}

                    // Any other return code is dropped, with no message and no refresh.
                    switch(returnCodeAdd){
                        case DAOBase.SUCCESS:
                            redessineListeView();
                            break;
                        case DAOBase.ERROR_ITEM_VIDE:
                            Toast toastItemVide = Toast.makeText(getActivity(), "Erreur, le libellé est vide", Toast.LENGTH_SHORT);
                            toastItemVide.show();
                            break;
                        case DAOBase.ERROR_ITEM_EXISTE_DEJA:
                            // The duplicate message quotes the raw text still in the dialog field.
                            Toast toastItemExisteDeja = Toast.makeText(getActivity(), "Erreur, " + ((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_1_editText)).getText().toString() + " existe deja", Toast.LENGTH_SHORT);
                            toastItemExisteDeja.show();
                            break;
                    }
                    break;
                case MENU_EDIT:
                    // Same fallback as the add branch. hauteur was fetched above from the row the
                    // context menu stored.
                    int returnCodeEdit = DAOBase.ERROR_ITEM_VIDE;

                    try {

                        returnCodeEdit = HauteurLoader.getInstance(getActivity()).updateHauteur(hauteur.getId(), Integer.parseInt(((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_1_editText)).getText().toString()));

                    }catch(NumberFormatException e){}

                    switch(returnCodeEdit){
                        case DAOBase.SUCCESS:
                            redessineListeView();
                            break;
                        case DAOBase.ERROR_ITEM_VIDE:
                            Toast toastItemVide = Toast.makeText(getActivity(), "Erreur, le libellé est vide", Toast.LENGTH_SHORT);
                            toastItemVide.show();
                            break;
                        case DAOBase.ERROR_ITEM_EXISTE_DEJA:
                            Toast toastItemExisteDeja = Toast.makeText(getActivity(), "Erreur, " + ((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_1_editText)).getText().toString() + " existe deja", Toast.LENGTH_SHORT);
                            toastItemExisteDeja.show();
                            break;
                    }
                    break;
                // Every result other than SUCCESS is reported as the height being used by a jump.
                case MENU_DELETE:
                    //Supression
                    if (HauteurLoader.getInstance(getActivity()).deleteHauteur(hauteur.getId()) == DAOBase.SUCCESS)
                        redessineListeView();
                    else {
                        Toast toast = Toast.makeText(getActivity(), "Erreur, " + hauteur.getHauteur() + " est utilisé dans un saut", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
            }
        }
    }

    /**
     * Rebuilds the whole adapter from the loader's current list, one text row per height. Row i
     * therefore shows index i of getHauteurListe, the same index the context menu later passes to
     * getHauteur.
     */
    private void redessineListeView() {
        ArrayList<Hauteur> listeItems = HauteurLoader.getInstance(getActivity()).getHauteurListe();

        List<String> liste = new ArrayList<String>();
        for (int i = 0 ; i < listeItems.size(); i++) {
            liste.add(listeItems.get(i).getHauteur()+"");
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>( getActivity(), android.R.layout.simple_list_item_1, liste);

        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_params_hauteur, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Views are looked up in the hosting activity, not in this fragment's own view, so both
        // ids must be in the activity's hierarchy when this runs.
        Button buttonHauteurAdd = (Button) getActivity().findViewById(R.id.button_hauteuradd);
        buttonHauteurAdd.setOnClickListener(this);

        listView = (ListView)getActivity().findViewById(R.id.listViewListHauteur);//On récupère le widget

        redessineListeView();

        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);
    }

    /**
     * Returns a new fragment with no arguments.
     */
    public static ParamsHauteurFragment newInstance() {
        return new ParamsHauteurFragment();
    }
}
