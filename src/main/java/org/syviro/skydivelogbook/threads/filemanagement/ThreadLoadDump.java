/*
 * Restores the local logbook from database_skydivelogbook.dump in downloadDir by passing each
 * non-blank line to DataBaseLoader.loadData. run() reads the file twice: the first pass counts
 * lines to set the progress dialog's maximum. Only if that pass leaves error at zero is the local
 * data cleared and the file read again line by line. The outcome goes into the inherited error and
 * errorMsg fields, and an empty message to handler reports it on the thread that built this
 * object.
 */
package org.syviro.skydivelogbook.threads.filemanagement;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.syviro.skydivelogbook.GestionFichiersFragment;
import org.syviro.skydivelogbook.R;
import org.syviro.skydivelogbook.beanloader.DataBaseLoader;

public class ThreadLoadDump extends ThreadAncestor {
	/**
	 * Constructeur de la classe
	 * @param gestionFichiersFragment Le fregment appelant (pour adapter les messages et boites de dialogue)
	 */
	public ThreadLoadDump(GestionFichiersFragment gestionFichiersFragment) {
		super (gestionFichiersFragment) ;
	}
	
	/**
	 * Handle de mutation du thread
	 */
	private Handler handler = new Handler()  { 
		// The message carries nothing, because run() sets error before posting and this method
		// reads it from there. A Handler built with no Looper argument uses the Looper of the
		// constructing thread, so the dialog and toasts are handled on that thread.
		public void handleMessage(Message msg) {
			gestionFichiersFragment.getProgressDialog().dismiss() ;

		// Affichage des messages
			switch (ThreadLoadDump.this.error)
			{
				// Erreur de lecture ou d'écriture du fichier de Dump
				case ACTION_EXCEPTION : {
					Toast.makeText(gestionFichiersFragment.getActivity(), ThreadLoadDump.this.errorMsg, Toast.LENGTH_SHORT).show() ;
					
					break ;
				}
				
				// Erreur : Fichier non trouvé
				case ACTION_FILE_NOT_FOUND : {
					// nomStorage is added after the localized text, separated by a space.
					Toast.makeText(gestionFichiersFragment.getActivity(), 
						gestionFichiersFragment.getString(R.string.bd_load_file_not_exists)+" "+nomStorage, Toast.LENGTH_SHORT).show() ;
					
					break ;
				}
				
				// Opération réussie
				case ACTION_OK : {
					Toast.makeText(gestionFichiersFragment.getActivity(), gestionFichiersFragment.getString(R.string.bd_message_load_ok), Toast.LENGTH_SHORT).show();

					/*
					 * Mise à jour du widget à la fin du chargement
					 */
					Intent intent = new Intent() ;
					// This is broadcast only after a successful load, so receivers registered for
					// this action refresh once the new data is in place.
					intent.setAction("org.syviro.skydivelogbook.WIDGET_UPDATE") ;
					
					gestionFichiersFragment.getActivity().sendBroadcast(intent);
					
					break ;
				}
				
				default :
				{
					break ;
				}
			}
		} ;
	} ;
	
	public void run() {
    	// Création du fichier
		File fichierALire = new File(downloadDir.getAbsolutePath()+"/"+"database_skydivelogbook.dump") ;
		
		if (fichierALire.exists())
		{
			int nbLignes = 0 ;
			
			BufferedReader lecteur = null ;
			try { 
				lecteur = new BufferedReader(new FileReader(fichierALire)) ;
				String ligne = "" ;
				
				// The test runs before each read, so the final null read is counted too. A 3-line
				// file gives nbLignes 4, which matches the number of setProgress calls in the
				// second pass.
				while (ligne!=null)
				{
					ligne = lecteur.readLine() ;
					
					nbLignes++ ;
				}
				
				lecteur.close() ;
				
				gestionFichiersFragment.getProgressDialog().setMax(nbLignes) ;
				gestionFichiersFragment.getProgressDialog().setProgress(0) ;
			}
			catch (FileNotFoundException exc)
			{
				this.errorMsg = exc.getLocalizedMessage() ;
				this.error = ACTION_EXCEPTION ;
			}
			catch (IOException exc)
			{
				this.errorMsg = exc.getLocalizedMessage() ;
				this.error = ACTION_EXCEPTION ;
			}
			finally {
				
				try {
					if (lecteur!=null)
					{
						lecteur.close() ;
					}
				} catch (IOException exc) {
				}
			}
			
			// Only a file that could be read replaces the local data
			if (this.error==0)
			{
				// Destruction des données de la base local
				clearDatabaseParams() ;
				// All three clear calls finish before any line is loaded. An exception in the
				// second pass keeps only the lines loaded before it.
				clearDatabaseSouflette() ;
				clearDatabaseJumps() ;

				// Chargement des données
				try {
					lecteur = new BufferedReader(new FileReader(fichierALire)) ;
					String ligne = "" ;
				
					int ligneEnCours = 0 ;
					while (ligne!=null)
					{
						ligne = lecteur.readLine() ;

						ligneEnCours++ ;
					
						// The last call, made after the final null read, sets progress equal to
						// the maximum counted in the first pass.
						gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours) ;
					
						// Blank or whitespace-only lines still advance the progress but are not
						// sent to the loader.
						if (ligne!=null && ligne.trim().length()>0)
						{
							DataBaseLoader.getInstance(gestionFichiersFragment.getActivity()).loadData(ligne) ;	
						}
					}
				
					lecteur.close() ;
				
					// This is reached only when every line was read without an IOException.
					this.error = ACTION_OK ;
				}
				catch (FileNotFoundException exc)
				{
					this.errorMsg = exc.getLocalizedMessage() ;
					this.error = ACTION_EXCEPTION ;
				}
				catch (IOException exc)
				{
					this.errorMsg = exc.getLocalizedMessage() ;
					this.error = ACTION_EXCEPTION ;
				}
				finally {
				
					try {
						if (lecteur!=null)
						{
							lecteur.close() ;
						}
					} catch (IOException exc) {
					}
				}
			}
		}
		else
		{
			this.error = ACTION_FILE_NOT_FOUND ;
		}
			
		// Affichage 
		handler.sendEmptyMessage(0) ;
    }
}
