/*
 * Draws a bar chart per year of either jumps or souflette time in minutes, chosen from a spinner.
 * A selection stores the choice in position, shows a blocking progress dialog and starts a thread
 * on this fragment's run, which loads text lines of the form "year : value" into listeItems. run
 * then posts a message to the handler, which closes the dialog and calls dessinerGraph on the UI
 * thread to turn those lines into bars. Tapping a bar shows its year and value in a dialog,
 * turning minutes back into hours for souflette time.
 */
package org.syviro.skydivelogbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.Highlight;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.syviro.skydivelogbook.beanloader.StatsLoader;

public class GraphsFragment extends Fragment implements AdapterView.OnItemSelectedListener, Runnable, OnChartValueSelectedListener {

	private ProgressDialog progressDialog;
	/**
	 * Lines "year : value", written by run on the worker thread and read by dessinerGraph once the
	 * handler message arrives; dessinerGraph takes the first and last line as the year range, so
	 * it expects them sorted by year.
	 */
	private List<String> listeItems = new ArrayList<String>();
	private static final int GRAPHS_SAUTS = 0;
	private static final int GRAPHS_SOUFLETTE = 1;
	private static final int INITIAL_ITEM = 0;
	/**
	 * Spinner index of the current load; set on the UI thread before the worker starts, which is
	 * how run learns which statistics to fetch.
	 */
	private int position = 0;
	private BarChart barChart;
	/**
	 * Year labels of the last drawn chart; onValueSelected maps a bar's x index back to its year
	 * through this list.
	 */
	private ArrayList<String> xAxis;

	/**
	 * Created on the UI thread, so handleMessage runs there; the chart and dialog can only be
	 * touched from this thread. A screen that went away while the data loaded (a rotation, say)
	 * is not drawn.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			// Dismissed before the activity check so the dialog is closed even when nothing is
			// drawn.
			progressDialog.dismiss();

			if (getActivity() != null) {
				dessinerGraph();
			}
		}
	};

	public static GraphsFragment newInstance() {
		GraphsFragment fragment = new GraphsFragment();
		return fragment;
	}

	public GraphsFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_graphs, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// *****************
		// On prépare le menu
		// *****************
		List<String> liste = new ArrayList<String>();
		liste.add(getString(R.string.main_menu_nb_jump) + "-" + getString(R.string.main_menu_stats_byannee));
		liste.add(getString(R.string.main_menu_nb_souflette) + "-" + getString(R.string.main_menu_stats_byannee));
		ArrayAdapter<String> adapterStats = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1, liste);
		((Spinner) getActivity().findViewById(R.id.spinnerGraphs)).setAdapter(adapterStats);
		((Spinner) getActivity().findViewById(R.id.spinnerGraphs)).setOnItemSelectedListener(this);
		((Spinner) getActivity().findViewById(R.id.spinnerGraphs)).setSelection(INITIAL_ITEM);

		barChart = (BarChart) getActivity().findViewById(R.id.barChart);
		barChart.setOnChartValueSelectedListener(this);
	}

	@Override
	public void onDestroyView() {
		// A load still running must not leave its dialog on a screen that is gone.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onDestroyView();
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Every selection reloads from StatsLoader; no results are kept between choices.
		downloadData(position);
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	private void dessinerGraph() {

		// Keyed by the year text so the loop below can look up each year of the range.
		Map<String, Integer> mapItems = new TreeMap<String, Integer>();
		int minAnnee = 0;
		int maxAnnee = 0;
		if (listeItems.size() > 0) {
			// The bounds come from the first and last lines; with an empty list both stay 0.
			minAnnee = Integer.parseInt(listeItems.get(0).split(":")[0].trim());
			maxAnnee = Integer.parseInt(listeItems.get(listeItems.size() - 1).split(":")[0].trim());
		}

		for (String data : listeItems) {
			// Each line is split on ':' into year and value; a later line with the same year
			// replaces an earlier one.
			mapItems.put(data.split(":")[0].trim(), new Integer(data.split(":")[1].trim()));
		}

		xAxis = new ArrayList<String>();
		ArrayList<BarEntry> valueSet = new ArrayList<BarEntry>();
		// Every year between the bounds gets a bar, missing ones at 0, and the x index is the
		// offset from the first year. Example: lines "2012 : 5" and "2014 : 3" give labels 2012,
		// 2013, 2014 and bars 5, 0, 3 at indexes 0, 1, 2.
		for (int i = minAnnee; i <= maxAnnee; i++) {
			if (mapItems.get(String.valueOf(i)) != null) {
				valueSet.add(new BarEntry(mapItems.get(String.valueOf(i)), i - minAnnee));
			} else {
				valueSet.add(new BarEntry(0, i - minAnnee));
			}
			xAxis.add(String.valueOf(i));

		}
		BarDataSet barDataSet = new BarDataSet(valueSet, "Nb");
		barDataSet.setColor(Color.rgb(0, 128, 255));
		ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
		dataSets.add(barDataSet);
		barChart.setDrawValuesForWholeStack(true);
		BarData barData = new BarData(xAxis, dataSets);

		barChart.setData(barData);
		// The chart description is the text of the spinner's current entry.
		barChart.setDescription(((Spinner) getActivity().findViewById(R.id.spinnerGraphs)).getSelectedItem().toString());
		// Both axes animate over 2000 ms.
		barChart.animateXY(2000, 2000);
		barChart.invalidate();
	}

	private void downloadData(int position) {
		this.position = position;

		// Indeterminate and not cancelable (the last two arguments), so the user waits until the
		// handler dismisses it.
		progressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_download_title),
				getString(R.string.message_download_text), true, false);

		// The worker runs this fragment's run method, so it shares position and listeItems with
		// the UI thread.
		Thread thread = new Thread(this);
		thread.start();
	}

	/**
	 * Runs off the UI thread; getActivity is called here only to give StatsLoader a context.
	 */
	public void run() {
		listeItems = new ArrayList<String>();
		switch (this.position) {
		case GRAPHS_SAUTS:
			listeItems = StatsLoader.getInstance(getActivity()).getStatsParAnneeByAlpha();
			break;
		case GRAPHS_SOUFLETTE:
			ArrayList<String> listeItemsTmp = StatsLoader.getInstance(getActivity()).getStatsParSoufflerieByAnnee();
			listeItems = new ArrayList<String>();

			for (String data : listeItemsTmp) {
				String annee = data.split(":")[0].trim();
				// Only four-digit years are kept; any other line from the loader is dropped.
				if (annee.matches("[0-9][0-9][0-9][0-9]")) {
					// The value "XhY" is split on 'h' and turned into minutes, so "2015 : 2h30"
					// becomes "2015 : 150".
					String heures = data.split(":")[1].trim().split("h")[0].trim();
					String minutes = data.split(":")[1].trim().split("h")[1].trim();
					listeItems.add(annee + " : "
							+ String.valueOf(Integer.parseInt(heures) * 60 + Integer.parseInt(minutes)));
				}
			}
			break;
		}

		// The message carries no data; it only wakes the handler on the UI thread once listeItems
		// is filled.
		handler.sendEmptyMessage(0);
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
		String message = "";
		// The spinner's current position decides how the tapped value is formatted.
		switch (((Spinner) getActivity().findViewById(R.id.spinnerGraphs)).getSelectedItemPosition()) {
		case GRAPHS_SAUTS:
			// Jump values are shown as whole numbers, dropping any fraction of the float.
			message = getActivity().getString(R.string.main_menu_nb_jump) + " : " + xAxis.get(e.getXIndex()) + " : "
					+ new Double(e.getVal()).intValue();

			break;
		case GRAPHS_SOUFLETTE:
			// Minutes go back to hours and minutes: 150 gives 2 hours and 30 minutes, shown
			// "2h30", and 65 gives "1h05" through the "00" format.
			int hours = new Double(e.getVal() / 60).intValue();
			int minutes = new Double(e.getVal() - (hours * 60)).intValue();
			message = getActivity().getString(R.string.main_menu_nb_souflette) + " : "
					+ xAxis.get(e.getXIndex())
					+ " : " + hours + "h" + new DecimalFormat("00").format(minutes);
			break;
		}

		AlertDialog.Builder detailsDialogBuilder = new AlertDialog.Builder(getActivity());
		detailsDialogBuilder.setMessage(message).setTitle(R.string.details)
				.setPositiveButton(R.string.message_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog detailsDialog = detailsDialogBuilder.create();
		detailsDialog.show();
	}

	@Override
	public void onNothingSelected() {
	}
}
