/*
 * Shows the logbook's list of wind-tunnel sessions and lets the user add, edit, view, delete or
 * jump to entries. downloadData shows a blocking progress dialog and starts a thread; run fills
 * listeItems from SoufletteItemLoader and messages handler, which dismisses the dialog and calls
 * redessineListeView to rebuild the adapter. The add button and the edit menu start
 * MainActivitySoufletteItem with extras and a request code, and a SUCCESS result reloads the list.
 * Delete and go-to open a dialog whose OK button comes back to onClick(DialogInterface, int),
 * which acts on the currentAction and currentPosition left by the context menu.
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
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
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

import org.syviro.skydivelogbook.beanloader.SoufletteItemLoader;
import org.syviro.skydivelogbook.beanloader.WindTunnelLoader;
import org.syviro.skydivelogbook.beans.SoufletteItem;

/**
 * One instance serves as the add button's listener, the listener for dialog buttons and list rows,
 * and the Runnable of the loading thread.
 */
public class SoufletteFragment extends Fragment implements OnClickListener, DialogInterface.OnClickListener, AdapterView.OnItemClickListener, Runnable {

	private Button buttonSoufletteAdd=null;
	
	private ListView listView=null;
	/**
	 * List position of the row whose context menu was last opened, or -1 before any; dialog
	 * callbacks and onActivityResult read it later.
	 */
	private int currentPosition=-1;
	/**
	 * Tells onClick(DialogInterface, int) which dialog its OK click came from (MENU_DELETE or
	 * MENU_GOTO); it is set before that dialog is shown.
	 */
	private int currentAction=-1;
	/**
	 * Replaced by the worker thread in run; its indices match list positions because
	 * redessineListeView adds rows in the same order.
	 */
	ArrayList<SoufletteItem> listeItems;

	/**
	 * Used both as the "action" extra sent to the item screen and as the request code that
	 * onActivityResult checks.
	 */
	public static final int SOUFLETTE_ADD=0;
	public static final int SOUFLETTE_EDIT=1;
		
	private static final int MENU_EDIT=801;
	private static final int MENU_DETAILS=802;
	private static final int MENU_DELETE=803;
	private static final int MENU_FIRST=804;
	private static final int MENU_LAST=805;
	private static final int MENU_GOTO=806;
	private static final int MENU_DESELECT_ALL=807;
	
	/**
	 * Set by downloadData and dismissed by handler or onDestroyView.
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * Runs on the thread that created the fragment, so the list is redrawn on the UI thread after
	 * the loader returns; an IllegalArgumentException from dismiss is swallowed, which covers a
	 * dialog whose window is already gone. A view destroyed while the list loaded (a rotation,
	 * say) is not redrawn.
	 */
	private Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				progressDialog.dismiss();
				if (listView!=null) redessineListeView();
			} catch(IllegalArgumentException e){
			}
		}
	};

	@Override
	public void onCreateContextMenu(ContextMenu menu, View vue, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, vue, menuInfo);
				
		SparseBooleanArray selectedItems = listView.getCheckedItemPositions();
		
		// With two or more checked rows only batch actions are offered; otherwise the menu acts on
		// the long-pressed row. This count is reliable only because onItemClick prunes unchecked
		// entries.
		if (selectedItems.size()>1) {
			menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete);
			menu.add(Menu.NONE, MENU_DESELECT_ALL, Menu.NONE, R.string.deselect_all);			
		} else {
			menu.add(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.edit);
			menu.add(Menu.NONE, MENU_DETAILS, Menu.NONE, R.string.details);
			menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.delete);
			menu.add(Menu.NONE, MENU_FIRST, Menu.NONE, R.string.go_first);
			menu.add(Menu.NONE, MENU_LAST, Menu.NONE, R.string.go_last);
			menu.add(Menu.NONE, MENU_GOTO, Menu.NONE, R.string.goto_element);
		}
	}		

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SparseBooleanArray selectedItems = listView.getCheckedItemPositions();
		
		// An unchecked row stays in the array as a false entry; removing it keeps size() equal to
		// the number of checked rows, which the size()>1 tests depend on.
		if (!selectedItems.get(position)) {
	        selectedItems.delete(position);
	    }
	}	
	
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		SoufletteItem soufletteItemEdit;
		Intent mainActivitySoufletteItem;
		SimpleDateFormat sdfEdit;
		
		// Kept for every menu item, since dialog callbacks and the edit result need the row after
		// this method returns.
		currentPosition = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
		
		switch (item.getItemId()) {
		
			case MENU_EDIT:
				soufletteItemEdit=SoufletteItemLoader.getInstance(getActivity()).getSoufletteItem(currentPosition);
				
				mainActivitySoufletteItem=new Intent(getActivity(), MainActivitySoufletteItem.class);

				// Uses a fixed dd/MM/yyyy pattern, the same as the add path, rather than the
				// localized date_format used for display.
				sdfEdit=new SimpleDateFormat("dd/MM/yyyy");

				mainActivitySoufletteItem.putExtra("org.syviro.skydivelogbook.idSoufletteItem", soufletteItemEdit.getId());
				mainActivitySoufletteItem.putExtra("org.syviro.skydivelogbook.date", sdfEdit.format(soufletteItemEdit.getDate()));
				// Duration is sent as a String, here as on add, because the receiving screen reads
				// a String extra.
				mainActivitySoufletteItem.putExtra("org.syviro.skydivelogbook.duree", ""+soufletteItemEdit.getDuree());		

				mainActivitySoufletteItem.putExtra("org.syviro.skydivelogbook.idWindTunnel", soufletteItemEdit.getWindTunnel().getId());
				mainActivitySoufletteItem.putExtra("org.syviro.skydivelogbook.commentaires", soufletteItemEdit.getCommentaires());
				
				mainActivitySoufletteItem.putExtra("org.syviro.skydivelogbook.action", SoufletteFragment.SOUFLETTE_EDIT);

				// The SOUFLETTE_EDIT request code makes onActivityResult reselect currentPosition
				// on success.
				startActivityForResult(mainActivitySoufletteItem, SOUFLETTE_EDIT);
				break;
			
			case MENU_DETAILS:
				AlertDialog.Builder detailsDialogBuilder=new AlertDialog.Builder(getActivity());
				
				SoufletteItem soufletteItem=SoufletteItemLoader.getInstance(getActivity()).getSoufletteItem(currentPosition);
				
				SimpleDateFormat sdf=new SimpleDateFormat(getString(R.string.date_format));
				
				// Built from the loaded item; a session of 1 hour 30 minutes shows as "Duree : 1 h
				// 30".
				String message="Session no "+soufletteItem.getNumero()+
						"\nDate : "+sdf.format(soufletteItem.getDate())+
						"\nDuree : "+soufletteItem.getDureeHeures()+" h "+soufletteItem.getDureeMinutes()+
						"\nSoufflette : "+soufletteItem.getWindTunnel().getLibelle()+
						"\nComments : "+soufletteItem.getCommentaires();
				
				detailsDialogBuilder.
					setMessage(message)
					.setTitle(R.string.details)
			   	 	.setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
			   	 		public void onClick(DialogInterface dialog,int id) {
			   	 			dialog.cancel();
			   	 		}
					});
				
				detailsDialogBuilder.create().show();
				break;
				
			case MENU_DELETE:
				// définition de la demande de confirmation de la suppression
				this.currentAction=MENU_DELETE;
				
				AlertDialog.Builder deleteDialogBuilder=new AlertDialog.Builder(getActivity());
				
				SparseBooleanArray selectedItems = listView.getCheckedItemPositions();
				
				// Both variants set this fragment as the OK listener, so the deletion itself runs
				// in onClick(DialogInterface, int); with three checked rows the count 3 is
				// formatted into message_delete_items.
				if (selectedItems.size()>1) {
					deleteDialogBuilder.
						setMessage(getString(R.string.message_delete_items, selectedItems.size()))
						.setTitle("Confirmation")
				   	 	.setPositiveButton(R.string.message_ok, this)
						.setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						}
				   );
				} else {
					deleteDialogBuilder.
						setMessage(R.string.message_delete)
						.setTitle("Confirmation")
				   	 	.setPositiveButton(R.string.message_ok, this)
						.setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								dialog.cancel();
							}
						}
					);
				}
				deleteDialogBuilder.create().show();
				break;

			case MENU_FIRST:
				this.listView.setSelection(0);
				break;
				
			case MENU_LAST:
				// The last row is count-1: with 12 rows this selects position 11.
				this.listView.setSelection(this.listView.getAdapter().getCount()-1);
				break;
				
			case MENU_GOTO:
				// création la boite de dialogue avec un layout perso
				LayoutInflater factory=LayoutInflater.from(getActivity());
				View alertDialogView=factory.inflate(R.layout.dialog_1_field, null);
	
				AlertDialog.Builder adb=new AlertDialog.Builder(getActivity());
				adb.setView(alertDialogView);
				adb.setPositiveButton(R.string.message_ok, this);
				adb.setNegativeButton(R.string.message_cancel, this);
				
				((TextView)alertDialogView.findViewById(R.id.dialog_1_textField)).setText(R.string.goto_element);
				((EditText)alertDialogView.findViewById(R.id.dialog_1_editText)).setText(""+(currentPosition+1));
				((EditText)alertDialogView.findViewById(R.id.dialog_1_editText)).setInputType(InputType.TYPE_CLASS_NUMBER);
	
				// Must be set before show so the OK click is routed to the go-to case.
				currentAction=MENU_GOTO;
	
				adb.show();
				break;

			case MENU_DESELECT_ALL:
				// Clears every check, then rebuilds the list.
				listView.getCheckedItemPositions().clear();
				redessineListeView();
				break;
				
			default:break;
		}
		return super.onContextItemSelected(item);
	}	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_souflette_list, container, false);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
	
		// Views are looked up through the activity, which holds the inflated layout by the time
		// onActivityCreated runs.
		buttonSoufletteAdd=(Button) getActivity().findViewById(R.id.button_soufletteadd); 
		buttonSoufletteAdd.setOnClickListener(this);
		listView=(ListView)getActivity().findViewById(R.id.listViewListSouflette);
		listView.setOnItemClickListener(this);
		
		
		// A list saved before recreation is redrawn directly; with none saved (for example, if the
		// load had not finished), the list is loaded again.
		if (savedInstanceState!=null && savedInstanceState.getSerializable("listeItems")!=null) {
			listeItems=(ArrayList<SoufletteItem>) savedInstanceState.getSerializable("listeItems");
			redessineListeView();
		} else {
			downloadData();
		}
		registerForContextMenu(listView);
	}

	public void onSaveInstanceState (Bundle savedInstancestate) {
		// Lets a rotation rebuild the list without reloading; a null field is stored as null and
		// triggers a reload.
		savedInstancestate.putSerializable("listeItems", listeItems);
	}
	
	@Override
	public void onDestroyView() {
		buttonSoufletteAdd=null;
		// A null listView tells handler not to redraw into a view that is gone.
		listView=null;
		// A load still running must not leave its dialog on a screen that is gone.
		if (progressDialog!=null) progressDialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onClick(View view) {
		Intent mainActivitySoufletteItem;
		SimpleDateFormat sdf;
		ArrayList<SoufletteItem> listeItems;
		Toast toast;
		
		if (view.getId()==R.id.button_soufletteadd) {

			// Adding needs at least one wind tunnel; with none, only a toast is shown.
			if (WindTunnelLoader.getInstance(getActivity()).getWindTunnelListe().size()==0) {
				toast=Toast.makeText(getActivity(), getString(R.string.message_error_nb_windtunnel), Toast.LENGTH_SHORT);
				toast.show();
			} else {
				// This local list shadows the field and is fetched synchronously on the UI thread.
				listeItems=SoufletteItemLoader.getInstance(getActivity()).getSoufletteItemListe();
			
				mainActivitySoufletteItem=new Intent(getActivity(), MainActivitySoufletteItem.class);

				sdf=new SimpleDateFormat("dd/MM/yyyy");

				// Récupération de la date du dernier saut
				if (listeItems.size()>0) {
					// The new entry is prefilled from the last session's date, duration and
					// tunnel; an empty log only sends today's date.
					mainActivitySoufletteItem.putExtra("org.syviro.skydivelogbook.date", sdf.format(listeItems.get(listeItems.size()-1).getDate()));
					mainActivitySoufletteItem.putExtra("org.syviro.skydivelogbook.duree", ""+listeItems.get(listeItems.size()-1).getDuree());		
	
					mainActivitySoufletteItem.putExtra("org.syviro.skydivelogbook.idWindTunnel", listeItems.get(listeItems.size()-1).getWindTunnel().getId());
				} else {
					mainActivitySoufletteItem.putExtra("org.syviro.skydivelogbook.date", sdf.format(new Date()));						
				}
				mainActivitySoufletteItem.putExtra("org.syviro.skydivelogbook.action", SoufletteFragment.SOUFLETTE_ADD);
				
				startActivityForResult(mainActivitySoufletteItem, SOUFLETTE_ADD);
			}
		}
	}	
	
	public void onActivityResult (int requestCode, int resultCode, Intent data) {
		Toast toast;
		
		// On success the list is reloaded: an add selects the last row, and an edit returns to the
		// edited row.
		if (resultCode==MainActivitySoufletteItem.SUCCESS) {
			downloadData();
			if (requestCode==SOUFLETTE_ADD) listView.setSelection(this.listView.getAdapter().getCount()-1);
			if (requestCode==SOUFLETTE_EDIT) listView.setSelection(currentPosition);
		}
		if (resultCode==MainActivitySoufletteItem.ERROR) {
			// Erreur à l'ajout ou à la modif
			toast=Toast.makeText(getActivity(), "ERROR !!!", Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		SoufletteItem soufletteItem=null;

		// The cancel button of the go-to dialog also points here and gets ignored.
		if (which==DialogInterface.BUTTON_POSITIVE) {
			// The long-pressed row is fetched only when a position is known; the single-row delete
			// below uses it.
			if (currentPosition>-1) soufletteItem=SoufletteItemLoader.getInstance(getActivity()).getSoufletteItem(currentPosition);

			switch (this.currentAction) {
				case MENU_DELETE:
					SparseBooleanArray selectedItems = listView.getCheckedItemPositions();
					// Entries whose value is false are skipped, and keyAt gives the list position
					// that indexes listeItems. Deleting by id keeps later positions valid: with
					// rows 2 and 5 checked, listeItems.get(2) and listeItems.get(5) are looked up
					// before any reload.
					if (selectedItems.size()>1) {
						  for (int i = 0; i < selectedItems.size(); i++) {
						    if (selectedItems.valueAt(i)) {
						    	SoufletteItemLoader.getInstance(getActivity()).deleteSoufletteItem(listeItems.get(selectedItems.keyAt(i)).getId());
						    }
						 }
				    } else {
				    	// With at most one checked row, the long-pressed row is deleted even if a
				    	// different row is checked.
				    	SoufletteItemLoader.getInstance(getActivity()).deleteSoufletteItem(soufletteItem.getId());
				    }
					
					downloadData();
					listView.setSelection(currentPosition);
					
					break;
					
				case MENU_GOTO:
					// The entry is 1-based and setSelection is 0-based; an empty field selects
					// nothing.
					try {
						// Entering 7 selects position 6.
						this.listView.setSelection(Integer.parseInt(((EditText)((AlertDialog)dialog).findViewById(R.id.dialog_1_editText)).getText().toString())-1);
					} catch(NumberFormatException e){
					}
					break;
				
				default:break;
			}
		}
	}  

	/**
	 * Rebuilds the adapter from listeItems with two lines per row: text1 as "no:<numero>-><date>
	 * <tunnel label>" and text2 as "<hours> h <minutes>". The activated layout highlights checked
	 * rows, and the list is scrolled to its end.
	 */
	private void redessineListeView() {
		
		List<HashMap<String, String>> liste=new ArrayList<HashMap<String,String>>();
		ListAdapter adapter;

		// Création de la ArrayList qui nous permettra de remplir la listView
        
		HashMap<String, String> element; 

		SimpleDateFormat sdf=new SimpleDateFormat(getString(R.string.date_format));
		
		for (int i=0;i<listeItems.size();i++) {
			element=new HashMap<String, String>();
			element.put("text1", "no:"+listeItems.get(i).getNumero()+"->"+sdf.format(listeItems.get(i).getDate())+" "+listeItems.get(i).getWindTunnel().getLibelle());
			element.put("text2", listeItems.get(i).getDureeHeures()+" h "+listeItems.get(i).getDureeMinutes());
			liste.add(element);
		}

		adapter=new SimpleAdapter(getActivity(), 
				liste, 
				android.R.layout.simple_list_item_activated_2,
				new String[] {"text1", "text2"}, 
				new int[] {android.R.id.text1, android.R.id.text2});

		listView.setAdapter(adapter);
		listView.setSelection(this.listView.getAdapter().getCount()-1);
	}	
	
	public static SoufletteFragment newInstance() {
		return new SoufletteFragment();
	}

	
	private void downloadData() {
		// Indeterminate and not cancelable, so only handler or onDestroyView close it.
		progressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_download_title), getString(R.string.message_download_text), true, false);
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		// Runs on the worker thread; the empty message is then handled on the thread that created
		// handler.
		listeItems=SoufletteItemLoader.getInstance(getActivity()).getSoufletteItemListe();
		
		handler.sendEmptyMessage(0);
	}
}
