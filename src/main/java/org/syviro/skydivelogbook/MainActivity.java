package org.syviro.skydivelogbook;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Start of the app: shows the jump list first; each entry of the options menu replaces the shown
 * screen with a new instance of its fragment. The menu ids are the indexes of MENU_TITLES.
 */
public class MainActivity extends ActionBarActivity {

	/**
	 * The position in this array is the menu item id, and onOptionsItemSelected maps the same ids
	 * to fragments, so adding or reordering a title means changing both places.
	 */
	private static final int[] MENU_TITLES = { R.string.main_menu_nb_jump, R.string.main_menu_nb_souflette,
			R.string.main_menu_stats, R.string.main_menu_graphs, R.string.main_menu_files,
			R.string.title_activity_params_avion, R.string.title_activity_params_drop_zone,
			R.string.title_activity_params_hauteur, R.string.title_activity_params_materiel,
			R.string.title_activity_params_type_saut, R.string.title_activity_params_windtunnel };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager restores the screen that was shown.
		if (savedInstanceState == null) {
			afficher(JumpListFragment.newInstance());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		for (int i = 0; i < MENU_TITLES.length; i++) {
			menu.add(Menu.NONE, i, Menu.NONE, MENU_TITLES[i]);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Ids 0 to 10 are the indexes of MENU_TITLES. Any other id, such as the home button, goes
		// to the superclass.
		switch (item.getItemId()) {
		case 0: afficher(JumpListFragment.newInstance()); break;
		case 1: afficher(SoufletteFragment.newInstance()); break;
		case 2: afficher(StatsFragment.newInstance()); break;
		case 3: afficher(GraphsFragment.newInstance()); break;
		case 4: afficher(GestionFichiersFragment.newInstance()); break;
		case 5: afficher(ParamsAvionFragment.newInstance()); break;
		case 6: afficher(ParamsDropZoneFragment.newInstance()); break;
		case 7: afficher(ParamsHauteurFragment.newInstance()); break;
		case 8: afficher(ParamsMaterielFragment.newInstance()); break;
		case 9: afficher(ParamsTypeSautFragment.newInstance()); break;
		case 10: afficher(ParamsWindTunnelFragment.newInstance()); break;
		default: return super.onOptionsItemSelected(item);
		}
		return true;
	}

	private void afficher(Fragment fragment) {
		// This replaces the whole content view. Nothing is added to the back stack, so Back leaves
		// the activity instead of returning to the previous screen.
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}
}
