/*
 * Manages aircraft labels in the AVION table through one shared instance. Every query runs between
 * the inherited open() and close(), and its cursor is closed before the connection. Inserts and
 * renames first look the label up to keep labels unique, and a row still used by a JUMP row is not
 * deleted. Status codes come from DAOBase.
 */
package org.syviro.skydivelogbook.beanloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.syviro.skydivelogbook.beans.Avion;
import org.syviro.skydivelogbook.database.DAOBase;

/**
 * Singleton DAO for the AVION table; every method opens the connection itself and closes it before
 * returning.
 */
public class AvionLoader extends DAOBase {
    /**
     * Created on the first getInstance call; the Context passed to any later call is ignored.
     */
    private static AvionLoader instance = null;

    public static AvionLoader getInstance(Context context){
        if(instance==null){
            instance = new AvionLoader(context);
        }
        return instance;
    }

    private AvionLoader(Context context) {
        super(context);
    }

    /**
     * Reloads the whole list and indexes it, so pos follows the LIBELLE order; a pos outside
     * 0..size-1 throws IndexOutOfBoundsException.
     */
    public Avion getAvion(int pos){
        ArrayList<Avion> liste = getAvionListe();
        return liste.get(pos);
    }
    public ArrayList<Avion> getAvionListe() {
        ArrayList<Avion> listeAvion = new ArrayList<Avion>();
        open();
        // Sorted by LIBELLE, so list positions are alphabetical by label, not by ID.
        Cursor c = mDb.query(true, "AVION", new String[]{"ID", "LIBELLE"}, null, null, null, null, "LIBELLE", null);
        while (c.moveToNext()) {
            Avion avion = new Avion();
            avion.setId(c.getInt(c.getColumnIndex("ID")));
            avion.setLibelle(c.getString(c.getColumnIndex("LIBELLE")));
            listeAvion.add(avion);
        }
        c.close();
        close();
        return listeAvion;
    }

    public int addAvion(String item){
        // Only this emptiness test trims: " ABC " passes and is stored with its spaces, and a
        // later "ABC" will not match it below.
        if(item==null || item.trim().length()==0){
            return ERROR_ITEM_VIDE;
        }
        open();
        Cursor c = mDb.query("AVION",new String[]{"LIBELLE"},"LIBELLE=?",new String[]{item},null,null,null);
        if(c.getCount()>0)
        {
            c.close();
            close();
            return ERROR_ITEM_EXISTE_DEJA;
        }
        else {
            c.close();
            ContentValues values = new ContentValues();
            values.put("LIBELLE", item);
            mDb.insert("AVION",null,values);
            close();
            return SUCCESS;
        }

    }
    /**
     * Same checks as the String overload, but the bean's ID is also written, so the row keeps a
     * known key; duplicates are judged by label only.
     */
    public int addAvion(Avion item){
        if(item==null || item.getLibelle()==null || item.getLibelle().trim().length()==0){
            return ERROR_ITEM_VIDE;
        }
        open();
        Cursor c = mDb.query("AVION",new String[]{"LIBELLE"},"LIBELLE=?",new String[]{item.getLibelle()},null,null,null);
        if(c.getCount()>0)
        {
            c.close();
            close();
            return ERROR_ITEM_EXISTE_DEJA;
        }
        else {
            c.close();
            ContentValues values = new ContentValues();
            values.put("ID",item.getId());
            values.put("LIBELLE", item.getLibelle());
            mDb.insert("AVION",null,values);
            close();
            return SUCCESS;
        }

    }

    public int deleteAvion(long id){
        open();
        // Returns ERROR while any JUMP row has this ID in AVIONID, so this method never removes an
        // aircraft a jump still uses.
        Cursor c = mDb.query("JUMP",new String[]{"ID"},"AVIONID=?",new String[]{String.valueOf(id)},null,null,null);
        if(c.getCount()>0){
            c.close();
            close();
            return ERROR;
        }
        else{
            c.close();
            mDb.delete("AVION","ID=?",new String[]{String.valueOf(id)});
            close();
            return SUCCESS;
        }
    }

    public int updateAvion(long id, String item){
        // A null label skips this test; only a non-null blank label is rejected.
        if(item!=null && item.trim().length()==0){
            return ERROR_ITEM_VIDE;
        }
        open();
        // The lookup covers every row, including the one being renamed, so saving an unchanged
        // label returns ERROR_ITEM_EXISTE_DEJA.
        Cursor c = mDb.query("AVION",new String[]{"LIBELLE"},"LIBELLE=?",new String[]{item},null,null,null);
        if(c.getCount()>0){
            c.close();
            close();
            return ERROR_ITEM_EXISTE_DEJA;
        }
        else {
            c.close();
            ContentValues values = new ContentValues();
            values.put("LIBELLE", item);
            mDb.update("AVION", values, "ID = ?", new String[]{String.valueOf(id)});
            close();
            return SUCCESS;
        }
    }
    public void clear()
    {
        // Deletes every row without the JUMP check that deleteAvion makes.
        open();
        mDb.execSQL("DELETE FROM AVION;");
        close();
    }
}
