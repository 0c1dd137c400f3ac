package org.syviro.skydivelogbook.beanloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.syviro.skydivelogbook.beans.WindTunnel;
import org.syviro.skydivelogbook.database.DAOBase;

/**
 * DAO for the WINDTUNNEL table; each public method opens the connection and closes it before
 * returning.
 */
public class WindTunnelLoader extends DAOBase {

	private static WindTunnelLoader instance = null;

	private WindTunnelLoader(Context pContext) {
		super(pContext);
	}

	/**
	 * Lazily creates one shared instance; the context passed on the first call is kept and later
	 * arguments are ignored.
	 */
	public static WindTunnelLoader getInstance(Context pContext) {
		if (instance==null) {
			instance = new WindTunnelLoader(pContext);
		}
		return instance;
	}
	
	/**
	 * Re-reads the whole table on each call, so pos is an index into the list sorted by LIBELLE,
	 * not an ID; an out-of-range pos throws.
	 */
	public WindTunnel getWindTunnel(int pos) {
		ArrayList<WindTunnel> mesWindTunnels = getWindTunnelListe();
		return mesWindTunnels.get(pos);
	}
	
	public ArrayList<WindTunnel> getWindTunnelListe() {
		ArrayList<WindTunnel> mesWindTunnels = new ArrayList<WindTunnel>();
		open();
		// Distinct rows ordered by LIBELLE, so list positions follow alphabetical order.
		Cursor cursor = mDb.query(true,
				"WINDTUNNEL",
				new String[] {"ID", "LIBELLE"},
				null, null, null, null,"LIBELLE", null);        
		while (cursor.moveToNext()) {
			WindTunnel windTunnel = new WindTunnel();
			windTunnel.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			windTunnel.setLibelle(cursor.getString(cursor.getColumnIndex("LIBELLE")));
			mesWindTunnels.add(windTunnel);
		}
		cursor.close();
		close();
		return mesWindTunnels;
	}
	
	// Retourne un code erreur : 
	// -2 Si le libellé est vide ou invalide
	// -3 si un WindTunnel portant le même nom existe déja
	//  1 si tout c'est bien passé
	public int addWindTunnel(String libelle) {
		// A null, empty or whitespace-only label is refused before the database is opened.
		if ((libelle==null) || (libelle.trim().length()==0)) {
			return ERROR_ITEM_VIDE;
		}		
		open();
		// Duplicate check is an exact match on the label as given, untrimmed.
		Cursor cursor = mDb.query(
				"WINDTUNNEL",
				new String[] {"LIBELLE"}, 
				"LIBELLE=?",                           
				new String[] {libelle},
                null,
                null,                              
				null);
		if (cursor.getCount()>0) {
			cursor.close();
			close();
			return ERROR_ITEM_EXISTE_DEJA;
		}        
		else {
			cursor.close();
			ContentValues args = new ContentValues();
			args.put("LIBELLE", libelle);  
			mDb.insert("WINDTUNNEL", null, args);
			close();
			return SUCCESS;
		}		
	}
	
	// Retourne un code erreur : 
	// -2 Si le libellé est vide ou invalide
	// -3 si un WindTunnel portant le même nom existe déja
	//  1 si tout c'est bien passé
	public int addWindTunnel(WindTunnel windTunnel) {
		// Same checks as the string overload, plus a null bean.
		if ((windTunnel==null)||(windTunnel.getLibelle()==null) || (windTunnel.getLibelle().trim().length()==0)) {
			return ERROR_ITEM_VIDE;
		}		
		open();
		Cursor cursor = mDb.query(
				"WINDTUNNEL",
				new String[] {"LIBELLE"}, 
				"LIBELLE=?",                           
				new String[] {windTunnel.getLibelle()},
				null,
				null,                              
				null);
		if (cursor.getCount()>0) {
			cursor.close();
			close();
			return ERROR_ITEM_EXISTE_DEJA;
		}        
		else {
			cursor.close();
			ContentValues args = new ContentValues();
			// Unlike the string overload, the bean's ID is written, so the row keeps that ID
			// instead of a generated one.
			args.put("ID", windTunnel.getId());  
			args.put("LIBELLE", windTunnel.getLibelle());  
			mDb.insert("WINDTUNNEL", null, args);
			close();
			return SUCCESS;
		}		
	}
	

	// Retourne un code erreur
	// -1 If the wind tunnel is used
	// 1  if deletion succeeded
	public int deleteWindTunnel(long id) {
		// Deletion is refused while any SOUFFLETTE session row still references this tunnel.
		open();
		// On vérifie que le wind tunnel n'est pas utilisé pour une session
		Cursor cursor = mDb.query(
				"SOUFFLETTE",
				new String[] {"ID"},
				"WINDTUNNELID=?", new String[] {String.valueOf(id)},
				null, null, null);
		if (cursor.getCount()>0) {
			cursor.close();
			close();
			return ERROR;
		}
		else {
			cursor.close();
			mDb.delete("WINDTUNNEL", "ID=?", new String[] {String.valueOf(id)});
			close();
			return SUCCESS;
		}
	}
	
	
	
	// Returns an error if 
	// -2 label is empty
	// -3 new label already exists
	public int updateWindTunnel(long id, String nouveauLibelle) {
		// Only a non-null blank label is refused here; null goes on to the duplicate query.
		if ((nouveauLibelle!=null) && (nouveauLibelle.trim().length()==0)) {
			return ERROR_ITEM_VIDE;  // Libellé invalide (vide)
		}
		open();
		// On vérifie que ce libellé n'existe pas déja
		Cursor cursor = mDb.query(
				"WINDTUNNEL",
				new String[] {"LIBELLE"},
				"LIBELLE=?", new String[] {nouveauLibelle},
				null, null, null);
		if (cursor.getCount()>0) {
			cursor.close();
			close();
			return ERROR_ITEM_EXISTE_DEJA;  // Le libellé existe déja
		}
		else {	
			// On va changer le nom dans la base de donnée
			cursor.close();		
			ContentValues valeurs = new ContentValues();		
			valeurs.put("LIBELLE", nouveauLibelle);		
			// Updating an ID that does not exist still returns 1.
			mDb.update("WINDTUNNEL", valeurs, "ID = ?", new String[] {String.valueOf(id)});		
			close();
			return SUCCESS;  // Modification réussie
		}

	}

	/**
	 * Removes every row without checking SOUFFLETTE references.
	 */
	public void clear() {
		open();
		mDb.execSQL("DELETE FROM WINDTUNNEL;");
		close();		
	}
	
}
