/*
 * Imports wind tunnel sessions from windtunnel.csv in the download directory on a worker thread
 * and replaces the stored sessions and wind tunnels with them. run reopens the file for each pass:
 * it counts lines to size the progress dialog, checks that each line splits into six semicolon
 * fields, checks the header and columns 1, 2 and 4, then builds WindTunnel and SoufletteItem
 * objects and writes them after clearing the tables. The inherited error code starts at ACTION_OK,
 * and the second check, the object pass and the database step run only while it stays so. When run
 * ends it messages the handler, which closes the dialog and shows a toast picked by that code.
 */
package org.syviro.skydivelogbook.threads.filemanagement;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.syviro.skydivelogbook.GestionFichiersFragment;
import org.syviro.skydivelogbook.R;
import org.syviro.skydivelogbook.beanloader.SoufletteItemLoader;
import org.syviro.skydivelogbook.beanloader.WindTunnelLoader;
import org.syviro.skydivelogbook.beans.SoufletteItem;
import org.syviro.skydivelogbook.beans.WindTunnel;

public class ThreadImportSouflette  extends ThreadAncestor {

    /**
     * Used both as the split limit and as the field count each line must reach; with a limit the
     * last field keeps any further semicolons, so comments may contain them.
     */
    private static final int NB_CHAMPS = 6;
    /**
     * 1-based number of the line being read, written by run and read by the handler to name the
     * line that failed the field count; the database step reuses it as a plain counter.
     */
    private int ligneEnCours=0;
    /**
     * Created with the no-argument Handler constructor, so it runs on the looper of the thread
     * that builds this object; it always dismisses the progress dialog, and error codes outside
     * the five cases show no toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            gestionFichiersFragment.getProgressDialog().dismiss();

            switch (error){
                case ACTION_FILE_NOT_FOUND:
                    Toast.makeText(gestionFichiersFragment.getActivity(), gestionFichiersFragment.getString(R.string.load_file_import_souflette_not_exists) + " " + nomStorage, Toast.LENGTH_SHORT).show();
                    break;
                case ACTION_EXCEPTION:
                    Toast.makeText(gestionFichiersFragment.getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                    break;
                case ACTION_FILE_FORMAT_INCORRECT:
                    Toast.makeText(gestionFichiersFragment.getActivity(), gestionFichiersFragment.getString(R.string.message_import_csv_check_nb_fields_nook) + " " + ligneEnCours, Toast.LENGTH_LONG).show();
                    break;
                case ACTION_FILE_DATA_INCORRECT:
                    Toast.makeText(gestionFichiersFragment.getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    break;
                case ACTION_OK:
                    Toast.makeText(gestionFichiersFragment.getActivity(), gestionFichiersFragment.getString(R.string.import_souflette_message_ok), Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };


    public ThreadImportSouflette(GestionFichiersFragment gestionFichiersFragment) {
        super(gestionFichiersFragment);
    }

    @Override
    public void run() {

        List<SoufletteItem> soufletteItems;

        // Only this fixed file name is read; a missing file skips every pass and goes straight to
        // the not-found message.
        File fichierALire = new File(downloadDir.getAbsolutePath() + "/windtunnel.csv");

        if (fichierALire.exists()) {
            error=ACTION_OK;
            BufferedReader br = null;

            int nbLignes=0;
            String ligne = "";

            try {

                br = new BufferedReader(new FileReader(fichierALire));

                // The final readLine that returns null is counted too, so a file of 10 lines gives
                // nbLignes = 11, matching the 11 progress steps the later passes make.
                while (ligne != null){
                    ligne = br.readLine();
                    nbLignes++;
                }
                // The finally block closes the reader again; a second close of a Reader has no
                // effect.
                br.close();

                // This counting pass is not guarded by the error code, and the field-count pass
                // below also runs even if counting failed.
                gestionFichiersFragment.getProgressDialog().setMax(nbLignes);

            } catch (FileNotFoundException e) {
                errorMsg = e.getLocalizedMessage();
                error=ACTION_EXCEPTION;
            } catch (IOException e) {
                errorMsg = e.getLocalizedMessage();
                error=ACTION_EXCEPTION;
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }


            // traitement
            // 1- lecture du fichier pour vérification
            // a. chaque ligne doit contenir 6 champs
            gestionFichiersFragment.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gestionFichiersFragment.getProgressDialog().setMessage(gestionFichiersFragment.getString(R.string.message_import_csv_check_nb_fields));
                }
            });


            try {
                br = new BufferedReader(new FileReader(fichierALire));

                // Progress values are set from this worker thread, while message changes go
                // through runOnUiThread.
                gestionFichiersFragment.getProgressDialog().setProgress(0);
                ligneEnCours=0;
                ligne = "";

                while (ligne != null){
                    ligne = br.readLine();
                    ligneEnCours++;
                    gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours);
                    // A line with fewer than five semicolons gives fewer than six parts, for
                    // example "1;x;y" gives 3 and stops the pass; "1;d;t;30;;" still gives six
                    // parts because a positive limit keeps trailing empty strings. The header line
                    // must pass this check too.
                    if (ligne!=null && ligne.split(";", NB_CHAMPS).length != NB_CHAMPS){
                        error=ACTION_FILE_FORMAT_INCORRECT;
                        break;
                    }
                }
                br.close();
            } catch (FileNotFoundException e) {
                errorMsg = e.getLocalizedMessage();
                error=ACTION_EXCEPTION;
            } catch (IOException e) {
                errorMsg = e.getLocalizedMessage();
                error=ACTION_EXCEPTION;
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }


            // b. chaque ligne doit contenir aux positions ad hoc
            // no;date;windtunnel;time;time2;comments
            if (error==ACTION_OK) {
                gestionFichiersFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gestionFichiersFragment.getProgressDialog().setMessage(gestionFichiersFragment.getString(R.string.message_import_csv_check_fields));
                    }
                });
                try {

                    br = new BufferedReader(new FileReader(fichierALire));

                    gestionFichiersFragment.getProgressDialog().setProgress(0);
                    ligneEnCours=0;
                    ligne = "";

                    String[] lignes;

                    while (ligne != null){
                        ligne = br.readLine();
                        ligneEnCours++;
                        gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours);

                        // The null read ends the loop through the while condition; continue only
                        // skips the checks for it.
                        if (ligne==null)
                            continue;


                        if (ligneEnCours==1){
                            // The header must match this text exactly, with no extra spaces or
                            // different case; the message shows the expected header.
                            if (!"no;date;windtunnel;time;time2;comments".equals(ligne)){
                                error=ACTION_FILE_DATA_INCORRECT;
                                errorMsg=gestionFichiersFragment.getString(R.string.message_import_csv_check_header) + "\n"
                                        + "\nno;date;windtunnel;time;time2;comments\n"
                                        + "\n"+gestionFichiersFragment.getString(R.string.message_import_csv_header_souflette);
                                break;
                            }
                        } else {

                            lignes = ligne.split(";", NB_CHAMPS);

                            // The first pass guarantees six parts, so indices 0 to 5 exist here;
                            // an empty field fails because [0-9]+ needs at least one digit.
                            if (!lignes[0].matches("[0-9]+")) { // 1er colonne : nombre
                            error=ACTION_FILE_DATA_INCORRECT;
                            errorMsg = gestionFichiersFragment.getString(R.string.message_import_csv_check_fields_nook) + " " + ligneEnCours + " col 1";
                            break;
                        }
                            else if (!lignes[1].matches(gestionFichiersFragment.getString(R.string.date_format).replaceAll("[a-zA-Z]","[0-9]"))) { // 2e colonne : date
                            error=ACTION_FILE_DATA_INCORRECT;
                            errorMsg = gestionFichiersFragment.getString(R.string.message_import_csv_check_fields_nook) + " " + ligneEnCours + " col 2";
                            break;
                        }
                            else if (!lignes[3].matches("[0-9]+")) { // 4e colonne : nombre
                            error=ACTION_FILE_DATA_INCORRECT;
                            errorMsg = gestionFichiersFragment.getString(R.string.message_import_csv_check_fields_nook) + " " + ligneEnCours + " col 4";
                            break;
                        }
                        }
                    }
                    br.close();
                } catch (FileNotFoundException e) {
                    errorMsg = e.getLocalizedMessage();
                    error=ACTION_EXCEPTION;
                } catch (IOException e) {
                    errorMsg = e.getLocalizedMessage();
                    error=ACTION_EXCEPTION;
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }



            // 2- création des objets
            Map<String,WindTunnel> mapWindTunnel = new HashMap<>();
            soufletteItems = new ArrayList<>();

            if (error==ACTION_OK){
                gestionFichiersFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gestionFichiersFragment.getProgressDialog().setMessage(gestionFichiersFragment.getString(R.string.message_import_csv_creating_object));
                    }
                });
                try {

                    br = new BufferedReader(new FileReader(fichierALire));

                    gestionFichiersFragment.getProgressDialog().setProgress(0);
                    ligneEnCours=0;
                    ligne = "";

                    // variables contenant les valeurs des champs de la ligne
                    // no;date;windtunnel;time;time2;comments
                    String date;
                    String windtunnel;
                    String temps;
                    String comments;

                    // variables de création
                    long soufletteItemId=1l;
                    long windTunnelId=1l;
                    SoufletteItem soufletteItem;
                    WindTunnel windTunnel;

                    String[] lignes;

                    while (ligne != null){
                        ligne = br.readLine();
                        ligneEnCours++;
                        gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours);

                        if (ligne==null || ligneEnCours<=1)
                            continue;

                        lignes = ligne.split(";", NB_CHAMPS);
                        date = lignes[1];
                        windtunnel = lignes[2];
                        temps = lignes[3];
                        comments = lignes[5];

                        // Wind tunnels are keyed by the exact name text, so names differing only
                        // in case or spaces become separate entries. For rows naming A, B, A,
                        // tunnel A gets id 1 and B id 2, and the three items get ids 1 to 3, with
                        // both A items sharing the same WindTunnel object.
                        if (!mapWindTunnel.containsKey(windtunnel)) {
                            windTunnel = new WindTunnel();
                            windTunnel.setId(windTunnelId);
                            windTunnel.setLibelle(windtunnel);

                            mapWindTunnel.put(windtunnel, windTunnel);
                            windTunnelId++;
                        }

                        soufletteItem = new SoufletteItem();
                        soufletteItem.setId(soufletteItemId);
                        try {
                            // sdf comes from the parent class; a date that passed the digit
                            // pattern but still fails to parse is replaced by the current date
                            // instead of stopping the import.
                            soufletteItem.setDate(sdf.parse(date));
                        } catch (ParseException e) {
                            soufletteItem.setDate(new Date());
                        }
                        soufletteItem.setWindTunnel(mapWindTunnel.get(windtunnel));
                        soufletteItem.setDuree(Integer.parseInt(temps));
                        soufletteItem.setCommentaires(comments);

                        soufletteItems.add(soufletteItem);

                        soufletteItemId++;
                    }
                    br.close();
                } catch (FileNotFoundException e) {
                    errorMsg = e.getLocalizedMessage();
                    error=ACTION_EXCEPTION;
                } catch (IOException e) {
                    errorMsg = e.getLocalizedMessage();
                    error=ACTION_EXCEPTION;
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
            }



            // 3- remplacer les objets existant dans la base par ceux-ci
            if (error==ACTION_OK) {

                // Existing sessions and wind tunnels are removed only once every line has been
                // checked and built, so a file rejected earlier leaves the database unchanged.
                clearDatabaseSouflette();
                clearDatabaseSoufletteParams();


                gestionFichiersFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gestionFichiersFragment.getProgressDialog().setMessage(gestionFichiersFragment.getString(R.string.message_import_csv_loading_params));
                    }
                });

                // The maximum becomes the number of distinct wind tunnels; progress is set before
                // each increment, so the bar stops one step short of it.
                gestionFichiersFragment.getProgressDialog().setMax(mapWindTunnel.size());

                ligneEnCours=0;
                for (Map.Entry<String, WindTunnel> entry : mapWindTunnel.entrySet()) {
                    gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours);

                    // Wind tunnels are written before the items, which hold references to these
                    // same objects.
                    WindTunnelLoader.getInstance(gestionFichiersFragment.getActivity()).addWindTunnel(entry.getValue());

                    ligneEnCours++;
                }
                gestionFichiersFragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        gestionFichiersFragment.getProgressDialog().setMessage(gestionFichiersFragment.getString(R.string.message_import_csv_loading_windtunnel));
                    }
                });





                // The maximum is reset to the item count for the second insertion loop.
                gestionFichiersFragment.getProgressDialog().setMax(soufletteItems.size());

                ligneEnCours=0;
                for (SoufletteItem soufletteItem:soufletteItems) {
                    gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours);
                    SoufletteItemLoader.getInstance(gestionFichiersFragment.getActivity()).addSoufletteItem(soufletteItem);
                    ligneEnCours++;
                }
            }



        } else {
            // nomStorage is appended to the toast the handler shows for this code.
            error=ACTION_FILE_NOT_FOUND;
        }



        // Sent on every path, success or failure; the handler reads the shared error code and
        // message rather than anything carried in the message.
        handler.sendEmptyMessage(0);
    }
}
