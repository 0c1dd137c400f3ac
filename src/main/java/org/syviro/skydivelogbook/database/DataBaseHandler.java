/*
 * Builds and migrates the SQLite schema of the logbook. onCreate creates all eight tables on a new
 * file, onUpgrade brings a version 1 file up to the current one, and onDowngrade only logs.
 * SQLiteOpenHelper calls these callbacks itself the first time a database is requested, as
 * DAOBase.open does through getWritableDatabase, so none of them is called directly.
 */
package org.syviro.skydivelogbook.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/** Classe de construction de la base de donnees. */
public class DataBaseHandler extends SQLiteOpenHelper {

    /** Le construteur.
     * @param context le context
     * @param name le nom de la base
     * @param factory factory
     * @param version la version
     */
    public DataBaseHandler(final Context context, final String name, final SQLiteDatabase.CursorFactory factory, final int version) {
        // A null factory gives the default cursors. The version passed here (DAOBase passes 2)
        // decides whether onCreate, onUpgrade or onDowngrade runs for an existing file.
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Every table gets an autoincremented ID, and IF NOT EXISTS lets each statement run again
        // without failing on a table that is already there.
        String req = "CREATE TABLE IF NOT EXISTS AVION "
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "LIBELLE TEXT"
                + ");";
        db.execSQL(req);

        req = "CREATE TABLE IF NOT EXISTS HAUTEUR "
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "HAUTEUR INT"
                + ");";
        db.execSQL(req);

        req = "CREATE TABLE IF NOT EXISTS MATERIEL "
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "LIBELLE TEXT,"
                + "SURFACE INT"
                + ");";
        db.execSQL(req);

        req = "CREATE TABLE IF NOT EXISTS TYPESAUT "
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "LIBELLE TEXT"
                + ");";
        db.execSQL(req);

        req = "CREATE TABLE IF NOT EXISTS DROPZONE "
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "LIBELLE TEXT"
                + ");";
        db.execSQL(req);

        // DROPZONEID, HAUTEURID, AVIONID, MATERIELID and TYPESAUTID hold ID values of the
        // parameter tables above. No foreign key is declared, so SQLite does not check them.
        req = "CREATE TABLE IF NOT EXISTS JUMP"
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "DATE TEXT,"
                + "DROPZONEID INT,"
                + "HAUTEURID INT,"
                + "AVIONID INT,"
                + "MATERIELID INT,"
                + "TYPESAUTID INT,"
                + "COMMENTAIRES TEXT"
                + ");";
        db.execSQL(req);

        // WINDTUNNEL and SOUFFLETTE are also created in onUpgrade case 1, so a change to their
        // columns has to be made in both places for new and upgraded databases to match.
        req = "CREATE TABLE IF NOT EXISTS WINDTUNNEL "
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "LIBELLE TEXT"
                + ");";
        db.execSQL(req);

        req = "CREATE TABLE IF NOT EXISTS SOUFFLETTE "
                + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "DATE TEXT,"
                + "TEMPS INT,"
                + "WINDTUNNELID INT,"
                + "COMMENTAIRES TEXT"
                + ");";
        db.execSQL(req);
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Only a version 1 file gets work here: it lacks the two wind tunnel tables, which are
        // created. Any other old version falls to default and only the log line runs.
        switch (oldVersion) {
        case 1:
            // mise a jour de la base 1 -> 2
            String req = "CREATE TABLE IF NOT EXISTS WINDTUNNEL "
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "LIBELLE TEXT"
                    + ");";
            db.execSQL(req);
            req = "CREATE TABLE IF NOT EXISTS SOUFFLETTE "
                    + "(ID INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "DATE TEXT,"
                    + "TEMPS INT,"
                    + "WINDTUNNELID INT,"
                    + "COMMENTAIRES TEXT"
                    + ");";
            db.execSQL(req);

            break;
        default:
            break;
        }

        Log.d("debug" , "update db=" + oldVersion + "->" + newVersion);
    }

    /**
     * Overriding replaces SQLiteOpenHelper's default, which throws on a downgrade, so a file with
     * a higher version is opened as it is with its schema untouched.
     */
    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        Log.d("debug" , "downgrade db=" + oldVersion + "->" + newVersion);
    }



}
