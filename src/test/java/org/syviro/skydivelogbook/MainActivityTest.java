package org.syviro.skydivelogbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class MainActivityTest extends LogbookTestCase {

	@Test
	public void startsOnTheJumpListAndEachMenuEntryShowsItsScreen() {
		int[] screens = { R.id.listViewListJump, R.id.listViewListSouflette, R.id.listViewStats, R.id.barChart,
				R.id.buttonDbSave, R.id.listViewListAvion, R.id.listViewListDropZone, R.id.listViewListHauteur,
				R.id.listViewListMateriel, R.id.listViewListTypeSaut, R.id.listViewListWindTunnel };
		start();
		assertShown(screens, R.id.listViewListJump);
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertEquals(screens.length, menu.size());
		assertEquals(main.getString(R.string.title_activity_params_windtunnel), menu.getItem(10).getTitle());
		for (int i = screens.length - 1; i >= 0; i--) {
			shadowOf(main).clickMenuItem(i);
			settle();
			assertShown(screens, screens[i]);
		}
	}

	private void assertShown(int[] screens, int shown) {
		for (int screen : screens) {
			assertEquals(main.getResources().getResourceEntryName(screen), screen == shown,
					main.findViewById(screen) != null);
		}
	}
}
