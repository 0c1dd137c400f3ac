/*
 * Manages drop zone labels in the DROPZONE table through one shared instance, following the same
 * pattern as the aircraft table. Each query is wrapped in open() and close(). Before an insert or
 * rename, a lookup by exact label blocks duplicates. A zone referenced by JUMP.DROPZONEID is not
 * deleted. Results are DAOBase status codes.
 */
package org.syviro.skydivelogbook.beanloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.syviro.skydivelogbook.beans.DropZone;
import org.syviro.skydivelogbook.database.DAOBase;

public class DropZoneLoader extends DAOBase {

    /**
     * Set on the first getInstance call and reused afterwards, whatever Context later calls pass.
     */
    private static DropZoneLoader instance = null;

    public static DropZoneLoader getInstance(Context context){
        if(instance==null){
            instance = new DropZoneLoader(context);
        }
        return instance;
    }

    private DropZoneLoader(Context context) {
        super(context);
    }

    /**
     * Indexes a freshly loaded list, so pos is a position in LIBELLE order, not an ID.
     */
    public DropZone getDropZone(int pos){
        ArrayList<DropZone> liste = getDropZoneListe();
        return liste.get(pos);
    }

    public ArrayList<DropZone> getDropZoneListe(){
        ArrayList<DropZone> dropZoneList = new ArrayList<DropZone>();
        open();
        // Ordering by LIBELLE fixes the positions that getDropZone relies on.
        Cursor c = mDb.query(true,"DROPZONE",new String[]{"ID","LIBELLE"},null,null,null,null,"LIBELLE",null);
        while(c.moveToNext()){
            DropZone dz = new DropZone();
            dz.setId(c.getInt(c.getColumnIndex("ID")));
            dz.setLibelle(c.getString(c.getColumnIndex("LIBELLE")));
            dropZoneList.add(dz);
        }
        c.close();
        close();
        return dropZoneList;
    }

    public int addDropZone(String item){
        // Blank means empty after trimming, but the untrimmed text is what gets stored and
        // compared.
        if(item==null || item.trim().length()==0)
        {
            return ERROR_ITEM_VIDE;
        }
        open();
        // An exact match on LIBELLE means a duplicate, and the insert is skipped.
        Cursor c = mDb.query("DROPZONE",new String[]{"LIBELLE"},"LIBELLE=?",new String[]{item},null,null,null);
        if(c.getCount()>0){
            c.close();
            close();
            return ERROR_ITEM_EXISTE_DEJA;
        }
        else{
            c.close();
            ContentValues values = new ContentValues();
            values.put("LIBELLE",item);
            mDb.insert("DROPZONE",null,values);
            close();
            return SUCCESS;
        }

    }

    /**
     * Also writes the bean's ID, so the new row keeps the caller's key; the duplicate test uses
     * the label alone.
     */
    public int addDropZone(DropZone item){
        if(item==null || item.getLibelle()==null || item.getLibelle().trim().length()==0)
        {
            return ERROR_ITEM_VIDE;
        }
        open();
        Cursor c = mDb.query("DROPZONE",new String[]{"LIBELLE"},"LIBELLE=?",new String[]{item.getLibelle()},null,null,null);
        if(c.getCount()>0){
            c.close();
            close();
            return ERROR_ITEM_EXISTE_DEJA;
        }
        else{
            c.close();
            ContentValues values = new ContentValues();
            values.put("ID",item.getId());
            values.put("LIBELLE",item.getLibelle());
            mDb.insert("DROPZONE",null,values);
            close();
            return SUCCESS;
        }

    }

    public int deleteDropZone(long key){
        open();
        // Any jump still pointing at this zone makes the delete return ERROR without touching
        // DROPZONE.
        Cursor c = mDb.query("JUMP",new String[]{"ID"},"DROPZONEID=?",new String [] {String.valueOf(key)},null,null,null);
        if(c.getCount()>0){
            c.close();
            close();
            return ERROR;
        }
        else{
            c.close();
            mDb.delete("DROPZONE","ID=?",new String[]{String.valueOf(key)});
            close();
            return SUCCESS;
        }
    }

    public int updateDropZone(long key,String item){
        // Only a non-null label that trims to nothing is rejected here.
        if(item!=null && item.trim().length()==0){

            return ERROR_ITEM_VIDE;
        }
        open();
        // Because this searches all rows, renaming a zone to its current label returns
        // ERROR_ITEM_EXISTE_DEJA.
        Cursor c = mDb.query("DROPZONE",new String[]{"LIBELLE"},"LIBELLE=?",new String[]{item},null,null,null);
        if(c.getCount()>0){
            c.close();
            close();
            return ERROR_ITEM_EXISTE_DEJA;
        }
        else{
            c.close();
            ContentValues values = new ContentValues();
            values.put("LIBELLE",item);
            mDb.update("DROPZONE",values,"ID = ?",new String[]{String.valueOf(key)});
            close();
            return SUCCESS;
        }
    }
    public void clear()
    {
        // Removes all zones without checking JUMP references.
        open();
        mDb.execSQL("DELETE FROM DROPZONE;");
        close();
    }
}
