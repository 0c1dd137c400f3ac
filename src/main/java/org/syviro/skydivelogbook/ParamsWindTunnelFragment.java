/*
 * Lists the wind-tunnel labels held by WindTunnelLoader and lets the user add, rename or delete
 * them through small dialogs. onActivityCreated hooks up the add button, fills the list from the
 * loader, and registers the list for a context menu with edit, delete, first-row and last-row
 * entries. The add button and each menu choice record the intended action and the chosen row in
 * two fields, then show a dialog whose OK press comes back to this fragment. That handler uses the
 * fields to pick addWindTunnel, updateWindTunnel or deleteWindTunnel. It redraws the list after
 * SUCCESS and shows a toast for the error codes it recognises.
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

import org.syviro.skydivelogbook.beanloader.WindTunnelLoader;
import org.syviro.skydivelogbook.beans.WindTunnel;
import org.syviro.skydivelogbook.database.DAOBase;

public class ParamsWindTunnelFragment extends Fragment implements
        View.OnClickListener, DialogInterface.OnClickListener {

    /**
     * Ids 700 to 704 serve both as menu item ids and as currentAction values.
     * ParamsTypeSautFragment uses 300 to 304, so each fragment's switch only matches the items it
     * added itself.
     */
    private static final int MENU_ADD = 700;
    private static final int MENU_EDIT = 701;
    private static final int MENU_DELETE = 702;
    private static final int MENU_FIRST = 703;
    private static final int MENU_LAST = 704;
    private ListView listView = null;

    /**
     * Row position chosen last in the context menu, or -1 before any choice and after the add
     * button. It is used as an index into the loader list when OK is pressed.
     */
    private int currentPosition = -1;
    /**
     * Holds the MENU_ constant of the dialog most recently opened, or -1 before any. Only edit,
     * delete and the add button set it; first and last leave it unchanged.
     */
    private int currentAction = -1;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View vue,
                                    ContextMenu.ContextMenuInfo menuInfos) {
        super.onCreateContextMenu(menu, vue, menuInfos);
        menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.edit);
        menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete);
        menu.add(Menu.NONE, MENU_FIRST, Menu.NONE, R.string.go_first);
        menu.add(Menu.NONE, MENU_LAST, Menu.NONE, R.string.go_last);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu was registered on a ListView, so its info is an AdapterContextMenuInfo whose
        // position is the long-pressed row, counted from 0.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // This is recorded for every item, before the switch, so that a later OK press can look
        // the same row up again.
        currentPosition = info.position;
        // The one-field dialog is created up front whatever the item is, but only the edit branch
        // shows it.
        View alertDialogView = LayoutInflater
                .from(getActivity()).inflate(R.layout.dialog_1_field, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setView(alertDialogView);
        adb.setPositiveButton(R.string.message_ok, this);
        adb.setNegativeButton(R.string.message_cancel, this);
        switch (item.getItemId()) {
            case MENU_EDIT:
                // The row is fetched by the adapter position, which matches the loader's list
                // because redessineListeView builds rows in that list's order.
                WindTunnel windTunnel = WindTunnelLoader.getInstance(getActivity())
                        .getWindTunnel(currentPosition);
                TextView label = (TextView) alertDialogView
                        .findViewById(R.id.dialog_1_textField);
                // The edit and add dialogs share this label text; only the action field tells them
                // apart.
                label.setText(R.string.title_activity_params_windtunnel);
                EditText et1 = (EditText) alertDialogView
                        .findViewById(R.id.dialog_1_editText);
                et1.setText("" + windTunnel.getLibelle());
                // Set before show, so pressing OK routes the new text to updateWindTunnel for this
                // row.
                currentAction = MENU_EDIT;
                adb.show();
                break;

            case MENU_DELETE:
                // The confirmation dialog carries no row; the OK handler fetches it from
                // currentPosition.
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
                // The last index is count minus one: with 3 rows, the selection becomes 2.
                listView.setSelection(listView.getAdapter().getCount() - 1);
                break;

            default:
                break;
        }
        // Every branch, handled or not, returns the superclass result. Fragment's default
        // implementation returns false, so items handled above are also reported as not consumed.
        return super.onContextItemSelected(item);
    }


    @Override
    public void onClick(View view) {
        // Runs for the add button, the only view this fragment registers for clicks. Its edit box
        // starts empty.
        View alertDialogView = LayoutInflater
                .from(getActivity()).inflate(R.layout.dialog_1_field, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
        adb.setView(alertDialogView);
        TextView label = (TextView) alertDialogView
                .findViewById(R.id.dialog_1_textField);
        label.setText(R.string.title_activity_params_windtunnel);
        currentAction = MENU_ADD;
        // The add dialog has no row, so -1 keeps the OK handler from looking one up.
        currentPosition = -1;
        adb.setPositiveButton(R.string.message_ok, this);
        // Cancel gets a listener that does nothing, so dismissing the add dialog leaves both
        // fields as they are.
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
        // Only OK acts. The edit and delete dialogs also send Cancel here, and it falls through
        // without effect.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            WindTunnel windTunnel = null;
            // The row is re-read at confirmation time. For add, currentPosition is -1 and
            // windTunnel stays null.
            if (currentPosition > -1) {
                windTunnel = WindTunnelLoader.getInstance(getActivity())
                        .getWindTunnel(currentPosition);
            }
            int returnCode;
            int returnCodeAdd;
            Toast toastItemVide;
            Toast toastItemExisteDeja;
            switch (currentAction) {
                case MENU_ADD:
                    // The typed text is taken from the dialog passed in, because the view inflated
                    // in onClick(View) is not kept. The loader answers with a DAOBase code.
                    returnCodeAdd = WindTunnelLoader
                            .getInstance(getActivity())
                            .addWindTunnel(
                                    ((EditText) ((AlertDialog) dialog)
                                            .findViewById(R.id.dialog_1_editText))
                                            .getText().toString());
                    // Only these three codes are matched. Any other code closes the dialog with no
                    // toast and no redraw.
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
                            // The toast repeats the typed label back, read again from the same
                            // edit field.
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
                    // The row id comes from the object fetched above. An edit dialog is only
                    // opened from a row, so currentPosition is a row index here.
                    returnCode = WindTunnelLoader
                            .getInstance(getActivity())
                            .updateWindTunnel(
                                    windTunnel.getId(),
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
                    // Any result other than SUCCESS is reported as the label being in use by a
                    // session, and the list is not redrawn.
                    returnCode = WindTunnelLoader.getInstance(getActivity())
                            .deleteWindTunnel(windTunnel.getId());
                    if (returnCode == DAOBase.SUCCESS) {
                        redessineListeView();
                    } else {
                        Toast toast = Toast
                                .makeText(
                                        getActivity(),
                                        "Erreur, "
                                                + windTunnel.getLibelle()
                                                + " est utilisé dans une sceance de soufflerie",
                                        Toast.LENGTH_SHORT);
                        toast.show();
                    }
                    break;
            }
        }
    }

    private void redessineListeView() {
        // Rebuilds the whole adapter from the loader's current list, showing one label per row in
        // list order. That order is what makes context-menu positions valid indexes for
        // getWindTunnel.
        ArrayList<WindTunnel> listeItems = WindTunnelLoader
                .getInstance(getActivity()).getWindTunnelListe();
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
        // attachToRoot is false because the fragment framework adds the returned view to container
        // itself.
        return inflater.inflate(R.layout.fragment_params_windtunnel, container,
                false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Button buttonWindTunnelAdd = (Button) getActivity().findViewById(
                R.id.button_WindTunneladd);
        buttonWindTunnelAdd.setOnClickListener(this);
        // listView must be assigned before redessineListeView and any menu handler run, since they
        // all use it.
        listView = (ListView) getActivity().findViewById(
                R.id.listViewListWindTunnel);
        redessineListeView();
        registerForContextMenu(listView);
    }

    /**
     * Returns a new fragment with no arguments bundle.
     */
    public static ParamsWindTunnelFragment newInstance() {
        ParamsWindTunnelFragment fragment = new ParamsWindTunnelFragment();
        return fragment;
    }

}
