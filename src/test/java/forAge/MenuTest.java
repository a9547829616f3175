/*
 * Drives the Menu window and the plotter it opens on a virtual X display. The first test calls
 * openScan and calculate directly, bypassing the file chooser, and reads the output text. The
 * second test samples screen pixels with Robot to check that the plotter draws the scan's grey
 * over a blue to magenta background.
 */
package forAge;

import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.io.File;

import org.junit.Test;

import ForAge.VisICP;

/**
 * The window and the plotter it opens, under Xvfb
 */
public class MenuTest {

	@Test
	public void windowShowsTheAgesOfTheOpenedScan() throws Exception {
		Menu menu = new Menu();
		menu.createMenuWindow();
		File scan = Patch.scan().writePly();
		menu.openScan(scan);
		assertTrue(menu.output.getText().contains(scan.getName()));
		assertTrue(menu.output.getText().contains("Vertices: 241"));

		menu.calculate();
		String results = menu.output.getText();
		for (String age : new String[] {"SAH", "BE", "VC", "BE and VC", "SAH and VC"}) {
			// (?s) lets . match newlines, and [.,] accepts either decimal separator because
			// String.format uses the default locale.
			assertTrue(results, results.matches("(?s).*Age from " + age + ": \\d+[.,]\\d years.*"));
		}
	}

	@Test
	public void plotterDrawsTheScan() throws Exception {
		Menu menu = new Menu();
		menu.createMenuWindow();
		menu.openScan(Patch.scan().writePly());
		VisICP plotter = menu.plot(null, null);

		// the scan covers the middle of the canvas, in front of a blue to magenta square;
		// a small black sphere sits at the exact center
		Point corner = plotter.getContentPane().getLocationOnScreen();
		// Sampling 40 pixels right and 20 down from the center avoids the black sphere at the
		// exact center.
		int x = corner.x + plotter.getContentPane().getWidth() / 2 + 40;
		int y = corner.y + plotter.getContentPane().getHeight() / 2 + 20;
		Robot robot = new Robot();
		// 220 pixels above the sample point lands on the background square behind the scan.
		Color background = robot.getPixelColor(x, y - 220);
		// Polls up to 100 times at 100 ms, about 10 s, until rendering shows strong blue with
		// almost no green.
		for (int i = 0; i < 100 && !(background.getBlue() > 100 && background.getGreen() <= 20); i++) {
			Thread.sleep(100);
			background = robot.getPixelColor(x, y - 220);
		}
		assertTrue("no square behind the scan: " + background, background.getBlue() > 100 && background.getGreen() <= 20);
		Color scan = robot.getPixelColor(x, y);
		// Grey means red, green and blue within 12 of each other; red between 60 and 230 excludes
		// black and white.
		assertTrue("not the scan's grey: " + scan, scan.getRed() > 60 && scan.getRed() < 230
				&& Math.abs(scan.getRed() - scan.getGreen()) < 12 && Math.abs(scan.getBlue() - scan.getGreen()) < 12);
		plotter.dispose();
	}
}
