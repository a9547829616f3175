/*
 * VentralCurvature on points of a circular arc must return the reciprocal of the radius.
 */
package forAge;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VentralCurvatureTest {

	@Test
	public void pointsOnACircleGiveOneOverItsRadius() {
		int n = 15;
		double[] x = new double[n];
		double[] y = new double[n];
		for (int i = 0; i < n; i++) {
			// Angles run from 0.3 to about 2.17 rad, an arc of radius 2.5 centered at (1, −3), so
			// the expected value is 0.4.
			double angle = 0.3 + 2.0 * i / n;
			x[i] = 1 + 2.5 * Math.cos(angle);
			y[i] = -3 + 2.5 * Math.sin(angle);
		}
		assertEquals(1 / 2.5, new VentralCurvature(n, x, y).getVentralCurvatureValue(), 1e-9);
	}
}
