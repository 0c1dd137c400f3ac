/*
 * Lets the user back up, restore, export, import and wipe logbook data from one screen of buttons.
 * Each button press either starts a background thread right away or, for the three wipe actions,
 * first asks for confirmation and starts the thread only once the user accepts. Every thread gets
 * this fragment and can reach the progress dialog opened just before it through getProgressDialog,
 * so the dialog is assigned before the thread starts. The pending wipe choice lives in
 * currentAction, written when the confirmation opens and read when its positive button is pressed.
 */
package org.syviro.skydivelogbook;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.syviro.skydivelogbook.threads.filemanagement.ThreadClearDataBase;
import org.syviro.skydivelogbook.threads.filemanagement.ThreadClearJumps;
import org.syviro.skydivelogbook.threads.filemanagement.ThreadClearSouflette;
import org.syviro.skydivelogbook.threads.filemanagement.ThreadExportJump;
import org.syviro.skydivelogbook.threads.filemanagement.ThreadExportJumpPdf;
import org.syviro.skydivelogbook.threads.filemanagement.ThreadExportSouflette;
import org.syviro.skydivelogbook.threads.filemanagement.ThreadExportSouflettePdf;
import org.syviro.skydivelogbook.threads.filemanagement.ThreadImportJump;
import org.syviro.skydivelogbook.threads.filemanagement.ThreadImportSouflette;
import org.syviro.skydivelogbook.threads.filemanagement.ThreadLoadDump;
import org.syviro.skydivelogbook.threads.filemanagement.ThreadSaveDump;

public class GestionFichiersFragment extends Fragment implements View.OnClickListener, DialogInterface.OnClickListener {

	/**
	 * Codes stored in currentAction so the confirmation callback knows which wipe to run; they
	 * only need to differ from each other and from the initial -1.
	 */
	private static final int CLEAR_ALL = 0;
	private static final int CLEAR_JUMPS = 1;
	private static final int CLEAR_SOUFLETTE = 2;
	/**
	 * Replaced on every action, so after two quick actions it refers only to the dialog of the
	 * latest one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * -1 matches none of the wipe codes, so a positive click before any wipe button was pressed
	 * starts nothing.
	 */
	private int currentAction = -1;

	public GestionFichiersFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gestion_fichiers, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The buttons are looked up in the activity's view tree, which holds this fragment's
		// inflated layout by this point in the lifecycle; all of them report to onClick(View)
		// below.
		getActivity().findViewById(R.id.buttonDbLoad).setOnClickListener(this);
		getActivity().findViewById(R.id.buttonDbSave).setOnClickListener(this);
		getActivity().findViewById(R.id.buttonDbClear).setOnClickListener(this);
		getActivity().findViewById(R.id.buttonDbClearJumps).setOnClickListener(this);
		getActivity().findViewById(R.id.buttonDbClearSouflette).setOnClickListener(this);
		getActivity().findViewById(R.id.buttonExportJumps).setOnClickListener(this);
		getActivity().findViewById(R.id.buttonExportSouflette).setOnClickListener(this);
		getActivity().findViewById(R.id.buttonImportJumps).setOnClickListener(this);
		getActivity().findViewById(R.id.buttonImportSouflette).setOnClickListener(this);
		getActivity().findViewById(R.id.buttonExportJumpsPdf).setOnClickListener(this);
		getActivity().findViewById(R.id.buttonExportSouflettePdf).setOnClickListener(this);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	public void onClick(View view) {
		// Built on every click but shown only by the three wipe branches; the other branches leave
		// it unused.
		AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(getActivity());

		// The button id picks the action; an id not listed here does nothing.
		switch (view.getId()) {
		// Exports and the dump save open a dialog through ProgressDialog.show with its default
		// style, while imports and the dump load below build a horizontal bar dialog.
		case R.id.buttonExportJumpsPdf:
			progressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_saving_title),
					getString(R.string.message_download_text));

			ThreadExportJumpPdf threadExportJumpPdf = new ThreadExportJumpPdf(this);
			threadExportJumpPdf.start();
			break;
		case R.id.buttonExportSouflettePdf:
			progressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_saving_title),
					getString(R.string.message_download_text));

			ThreadExportSouflettePdf threadExportSouflettePdf = new ThreadExportSouflettePdf(this);
			threadExportSouflettePdf.start();
			break;
		case R.id.buttonExportJumps:
			progressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_saving_title),
					getString(R.string.message_download_text));

			ThreadExportJump threadExportJump = new ThreadExportJump(this);
			threadExportJump.start();
			break;
		case R.id.buttonExportSouflette:
			progressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_saving_title),
					getString(R.string.message_download_text));

			ThreadExportSouflette threadExportSouflette = new ThreadExportSouflette(this);
			threadExportSouflette.start();
			break;
		case R.id.buttonImportJumps:
			// The horizontal style draws a bar with a count, unlike the exports;
			// setCancelable(false) keeps Back from closing it while the thread runs.
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setTitle(R.string.message_download_title);
			progressDialog.setMessage(getString(R.string.message_download_text));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();

			// The dialog is already shown before start, so the thread finds it in place through
			// getProgressDialog.
			ThreadImportJump threadImportJump = new ThreadImportJump(this);
			threadImportJump.start();
			break;
		case R.id.buttonImportSouflette:
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setTitle(R.string.message_download_title);
			progressDialog.setMessage(getString(R.string.message_download_text));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();

			ThreadImportSouflette threadImportSouflette = new ThreadImportSouflette(this);
			threadImportSouflette.start();
			break;
		case R.id.buttonDbSave:
			progressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_saving_title),
					getString(R.string.message_download_text));

			ThreadSaveDump threadSaveDump = new ThreadSaveDump(this);
			threadSaveDump.start();
			break;
		case R.id.buttonDbLoad:
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setTitle(R.string.message_download_title);
			progressDialog.setMessage(getString(R.string.message_download_text));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.show();

			ThreadLoadDump threadLoadDump = new ThreadLoadDump(this);
			threadLoadDump.start();
			break;
		case R.id.buttonDbClear:
			// Written before the dialog opens because the positive button routes to
			// onClick(DialogInterface, int) on this fragment, which reads this code; pressing
			// another wipe button before answering overwrites it.
			currentAction = CLEAR_ALL;
			// Only the positive button reaches this fragment; the negative one just cancels the
			// dialog, so currentAction keeps its value but nothing runs.
			deleteDialogBuilder.setMessage(R.string.message_clear_all).setTitle("Confirmation")
					.setPositiveButton(R.string.message_ok, this)
					.setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			deleteDialogBuilder.create().show();
			break;
		case R.id.buttonDbClearJumps:
			currentAction = CLEAR_JUMPS;
			deleteDialogBuilder.setMessage(R.string.message_clear_jumps).setTitle("Confirmation")
					.setPositiveButton(R.string.message_ok, this)
					.setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			deleteDialogBuilder.create().show();
			break;
		case R.id.buttonDbClearSouflette:
			currentAction = CLEAR_SOUFLETTE;
			deleteDialogBuilder.setMessage(R.string.message_clear_souflette).setTitle("Confirmation")
					.setPositiveButton(R.string.message_ok, this)
					.setNegativeButton(R.string.message_cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			deleteDialogBuilder.create().show();
			break;
		}
	}

	/**
	 * Returns a fragment with no arguments; the public no-argument constructor is the one the
	 * framework uses when it recreates the fragment.
	 */
	public static GestionFichiersFragment newInstance() {
		GestionFichiersFragment fragment = new GestionFichiersFragment();
		return fragment;
	}

	/**
	 * Confirmation callback shared by the three wipe dialogs; which one was answered is known only
	 * from currentAction.
	 */
	public void onClick(DialogInterface dialog, int which) {
		// Cancel has its own listener, and this check also keeps any other button value from
		// starting a wipe.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			switch (currentAction) {
			case CLEAR_ALL:
				// Same order as the other actions: the dialog is opened and stored first, then the
				// thread that receives this fragment is started.
				progressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_clear_title),
						getString(R.string.message_download_text));
				ThreadClearDataBase threadClearDataBase = new ThreadClearDataBase(this);
				threadClearDataBase.start();
				break;
			case CLEAR_JUMPS:
				progressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_clear_title),
						getString(R.string.message_download_text));
				ThreadClearJumps threadClearJumps = new ThreadClearJumps(this);
				threadClearJumps.start();
				break;
			case CLEAR_SOUFLETTE:
				progressDialog = ProgressDialog.show(getActivity(), getString(R.string.message_clear_title),
						getString(R.string.message_download_text));
				ThreadClearSouflette threadClearSouflette = new ThreadClearSouflette(this);
				threadClearSouflette.start();
				break;
			}
		}
	}

	/**
	 * Gives the worker threads, which get this fragment in their constructors, whichever dialog
	 * the latest action opened, or null before any action.
	 */
	public ProgressDialog getProgressDialog() {
		return progressDialog;
	}
}
