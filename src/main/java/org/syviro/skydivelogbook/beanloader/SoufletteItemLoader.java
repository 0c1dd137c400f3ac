/*
 * Reads and writes wind-tunnel sessions in the SOUFFLETTE table through one shared instance built
 * on the DAOBase connection. Each method calls open(), runs one query or write on mDb, then closes
 * the database before returning, so no cursor or connection outlives a call. Dates are stored as
 * yyyy/MM/dd text on write and parsed back with the same pattern on read, so the two sides must
 * keep matching formats. The list read joins each session to its wind tunnel and numbers the rows
 * in date order.
 */
package org.syviro.skydivelogbook.beanloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.syviro.skydivelogbook.beans.SoufletteItem;
import org.syviro.skydivelogbook.beans.WindTunnel;
import org.syviro.skydivelogbook.database.DAOBase;

/**
 * SoufletteItemLoader
 */
public class SoufletteItemLoader extends DAOBase {

    /**
     * Created lazily on the first getInstance call, whose Context is the only one ever used; later
     * contexts are ignored.
     */
    private static SoufletteItemLoader instance = null;

    private SoufletteItemLoader(Context pContext) {
        super(pContext);
    }

    public static SoufletteItemLoader getInstance(Context context) {
        if (instance == null) {
            instance = new SoufletteItemLoader(context);
        }
        return instance;
    }

    /**
     * Return a SoufletteItem at a given position
     *
     * @param position
     * @return SoufletteItem
     */
    public SoufletteItem getSoufletteItem(int position) {
        // Reloads the whole list on every call, so position is a 0-based index in date order:
        // position 0 is the row numbered 1.
        ArrayList<SoufletteItem> listeSouflette = getSoufletteItemListe();
        return listeSouflette.get(position);
    }

    /**
     * Return the SoufletteItem List
     *
     * @return ArrayList<SoufletteItem>
     */
    public ArrayList<SoufletteItem> getSoufletteItemListe() {
        ArrayList<SoufletteItem> listeSouflette = new ArrayList<SoufletteItem>();
        // This pattern also makes the text ORDER BY chronological, for example 2019/03/05 sorts
        // before 2019/11/01.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        //Open the DB
        open();
        //Select
        // 0 : SOUFFLETTE.ID
        // 1 : SOUFFLETTE.DATE
        // 2 : SOUFFLETTE.TEMPS
        // 3 : WINDTUNNEL.ID
        // 4 : WINDTUNNEL.LIBELLE
        // 5 : SOUFFLETTE.COMMENTAIRES
        Cursor c = mDb.rawQuery("SELECT " +
                "SOUFFLETTE.ID," +
                "SOUFFLETTE.DATE," +
                "SOUFFLETTE.TEMPS," +
                "WINDTUNNEL.ID," +
                "WINDTUNNEL.LIBELLE," +
                "SOUFFLETTE.COMMENTAIRES" +
                " FROM SOUFFLETTE,WINDTUNNEL " +
                "WHERE SOUFFLETTE.WINDTUNNELID" +
                "=WINDTUNNEL.ID " +
                "ORDER BY SOUFFLETTE.DATE;", null);
        SoufletteItem soufletteItem;
        // Numbers are 1, 2, 3… in date order and recomputed on each load, not stored. The inner
        // join skips sessions whose WINDTUNNELID matches no WINDTUNNEL row, so those take no
        // number.
        int compteur = 1;
        while (c.moveToNext()) {
            soufletteItem = new SoufletteItem();
            // Reads go by position and must stay aligned with the select list, which holds two
            // columns named ID.
            soufletteItem.setId(c.getInt(0));
            soufletteItem.setNumero(compteur);
            // An unparseable date leaves the date unset, but the row is still added and numbered.
            try {
                soufletteItem.setDate(sdf.parse(c.getString(1)));
            } catch (ParseException e) {
                //forget it
                Log.d("Debug ParseException", e.getMessage());
            }
            soufletteItem.setDuree(c.getInt(2));
            WindTunnel w = new WindTunnel();
            w.setId(c.getInt(3));
            w.setLibelle(c.getString(4));
            soufletteItem.setWindTunnel(w);
            soufletteItem.setCommentaires(c.getString(5));
            listeSouflette.add(soufletteItem);
            compteur++;
        }
        c.close();
        this.close();
        return listeSouflette;
    }

    /**
     * Add a SoufletteItem
     *
     * @param soufletteItem
     */
    public void addSoufletteItem(SoufletteItem soufletteItem) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        //Open the DB
        open();
        //create a line to insert
        ContentValues value = new ContentValues();
        value.put("DATE", sdf.format(soufletteItem.getDate()));
        value.put("TEMPS", soufletteItem.getDuree());
        // The caller must set a wind tunnel on the item, since its id is read here.
        value.put("WINDTUNNELID", soufletteItem.getWindTunnel().getId());
        value.put("COMMENTAIRES", soufletteItem.getCommentaires());
        mDb.insert("SOUFFLETTE", null, value);
        this.close();
    }

    /**
     * Delete a SoufletteItem
     *
     * @param id
     */
    public void deleteSoufletteItem(long id) {
        open();
        // Matching no row deletes nothing and raises no error.
        mDb.delete("SOUFFLETTE", "ID=?", new String[]{String.valueOf(id)});
        this.close();
    }

    /**
     * Update a SoufletteItem
     *
     * @param soufletteItem
     */
    public void updateSoufletteItem(SoufletteItem soufletteItem) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        //Open the DB
        open();
        // Overwrites every column of the row whose ID equals soufletteItem.getId(); the date is
        // stored in the same pattern as on insert.
        ContentValues value = new ContentValues();
        value.put("DATE", sdf.format(soufletteItem.getDate()));
        value.put("TEMPS", soufletteItem.getDuree());
        value.put("WINDTUNNELID", soufletteItem.getWindTunnel().getId());
        value.put("COMMENTAIRES", soufletteItem.getCommentaires());
        //query the database
        mDb.update("SOUFFLETTE", value, "ID = ?", new String[]{String.valueOf(soufletteItem.getId())});
        this.close();
    }

    /**
     * Delete all the lines of the SOUFFLETTE table
     */
    public void clear() {
        this.open();
        // Removes every session; numbering restarts at 1 on the next load.
        mDb.execSQL("DELETE FROM SOUFFLETTE;");
        this.close();
    }
}
