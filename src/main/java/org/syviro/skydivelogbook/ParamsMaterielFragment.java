/*
 * Manages the list of equipment entries, each a main canopy label plus a surface, on a settings
 * screen. A ListView shows the entries from MaterielLoader, a button opens a two-field dialog to
 * add one, and a long press on a row offers edit, delete, or a jump to the first or last row. The
 * button and the context menu only store the pending action and row in currentAction and
 * currentPosition, then show a dialog. The shared callback onClick(DialogInterface, int) reads
 * both fields later to call the loader and rebuild the list. onActivityCreated must run first to
 * bind listView and the add button.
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

import org.syviro.skydivelogbook.beanloader.MaterielLoader;
import org.syviro.skydivelogbook.beans.Materiel;
import org.syviro.skydivelogbook.database.DAOBase;

public class ParamsMaterielFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Bound in onActivityCreated and null until then; redessineListeView and the first/last jumps
     * need it.
     */
    private ListView listView = null;
    /**
     * Adapter row of the last long-pressed entry, or -1 for an add; the dialog callback reads it
     * to fetch the entry to edit or delete.
     */
    private int currentPosition = -1;
    /**
     * Pending action (MENU_ADD, MENU_EDIT or MENU_DELETE) for the positive dialog button; -1
     * before any action.
     */
    private int currentAction = -1;
    /**
     * MENU_ADD never appears in a menu; it is only a currentAction value. The range 400 to 404
     * differs from the 600 to 604 used by ParamsHauteurFragment.
     */
    private static final int MENU_ADD = 400;
    private static final int MENU_EDIT = 401;
    private static final int MENU_DELETE = 402;
    private static final int MENU_FIRST = 403;
    private static final int MENU_LAST = 404;

    public ParamsMaterielFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the long-press menu for a row of listView, which onActivityCreated registers;
     * onContextItemSelected switches on these ids.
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
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Stored for every choice, including the jumps, so the callback can look up the same row.
        currentPosition = info.position;

        switch (item.getItemId()) {
            case MENU_EDIT:
                // Two-field dialog: a free-text label and a numeric surface, prefilled from the
                // entry at the pressed row. Both buttons go to the shared callback, which ignores
                // the negative one.
                LayoutInflater liEdit = LayoutInflater.from(getActivity());
                View alertDialogViewEdit = liEdit.inflate(R.layout.dialog_2_fields, null);
                AlertDialog.Builder adbEdit = new AlertDialog.Builder(getActivity());
                adbEdit.setView(alertDialogViewEdit);

                adbEdit.setPositiveButton(R.string.message_ok, this);
                adbEdit.setNegativeButton(R.string.message_cancel, this);

                // The position is the adapter row built by redessineListeView in getMaterielListe
                // order, passed unchanged to getMateriel.
                Materiel materiel = MaterielLoader.getInstance(getActivity()).getMateriel(currentPosition);

                ((TextView)alertDialogViewEdit.findViewById(R.id.dialog_2_textField_1)).setText(R.string.title_activity_params_materiel_label);
                ((EditText)alertDialogViewEdit.findViewById(R.id.dialog_2_editText_1)).setText(materiel.getLibelleVoilePrincipale());

                ((TextView)alertDialogViewEdit.findViewById(R.id.dialog_2_textField_2)).setText(R.string.title_activity_params_materiel_surface);
                ((EditText)alertDialogViewEdit.findViewById(R.id.dialog_2_editText_2)).setText(materiel.getSurfaceVoilePrincipale()+"");
                ((EditText)alertDialogViewEdit.findViewById(R.id.dialog_2_editText_2)).setInputType(InputType.TYPE_CLASS_NUMBER);

                // Set before show, so the positive button is handled as an edit.
                currentAction = MENU_EDIT;
                adbEdit.show();
                break;
            case MENU_DELETE:
                // The confirmation dialog has no fields; its positive button reaches the shared
                // callback with MENU_DELETE set here.
                currentAction = MENU_DELETE;

                AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(getActivity());

                // Ajouter le message et la réponse
                deleteDialogBuilder.setMessage(R.string.message_delete)
                            .setTitle("Confirmation")
                            .setPositiveButton(R.string.message_ok,this)
                            .setNegativeButton(R.string.message_cancel,this);

                AlertDialog deleteDialog = deleteDialogBuilder.create();
                deleteDialog.show();
                break;
            case MENU_FIRST:
                listView.setSelection(0);
                break;
            case MENU_LAST:
                // Index of the last row: with 3 entries the count is 3, so the selection goes to
                // row 2.
                listView.setSelection(listView.getAdapter().getCount() - 1);
                break;
        }
        // Returns the base Fragment result rather than true, even for the items handled above.
        return super.onContextItemSelected(item);
    }

    /**
     * Add button handler: opens an empty two-field dialog with a numeric surface field. Cancel has
     * its own no-op listener.
     */
    @Override
    public void onClick(View view) {
        // on ajoute un matériel

        LayoutInflater li = LayoutInflater.from(getActivity());
        View alertDialogView = li.inflate(R.layout.dialog_2_fields, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setView(alertDialogView);

        ((TextView)alertDialogView.findViewById(R.id.dialog_2_textField_1)).setText(R.string.title_activity_params_materiel_label);

        ((TextView)alertDialogView.findViewById(R.id.dialog_2_textField_2)).setText(R.string.title_activity_params_materiel_surface);
        ((EditText)alertDialogView.findViewById(R.id.dialog_2_editText_2)).setInputType(InputType.TYPE_CLASS_NUMBER);

        // Add sets currentPosition back to -1, so the callback looks up no entry.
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
     * Shared callback of the add, edit and delete dialogs. Only BUTTON_POSITIVE acts, and the work
     * comes from currentAction, not from the dialog clicked.
     */
    @Override
    public void onClick(DialogInterface dialog, int which){
        if (which == AlertDialog.BUTTON_POSITIVE){

            Materiel materiel = null;

            // An entry is needed only for edit and delete. It is -1 for an add.
            if (currentPosition > -1) {
                materiel = MaterielLoader.getInstance(getActivity()).getMateriel(currentPosition);
            }

            switch (currentAction){
                case MENU_ADD:
                    // The ERROR_ITEM_VIDE default covers a surface parseInt rejects. addMateriel
                    // is then never called, so a filled label with an empty surface also shows the
                    // empty-label toast.
                    int returnCodeAdd = DAOBase.ERROR_ITEM_VIDE;

                    try {

                        returnCodeAdd = MaterielLoader.getInstance(getActivity()).addMateriel(((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_2_editText_1)).getText().toString(), Integer.parseInt(((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_2_editText_2)).getText().toString()));
                    }catch(NumberFormatException e){}


                    // Any other return code is dropped, with no message.
                    switch(returnCodeAdd){
                        case DAOBase.SUCCESS:
                            redessineListeView();
                            break;
                        case DAOBase.ERROR_ITEM_VIDE:
                            Toast toastItemVide = Toast.makeText(getActivity(), "Erreur, le libellé est vide", Toast.LENGTH_SHORT);
                            toastItemVide.show();
                            break;
                        case DAOBase.ERROR_ITEM_EXISTE_DEJA:
                            // The duplicate message joins the raw label and surface text with a
                            // space; label "A" and surface "170" give "Erreur, A 170 existe deja".
                            Toast toastItemExisteDeja = Toast.makeText(getActivity(), "Erreur, " + ((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_2_editText_1)).getText().toString() + " " + ((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_2_editText_2)).getText().toString() + " existe deja", Toast.LENGTH_SHORT);
                            toastItemExisteDeja.show();
                            break;
                    }
                    break;
                case MENU_EDIT:
                    // Same parse fallback as the add branch; materiel was fetched above from the
                    // stored row.
                    int returnCodeEdit = DAOBase.ERROR_ITEM_VIDE;

                    try {

                        returnCodeEdit = MaterielLoader.getInstance(getActivity()).updateMateriel(materiel.getId(), ((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_2_editText_1)).getText().toString(), Integer.parseInt(((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_2_editText_2)).getText().toString()));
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
                            Toast toastItemExisteDeja = Toast.makeText(getActivity(), "Erreur, " + ((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_2_editText_1)).getText().toString() + " " + ((EditText) ((AlertDialog) dialog).findViewById(R.id.dialog_2_editText_2)).getText().toString() + " existe deja", Toast.LENGTH_SHORT);
                            toastItemExisteDeja.show();
                            break;
                    }
                    // The list is rebuilt after every edit result, whatever the code, in addition
                    // to the rebuild in the SUCCESS case.
                    redessineListeView();
                    break;
                // Every result other than SUCCESS is reported as the entry being used by a jump,
                // naming its label and surface.
                case MENU_DELETE:
                    //Supression
                    if ( MaterielLoader.getInstance(getActivity()).deleteMateriel(materiel.getId()) == DAOBase.SUCCESS)
                        redessineListeView();
                    else {
                        Toast toast = Toast.makeText(getActivity(), "Erreur, " + materiel.getLibelleVoilePrincipale() + " " + materiel.getSurfaceVoilePrincipale() + " est utilisé dans un saut", Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
            }
        }
    }

    /**
     * Rebuilds the whole adapter from the loader's current list. Each row is the label, a space,
     * then the surface, for example "A 170", so row i matches index i of getMaterielListe.
     */
    private void redessineListeView() {
        ArrayList<Materiel> listeItems = MaterielLoader.getInstance(getActivity()).getMaterielListe();

        List<String> liste = new ArrayList<String>();
        for (int i = 0 ; i < listeItems.size(); i++) {
            liste.add(listeItems.get(i).getLibelleVoilePrincipale()+" "+listeItems.get(i).getSurfaceVoilePrincipale());
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>( getActivity(), android.R.layout.simple_list_item_1, liste);

        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_params_materiel, container, false);
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Looked up in the hosting activity, not in this fragment's own view, so both ids must be
        // in the activity's hierarchy when this runs.
        Button buttonMaterielAdd = (Button) getActivity().findViewById(R.id.button_materieladd);
        buttonMaterielAdd.setOnClickListener(this);

        listView = (ListView)getActivity().findViewById(R.id.listViewListMateriel);//On récupère le widget

        redessineListeView();

        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);

    }

    /**
     * Returns a new fragment with no arguments.
     */
    public static ParamsMaterielFragment newInstance() {
        return new ParamsMaterielFragment();
    }
}
