/*
 * Reads and writes jump records in the JUMP table. A jump row stores IDs pointing at the AVION,
 * HAUTEUR, DROPZONE, MATERIEL and TYPESAUT tables, which the other loaders maintain. Reading joins
 * the JUMP row to those tables and rebuilds the beans. Writing stores only the beans' IDs and the
 * date as "yyyy/MM/dd" text. Each operation runs between open() and close() on one shared
 * instance.
 */
package org.syviro.skydivelogbook.beanloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.syviro.skydivelogbook.beans.Avion;
import org.syviro.skydivelogbook.beans.DropZone;
import org.syviro.skydivelogbook.beans.Hauteur;
import org.syviro.skydivelogbook.beans.JumpItem;
import org.syviro.skydivelogbook.beans.Materiel;
import org.syviro.skydivelogbook.beans.TypeSaut;
import org.syviro.skydivelogbook.database.DAOBase;

public class JumpItemLoader extends DAOBase {

   /**
    * Created on the first getInstance call; later Contexts are ignored.
    */
   private static JumpItemLoader instance = null;

   public static JumpItemLoader getInstance(Context context){
       if(instance==null){
           instance = new JumpItemLoader(context);
       }
       return instance;
   }

    private JumpItemLoader(Context context){
        super(context);
    }
    /**
     * Indexes a freshly loaded list, so pos follows date order; a pos out of range throws
     * IndexOutOfBoundsException.
     */
    public JumpItem getJumpItem(int pos){
        ArrayList<JumpItem> liste = getJumpItemListe();
        return liste.get(pos);
    }

    public ArrayList<JumpItem> getJumpItemListe(){
        ArrayList<JumpItem> listeJump = new ArrayList<JumpItem>();
        // A new formatter is made per call; the pattern must match the one used by the write
        // methods, or stored dates will not parse back.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        open();
        // The WHERE clause is an inner join, so a jump whose ID in any of the five tables has no
        // match is left out of the result. Dates stored as zero-padded "yyyy/MM/dd" sort as text
        // in calendar order, e.g. "2019/03/05" before "2019/11/01".
        String sql = "SELECT JUMP.ID,JUMP.DATE,AVION.ID,AVION.LIBELLE,HAUTEUR.ID,HAUTEUR.HAUTEUR,DROPZONE.ID,DROPZONE.LIBELLE,MATERIEL.ID,MATERIEL.LIBELLE,MATERIEL.SURFACE,TYPESAUT.ID,TYPESAUT.LIBELLE,COMMENTAIRES FROM JUMP,AVION,HAUTEUR,DROPZONE,MATERIEL,TYPESAUT WHERE AVION.ID = JUMP.AVIONID AND HAUTEUR.ID = JUMP.HAUTEURID AND DROPZONE.ID = JUMP.DROPZONEID AND MATERIEL.ID=JUMP.MATERIELID AND TYPESAUT.ID=JUMP.TYPESAUTID ORDER BY JUMP.DATE;";
        Cursor c = mDb.rawQuery(sql,null);
        // Jump numbers are positions in date order, counted from 1, and are not stored.
        int compt = 1;
        while(c.moveToNext()){
            JumpItem ji = new JumpItem();
            // Columns are read by index because several share the names ID and LIBELLE; the
            // indexes follow the SELECT list above.
            ji.setId(c.getInt(0));
            ji.setNumero(compt);
            try {
                ji.setDate(sdf.parse(c.getString(1)));
            } catch (ParseException e) {
                // On a bad date string, the jump is still added with its date left unset.
                Log.d("Debug ParseException",e.getMessage());
            }

            //Avion
            Avion avion = new Avion();
            avion.setId(c.getInt(2));
            avion.setLibelle(c.getString(3));
            ji.setAvion(avion);
            //Hauteur
            Hauteur h = new Hauteur();
            h.setId(c.getInt(4));
            h.setHauteur(c.getInt(5));
            ji.setHauteur(h);
            //Drop Zone
            DropZone dz = new DropZone();
            dz.setId(c.getInt(6));
            dz.setLibelle(c.getString(7));
            ji.setDropZone(dz);
            //Materiel
            Materiel m = new Materiel();
            m.setId(c.getInt(8));
            m.setLibelleVoilePrincipale(c.getString(9));
            m.setSurfaceVoilePrincipale(c.getInt(10));
            ji.setMateriel(m);
            //Type de saut
            TypeSaut ts = new TypeSaut();
            ts.setId(c.getInt(11));
            ts.setLibelle(c.getString(12));
            ji.setTypeSaut(ts);
            //Commentaire
            ji.setCommentaires(c.getString(13));

            listeJump.add(ji);
            compt++;
        }
        c.close();
        close();
        return listeJump;
    }

    /**
     * Inserts the whole array inside one open/close. ID is not written, so each row gets the
     * database default key. Each jump needs a date and all five linked beans, or a
     * NullPointerException is thrown.
     */
    public void addJumpItem(JumpItem[] jumpList)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        open();
        for(int i=0;i<jumpList.length;i++) {
            ContentValues values = new ContentValues();
            values.put("DATE",sdf.format(jumpList[i].getDate()));
            values.put("DROPZONEID",jumpList[i].getDropZone().getId());
            values.put("HAUTEURID",jumpList[i].getHauteur().getId());
            values.put("AVIONID",jumpList[i].getAvion().getId());
            values.put("MATERIELID",jumpList[i].getMateriel().getId());
            values.put("TYPESAUTID",jumpList[i].getTypeSaut().getId());
            values.put("COMMENTAIRES",jumpList[i].getCommentaires());
            mDb.insert("JUMP",null,values);
        }
        close();
    }

    /**
     * Unlike the array overload, this writes the jump's own ID, so the row keeps the caller's key.
     */
    public void addJumpItem(JumpItem item)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        open();
        ContentValues values = new ContentValues();
        values.put("ID",item.getId());
        values.put("DATE",sdf.format(item.getDate()));
        values.put("DROPZONEID",item.getDropZone().getId());
        values.put("HAUTEURID",item.getHauteur().getId());
        values.put("AVIONID",item.getAvion().getId());
        values.put("MATERIELID",item.getMateriel().getId());
        values.put("TYPESAUTID",item.getTypeSaut().getId());
        values.put("COMMENTAIRES",item.getCommentaires());
        mDb.insert("JUMP",null,values);
        close();
    }

    public void deleteJumpItem(long id)
    {
        open();
        // No linked table is checked; only the JUMP row is removed.
        mDb.delete("JUMP","ID=?",new String[]{String.valueOf(id)});
        close();
    }
    /**
     * Overwrites every stored field of the row whose ID matches item.getId(); jump numbers are not
     * stored, so the next load renumbers by date.
     */
    public void updateJumpItem(JumpItem item)
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        open();
        ContentValues values = new ContentValues();
        values.put("DATE",sdf.format(item.getDate()));
        values.put("DROPZONEID",item.getDropZone().getId());
        values.put("HAUTEURID",item.getHauteur().getId());
        values.put("AVIONID",item.getAvion().getId());
        values.put("MATERIELID",item.getMateriel().getId());
        values.put("TYPESAUTID",item.getTypeSaut().getId());
        values.put("COMMENTAIRES",item.getCommentaires());
        mDb.update("JUMP",values,"ID = ?",new String[]{String.valueOf(item.getId())});
        close();
    }

    public String[] getJumpsInfo()
    {
        // Defaults of count "0" and an empty date, used only when the query returns no row.
        String[] val = {"0",""};

        open();
        // An aggregate query with no GROUP BY returns one row. On an empty table, COUNT gives 0
        // and MAX gives NULL, so val[1] becomes null rather than "".
        Cursor c = mDb.rawQuery("SELECT COUNT(*) AS NB,MAX(DATE) AS DATE FROM JUMP;",null);
        if(c.moveToNext())
        {
            // The count is returned as text, e.g. 0 becomes "0".
            val[0] = c.getInt(0)+"";
            val[1] = c.getString(1);
        }
        c.close();
        close();
        return val;
    }
    public void clear()
    {
        open();
        // Removes every jump; after this, the other loaders' delete checks find no references.
        mDb.execSQL("DELETE FROM JUMP;");
        close();

    }
}
