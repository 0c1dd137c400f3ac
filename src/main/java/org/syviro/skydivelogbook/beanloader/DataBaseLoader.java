/*
 * Runs caller-supplied SQL against the database through one shared instance.
 */
package org.syviro.skydivelogbook.beanloader;

import android.content.Context;

import org.syviro.skydivelogbook.database.DAOBase;

public class DataBaseLoader extends DAOBase {

    private static DataBaseLoader instance = null;

    public static DataBaseLoader getInstance(Context context){
        if(instance==null){
            instance = new DataBaseLoader(context);
        }
        return instance;
    }

    private DataBaseLoader(Context context) {
        super(context);
    }


    /**
     * execSQL takes one statement, returns nothing, and the connection is closed afterwards.
     */
    public void loadData(String ligneData)
    {
        open();
        mDb.execSQL(ligneData);

        close();
    }
}
