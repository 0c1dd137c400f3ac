/*
 * Manages the list of altitude values in the HAUTEUR table through one shared instance. Each query
 * runs between open() and close(). Values are numbers, so there is no blank check on the int
 * overloads. Duplicates are found by equal value before an insert or update, and an altitude used
 * by JUMP.HAUTEURID is not deleted.
 */
package org.syviro.skydivelogbook.beanloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.syviro.skydivelogbook.beans.Hauteur;
import org.syviro.skydivelogbook.database.DAOBase;

public class HauteurLoader extends DAOBase {
    /**
     * Built lazily by getInstance and shared from then on.
     */
    private static HauteurLoader instance = null;

    public static HauteurLoader getInstance(Context context){
        if(instance==null){
            instance = new HauteurLoader(context);
        }
        return instance;
    }

    private HauteurLoader(Context context) {
        super(context);
    }
    /**
     * Indexes a freshly loaded list, so pos is a position in HAUTEUR order; a pos out of range
     * throws IndexOutOfBoundsException.
     */
    public Hauteur getHauteur(int pos){
        ArrayList<Hauteur> liste = getHauteurListe();
        return liste.get(pos);
    }
    public ArrayList<Hauteur> getHauteurListe(){
        ArrayList<Hauteur> hauteurListe = new ArrayList<Hauteur>();

        open();
        // Sorted by the HAUTEUR value rather than by ID.
        Cursor c = mDb.query(true,"HAUTEUR",new String[]{"ID","HAUTEUR"},null,null,null,null,"HAUTEUR",null);
        while(c.moveToNext()){
            Hauteur h = new Hauteur();
            h.setId(c.getInt(c.getColumnIndex("ID")));
            h.setHauteur(c.getInt(c.getColumnIndex("HAUTEUR")));
            hauteurListe.add(h);
        }
        c.close();
        close();
        return hauteurListe;
    }

    /**
     * Accepts any int, including zero or negative values; only an equal existing value blocks the
     * insert.
     */
    public int addHauteur(int item){

        open();
        // The int is passed as a string bind argument and compared against the HAUTEUR column.
        Cursor c = mDb.query("HAUTEUR",new String[]{"HAUTEUR"},"HAUTEUR=?",new String[]{String.valueOf(item)},null,null,null);
        if(c.getCount()>0)
        {
            c.close();
            close();
            return ERROR_ITEM_EXISTE_DEJA;
        }
        else{
            c.close();
            ContentValues values = new ContentValues();
            values.put("HAUTEUR",item);
            mDb.insert("HAUTEUR",null,values);
            close();
            return SUCCESS;
        }

    }
    /**
     * Null is the only value rejected; the bean's ID is inserted along with its value.
     */
    public int addHauteur(Hauteur item){
        if(item==null){
            return ERROR_ITEM_VIDE;
        }
        open();
        Cursor c = mDb.query("HAUTEUR",new String[]{"HAUTEUR"},"HAUTEUR=?",new String[]{String.valueOf(item.getHauteur())},null,null,null);
        if(c.getCount()>0)
        {
            c.close();
            close();
            return ERROR_ITEM_EXISTE_DEJA;
        }
        else{
            c.close();
            ContentValues values = new ContentValues();
            values.put("ID",item.getId());
            values.put("HAUTEUR",item.getHauteur());
            mDb.insert("HAUTEUR",null,values);
            close();
            return SUCCESS;
        }
    }
    public int deleteHauteur(long id){
        open();
        // Returns ERROR while any jump references this altitude's ID.
        Cursor c = mDb.query("JUMP",new String[]{"ID"},"HAUTEURID=?",new String[]{String.valueOf(id)},null,null,null);
        if(c.getCount()>0){
            c.close();
            close();
            return ERROR;
        }
        else{
            c.close();
            mDb.delete("HAUTEUR","ID=?",new String[]{String.valueOf(id)});
            close();
            return SUCCESS;
        }
    }
    public int updateHauteur(long id,int item){
        open();
        // Every row is searched, so updating a row to the value it already holds returns
        // ERROR_ITEM_EXISTE_DEJA.
        Cursor c = mDb.query("HAUTEUR",new String[]{"HAUTEUR"},"HAUTEUR=?",new String[]{String.valueOf(item)},null,null,null);
        if(c.getCount()>0){
            c.close();
            close();
            return ERROR_ITEM_EXISTE_DEJA;
        }
        else{
            c.close();
            ContentValues values = new ContentValues();
            values.put("HAUTEUR",item);
            mDb.update("HAUTEUR",values,"ID = ?",new String[] {String.valueOf(id)});
            close();
            return SUCCESS;
        }
    }
    public void clear()
    {
        // Empties the table with no check of JUMP references.
        open();
        mDb.execSQL("DELETE FROM HAUTEUR;");
        close();
    }

}
