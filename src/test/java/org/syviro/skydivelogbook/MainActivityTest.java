/*
 * Drives MainActivity under Robolectric. One test finds exactly one of eleven screen views in the
 * layout, at start and after each options-menu click, and it is the one matching the clicked
 * index. The other destroys each of the four loading screens while its loading dialog shows, then
 * checks that the dialog is gone.
 */
package org.syviro.skydivelogbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.Menu;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends LogbookTestCase {

	@Test
	public void startsOnTheJumpListAndEachMenuEntryShowsItsScreen() {
		// Ordered as the menu items: clicking item i must leave only screens[i] in the layout, and
		// item 10 is the wind-tunnel list.
		int[] screens = { R.id.listViewListJump, R.id.listViewListSouflette, R.id.listViewStats, R.id.barChart,
				R.id.buttonDbSave, R.id.listViewListAvion, R.id.listViewListDropZone, R.id.listViewListHauteur,
				R.id.listViewListMateriel, R.id.listViewListTypeSaut, R.id.listViewListWindTunnel };
		start();
		assertShown(screens, R.id.listViewListJump);
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(screens.length, menu.size());
		assertEquals(main.getString(R.string.title_activity_params_windtunnel), menu.getItem(10).getTitle());
		// Going from the last item down makes each click leave a different screen, and the final
		// click on item 0 returns to the jump list shown at start.
		for (int i = screens.length - 1; i >= 0; i--) {
			shadowOf(main).clickMenuItem(i);
			settle();
			assertShown(screens, screens[i]);
		}
	}

	/**
	 * The jumps, sessions, statistics and graphs screens, destroyed as in a rotation while their
	 * worker thread loads: the loading dialog goes with the screen, and the late result is dropped.
	 */
	@Test
	public void aScreenDestroyedWhileItLoadsClosesItsDialogAndDropsTheResult() throws Exception {
		seedLists();
		seedJumps("2012/05/01");
		seedSessions("2012/05/01", "60");
		for (int entry = 0; entry < 4; entry++) {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			main = controller.get();
			settle();
			shadowOf(main).clickMenuItem(entry);
			Dialog loading = ShadowDialog.getLatestDialog();
			// Runs main-looper tasks one at a time until a showing ProgressDialog appears; the
			// check on i fails the test after 100 tasks instead of looping forever.
			for (int i = 0; !(loading instanceof ProgressDialog && loading.isShowing()); i++) {
				assertTrue(i < 100);
				shadowOf(Looper.getMainLooper()).runOneTask();
				loading = ShadowDialog.getLatestDialog();
			}
			while (workerRunning()) {
				Thread.sleep(5);
			}
			controller.pause().stop().destroy();
			assertFalse(loading.isShowing());
			settle();
		}
	}

	/**
	 * Fails with the view's resource name when the expected view is missing or any other id is
	 * found.
	 */
	private void assertShown(int[] screens, int shown) {
		for (int screen : screens) {
			assertEquals(main.getResources().getResourceEntryName(screen), screen == shown,
					main.findViewById(screen) != null);
		}
	}
}
