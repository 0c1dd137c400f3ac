/*
 * Writes the local logbook into database_skydivelogbook.dump in downloadDir as one SQL INSERT line
 * per list item, the format that ThreadLoadDump reads back. run() gathers the lists from eight
 * loader singletons and writes the six parameter tables first. It then writes the SOUFFLETTE and
 * JUMP rows, which refer to parameter rows by id. Failures go into the inherited error and
 * errorMsg fields, and an empty message to handler shows the result on the thread that created
 * this object.
 */
package org.syviro.skydivelogbook.threads.filemanagement;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.List;

import org.syviro.skydivelogbook.GestionFichiersFragment;
import org.syviro.skydivelogbook.R;
import org.syviro.skydivelogbook.beanloader.AvionLoader;
import org.syviro.skydivelogbook.beanloader.DropZoneLoader;
import org.syviro.skydivelogbook.beanloader.HauteurLoader;
import org.syviro.skydivelogbook.beanloader.JumpItemLoader;
import org.syviro.skydivelogbook.beanloader.MaterielLoader;
import org.syviro.skydivelogbook.beanloader.SoufletteItemLoader;
import org.syviro.skydivelogbook.beanloader.TypeSautLoader;
import org.syviro.skydivelogbook.beanloader.WindTunnelLoader;
import org.syviro.skydivelogbook.beans.Avion;
import org.syviro.skydivelogbook.beans.DropZone;
import org.syviro.skydivelogbook.beans.Hauteur;
import org.syviro.skydivelogbook.beans.JumpItem;
import org.syviro.skydivelogbook.beans.Materiel;
import org.syviro.skydivelogbook.beans.SoufletteItem;
import org.syviro.skydivelogbook.beans.TypeSaut;
import org.syviro.skydivelogbook.beans.WindTunnel;

public class ThreadSaveDump extends ThreadAncestor {
	/**
	 * Constructeur de la classe
	 * @param gestionFichiersFragment Le fragment appelant (pour adapter les messages et boites de dialogue)
	 */
	public ThreadSaveDump(GestionFichiersFragment gestionFichiersFragment) {
		super (gestionFichiersFragment) ;
	}
	
	/**
	 * Handle de mutation du thread
	 */
	private Handler handler = new Handler()  { 
		// The outcome is read from error, which run() sets before posting. A Handler built with no
		// Looper argument runs this on the Looper of the thread that constructed the object.
		public void handleMessage(Message msg) {
			gestionFichiersFragment.getProgressDialog().dismiss() ;

		// Affichage des messages
			switch (ThreadSaveDump.this.error)
			{
				// Erreur de lecture ou d'écriture du fichier de Dump
				case ACTION_EXCEPTION : {
					Toast.makeText(gestionFichiersFragment.getActivity(), ThreadSaveDump.this.errorMsg, Toast.LENGTH_SHORT).show() ;
					
					break ;
				}
				
				// Opération réussie
				case ACTION_OK : {
					// On success a long toast shows the localized text with nomStorage added after
					// a space.
					Toast.makeText(gestionFichiersFragment.getActivity(), gestionFichiersFragment.getString(R.string.bd_message_save)+" "+nomStorage, Toast.LENGTH_LONG).show() ;
					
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
		/*
		 * Création des dossiers nécessaires à la sauvegarde
		 */
		if (!downloadDir.exists())
		{
			// The result of mkdirs is not checked. If the directory still cannot be created, the
			// PrintWriter constructor throws FileNotFoundException and the catch below reports it.
			downloadDir.mkdirs() ;
		}

    	PrintWriter fileWriter = null ;
    	
    	// Création du fichier
		try {
			// PrintWriter(String) creates the file or truncates an existing one, so each save
			// replaces the previous dump completely.
			fileWriter = new PrintWriter(downloadDir.getAbsolutePath()+"/"+"database_skydivelogbook.dump") ;

			List<Avion> listeAvions = AvionLoader.getInstance(gestionFichiersFragment.getActivity()).getAvionListe() ;
			List<DropZone> listeDropZones = DropZoneLoader.getInstance(gestionFichiersFragment.getActivity()).getDropZoneListe() ;
			List<Hauteur> listeHauteurs = HauteurLoader.getInstance(gestionFichiersFragment.getActivity()).getHauteurListe() ;
			List<Materiel> listeMateriels = MaterielLoader.getInstance(gestionFichiersFragment.getActivity()).getMaterielListe() ;
			List<TypeSaut> listeTypeSauts = TypeSautLoader.getInstance(gestionFichiersFragment.getActivity()).getTypeSautListe() ;
			List<WindTunnel> listeWindTunnels = WindTunnelLoader.getInstance(gestionFichiersFragment.getActivity()).getWindTunnelListe() ;
	    	
			// Souflette
	    	List<SoufletteItem> listSoufletteSave = SoufletteItemLoader.getInstance(gestionFichiersFragment.getActivity()).getSoufletteItemListe() ;

	    	// Saut
	    	List<JumpItem> listJumpsSave = JumpItemLoader.getInstance(gestionFichiersFragment.getActivity()).getJumpItemListe() ;

			// Écriture des différentes tables de paramètre
	    	int i ;
	    	// Parameter tables are written before SOUFFLETTE and JUMP so that, when the file is
	    	// replayed top to bottom, the ids those rows reference are inserted first.
	    	for (i=0; i<listeAvions.size(); i++)
		    {
	    		// Single quotes in text are doubled for SQL string literals, so a label l'avion is
	    		// written as 'l''avion'.
	    		fileWriter.println("INSERT INTO AVION (ID,LIBELLE) VALUES ("+listeAvions.get(i).getId()+",'"+listeAvions.get(i).getLibelle().replaceAll("'", "''")+"');") ;
		    }
	    	for (i=0; i<listeDropZones.size(); i++)
		    {
	    		fileWriter.println("INSERT INTO DROPZONE (ID,LIBELLE) VALUES ("+listeDropZones.get(i).getId()+",'"+listeDropZones.get(i).getLibelle().replaceAll("'", "''")+"');") ;
		    }
	    	for (i=0; i<listeHauteurs.size(); i++)
		    {
	    		// The height is numeric, so it is written without quotes.
	    		fileWriter.println("INSERT INTO HAUTEUR (ID,HAUTEUR) VALUES ("+listeHauteurs.get(i).getId()+","+listeHauteurs.get(i).getHauteur()+");") ;
		    }
	    	for (i=0; i<listeMateriels.size(); i++)
		    {
	    		// MATERIEL takes the main canopy label, escaped, and its surface written unquoted
	    		// as a number.
	    		fileWriter.println("INSERT INTO MATERIEL (ID,LIBELLE,SURFACE) VALUES ("+listeMateriels.get(i).getId()+",'"+listeMateriels.get(i).getLibelleVoilePrincipale().replaceAll("'", "''")+"',"+listeMateriels.get(i).getSurfaceVoilePrincipale()+");") ;
		    }
	    	for (i=0; i<listeTypeSauts.size(); i++)
		    {
	    		fileWriter.println("INSERT INTO TYPESAUT (ID,LIBELLE) VALUES ("+listeTypeSauts.get(i).getId()+",'"+listeTypeSauts.get(i).getLibelle().replaceAll("'", "''")+"');") ;
		    }
	    	for (i=0; i<listeWindTunnels.size(); i++)
		    {
	    		fileWriter.println("INSERT INTO WINDTUNNEL (ID,LIBELLE) VALUES ("+listeWindTunnels.get(i).getId()+",'"+listeWindTunnels.get(i).getLibelle().replaceAll("'", "''")+"');") ;
		    }

	    	for (i=0; i<listSoufletteSave.size(); i++)
		    {
				// The date is formatted with the inherited sdfLocal and the wind tunnel is stored
				// only by its id. The comments are quoted with the same doubling of single quotes.
				fileWriter.println("INSERT INTO SOUFFLETTE (ID,DATE,TEMPS,WINDTUNNELID,COMMENTAIRES) VALUES ("+listSoufletteSave.get(i).getId()+",'"+sdfLocal.format(listSoufletteSave.get(i).getDate())+"',"+listSoufletteSave.get(i).getDuree()+","+listSoufletteSave.get(i).getWindTunnel().getId()+",'"+listSoufletteSave.get(i).getCommentaires().replaceAll("'", "''")+"');") ;
		    }
	    	for (i=0; i<listJumpsSave.size(); i++)
		    {
				// Each jump stores the ids of its drop zone, height, aircraft, equipment and jump
				// type, in the same order as the column list. Comments are escaped like the other
				// text fields.
				fileWriter.println("INSERT INTO JUMP (ID,DATE,DROPZONEID,HAUTEURID,AVIONID,MATERIELID,TYPESAUTID,COMMENTAIRES) VALUES ("+listJumpsSave.get(i).getId()+",'"+sdfLocal.format(listJumpsSave.get(i).getDate())+"',"+listJumpsSave.get(i).getDropZone().getId()+","+listJumpsSave.get(i).getHauteur().getId()+","+listJumpsSave.get(i).getAvion().getId()+","+listJumpsSave.get(i).getMateriel().getId()+","+listJumpsSave.get(i).getTypeSaut().getId()+",'"+listJumpsSave.get(i).getCommentaires().replaceAll("'", "''")+"');") ;
		    }

			// println never throws on a write failure, because PrintWriter only records it. For
			// that reason the writer is passed to checkWriteResult after close, once all buffered
			// output has been flushed.
			fileWriter.close() ;
			
			checkWriteResult(fileWriter) ;
		}
		catch (FileNotFoundException exc)
		{
			this.errorMsg = exc.getLocalizedMessage() ;
			this.error = ACTION_EXCEPTION ;
		}
		finally {
			// Closing here covers the exception path. A second close after the one above has no
			// effect on a PrintWriter.
			if (fileWriter!=null)
			{
				fileWriter.close() ;
			}
		}
		
		// Affichage 
		handler.sendEmptyMessage(0) ;
    }
}
