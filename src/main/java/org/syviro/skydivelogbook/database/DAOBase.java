package org.syviro.skydivelogbook.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/** Classe helper de gestion de DAO.
 */
public class DAOBase {
    /** Code retour en cas d'erreur. */
    public static final int ERROR = -1;
    /** Code retour en cas d'exécution correcte. */
    public static final int SUCCESS = 1;
    /** Code retour en cas d'item vide. */
    public static final int ERROR_ITEM_VIDE = -2;
    /** Code retour en cas d'item déjà existant. */
    public static final int ERROR_ITEM_EXISTE_DEJA = -3;

    /** version de la base  de donnees. */
    protected final static int VERSION = 2;
    /** Le nom du fichier de la base. */
    protected final static String NOM = "database.db";

    /** La base de donnees ouverte. */
    protected SQLiteDatabase mDb = null;
    /** Le handler de la bdd. */
    protected DataBaseHandler mHandler = null;

    /** Constructeur de la classe.
     * @param pContext Le contexte.
     */
    public DAOBase(final Context pContext) {
        // The handler only describes the file and version; no connection is opened until open() is
        // called.
        this.mHandler = new DataBaseHandler(pContext, NOM, null, VERSION);

    }

    /** Methode de fermeture de la base. */
    public void close() {
    }

    /** Methode d'ouverture de la base.
     * @return La bdd
     */
    public SQLiteDatabase open() {
        // Reuses the cached connection and reopens it only when none exists yet or it has been
        // closed.
        if (mDb == null || !mDb.isOpen()) {
            // getWritableDatabase runs onCreate or onUpgrade first when the file is missing or at
            // an older version.
            mDb = mHandler.getWritableDatabase();
        }
        return mDb;
    }

}
