/*
 * Lets the user enter or edit skydive jumps. dessiner fills the date label, five spinners and the
 * comment box from the launching Intent's extras, and the confirm button checks the jump count
 * before addJumpItem builds the records. The activity is its own listener for both view clicks and
 * dialog buttons. currentDialog records which dialog was opened last, so the shared
 * positive-button handler knows whether to copy a picked date into the label or save the jumps.
 * Saving goes through JumpItemLoader as an add or an update, depending on the "action" extra, and
 * the activity then finishes with SUCCESS; the cancel button finishes with CANCEL.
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

import org.syviro.skydivelogbook.beanloader.AvionLoader;
import org.syviro.skydivelogbook.beanloader.DropZoneLoader;
import org.syviro.skydivelogbook.beanloader.HauteurLoader;
import org.syviro.skydivelogbook.beanloader.JumpItemLoader;
import org.syviro.skydivelogbook.beanloader.MaterielLoader;
import org.syviro.skydivelogbook.beanloader.TypeSautLoader;
import org.syviro.skydivelogbook.beans.Avion;
import org.syviro.skydivelogbook.beans.DropZone;
import org.syviro.skydivelogbook.beans.Hauteur;
import org.syviro.skydivelogbook.beans.JumpItem;
import org.syviro.skydivelogbook.beans.Materiel;
import org.syviro.skydivelogbook.beans.TypeSaut;

public class MainActivityJumpItem extends ActionBarActivity implements View.OnClickListener, DialogInterface.OnClickListener{
	
	/**
	 * Result codes passed to setResult so the caller can tell a save from a cancel.
	 */
	public final static int ERROR = -1;
	public final static int CANCEL = 0;
	public final static int SUCCESS = 1;

	/**
	 * Values stored in currentDialog; they only need to differ from each other and from the
	 * initial -1.
	 */
	private final static int DIALOG_DATE = 0;
	private final static int DIALOG_NB = 1;

    private Spinner spinnerAvion = null;
    private Spinner spinnerDropZone = null;
    private Spinner spinnerHauteur = null;
    private Spinner spinnerTypeSaut = null;
    private Spinner spinnerMateriel = null;

    /**
     * Set right after a dialog is shown and read when its positive button fires; it is -1 until
     * the first dialog, and -1 matches no case in the dialog handler.
     */
    private int currentDialog = -1; 
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity_jump_item);
        
        // Spinner positions are later used as indexes into the loaders, so these must stay bound
        // to the same adapters that dessiner fills.
        this.spinnerAvion = (Spinner) findViewById(R.id.spinnerAvion);
        this.spinnerDropZone = (Spinner) findViewById(R.id.spinnerDropZone);
        this.spinnerHauteur = (Spinner) findViewById(R.id.spinnerHauteur);
        this.spinnerTypeSaut = (Spinner) findViewById(R.id.spinnerTypeSaut);
        this.spinnerMateriel = (Spinner) findViewById(R.id.spinnerMateriel);
        
        findViewById(R.id.button_jumpconfirm).setOnClickListener(this);
        findViewById(R.id.button_jumpcancel).setOnClickListener(this);
        findViewById(R.id.textViexJumpItemDate).setOnClickListener(this);
        
        // Runs after the views are looked up, since it writes into the spinner fields.
        this.dessiner();
       
    }

	@Override
	public void onClick(View view){
		switch (view.getId()) {
        // The pattern accepts one to nine digits only, so the later Integer.parseInt cannot
        // overflow (at most 999999999); text such as "", "-3" or "1234567890" gets a toast
        // instead, while "0" passes.
        case R.id.button_jumpconfirm:
            //récupération des valeurs dans un EditText
			if( ! ((EditText) findViewById(R.id.editTextJumpNumber)).getText().toString().matches("[0-9]{1,9}")){
				Toast toast = Toast.makeText(this, R.string.message_jump_number_wrong, Toast.LENGTH_SHORT);
				toast.show();
			}
			else{
				// A count above 10 needs confirmation: "12" opens a dialog whose OK button reaches
				// the dialog handler with DIALOG_NB and saves there, while "5" saves at once.
				if(Integer.parseInt(((EditText) findViewById(R.id.editTextJumpNumber)).getText().toString()) > 10){
					AlertDialog.Builder nbDialogBuilder = new AlertDialog.Builder(this);
					nbDialogBuilder.setMessage(R.string.message_nb_too_high)
				    .setTitle("Confirmation")
				    .setPositiveButton(R.string.message_ok, this)
				    .setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int id) {
									// Cancelling leaves currentDialog at DIALOG_NB, which only
									// matters to a positive button.
									dialog.cancel();
									
								}
							});
				    AlertDialog nbDialog = nbDialogBuilder.create();
				    // affichage du message
				    nbDialog.show();
				    // show() returns without waiting for the user, so this is in place before OK
				    // can be pressed.
				    currentDialog = DIALOG_NB;
				}
				else{
					this.addJumpItem();
				}
			}
			break;
        case R.id.button_jumpcancel:
        	// Nothing is saved on this path.
        	setResult(CANCEL);
        	this.finish();
            break;
        case R.id.textViexJumpItemDate:
        	//dialog date picker
        	LayoutInflater factory = LayoutInflater.from(this);
		    View alertDialogView = factory.inflate(R.layout.dialog_date_picker, null);
		    DatePicker datePickerJump = (DatePicker) alertDialogView.findViewById(R.id.datePickerJump);
		    
		    // The label holds the date in the localized format, so it is parsed back with the same
		    // pattern; if parsing fails, the calendar keeps the current date and the picker opens
		    // on today.
		    SimpleDateFormat sdfLocal = new SimpleDateFormat(getString(R.string.date_format));
		    Calendar calendar = Calendar.getInstance();
		    try {
				calendar.setTime(sdfLocal.parse(((TextView)view).getText().toString()));
			} catch (ParseException e) {
				Log.d("Debug ParseException", e.getMessage());
			}
		    
		    
		    // Calendar.MONTH is zero-based, as DatePicker expects, so no adjustment is needed.
		    datePickerJump.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

		    // Création de l'AlertDialog
		    AlertDialog.Builder adb = new AlertDialog.Builder(this);
		 
		    // On affecte la vue, c'est à dire notre DatePicker
		    adb.setView(alertDialogView);
		 
		    //Listener
		    
		    adb.setPositiveButton(R.string.message_ok, this);
		    // The empty listener just lets the dialog close without involving the shared handler.
		    adb.setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			});
		    // On affiche la boite de dialogue
		    adb.show();
		    
		    currentDialog = DIALOG_DATE;
            break;
        case R.id.editTextJumpNumber:
        	((EditText) findViewById(R.id.editTextJumpNumber)).setText("");
        	break;
		}
		
	}
	
	/**
	 * Builds nbSauts JumpItem objects from the current form, all carrying the same id taken from
	 * the Intent (0 when absent), then hands them to the loader. Precondition: the count field
	 * already passed the digit check, otherwise parseInt throws.
	 */
	private void addJumpItem(){
		SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
        Intent intent = getIntent();
        
        int nbSauts = Integer.parseInt(((EditText) findViewById(R.id.editTextJumpNumber)).getText().toString());
        JumpItem[] jumpItems = new JumpItem[nbSauts];
        long jumpItemId = intent.getLongExtra("org.syviro.skydivelogbook.idJumpItem", 0);
        
        for(int i = 0; i < jumpItems.length; i++){
	        jumpItems[i] = new JumpItem();
	        jumpItems[i].setId(jumpItemId);
	        try {
				// An unparseable date label falls back to the current date rather than stopping
				// the save.
				jumpItems[i].setDate(sdf.parse(((TextView) findViewById(R.id.textViexJumpItemDate)).getText().toString()));
			} catch (ParseException e) {
				jumpItems[i].setDate(new Date());
			}
	        // Each lookup maps the spinner's position back to a bean by index, which relies on the
	        // loader's list order matching the order used to fill the adapter in dessiner.
	        jumpItems[i].setDropZone(DropZoneLoader.getInstance(this).getDropZone(spinnerDropZone.getSelectedItemPosition()));
	        jumpItems[i].setHauteur(HauteurLoader.getInstance(this).getHauteur(spinnerHauteur.getSelectedItemPosition()));
	        jumpItems[i].setMateriel(MaterielLoader.getInstance(this).getMateriel(spinnerMateriel.getSelectedItemPosition()));
	        jumpItems[i].setAvion(AvionLoader.getInstance(this).getAvion(spinnerAvion.getSelectedItemPosition()));
	        jumpItems[i].setTypeSaut(TypeSautLoader.getInstance(this).getTypeSaut(spinnerTypeSaut.getSelectedItemPosition()));
	        jumpItems[i].setCommentaires(((EditText) findViewById(R.id.editTextCommentaires)).getText().toString());
        }
        
        
        // action 0 : ajout, action 1 : modification
        if(intent.getIntExtra("org.syviro.skydivelogbook.action", 0) == JumpListFragment.JUMPITEM_ADD){
        	// All copies go to the loader in one call, so a count of 3 passes three items with the
        	// same date, drop zone, height, gear, plane, type and comments.
        	JumpItemLoader.getInstance(this).addJumpItem(jumpItems);
        }
        if(intent.getIntExtra("org.syviro.skydivelogbook.action", 0) == JumpListFragment.JUMPITEM_EDIT){
        	// In edit mode dessiner disables the count field, and only the first element is used
        	// for the update.
        	JumpItemLoader.getInstance(this).updateJumpItem(jumpItems[0]);
        }
        // SUCCESS is set whichever action extra was given.
        setResult(SUCCESS);
        this.finish();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		
		// Negative buttons use their own listeners and never reach here.
		if(which == DialogInterface.BUTTON_POSITIVE){
			switch(currentDialog){
				case DIALOG_DATE:
					// The picker is found through the dialog because it lives in the inflated
					// dialog view, not in the activity layout.
					int year = ((DatePicker)((AlertDialog)dialog).findViewById(R.id.datePickerJump)).getYear();
					int month = ((DatePicker)((AlertDialog)dialog).findViewById(R.id.datePickerJump)).getMonth();
					int day = ((DatePicker)((AlertDialog)dialog).findViewById(R.id.datePickerJump)).getDayOfMonth();
					
					Calendar calendar = Calendar.getInstance();
					// Only the date fields change; the time of day stays that of the moment the
					// Calendar was created.
					calendar.set(year, month, day);
					
					Date date = calendar.getTime();
					
					SimpleDateFormat sdf = new SimpleDateFormat(getString(R.string.date_format));
					((TextView) findViewById(R.id.textViexJumpItemDate)).setText(sdf.format(date));
					break;
				case DIALOG_NB:
					// Reached from the confirmation shown for counts above 10, so for those counts
					// the save happens here instead of in the click handler.
					addJumpItem();
					break;
			}
		}
	}
	
	/**
	 * The incoming date extra is expected as day/month/year and is redisplayed in the localized
	 * format that the rest of the activity parses and writes.
	 */
	private void dessiner(){
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		SimpleDateFormat sdfLocal = new SimpleDateFormat(getString(R.string.date_format));
        Intent intent = getIntent();
        
        try {
			((TextView) findViewById(R.id.textViexJumpItemDate)).setText(sdfLocal.format(sdf.parse(intent.getStringExtra("org.syviro.skydivelogbook.date"))));
		} catch (ParseException e) {
			// On a parse failure the label keeps its layout text.
			Log.d("Debug ParseException", e.getMessage());
		}
        
        ArrayList<DropZone> listeDropZone = DropZoneLoader.getInstance(this).getDropZoneListe();
        List<String> listeStringDropZone = new ArrayList<String>();
        for(int i = 0; i < listeDropZone.size(); i++){
        	listeStringDropZone.add(listeDropZone.get(i).getLibelle());
        }
        ArrayAdapter<String> adapterDropZone = new ArrayAdapter<String>(this, 
        		android.R.layout.simple_list_item_1, listeStringDropZone);
        this.spinnerDropZone.setAdapter(adapterDropZone);
        // The id extras default to 0; when no bean has the requested id, the loop leaves position
        // 0, so the first entry is selected.
        long idDropZone = intent.getLongExtra("org.syviro.skydivelogbook.idDropZone", 0);
        int positionDropZone = 0;
        for(int i = 0; i < listeDropZone.size(); i++){
        	if(listeDropZone.get(i).getId() == idDropZone){
        		positionDropZone = i;
        		break;
        	}
        }
        this.spinnerDropZone.setSelection(positionDropZone);
        
        ArrayList<Hauteur> listeHauteur = HauteurLoader.getInstance(this).getHauteurListe();
        List<String> listeStringHauteur = new ArrayList<String>();
        for(int i = 0; i < listeHauteur.size(); i++){
        	// Heights are shown as their value turned into text by string concatenation.
        	listeStringHauteur.add(""+listeHauteur.get(i).getHauteur());
        }
        ArrayAdapter<String> adapterHauteur = new ArrayAdapter<String>(this, 
        		android.R.layout.simple_list_item_1, listeStringHauteur);
        this.spinnerHauteur.setAdapter(adapterHauteur);
        long idHauteur = intent.getLongExtra("org.syviro.skydivelogbook.idHauteur", 0);
        int positionHauteur = 0;
        for(int i = 0; i < listeHauteur.size(); i++){
        	if(listeHauteur.get(i).getId() == idHauteur){
        		positionHauteur = i;
        		break;
        	}
        }
        this.spinnerHauteur.setSelection(positionHauteur);
        
        ArrayList<Materiel> listeMateriel = MaterielLoader.getInstance(this).getMaterielListe();
        List<String> listeStringMateriel = new ArrayList<String>();
        for(int i = 0; i < listeMateriel.size(); i++){
        	// Gear is labelled by main canopy name and surface joined with a space.
        	listeStringMateriel.add(listeMateriel.get(i).getLibelleVoilePrincipale()+" "+listeMateriel.get(i).getSurfaceVoilePrincipale());
        }
        ArrayAdapter<String> adapterMateriel = new ArrayAdapter<String>(this, 
        		android.R.layout.simple_list_item_1, listeStringMateriel);
        this.spinnerMateriel.setAdapter(adapterMateriel);
        long idMateriel = intent.getLongExtra("org.syviro.skydivelogbook.idMateriel", 0);
        int positionMateriel = 0;
        for(int i = 0; i < listeMateriel.size(); i++){
        	if(listeMateriel.get(i).getId() == idMateriel){
        		positionMateriel = i;
        		break;
        	}
        }
        this.spinnerMateriel.setSelection(positionMateriel);
        
        ArrayList<Avion> listeAvion = AvionLoader.getInstance(this).getAvionListe();
        List<String> listeStringAvion = new ArrayList<String>();
        for(int i = 0; i < listeAvion.size(); i++){
        	listeStringAvion.add(listeAvion.get(i).getLibelle());
        }
        ArrayAdapter<String> adapterAvion = new ArrayAdapter<String>(this, 
        		android.R.layout.simple_list_item_1, listeStringAvion);
        this.spinnerAvion.setAdapter(adapterAvion);
        long idAvion = intent.getLongExtra("org.syviro.skydivelogbook.idAvion", 0);
        int positionAvion = 0;
        for(int i = 0; i < listeAvion.size(); i++){
        	if(listeAvion.get(i).getId() == idAvion){
        		positionAvion = i;
        		break;
        	}
        }
        this.spinnerAvion.setSelection(positionAvion);
        
        ArrayList<TypeSaut> listeTypeSaut = TypeSautLoader.getInstance(this).getTypeSautListe();
        List<String> listeStringTypeSaut = new ArrayList<String>();
        for(int i = 0; i < listeTypeSaut.size(); i++){
        	listeStringTypeSaut.add(listeTypeSaut.get(i).getLibelle());
        }
        ArrayAdapter<String> adapterTypeSaut = new ArrayAdapter<String>(this, 
        		android.R.layout.simple_list_item_1, listeStringTypeSaut);
        this.spinnerTypeSaut.setAdapter(adapterTypeSaut);
        long idTypeSaut = intent.getLongExtra("org.syviro.skydivelogbook.idTypeSaut", 0);
        int positionTypeSaut = 0;
        for(int i = 0; i < listeTypeSaut.size(); i++){
        	if(listeTypeSaut.get(i).getId() == idTypeSaut){
        		positionTypeSaut = i;
        		break;
        	}
        }
        this.spinnerTypeSaut.setSelection(positionTypeSaut);
        
        // Edit mode disables the count field, so the user cannot change how many items addJumpItem
        // builds for an update.
        if(intent.getIntExtra("org.syviro.skydivelogbook.action", 0) == JumpListFragment.JUMPITEM_ADD){
        	setTitle(R.string.main_button_jumpadd);
        }
        else if(intent.getIntExtra("org.syviro.skydivelogbook.action", 0) == JumpListFragment.JUMPITEM_EDIT){
        	setTitle(R.string.edit);
        	findViewById(R.id.editTextJumpNumber).setEnabled(false);
        }
        // The comment extra is optional; without it the box keeps its layout content.
        if(intent.getStringExtra("org.syviro.skydivelogbook.commentaires") != null){
        	((EditText) findViewById(R.id.editTextCommentaires)).setText(intent.getStringExtra("org.syviro.skydivelogbook.commentaires"));
        }
    }

    
}
