package org.syviro.skydivelogbook.beanloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.syviro.skydivelogbook.beans.TypeSaut;
import org.syviro.skydivelogbook.database.DAOBase;

/**
 * DAO for the TYPESAUT table; each public method opens the connection and closes it before
 * returning.
 */
public class TypeSautLoader extends DAOBase {

	private static TypeSautLoader instance = null;

	private TypeSautLoader(Context pContext) {
		super(pContext);
	}

	/**
	 * Lazily creates one shared instance; the context passed on the first call is kept and later
	 * arguments are ignored.
	 */
	public static TypeSautLoader getInstance(Context pContext) {
		if (instance==null) {
			instance = new TypeSautLoader(pContext);
		}
		return instance;
	}
	
	/**
	 * Re-reads the whole table on each call, so pos is an index into the list sorted by LIBELLE,
	 * not an ID; an out-of-range pos throws.
	 */
	public TypeSaut getTypeSaut(int pos) {
		ArrayList<TypeSaut> mesTypeSaut = getTypeSautListe();
		return mesTypeSaut.get(pos);
	}
	
	public ArrayList<TypeSaut> getTypeSautListe() {
		ArrayList<TypeSaut> mesTypeSaut = new ArrayList<TypeSaut>();
		open();
		// Distinct rows ordered by LIBELLE, so list positions follow alphabetical order.
		Cursor cursor = mDb.query(true,
				"TYPESAUT",
				new String[] {"ID", "LIBELLE"},
				null, null, null, null,"LIBELLE", null);        
		while (cursor.moveToNext()) {
			TypeSaut typeSaut = new TypeSaut();
			typeSaut.setId(cursor.getInt(cursor.getColumnIndex("ID")));
			typeSaut.setLibelle(cursor.getString(cursor.getColumnIndex("LIBELLE")));
			mesTypeSaut.add(typeSaut);
		}
		cursor.close();
		close();
		return mesTypeSaut;
	}
	
	// Retourne un code erreur : 
	// -2 Si le libellé est vide ou invalide
	// -3 si un type de saut porte le même nom
	//  1 si tout c'est bien passé
	public int addTypeSaut(String libelle) {
		// A null, empty or whitespace-only label is refused before the database is opened.
		if ((libelle==null) || (libelle.trim().length()==0)) {
			return ERROR_ITEM_VIDE;
		}		
		open();
		// Duplicate check is an exact match on the label as given, untrimmed.
		Cursor cursor = mDb.query(
				"TYPESAUT",                            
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
			mDb.insert("TYPESAUT", null, args);
			close();
			return SUCCESS;
		}		
	}
	
	// Retourne un code erreur : 
	// -2 Si le libellé est vide ou invalide
	// -3 si un jump type portant le même nom existe déja
	//  1 si tout c'est bien passé
	public int addTypeSaut(TypeSaut typeSaut) {
		// Same checks as the string overload, plus a null bean.
		if ((typeSaut==null)||(typeSaut.getLibelle()==null) || (typeSaut.getLibelle().trim().length()==0)) {
			return ERROR_ITEM_VIDE;
		}		
		open();
		Cursor cursor = mDb.query(
				"TYPESAUT",                            
				new String[] {"LIBELLE"}, 
				"LIBELLE=?",                           
				new String[] {typeSaut.getLibelle()},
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
			args.put("ID", typeSaut.getId());
			args.put("LIBELLE", typeSaut.getLibelle());  
			mDb.insert("TYPESAUT", null, args);
			close();
			return SUCCESS;
		}		
	}
	
	
	// Retourne un code erreur
	// -1 le TypeSaut est utilisé
	// 1 si la modification c'est bien passé	
	public int deleteTypeSaut(long id) {
		// Deletion is refused while any JUMP row still references this type.
		open();
		// On vérifie que le TypeSaut n'est pas utilisé pour un saut
		Cursor cursor = mDb.query(
				"JUMP", 
				new String[] {"ID"},
				"TYPESAUTID=?", new String[] {String.valueOf(id)}, 
				null, null, null);
		if (cursor.getCount()>0) {
			cursor.close();
			close();
			return ERROR;
		}
		else {
			cursor.close();
			mDb.delete("TYPESAUT", "ID=?", new String[] {String.valueOf(id)});
			close();
			return SUCCESS;
		}
	}
	
	
	
	// Retourne une erreur si 
	// -2 Le libelle est invalide
	// -3 Le nouveau libellé existe déja
	public int updateTypeSaut(long id, String nouveauLibelle) {
		// Only a non-null blank label is refused here; null goes on to the duplicate query.
		if ((nouveauLibelle!=null) && (nouveauLibelle.trim().length()==0)) {
			return ERROR_ITEM_VIDE;  // Libellé invalide (vide)
		}
		open();
		// On vérifie que ce libellé n'existe pas déja
		Cursor cursor = mDb.query(
				"TYPESAUT", 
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
			mDb.update("TYPESAUT", valeurs, "ID = ?", new String[] {String.valueOf(id)});		
			close();
			return SUCCESS;  // Modification réussie
		}

	}

	/**
	 * Removes every row without checking JUMP references.
	 */
	public void clear() {
		open();
		mDb.execSQL("DELETE FROM TYPESAUT;");
		close();		
	}
	
}
