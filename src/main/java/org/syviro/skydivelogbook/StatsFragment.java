/*
 * Shows one statistics report at a time, chosen from a spinner whose entries pair a grouping with
 * an alpha or value sort. A selection stores its position, shows a blocking progress dialog and
 * starts a thread. run maps the position to a StatsLoader method, stores the resulting strings in
 * listeItems and messages handler, which dismisses the dialog and binds the strings to the list
 * view. The spinner position is used directly as the report code, so the labels built in
 * onActivityCreated and the STATS_ constants must stay in the same order.
 */
package org.syviro.skydivelogbook;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.syviro.skydivelogbook.beanloader.StatsLoader;

/**
 * The fragment both reacts to spinner selections and serves as the Runnable of its loading thread.
 */
public class StatsFragment extends Fragment implements AdapterView.OnItemSelectedListener, Runnable {

	/**
	 * Each code equals a spinner index. Even codes sort by alpha and odd codes by value, so a new
	 * report needs two labels and two constants at matching places.
	 */
	private static final int STATS_AVION_ALPHA=0;
	private static final int STATS_AVION_VALUE=1;
	private static final int STATS_DROPZONE_ALPHA=2;
	private static final int STATS_DROPZONE_VALUE=3;
	private static final int STATS_HAUTEUR_ALPHA=4;
	private static final int STATS_HAUTEUR_VALUE=5;
	private static final int STATS_MATERIEL_ALPHA=6;
	private static final int STATS_MATERIEL_VALUE=7;
	private static final int STATS_TYPESAUT_ALPHA=8;
	private static final int STATS_TYPESAUT_VALUE=9;
	private static final int STATS_SURFACE_ALPHA=10;
	private static final int STATS_SURFACE_VALUE=11;
	private static final int STATS_ANNEE_ALPHA=12;
	private static final int STATS_ANNEE_VALUE=13;
	private static final int STATS_TYPE_SAUT_PAR_ANNEE_ALPHA=14;
	private static final int STATS_TYPE_SAUT_PAR_ANNEE_VALUE=15;
	private static final int STATS_MATERIEL_PAR_ANNEE_ALPHA=16;
	private static final int STATS_MATERIEL_PAR_ANNEE_VALUE=17;
	private static final int STATS_SOUFFLERIE_ALPHA=18;
	private static final int STATS_SOUFFLERIE_VALUE=19;
	private static final int STATS_SOUFFLERIE_PAR_ANNEE_ALPHA=20;
	private static final int STATS_SOUFFLERIE_PAR_ANNEE_VALUE=21;

	/**
	 * Code 12 is the first report shown when the screen opens.
	 */
	private static final int INITIAL_ITEM=STATS_ANNEE_ALPHA;

	private ProgressDialog progressDialog;
	
	/**
	 * Replaced wholesale by run; it starts empty so the field is never null.
	 */
	private List<String> listeItems=new ArrayList<String>();
	/**
	 * Written on the UI thread before the thread starts and read by run to pick the report.
	 */
	private int position=0;

	/**
	 * Bridges back to the UI thread to dismiss the progress dialog and rebind the list; an
	 * IllegalArgumentException from dismiss is ignored. A screen that went away while the report
	 * loaded (a rotation, say) is not rebound.
	 */
	private Handler handler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				progressDialog.dismiss();
				// dessinerView looks up the list through the activity, so it is skipped once the
				// fragment is detached.
				if (getActivity()!=null) dessinerView();
			} catch(IllegalArgumentException e){
			}
		}
	};

	public static StatsFragment newInstance() {
		return new StatsFragment();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stats, container, false);
    }

	@Override
	public void onDestroyView() {
		// A load still running must not leave its dialog on a screen that is gone.
		if (progressDialog!=null) progressDialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
		
		ArrayAdapter<String> adapterStats;
		// The order of these adds defines the spinner indices that the STATS_ constants name.
		List<String> liste=new ArrayList<String>();
		
		liste.add(getString(R.string.main_menu_stats_byplane)+"-"+getString(R.string.message_sort_alpha));
		liste.add(getString(R.string.main_menu_stats_byplane)+"-"+getString(R.string.message_sort_value));

		liste.add(getString(R.string.main_menu_stats_bydz)+"-"+getString(R.string.message_sort_alpha));
		liste.add(getString(R.string.main_menu_stats_bydz)+"-"+getString(R.string.message_sort_value));
		
		liste.add(getString(R.string.main_menu_stats_byexitalt)+"-"+getString(R.string.message_sort_alpha));
		liste.add(getString(R.string.main_menu_stats_byexitalt)+"-"+getString(R.string.message_sort_value));

		liste.add(getString(R.string.main_menu_stats_bymatos)+"-"+getString(R.string.message_sort_alpha));
		liste.add(getString(R.string.main_menu_stats_bymatos)+"-"+getString(R.string.message_sort_value));
		
		liste.add(getString(R.string.main_menu_stats_byjumptype)+"-"+getString(R.string.message_sort_alpha));
		liste.add(getString(R.string.main_menu_stats_byjumptype)+"-"+getString(R.string.message_sort_value));

		liste.add(getString(R.string.main_menu_stats_bysurface)+"-"+getString(R.string.message_sort_alpha));
		liste.add(getString(R.string.main_menu_stats_bysurface)+"-"+getString(R.string.message_sort_value));
		
		liste.add(getString(R.string.main_menu_stats_byannee)+"-"+getString(R.string.message_sort_alpha));
		liste.add(getString(R.string.main_menu_stats_byannee)+"-"+getString(R.string.message_sort_value));

		liste.add(getString(R.string.main_menu_stats_byannee)+"-"+getString(R.string.main_menu_stats_byjumptype)+"-"+getString(R.string.message_sort_alpha));
		liste.add(getString(R.string.main_menu_stats_byannee)+"-"+getString(R.string.main_menu_stats_byjumptype)+"-"+getString(R.string.message_sort_value));

		liste.add(getString(R.string.main_menu_stats_byannee)+"-"+getString(R.string.main_menu_stats_bymatos)+"-"+getString(R.string.message_sort_alpha));
		liste.add(getString(R.string.main_menu_stats_byannee)+"-"+getString(R.string.main_menu_stats_bymatos)+"-"+getString(R.string.message_sort_value));
		
		liste.add(getString(R.string.main_menu_stats_bywindtunnel)+"-"+getString(R.string.message_sort_alpha));
		liste.add(getString(R.string.main_menu_stats_bywindtunnel)+"-"+getString(R.string.message_sort_value));
		
		liste.add(getString(R.string.main_menu_stats_byannee)+"-"+getString(R.string.main_menu_stats_bywindtunnel)+"-"+getString(R.string.message_sort_alpha));
		liste.add(getString(R.string.main_menu_stats_byannee)+"-"+getString(R.string.main_menu_stats_bywindtunnel)+"-"+getString(R.string.message_sort_value));
		
		adapterStats=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1, liste);
		((Spinner)getActivity().findViewById(R.id.spinnerStats)).setAdapter(adapterStats);
		
		((Spinner)getActivity().findViewById(R.id.spinnerStats)).setOnItemSelectedListener(this);		
		((Spinner)getActivity().findViewById(R.id.spinnerStats)).setSelection(INITIAL_ITEM);
	}

	private void dessinerView(){

		// The list from the last run is handed to the adapter as is.
		ArrayAdapter<String> adapterStats=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1, listeItems);
		((ListView)getActivity().findViewById(R.id.listViewStats)).setAdapter(adapterStats);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Every selection starts a new load, with its own dialog and thread.
		downloadData(position);
	}
	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void downloadData(int position) {
		this.position=position;
		progressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_download_title), getString(R.string.message_download_text), true, false);

		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		// Reset first, so a position that matches no case gives an empty report.
		listeItems=new ArrayList<String>();
		
		// For example, position 5 calls getStatsParHauteurByValue, and position 21 calls
		// getStatsParSoufflerieParAnneeByValue.
		switch (this.position) {
			case STATS_AVION_ALPHA:listeItems=StatsLoader.getInstance(getActivity()).getStatsParAvionByAlpha();break;
			case STATS_AVION_VALUE:listeItems=StatsLoader.getInstance(getActivity()).getStatsParAvionByValue();break;
			
			case STATS_DROPZONE_ALPHA:listeItems=StatsLoader.getInstance(getActivity()).getStatsParDropZoneByAlpha();break;
			case STATS_DROPZONE_VALUE:listeItems=StatsLoader.getInstance(getActivity()).getStatsParDropZoneByValue();break;
			
			case STATS_HAUTEUR_ALPHA:listeItems=StatsLoader.getInstance(getActivity()).getStatsParHauteurByAlpha();break;
			case STATS_HAUTEUR_VALUE:listeItems=StatsLoader.getInstance(getActivity()).getStatsParHauteurByValue();break;
			
			case STATS_MATERIEL_ALPHA:listeItems=StatsLoader.getInstance(getActivity()).getStatsParMaterielByAlpha();break;
			case STATS_MATERIEL_VALUE:listeItems=StatsLoader.getInstance(getActivity()).getStatsParMaterielByValue();break;
			
			case STATS_TYPESAUT_ALPHA:listeItems=StatsLoader.getInstance(getActivity()).getStatsParTypeSautByAlpha();break;
			case STATS_TYPESAUT_VALUE:listeItems=StatsLoader.getInstance(getActivity()).getStatsParTypeSautByValue();break;
			
			case STATS_SURFACE_ALPHA:listeItems=StatsLoader.getInstance(getActivity()).getStatsParSurfaceByAlpha();break;
			case STATS_SURFACE_VALUE:listeItems=StatsLoader.getInstance(getActivity()).getStatsParSurfaceByValue();break;
			
			case STATS_ANNEE_ALPHA:listeItems=StatsLoader.getInstance(getActivity()).getStatsParAnneeByAlpha();break;
			case STATS_ANNEE_VALUE:listeItems=StatsLoader.getInstance(getActivity()).getStatsParAnneeByValue();break;
			
			case STATS_TYPE_SAUT_PAR_ANNEE_ALPHA:listeItems=StatsLoader.getInstance(getActivity()).getStatsParTypeSautParAnneeByAlpha();break;
			case STATS_TYPE_SAUT_PAR_ANNEE_VALUE:listeItems=StatsLoader.getInstance(getActivity()).getStatsParTypeSautParAnneeByValue();break;

			case STATS_MATERIEL_PAR_ANNEE_ALPHA:listeItems=StatsLoader.getInstance(getActivity()).getStatsParMaterielParAnneeByAlpha();break;
			case STATS_MATERIEL_PAR_ANNEE_VALUE:listeItems=StatsLoader.getInstance(getActivity()).getStatsParMaterielParAnneeByValue();break;
			
			case STATS_SOUFFLERIE_ALPHA:listeItems=StatsLoader.getInstance(getActivity()).getStatsParSoufflerieByAlpha();break;
			case STATS_SOUFFLERIE_VALUE:listeItems=StatsLoader.getInstance(getActivity()).getStatsParSoufflerieByValue();break;
			
			case STATS_SOUFFLERIE_PAR_ANNEE_ALPHA:listeItems=StatsLoader.getInstance(getActivity()).getStatsParSoufflerieParAnneeByAlpha();break;
			case STATS_SOUFFLERIE_PAR_ANNEE_VALUE:listeItems=StatsLoader.getInstance(getActivity()).getStatsParSoufflerieParAnneeByValue();break;
			
			default:break;
		}

		// Sent in every case, so the dialog is always dismissed, even for an empty report.
		handler.sendEmptyMessage(0);
	}
}
