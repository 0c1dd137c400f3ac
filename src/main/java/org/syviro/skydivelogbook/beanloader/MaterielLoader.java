package org.syviro.skydivelogbook.beanloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import org.syviro.skydivelogbook.beans.Materiel;
import org.syviro.skydivelogbook.database.DAOBase;

/**
 * MaterielLoader
 * class used to manage parachute table
 */
public class MaterielLoader extends DAOBase {
    /**
     * Single shared loader; it is created by the first getInstance call and reused for every later
     * call.
     */
    private static MaterielLoader instance = null;

    private MaterielLoader(Context pContext) {
        super(pContext);
    }

    /**
     * Builds the loader with the first context passed in. Later calls return that same loader and
     * ignore their own context argument.
     */
    public static MaterielLoader getInstance(Context context) {
        if (instance == null) {
            instance = new MaterielLoader(context);
        }
        return instance;
    }

    /**
     * Return a parachute at a given position
     *
     * @param position
     * @return Materiel
     */
    public Materiel getMateriel(int position) {
        // The whole table is read again on every call. A position outside the list size makes get
        // throw IndexOutOfBoundsException.
        ArrayList<Materiel> listeMateriel = getMaterielListe();
        return listeMateriel.get(position);
    }

    /**
     * Return the parachute List
     *
     * @return ArrayList<Materiel>
     */
    public ArrayList<Materiel> getMaterielListe() {
        ArrayList<Materiel> listeMateriel = new ArrayList<Materiel>();
        open();
        // Rows come back sorted by LIBELLE and then SURFACE. A position given to getMateriel
        // refers to this order, not to ID order.
        Cursor c = mDb.query(true, //distinct
                "MATERIEL", //Table
                new String[]{"ID", "LIBELLE",
                        "SURFACE"}, //colonnes
                null,//clause where
                null,//argument of where
                null,//group by
                null,//having
                "LIBELLE,SURFACE",//order by
                null//limit
        );
        Materiel item;
        while (c.moveToNext()) {
            item = new Materiel();
            // Columns are looked up by name, so this loop does not depend on the order of the
            // projection above.
            item.setId(c.getInt(c.getColumnIndex("ID")));
            item.setLibelleVoilePrincipale(c.getString(c.getColumnIndex("LIBELLE")));
            item.setSurfaceVoilePrincipale(c.getInt(c.getColumnIndex("SURFACE")));
            listeMateriel.add(item);
        }
        c.close();
        this.close();
        return listeMateriel;
    }

    /**
     * Add a parachute
     *
     * @param libelle
     * @param surface
     * @return 1 if ok
     * -2 if Libelle is empty
     * -3 if the Libelle already exists
     */
    public int addMateriel(String libelle, int surface) {
        int result = SUCCESS;
        // A null label, or one made only of whitespace, is rejected with -2 before the database is
        // opened.
        if (libelle == null || libelle.trim().length() == 0) {
            result = ERROR_ITEM_VIDE;
        }
        if (result == SUCCESS) {
            open();
            // Duplicates are judged on the label and surface together. The same label with another
            // surface is accepted, so -3 means that exact pair already exists.
            Cursor c = mDb.query("MATERIEL", //Table
                    new String[]{"LIBELLE"}, //colonnes
                    "LIBELLE=? AND SURFACE=?",//clause where
                    new String[]{libelle, String.valueOf(surface)},//argument of where
                    null,//group by
                    null,//having
                    null//order by
            );
            if (c.getCount() > 0) {
                c.close();
                this.close();
                result = ERROR_ITEM_EXISTE_DEJA;
            } else {
                c.close();
                //create a line to insert
                ContentValues value = new ContentValues();
                value.put("LIBELLE", libelle);
                value.put("SURFACE", surface);
                // ID is not put into the values, so the database supplies it.
                mDb.insert("MATERIEL", null, value);
                this.close();
            }
        }
        return result;
    }

    /**
     * Add a materiel which Id is given
     *
     * @param materiel
     * @return 1 if ok
     * -2 if Libelle is empty
     * -3 if the Libelle already exists
     */
    public int addMateriel(Materiel materiel) {
        int result = SUCCESS;
        // A null materiel is reported as -2, the same code as an empty label.
        if (materiel == null || materiel.getLibelleVoilePrincipale() == null
                || materiel.getLibelleVoilePrincipale().trim().length() == 0) {
            result = ERROR_ITEM_VIDE;
        }
        if (result == SUCCESS) {
            open();
            Cursor c = mDb.query("MATERIEL", //Table
                    new String[]{"LIBELLE"}, //colonnes
                    "LIBELLE=? AND SURFACE=?",//clause where
                    new String[]{materiel.getLibelleVoilePrincipale(), String.valueOf(materiel.getSurfaceVoilePrincipale())},//argument of where
                    null,//group by
                    null,//having
                    null//order by
            );
            if (c.getCount() > 0) {
                c.close();
                this.close();
                result = ERROR_ITEM_EXISTE_DEJA;
            } else {
                c.close();
                //create a line to insert
                ContentValues value = new ContentValues();
                // The caller's ID is written as is. This lets a parachute be restored with the ID
                // that jumps already refer to.
                value.put("ID", materiel.getId());
                value.put("LIBELLE", materiel.getLibelleVoilePrincipale());
                value.put("SURFACE", materiel.getSurfaceVoilePrincipale());
                mDb.insert("MATERIEL", null, value);
                this.close();
            }
        }
        return result;
    }

    /**
     * Delete a materiel
     *
     * @param id
     * @return 1 if ok
     * -1 if materiel used in Jump
     */
    public int deleteMateriel(long id) {
        int result = SUCCESS;
        open();
        // A parachute referenced by any JUMP row through MATERIELID is kept. The method returns -1
        // and deletes nothing.
        Cursor c = mDb.query("JUMP", //Table
                new String[]{"ID"}, //colonnes
                "MATERIELID=?",//clause where
                new String[]{String.valueOf(id)},//argument of where
                null,//group by
                null,//having
                null//order by
        );
        if (c.getCount() > 0) {
            c.close();
            this.close();
            result = ERROR;
        } else {
            c.close();
            // Deleting an ID that does not exist still returns 1.
            mDb.delete("MATERIEL", "ID=?", new String[]{String.valueOf(id)});
            this.close();
        }
        return result;
    }

    /**
     * Update a parachute
     *
     * @param id
     * @param libelle
     * @param surface
     * @return 1 if ok
     * -2 if the Libelle is empty
     * -3 if the Libelle already exists
     */
    public int updateMateriel(long id, String libelle, int surface) {
        int result = SUCCESS;
        // Only a blank non-null label gives -2. A null label goes on to the duplicate check and
        // the update.
        if (libelle != null && libelle.trim().length() == 0) {
            result = ERROR_ITEM_VIDE;
        } else {
            open();
            // The duplicate check also matches the row being updated. Saving a parachute with an
            // unchanged label and surface therefore returns -3.
            Cursor c = mDb.query("MATERIEL", //Table
                    new String[]{"LIBELLE"}, //colonnes
                    "LIBELLE=? AND SURFACE=?",//clause where
                    new String[]{libelle, String.valueOf(surface)},//argument of where
                    null,//group by
                    null,//having
                    null//order by
            );
            if (c.getCount() > 0) {
                c.close();
                this.close();
                result = ERROR_ITEM_EXISTE_DEJA;
            } else {
                c.close();
                ContentValues value = new ContentValues();
                value.put("LIBELLE", libelle);
                value.put("SURFACE", surface);
                //query the database
                mDb.update("MATERIEL", value, "ID = ?",
                        new String[]{String.valueOf(id)});
                this.close();
            }
        }
        return result;
    }

    /**
     * Delete all lines of the parachute table
     */
    public void clear() {
        this.open();
        // Clears every row without checking JUMP references, unlike deleteMateriel.
        mDb.execSQL("DELETE FROM MATERIEL;");
        this.close();
    }

}
