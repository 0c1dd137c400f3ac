/*
 * Lets the user enter or edit a wind tunnel session. dessiner fills the date label, the tunnel
 * spinner, the comment box and the duration from the launching Intent's extras, and the confirm
 * button checks the duration before addSoufletteItem builds one SoufletteItem. The activity
 * handles its own view clicks and dialog buttons, and currentDialog tells the shared
 * positive-button handler which dialog the press came from. The "action" extra decides whether
 * SoufletteItemLoader adds or updates the item. The activity then finishes with SUCCESS, or with
 * CANCEL from the cancel button.
 */
package org.syviro.skydivelogbook;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.syviro.skydivelogbook.beanloader.SoufletteItemLoader;
import org.syviro.skydivelogbook.beanloader.WindTunnelLoader;
import org.syviro.skydivelogbook.beans.SoufletteItem;
import org.syviro.skydivelogbook.beans.WindTunnel;

public class MainActivitySoufletteItem extends ActionBarActivity implements View.OnClickListener, DialogInterface.OnClickListener{
	
	/**
	 * Result codes reported to the caller through setResult.
	 */
	public final static int ERROR = -1;
	public final static int CANCEL = 0;
	public final static int SUCCESS = 1;

	private final static int DIALOG_DATE = 0;
	private final static int DIALOG_NB = 1;

    private Spinner spinnerWindTunnel = null;

    /**
     * Holds the id of the last dialog shown; -1 matches no case in the dialog handler.
     */
    private int currentDialog = -1; 
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_souflette);
        
        // Its selected position is used later as an index into WindTunnelLoader.
        this.spinnerWindTunnel = (Spinner) findViewById(R.id.spinnerWindTunnel);
        
        findViewById(R.id.button_soufletteconfirm).setOnClickListener(this);
        findViewById(R.id.button_souflettecancel).setOnClickListener(this);
        findViewById(R.id.textViexJumpItemDateSouflette).setOnClickListener(this);
        
        this.dessiner();
       
    }

	@Override
	public void onClick(View view){
		switch (view.getId()) {
        // The duration must be one to nine digits, which keeps Integer.parseInt in
        // addSoufletteItem from overflowing; "" or "12.5" shows a toast and nothing is saved. Any
        // valid duration saves at once, with no confirmation step.
        case R.id.button_soufletteconfirm:
            //récupération des valeurs dans un EditText
			if( ! ((EditText) findViewById(R.id.editTextDuree)).getText().toString().matches("[0-9]{1,9}")){
				Toast toast = Toast.makeText(this, R.string.message_souflette_number_wrong, Toast.LENGTH_SHORT);
				toast.show();
			}
			else{
				this.addSoufletteItem();
			}
			break;
        case R.id.button_souflettecancel:
        	setResult(CANCEL);
        	this.finish();
            break;
        case R.id.textViexJumpItemDateSouflette:
        	//dialog date picker
        	LayoutInflater factory = LayoutInflater.from(this);
		    View alertDialogView = factory.inflate(R.layout.dialog_date_picker, null);
		    DatePicker datePickerJump = (DatePicker) alertDialogView.findViewById(R.id.datePickerJump);
		    
		    
		    // Parsing the label back with the localized pattern lets the picker open on the shown
		    // date; on failure it opens on today.
		    SimpleDateFormat sdfLocal = new SimpleDateFormat(getString(R.string.date_format));
		    Calendar calendar = Calendar.getInstance();
		    try {
				calendar.setTime(sdfLocal.parse(((TextView)view).getText().toString()));
			} catch (ParseException e) {
				Log.d("Debug ParseException", e.getMessage());
			}
		    
		    
		    // Calendar months are zero-based, the same as DatePicker's.
		    datePickerJump.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		    // Création de l'AlertDialog
		    AlertDialog.Builder adb = new AlertDialog.Builder(this);
		 
		    // On affecte la vue, c'est à dire notre DatePicker
		    adb.setView(alertDialogView);
		 
		    //Listener
		    
		    adb.setPositiveButton(R.string.message_ok, this);
		    // Does nothing, so cancelling only closes the dialog.
		    adb.setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		    // On affiche la boite de dialogue
		    adb.show();
		    
		    // show() does not wait for the user, so this is set before OK can be pressed.
		    currentDialog = DIALOG_DATE;
            break;
		}
	}
	
	/**
	 * Builds a single item from the form, with the id from the Intent (0 when absent); an
	 * unparseable date label falls back to the current date. Precondition: the duration field
	 * passed the digit check.
	 */
	private void addSoufletteItem(){
		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
        Intent intent = getIntent();
        
        SoufletteItem soufletteItem = new SoufletteItem();
        long soufletteItemId = intent.getLongExtra("org.syviro.skydivelogbook.idSoufletteItem", 0);
        soufletteItem.setId(soufletteItemId);
        try {
        	soufletteItem.setDate(sdf.parse(((TextView) findViewById(R.id.textViexJumpItemDateSouflette)).getText().toString()));
		} catch (ParseException e) {
			soufletteItem.setDate(new Date());
		}
        // The spinner position is mapped back to a tunnel by index, which relies on the loader
        // keeping the same order as the list dessiner showed.
        soufletteItem.setWindTunnel(WindTunnelLoader.getInstance(this).getWindTunnel(spinnerWindTunnel.getSelectedItemPosition()));
        soufletteItem.setDuree(Integer.parseInt(((EditText) findViewById(R.id.editTextDuree)).getText().toString()));
        soufletteItem.setCommentaires(((EditText) findViewById(R.id.editTextCommentaires)).getText().toString());
        
        
        
        // action 0 : ajout, action 1 : modification
        if(intent.getIntExtra("org.syviro.skydivelogbook.action", 0) == SoufletteFragment.SOUFLETTE_ADD){
        	SoufletteItemLoader.getInstance(this).addSoufletteItem(soufletteItem);
        }
        if(intent.getIntExtra("org.syviro.skydivelogbook.action", 0) == SoufletteFragment.SOUFLETTE_EDIT){
        	SoufletteItemLoader.getInstance(this).updateSoufletteItem(soufletteItem);
        }
        // SUCCESS is reported whichever action extra was given.
        setResult(SUCCESS);
        this.finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		if(which == DialogInterface.BUTTON_POSITIVE){
			switch(currentDialog){
				case DIALOG_DATE:
					int year = ((DatePicker)((AlertDialog)dialog).findViewById(R.id.datePickerJump)).getYear();
					int month = ((DatePicker)((AlertDialog)dialog).findViewById(R.id.datePickerJump)).getMonth();
					int day = ((DatePicker)((AlertDialog)dialog).findViewById(R.id.datePickerJump)).getDayOfMonth();
					
					Calendar calendar = Calendar.getInstance();
					// Sets the date only; the time of day stays that of the moment the Calendar
					// was created.
					calendar.set(year, month, day);
					
					Date date = calendar.getTime();
					
					SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
					((TextView) findViewById(R.id.textViexJumpItemDateSouflette)).setText(sdf.format(date));
					break;
				case DIALOG_NB:
					addSoufletteItem();
					break;
			}
		}
	}
	
	/**
	 * Expects the date extra as day/month/year and shows it in the localized format; a parse
	 * failure is logged and the label keeps its layout text.
	 */
	private void dessiner(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat sdfLocal = new SimpleDateFormat(getString(R.string.date_format));
        Intent intent = getIntent();
        
        try {
			((TextView) findViewById(R.id.textViexJumpItemDateSouflette)).setText(sdfLocal.format(sdf.parse(intent.getStringExtra("org.syviro.skydivelogbook.date"))));
		} catch (ParseException e) {
			Log.d("Debug ParseException", e.getMessage());
		}
        
        ArrayList<WindTunnel> listeWindTunnels = WindTunnelLoader.getInstance(this).getWindTunnelListe();
        List<String> listeStringWindTunnels = new ArrayList<String>();
        for(int i = 0; i < listeWindTunnels.size(); i++){
        	listeStringWindTunnels.add(listeWindTunnels.get(i).getLibelle());
        }
        ArrayAdapter<String> adapterWindTunnel = new ArrayAdapter<String>(this, 
        		android.R.layout.simple_list_item_1, listeStringWindTunnels);
        this.spinnerWindTunnel.setAdapter(adapterWindTunnel);
        // When the requested tunnel id is absent or matches nothing, position 0 stays selected.
        long idWindTunnel = intent.getLongExtra("org.syviro.skydivelogbook.idWindTunnel", 0);
        int positionWindTunnel = 0;
        for(int i = 0; i < listeWindTunnels.size(); i++){
        	if(listeWindTunnels.get(i).getId() == idWindTunnel){
        		positionWindTunnel = i;
        		break;
        	}
        }
        this.spinnerWindTunnel.setSelection(positionWindTunnel);
        
        if(intent.getIntExtra("org.syviro.skydivelogbook.action", 0) == SoufletteFragment.SOUFLETTE_ADD){
        	setTitle(R.string.main_button_soufletteadd);
        }
        else if(intent.getIntExtra("org.syviro.skydivelogbook.action", 0) == SoufletteFragment.SOUFLETTE_EDIT){
        	setTitle(R.string.edit);
        }
        if(intent.getStringExtra("org.syviro.skydivelogbook.commentaires") != null){
        	((EditText) findViewById(R.id.editTextCommentaires)).setText(intent.getStringExtra("org.syviro.skydivelogbook.commentaires"));
        }
        // The duration arrives as a String extra and is copied only when present; otherwise the
        // field keeps its layout content.
        if(intent.getStringExtra("org.syviro.skydivelogbook.duree") != null){
        	((EditText) findViewById(R.id.editTextDuree)).setText(intent.getStringExtra("org.syviro.skydivelogbook.duree"));
        }
    }

    
}
