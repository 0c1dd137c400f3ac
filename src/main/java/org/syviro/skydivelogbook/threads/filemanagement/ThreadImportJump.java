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
import org.syviro.skydivelogbook.beanloader.AvionLoader;
import org.syviro.skydivelogbook.beanloader.DropZoneLoader;
import org.syviro.skydivelogbook.beanloader.HauteurLoader;
import org.syviro.skydivelogbook.beanloader.JumpItemLoader;
import org.syviro.skydivelogbook.beanloader.MaterielLoader;
import org.syviro.skydivelogbook.beanloader.TypeSautLoader;
import org.syviro.skydivelogbook.beans.Avion;
import org.syviro.skydivelogbook.beans.DropZone;
import org.syviro.skydivelogbook.beans.Hauteur;
import org.syviro.skydivelogbook.beans.JumpItem;
import org.syviro.skydivelogbook.beans.Materiel;
import org.syviro.skydivelogbook.beans.TypeSaut;

/**
 * Thread d'import des jumps
 * 
 */
public class ThreadImportJump extends ThreadAncestor {

	// ---------------------------------
	// ATTRIBUTS
	// ---------------------------------

	// nombre de champs attendu à l'import
	private static final int NB_CHAMPS = 9;

	// numéro de la ligne en cours de lecture
	private int ligneEnCours = 0;

	// affiche le résultat de l'import à la fin du traitement
	private Handler handler = new Handler() {

		// This runs when the empty message is sent at the end of run(). It dismisses the dialog
		// and then shows a toast chosen from error.
		@Override
		public void handleMessage(Message msg) {

			// on ferme la progressDialog
			gestionFichiersFragment.getProgressDialog().dismiss();

			// on regarde si le traitement s'est bien déroulé, si ce n'est pas
			// le cas on met en place le message d'erreur
			switch (error) {

			// file not exists
			case ACTION_FILE_NOT_FOUND:
				// Code -1 means the file does not exist. The storage name is appended to the
				// message.
				Toast.makeText(gestionFichiersFragment.getActivity(), gestionFichiersFragment.getString(R.string.load_file_import_jumps_not_exists) + " " + nomStorage, Toast.LENGTH_SHORT).show();
				break;
			// file read throwable
			case ACTION_EXCEPTION:
				// Code -2 means a read failure. The message comes from the exception.
				Toast.makeText(gestionFichiersFragment.getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
				break;
			// file not correct (format)
			case ACTION_FILE_FORMAT_INCORRECT:
				// Code -3 means a wrong field count. The message shows the value of the row
				// counter field.
				Toast.makeText(gestionFichiersFragment.getActivity(), gestionFichiersFragment.getString(R.string.message_import_csv_check_nb_fields_nook) + " " + ligneEnCours, Toast.LENGTH_LONG).show();
				break;
			// file not correct (header or fields)
			case ACTION_FILE_DATA_INCORRECT:
				// Code -4 means a bad header or field value. errorMsg already holds the full text.
				Toast.makeText(gestionFichiersFragment.getActivity(), errorMsg, Toast.LENGTH_LONG).show();
				break;
			// import feedback 
			case ACTION_OK:
				// Code 1 means every stage succeeded.
				Toast.makeText(gestionFichiersFragment.getActivity(), gestionFichiersFragment.getString(R.string.import_jump_message_ok), Toast.LENGTH_LONG).show();
				break;
			default:
				break;

			}
		}
	};

	// ---------------------------------
	// CONSTRUCTEUR
	// ---------------------------------

	public ThreadImportJump(GestionFichiersFragment gestionFichiersFragment) {
		super(gestionFichiersFragment);
	}

	// ---------------------------------
	// METHODES
	// ---------------------------------

	// --------------------
	// @Override de Thread : run()
	// --------------------
	@Override
	public void run() {

		// on récupère le fichier à lire
		File fichierALire = new File(downloadDir.getAbsolutePath() + "/jumps.csv");

		// Each later stage runs only while error is still 1, so the first failure decides which
		// message is shown.
		if (fichierALire.exists()) {

			// il n'y a pas d'erreur
			error = ACTION_OK;

			// --------------------
			// On compte le nombre de lignes du fichier, pour la progressBar
			// --------------------

			// le nombres de lignes à lire
			int nbLignes = 0;
			// le BufferedReader
			BufferedReader br = null;

			try {

				// on lit le fichier
				br = new BufferedReader(new FileReader(fichierALire));
				String ligne = "";
				// The final read that returns null also increments the counter, so a file of 10
				// lines gives nbLignes = 11.
				while (ligne != null) {
					ligne = br.readLine();
					nbLignes++;
				}
				br.close();
				// The total line count, header included, is used as the maximum of the progress
				// bar for the checking passes.
				gestionFichiersFragment.getProgressDialog().setMax(nbLignes);

			} catch (FileNotFoundException e) {
				errorMsg = e.getLocalizedMessage();
				error = ACTION_EXCEPTION;
			} catch (IOException e) {
				errorMsg = e.getLocalizedMessage();
				error = ACTION_EXCEPTION;
			} finally {
				// On s'assure de bien fermer le BufferedReader
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
			}

			// --------------------
			// On teste le nombre de champs par ligne afin d'être sûr que le
			// fichier est correct
			// --------------------

			// on met à jour le message
			gestionFichiersFragment.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gestionFichiersFragment.getProgressDialog().setMessage(gestionFichiersFragment.getString(R.string.message_import_csv_check_nb_fields));
				}
			});

			// on ouvre le fichier à lire
			try {
				br = new BufferedReader(new FileReader(fichierALire));
				gestionFichiersFragment.getProgressDialog().setProgress(0);
				String ligne = "";
				// The field counts the rows in this pass too, so the -3 message names the row with
				// the wrong field count.
				ligneEnCours = 0;
				while (ligne != null) {
					// on lit la ligne en cours
					ligne = br.readLine();
					ligneEnCours++;
					gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours);
					// si elle n'est pas nulle
					if (ligne != null) {
						// on split la ligne en champs
						String[] lignes = ligne.split(";", NB_CHAMPS);
						// si le nombre de champs est différent de celui
						// attendu, c'est une erreur !
						if (lignes.length != NB_CHAMPS) {
							// A row with fewer than 9 fields stops the check. With the split
							// limit, extra semicolons cannot make more than 9 fields; they stay in
							// the comments field.
							error = ACTION_FILE_FORMAT_INCORRECT;
							break;
						}
					}
				}
				// on ferme le bufferedReader
				br.close();

			} catch (FileNotFoundException e) {
				errorMsg = e.getLocalizedMessage();
				error = ACTION_EXCEPTION;
			} catch (IOException e) {
				errorMsg = e.getLocalizedMessage();
				error = ACTION_EXCEPTION;
			} finally {
				// On s'assure de bien fermer le BufferedReader
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
					}
				}
			}

			// on teste les valeurs des lignes :
			if (error == ACTION_OK) {

				// on met à jour le message
				gestionFichiersFragment.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gestionFichiersFragment.getProgressDialog().setMessage(gestionFichiersFragment.getString(R.string.message_import_csv_check_fields));
					}
				});

				// on ouvre le fichier à lire
				try {
					br = new BufferedReader(new FileReader(fichierALire));
					gestionFichiersFragment.getProgressDialog().setProgress(0);
					String ligne = "";
					// From here on the field is reused as the row counter, and the handler shows
					// it for the format error message.
					ligneEnCours = 0;
					while (ligne != null) {
						// on lit la ligne en cours
						ligne = br.readLine();
						// The counter starts at 1 for the header, so the numbers in error messages
						// match the line numbers of the file.
						ligneEnCours++;
						gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours);
						// si elle n'est pas nulle
						if (ligne != null) {
							// s'il s'agit de la première ligne, on vérifie
							// le header par rapport à l'export
							if (ligneEnCours == 1) {
								// si ce n'est pas le même on arrête
								if (!"no;date;alt;dz;plane;gear;surface;type;comments".equals(ligne)) {
									// une erreur est intervenue
									error = ACTION_FILE_DATA_INCORRECT;
									// The first line must equal the export header exactly, with no
									// extra spaces or fields, or the import stops here before any
									// data row is checked.
									errorMsg = gestionFichiersFragment.getString(R.string.message_import_csv_check_header) + "\n\nno;date;alt;dz;plane;gear;surface;type;comments\n\n" + gestionFichiersFragment.getString(R.string.message_import_csv_header_jump);
									break;
								}

							} else {

								// sinon, on vérifie les colonnes numériques et
								// la date
								String[] lignes = ligne.split(";", NB_CHAMPS);

								// la colonne "numéro" doit être un nombre :
								if (!lignes[0].matches("[0-9]+")) {
									// une erreur est intervenue
									error = ACTION_FILE_DATA_INCORRECT;
									// Column numbers in messages start at 1, while the array
									// indexes start at 0.
									errorMsg = gestionFichiersFragment.getString(R.string.message_import_csv_check_fields_nook) + " " + ligneEnCours + " col 1";
									break;
								}

								// la date doit correspondre au format de la
								// locale :
								if (!lignes[1].matches(gestionFichiersFragment.getString(R.string.date_format).replaceAll("[a-zA-Z]", "[0-9]"))) {
									// une erreur est intervenue
									error = ACTION_FILE_DATA_INCORRECT;
									// The date pattern comes from the locale date format with each
									// letter replaced by one digit. For example "dd/MM/yyyy"
									// becomes [0-9][0-9]/[0-9][0-9]/[0-9][0-9][0-9][0-9], so
									// "05/03/2012" passes and "5/3/2012" fails.
									errorMsg = gestionFichiersFragment.getString(R.string.message_import_csv_check_fields_nook) + " " + ligneEnCours + " col 2";
									break;
								}

								// l'altitude doit être un nombre entier :
								if (!lignes[2].matches("[0-9]+")) {
									// une erreur est intervenue
									error = ACTION_FILE_DATA_INCORRECT;
									errorMsg = gestionFichiersFragment.getString(R.string.message_import_csv_check_fields_nook) + " " + ligneEnCours + " col 3";
									break;
								}

								// la surface de la voile doit être un nombre
								// entier :
								if (!lignes[6].matches("[0-9]+")) {
									// une erreur est intervenue
									error = ACTION_FILE_DATA_INCORRECT;
									// Column 7 (index 6) is the canopy surface. It must be digits
									// because it is later parsed as an integer.
									errorMsg = gestionFichiersFragment.getString(R.string.message_import_csv_check_fields_nook) + " " + ligneEnCours + " col 7";
									break;
								}

							}
						}
					}
					// on ferme le bufferedReader
					br.close();

				} catch (FileNotFoundException e) {
					errorMsg = e.getLocalizedMessage();
					error = ACTION_EXCEPTION;
				} catch (IOException e) {
					errorMsg = e.getLocalizedMessage();
					error = ACTION_EXCEPTION;
				} finally {
					// On s'assure de bien fermer le BufferedReader
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
						}
					}
				}

			}

			// --------------------
			// Création des objets Map
			// --------------------

			// "avion" :
			Map<String, Avion> mapAvion = new HashMap<String, Avion>();
			// "dropZone" :
			Map<String, DropZone> mapDropZone = new HashMap<String, DropZone>();
			// "hauteur" :
			Map<String, Hauteur> mapHauteur = new HashMap<String, Hauteur>();
			// "materiel" :
			Map<String, Materiel> mapMateriel = new HashMap<String, Materiel>();
			// "typeSaut" :
			Map<String, TypeSaut> mapTypeSaut = new HashMap<String, TypeSaut>();
			// "jumpItem" :
			List<JumpItem> jumpItems = new ArrayList<JumpItem>();

			// on parcourt le fichier pour récupérer les différents paramètres et
			// jumpItems
			if (error == ACTION_OK) {

				// on met à jour le message
				gestionFichiersFragment.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gestionFichiersFragment.getProgressDialog().setMessage(gestionFichiersFragment.getString(R.string.message_import_csv_creating_object));
					}
				});

				// on ouvre le fichier à lire
				try {
					br = new BufferedReader(new FileReader(fichierALire));
					gestionFichiersFragment.getProgressDialog().setProgress(0);

					// id pour chaque item
					long id_jumpItem = 1;
					// Each parameter table gets its own ids, counting up from 1 in the order each
					// value is first seen. Jumps refer to these objects, so the ids only hold if
					// the tables are emptied before insertion.
					long id_avion = 1;
					// Each counter advances only when a new distinct value is added, so for
					// example three drop zones get ids 1, 2 and 3.
					long id_dropZone = 1;
					long id_hauteur = 1;
					long id_materiel = 1;
					long id_typeSaut = 1;

					String ligne = "";
					ligneEnCours = 0;
					while (ligne != null) {

						// on lit la ligne en cours
						ligne = br.readLine();
						ligneEnCours++;
						gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours);

						// si elle n'est pas nulle
						if (ligne != null) {

							// si ce n'est pas la première ligne, on importe
							// le paramètre
							if (ligneEnCours > 1) {

								// on split la ligne
								String[] lignes = ligne.split(";", NB_CHAMPS);

								// on récupère les différents champs
								String champ_0 = lignes[0];
								// The split limit of NB_CHAMPS keeps any further ';' inside the
								// last field, so a comment such as "a;b" stays whole in champ_8.
								// Every data row was already checked to have exactly 9 fields, so
								// indexes 0 to 8 exist.
								String champ_1 = lignes[1];
								String champ_2 = lignes[2];
								String champ_3 = lignes[3];
								String champ_4 = lignes[4];
								String champ_5 = lignes[5];
								String champ_6 = lignes[6];
								String champ_7 = lignes[7];
								String champ_8 = lignes[8];

								// "avion" :
								if (!mapAvion.containsKey(champ_4)) {
									Avion avion = new Avion();
									avion.setId(id_avion);
									avion.setLibelle(champ_4);
									mapAvion.put(champ_4, avion);
									id_avion++;
								}

								// "dropZone" :
								if (!mapDropZone.containsKey(champ_3)) {
									DropZone dropZone = new DropZone();
									dropZone.setId(id_dropZone);
									dropZone.setLibelle(champ_3);
									mapDropZone.put(champ_3, dropZone);
									id_dropZone++;
								}

								// "hauteur" :
								if (!mapHauteur.containsKey(champ_2)) {
									Hauteur hauteur = new Hauteur();
									hauteur.setId(id_hauteur);
									// Altitude was already checked to be digits only, so parseInt
									// gets no sign or letters here.
									hauteur.setHauteur(Integer.parseInt(champ_2));
									mapHauteur.put(champ_2, hauteur);
									id_hauteur++;
								}

								// "materiel" :
								if (!mapMateriel.containsKey(champ_5 + "-" + champ_6)) {
									// Equipment is keyed on name and surface together, so
									// "Sabre-170" and "Sabre-150" become two separate entries even
									// though they share a canopy name.
									Materiel materiel = new Materiel();
									materiel.setId(id_materiel);
									materiel.setLibelleVoilePrincipale(champ_5);
									materiel.setSurfaceVoilePrincipale(Integer.parseInt(champ_6));
									mapMateriel.put(champ_5 + "-" + champ_6, materiel);
									id_materiel++;
								}

								// "typeSaut" :
								if (!mapTypeSaut.containsKey(champ_7)) {
									TypeSaut typeSaut = new TypeSaut();
									typeSaut.setId(id_typeSaut);
									typeSaut.setLibelle(champ_7);
									mapTypeSaut.put(champ_7, typeSaut);
									id_typeSaut++;
								}

								// jumpItem :
								JumpItem jumpItem = new JumpItem();
								jumpItem.setId(id_jumpItem);
								try {
									// A date that matches the digit pattern but still fails to
									// parse falls back to the current date instead of rejecting
									// the row.
									jumpItem.setDate(sdf.parse(champ_1));
								} catch (ParseException e) {
									// The failed date is not reported, so the row is still
									// imported.
									jumpItem.setDate(new Date());
								}
								jumpItem.setAvion(mapAvion.get(champ_4));
								jumpItem.setDropZone(mapDropZone.get(champ_3));
								jumpItem.setHauteur(mapHauteur.get(champ_2));
								jumpItem.setMateriel(mapMateriel.get(champ_5 + "-" + champ_6));
								jumpItem.setTypeSaut(mapTypeSaut.get(champ_7));
								jumpItem.setCommentaires(champ_8);
								jumpItems.add(jumpItem);
								id_jumpItem++;

							}

						}

					}
					// on ferme le bufferedReader
					br.close();

				} catch (FileNotFoundException e) {
					errorMsg = e.getLocalizedMessage();
					error = ACTION_EXCEPTION;
				} catch (IOException e) {
					errorMsg = e.getLocalizedMessage();
					error = ACTION_EXCEPTION;
				} finally {
					// On s'assure de bien fermer le BufferedReader
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
						}
					}
				}

			}

			// on charge les paramètres dans la base de données
			if (error == ACTION_OK) {

				// on vide la base de données des paramètres pour réinsérer les
				// éléments du fichier
				clearDatabaseJumps();
				// Both jumps and parameters are cleared before anything is inserted. This point is
				// reached only when every earlier pass left error at 1, so a bad file leaves the
				// database as it was.
				clearDatabaseJumpsParams();

				// on met à jour le message
				gestionFichiersFragment.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gestionFichiersFragment.getProgressDialog().setMessage(gestionFichiersFragment.getString(R.string.message_import_csv_loading_params));
					}
				});

				// "avion" :
				gestionFichiersFragment.getProgressDialog().setMax(mapAvion.size());
				// The counter is reset for each table because the progress maximum changes to that
				// table's size.
				ligneEnCours = 0;
				// Loading order follows HashMap iteration, not file order. The ids were fixed
				// while the file was read, so the order has no effect on them.
				for (Map.Entry<String, Avion> entry : mapAvion.entrySet()) {
					gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours);
					AvionLoader.getInstance(gestionFichiersFragment.getActivity()).addAvion(entry.getValue());
					ligneEnCours++;
				}

				// "dropZone" :
				gestionFichiersFragment.getProgressDialog().setMax(mapDropZone.size());
				ligneEnCours = 0;
				for (Map.Entry<String, DropZone> entry : mapDropZone.entrySet()) {
					gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours);
					DropZoneLoader.getInstance(gestionFichiersFragment.getActivity()).addDropZone(entry.getValue());
					ligneEnCours++;
				}

				// "hauteur" :
				gestionFichiersFragment.getProgressDialog().setMax(mapHauteur.size());
				ligneEnCours = 0;
				for (Map.Entry<String, Hauteur> entry : mapHauteur.entrySet()) {
					gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours);
					HauteurLoader.getInstance(gestionFichiersFragment.getActivity()).addHauteur(entry.getValue());
					ligneEnCours++;
				}

				// "materiel" :
				gestionFichiersFragment.getProgressDialog().setMax(mapMateriel.size());
				ligneEnCours = 0;
				for (Map.Entry<String, Materiel> entry : mapMateriel.entrySet()) {
					gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours);
					MaterielLoader.getInstance(gestionFichiersFragment.getActivity()).addMateriel(entry.getValue());
					ligneEnCours++;
				}

				// "typeSaut" :
				gestionFichiersFragment.getProgressDialog().setMax(mapTypeSaut.size());
				ligneEnCours = 0;
				for (Map.Entry<String, TypeSaut> entry : mapTypeSaut.entrySet()) {
					gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours);
					TypeSautLoader.getInstance(gestionFichiersFragment.getActivity()).addTypeSaut(entry.getValue());
					ligneEnCours++;
				}

				// on met à jour le message
				gestionFichiersFragment.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						gestionFichiersFragment.getProgressDialog().setMessage(gestionFichiersFragment.getString(R.string.message_import_csv_loading_jumps));
					}
				});

				// "jumpItem" :
				gestionFichiersFragment.getProgressDialog().setMax(jumpItems.size());
				ligneEnCours = 0;
				// Jumps are inserted after all parameter tables, so every object they point to is
				// already stored.
				for (JumpItem jumpItem : jumpItems) {
					gestionFichiersFragment.getProgressDialog().setProgress(ligneEnCours);
					JumpItemLoader.getInstance(gestionFichiersFragment.getActivity()).addJumpItem(jumpItem);
					ligneEnCours++;
				}

			}

		} else {
			// A missing file skips every stage, and the handler then shows the expected file name.
			error = ACTION_FILE_NOT_FOUND;
		}

		// on envoie un message : fin du chargement
		handler.sendEmptyMessage(0);

	}

}
