/*
 * Tests the statistics screen, menu entry 2, and the graphs screen, menu entry 3, on the data that
 * seed builds. The statistics test chooses each of the 22 report positions in turn and compares
 * the listed rows. The graph tests draw the jumps chart into a bitmap to read bar pixels, and tap
 * bars to read the dialog each tap opens.
 */
package org.syviro.skydivelogbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import org.syviro.skydivelogbook.beanloader.DropZoneLoader;
import org.syviro.skydivelogbook.beanloader.HauteurLoader;
import org.syviro.skydivelogbook.beanloader.MaterielLoader;
import org.syviro.skydivelogbook.beanloader.SoufletteItemLoader;
import org.syviro.skydivelogbook.beanloader.TypeSautLoader;
import org.syviro.skydivelogbook.beanloader.WindTunnelLoader;
import org.syviro.skydivelogbook.beans.SoufletteItem;

public class StatsGraphsTest extends LogbookTestCase {

	/**
	 * Jumps in 2012 (two: Pilatus, Gap, 4000, Sabre 170, RW) and 2014 (one: Cessna, Empuriabrava,
	 * 1200, Katana 189, FF); sessions of 60 min in Weembi in 2012, 55 min in Aerokart and 70 min in
	 * Weembi in 2013. The first name in alphabetical order always has the fewer jumps.
	 */
	private void seed() throws Exception {
		seedLists();
		DropZoneLoader.getInstance(context()).addDropZone("Empuriabrava");
		HauteurLoader.getInstance(context()).addHauteur(1200);
		MaterielLoader.getInstance(context()).addMateriel("Katana", 189);
		TypeSautLoader.getInstance(context()).addTypeSaut("RW");
		// The five 1s pick the second entry of each alphabetical list and the five 0s pick the
		// first, giving the jumps described above.
		seedJump("2012/05/01", 1, 1, 1, 1, 1, "");
		seedJump("2012/06/01", 1, 1, 1, 1, 1, "");
		seedJump("2014/07/01", 0, 0, 0, 0, 0, "");
		seedSessions("2012/03/01", "60", "2013/05/01", "70");
		SoufletteItem session = new SoufletteItem();
		session.setDate(new SimpleDateFormat("yyyy/MM/dd").parse("2013/04/01"));
		session.setDuree(55);
		// Index 0 is Aerokart, the first wind tunnel, for the 55-minute session.
		session.setWindTunnel(WindTunnelLoader.getInstance(context()).getWindTunnel(0));
		SoufletteItemLoader.getInstance(context()).addSoufletteItem(session);
	}

	private void choose(int spinnerId, int position) {
		((Spinner) main.findViewById(spinnerId)).setSelection(position);
		settle();
	}

	@Test
	public void eachReportListsTheJumpsAndSessions() throws Exception {
		// Positions come in pairs listing the same counts in two orders. Positions 18 and 19 sum
		// minutes per year: 2013 is 55 + 70 = 125, or 2h05, and the total is 60 + 125 = 185, or
		// 3h05.
		String[] reports = { "[Cessna : 1, Pilatus : 2]", "[Pilatus : 2, Cessna : 1]",
				"[Empuriabrava : 1, Gap : 2]", "[Gap : 2, Empuriabrava : 1]",
				"[1200 : 1, 4000 : 2]", "[4000 : 2, 1200 : 1]",
				"[Katana 189 : 1, Sabre 170 : 2]", "[Sabre 170 : 2, Katana 189 : 1]",
				"[FF : 1, RW : 2]", "[RW : 2, FF : 1]",
				"[189 : 1, 170 : 2]", "[170 : 2, 189 : 1]",
				"[2012 : 2, 2014 : 1]", "[2012 : 2, 2014 : 1]",
				"[-----FF-----, 2014 : 1, Total : 1, -----RW-----, 2012 : 2, Total : 2]",
				"[-----FF-----, 2014 : 1, Total : 1, -----RW-----, 2012 : 2, Total : 2]",
				"[-----Katana-189-----, 2014 : 1, Total : 1, -----Sabre-170-----, 2012 : 2, Total : 2]",
				"[-----Katana-189-----, 2014 : 1, Total : 1, -----Sabre-170-----, 2012 : 2, Total : 2]",
				"[2012 : 1h00, 2013 : 2h05, Total : 3h05]", "[2013 : 2h05, 2012 : 1h00, Total : 3h05]",
				"[-----Aerokart-----, 2013 : 0h55, -----Weembi-----, 2012 : 1h00, 2013 : 1h10]",
				"[-----Aerokart-----, 2013 : 0h55, -----Weembi-----, 2013 : 1h10, 2012 : 1h00]" };
		seed();
		open(2);
		// The screen opens on position 12, jumps per year.
		assertEquals(reports[12], rows(R.id.listViewStats).toString());
		for (int i = 0; i < reports.length; i++) {
			choose(R.id.spinnerStats, i);
			assertEquals(reports[i], rows(R.id.listViewStats).toString());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theJumpsGraphHasABarPerYearWithTheYearsBetweenAtZero() throws Exception {
		seed();
		open(3);
		View chart = main.findViewById(R.id.barChart);
		// NATIVE graphics mode makes draw() paint real pixels for getPixel to read.
		Bitmap bitmap = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
		chart.draw(new Canvas(bitmap));
		// Three columns, 2012 to 2014, so 2013 gets a column though it has no jump. The 2012 bar
		// holds the largest value and reaches the top probe at a third of the height. The 2014
		// bar, half as tall, covers only the bottom probe at three quarters.
		int column = chart.getWidth() / 3;
		int bottom = chart.getHeight() * 3 / 4;
		int top = chart.getHeight() / 3;
		int bar = Color.rgb(0, 128, 255);
		assertEquals("2012 full, 2013 empty, 2014 half", bar + " " + bar + " " + bar,
				bitmap.getPixel(column / 2, top) + " " + bitmap.getPixel(column / 2, bottom) + " "
						+ bitmap.getPixel(column * 5 / 2, bottom));
		// The 2013 bar has zero height, so its column stays unpainted.
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(column * 3 / 2, bottom));
		assertEquals(Color.TRANSPARENT, bitmap.getPixel(column * 5 / 2, top));
	}

	@Test
	public void aTapOnABarShowsItsYearAndValue() throws Exception {
		seed();
		open(3);
		// Bar 2 of 3 is 2014; on graph position 1, wind tunnel time, bar 1 of 2 is 2013 with 125
		// minutes.
		tap(2, 3);
		assertEquals("Jumps : 2014 : 1", shadowOf(dialog()).getMessage());
		choose(R.id.spinnerGraphs, 1);
		tap(1, 2);
		assertEquals("Wind tunnel : 2013 : 2h05", shadowOf(dialog()).getMessage());
	}

	/** Taps the middle of the bar at that index, of that many. */
	private void tap(int index, int bars) {
		View chart = main.findViewById(R.id.barChart);
		// Centre of the column along x, and 80% of the way down the view.
		float x = chart.getWidth() * (index + 0.5f) / bars;
		float y = chart.getHeight() * 0.8f;
		long now = SystemClock.uptimeMillis();
		// A down and an up at the same point make the tap.
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}
}
