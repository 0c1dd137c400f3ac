package org.syviro.skydivelogbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import org.syviro.skydivelogbook.beanloader.AvionLoader;
import org.syviro.skydivelogbook.beanloader.DataBaseLoader;
import org.syviro.skydivelogbook.beanloader.DropZoneLoader;
import org.syviro.skydivelogbook.beanloader.HauteurLoader;
import org.syviro.skydivelogbook.beanloader.JumpItemLoader;
import org.syviro.skydivelogbook.beanloader.MaterielLoader;
import org.syviro.skydivelogbook.beanloader.SoufletteItemLoader;
import org.syviro.skydivelogbook.beanloader.StatsLoader;
import org.syviro.skydivelogbook.beanloader.TypeSautLoader;
import org.syviro.skydivelogbook.beanloader.WindTunnelLoader;
import org.syviro.skydivelogbook.beans.JumpItem;
import org.syviro.skydivelogbook.beans.SoufletteItem;
import org.syviro.skydivelogbook.database.DAOBase;

/**
 * Drives the app as a user would: MainActivity, its menu, buttons, dialogs and context menus, with
 * the worker threads waited for through the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LogbookTestCase {

	protected MainActivity main;

	/** The loaders keep their first context across tests: each test starts on a new database. */
	@Before
	public void newDatabase() throws Exception {
		// Reaches the private fields mHandler and instance by name, so renaming either breaks
		// every test.
		Field handler = DAOBase.class.getDeclaredField("mHandler");
		handler.setAccessible(true);
		for (Class<?> loader : new Class<?>[] { AvionLoader.class, DataBaseLoader.class, DropZoneLoader.class,
				HauteurLoader.class, JumpItemLoader.class, MaterielLoader.class, SoufletteItemLoader.class,
				StatsLoader.class, TypeSautLoader.class, WindTunnelLoader.class }) {
			Field instance = loader.getDeclaredField("instance");
			instance.setAccessible(true);
			// Closes the previous test's database helper before the loader is dropped.
			if (instance.get(null) != null) {
				((SQLiteOpenHelper) handler.get(instance.get(null))).close();
			}
			// Null makes the next getInstance build a new loader on a new database.
			instance.set(null, null);
		}
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Two planes (Cessna, Pilatus), and one drop zone, height, gear and jump type. */
	protected void seedLists() {
		AvionLoader.getInstance(context()).addAvion("Cessna");
		AvionLoader.getInstance(context()).addAvion("Pilatus");
		DropZoneLoader.getInstance(context()).addDropZone("Gap");
		HauteurLoader.getInstance(context()).addHauteur(4000);
		MaterielLoader.getInstance(context()).addMateriel("Sabre", 170);
		TypeSautLoader.getInstance(context()).addTypeSaut("FF");
	}

	/** One jump from Pilatus at Gap per date (yyyy/MM/dd), commented c1, c2 and so on. */
	protected void seedJumps(String... dates) throws ParseException {
		for (int i = 0; i < dates.length; i++) {
			// Plane position 1 is Pilatus. Position 0 is the only entry of each other list.
			seedJump(dates[i], 1, 0, 0, 0, 0, "c" + (i + 1));
		}
	}

	/** A jump with the entries at these positions of the lists. */
	protected void seedJump(String date, int plane, int dropZone, int height, int gear, int type, String comment)
			throws ParseException {
		JumpItem jump = new JumpItem();
		// Parsed at midnight in the default time zone.
		jump.setDate(new SimpleDateFormat("yyyy/MM/dd").parse(date));
		jump.setAvion(AvionLoader.getInstance(context()).getAvion(plane));
		jump.setDropZone(DropZoneLoader.getInstance(context()).getDropZone(dropZone));
		jump.setHauteur(HauteurLoader.getInstance(context()).getHauteur(height));
		jump.setMateriel(MaterielLoader.getInstance(context()).getMateriel(gear));
		jump.setTypeSaut(TypeSautLoader.getInstance(context()).getTypeSaut(type));
		jump.setCommentaires(comment);
		// addJumpItem takes an array. This adds one jump per call.
		JumpItemLoader.getInstance(context()).addJumpItem(new JumpItem[] { jump });
	}

	/**
	 * Two wind tunnels, Aerokart and Weembi, and one session in Weembi per pair of date (yyyy/MM/dd)
	 * and minutes, commented s1, s2 and so on.
	 */
	protected void seedSessions(String... datesAndMinutes) throws ParseException {
		// Each call adds both tunnels again, so call this once per test. Position 1 is then
		// Weembi.
		WindTunnelLoader.getInstance(context()).addWindTunnel("Aerokart");
		WindTunnelLoader.getInstance(context()).addWindTunnel("Weembi");
		for (int i = 0; i < datesAndMinutes.length; i += 2) {
			SoufletteItem session = new SoufletteItem();
			session.setDate(new SimpleDateFormat("yyyy/MM/dd").parse(datesAndMinutes[i]));
			// Minutes must be whole numbers, or parseInt throws.
			session.setDuree(Integer.parseInt(datesAndMinutes[i + 1]));
			session.setWindTunnel(WindTunnelLoader.getInstance(context()).getWindTunnel(1));
			session.setCommentaires("s" + (i / 2 + 1));
			SoufletteItemLoader.getInstance(context()).addSoufletteItem(session);
		}
	}

	protected List<SoufletteItem> sessions() {
		return SoufletteItemLoader.getInstance(context()).getSoufletteItemListe();
	}

	protected List<JumpItem> jumps() {
		return JumpItemLoader.getInstance(context()).getJumpItemListe();
	}

	/** How many widget updates the app has broadcast. */
	protected long widgetUpdates() {
		// Broadcasts pile up over the whole test, so this is a running total.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(intent -> "org.syviro.skydivelogbook.WIDGET_UPDATE".equals(intent.getAction())).count();
	}

	protected void start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// setup() runs create, start and resume. settle() then waits for the list to load.
		settle();
	}

	/** Starts the app and opens the screen of the menu entry. */
	protected void open(int menuEntry) {
		start();
		// menuEntry is the menu item id, which is the index in MainActivity's MENU_TITLES.
		shadowOf(main).clickMenuItem(menuEntry);
		settle();
	}

	/**
	 * Runs the main looper until the app's worker threads (unnamed threads of the main thread's
	 * group) have ended and what they posted has run.
	 */
	protected void settle() {
		// 3000 rounds with at least 5 ms of real sleep each wait 15 s or more before failing.
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Both checks are needed: a thread may have ended while the message it posted has not
			// run yet.
			if (!workerRunning() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		fail("a worker thread never ended");
	}

	protected boolean workerRunning() {
		// enumerate fills at most 100 slots. Threads beyond that are not seen.
		Thread[] threads = new Thread[100];
		int count = Thread.currentThread().getThreadGroup().enumerate(threads);
		for (int i = 0; i < count; i++) {
			// The app's threads are recognised only by the default Thread-N name. A named worker
			// would not be waited for, and any other unnamed thread keeps this waiting.
			if (threads[i].getName().matches("Thread-[0-9]+")) {
				return true;
			}
		}
		return false;
	}

	protected void click(int viewId) {
		main.findViewById(viewId).performClick();
		settle();
	}

	protected String text(Activity activity, int textViewId) {
		return ((TextView) activity.findViewById(textViewId)).getText().toString();
	}

	protected AlertDialog dialog() {
		// Context menus also show up as alert dialogs, so this may be a menu.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the latest dialog: AlertDialog.BUTTON_POSITIVE or BUTTON_NEGATIVE. */
	protected void press(int button) {
		dialog().getButton(button).performClick();
		settle();
	}

	protected void type(int editTextId, String text) {
		((TextView) dialog().findViewById(editTextId)).setText(text);
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Long-presses a row and chooses the context menu entry with that title. */
	protected void contextMenu(int listId, int position, int titleId) {
		ListView list = (ListView) main.findViewById(listId);
		// getChildAt counts from the first visible row, so the target row must be on screen.
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		AlertDialog menu = dialog();
		ListAdapter entries = menu.getListView().getAdapter();
		for (int i = 0; i < entries.getCount(); i++) {
			// Matches by title text. If two entries share a title, the first one is chosen.
			if (((MenuItem) entries.getItem(i)).getTitle().toString().equals(main.getString(titleId))) {
				shadowOf(menu).clickOnItem(i);
				settle();
				return;
			}
		}
		fail("no context menu entry " + main.getString(titleId));
	}

	/** The texts of a list's rows, first line only for two-line rows. */
	protected List<String> rows(int listId) {
		return rows(listId, android.R.id.text1);
	}

	protected List<String> rows(int listId, int textId) {
		ListView list = (ListView) main.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Views are built from the adapter, so rows off screen are included too.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(textId)).getText().toString());
		}
		return rows;
	}

	/** Checks a row of a multiple choice list, as a tap does. */
	protected void check(int listId, int position) {
		ListView list = (ListView) main.findViewById(listId);
		// The position is passed as the id too. Tapping a row that is already checked would
		// uncheck it and fail the assert.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
		assertTrue(list.isItemChecked(position));
	}

	/** The form that the last fragment click started, built with its intent. */
	protected <T extends Activity> ActivityController<T> startedForm(Class<T> form) {
		// peek leaves the intent queued for returnResult to take.
		Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(form.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(form, intent).setup();
	}

	/** Hands a finished form's result back to the fragment that started it. */
	protected void returnResult(Activity form) {
		ShadowActivity shadowForm = shadowOf(form);
		// getNextStartedActivityForResult removes the intent, so each form's result can be
		// returned only once.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
				shadowForm.getResultCode(), shadowForm.getResultIntent());
		settle();
	}
}
