/*
 * Feeds Positioning 400 Gaussian points with spreads 1, 3 and 2 along axes turned away from x, y
 * and z. It checks that the result has zero mean, is ordered by spread and has uncorrelated axes,
 * and that the x extent is scaled to 10.
 */
package forAge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

public class PositioningTest {

	@Test
	public void scanIsCenteredTurnedOntoAxesOrderedBySpreadAndScaled() {
		// spreads 1, 3 and 2 along axes turned away from x, y and z, centered at (5, -2, 7)
		Random random = new Random(7);
		int n = 400;
		double[] x = new double[n];
		double[] y = new double[n];
		double[] z = new double[n];
		for (int i = 0; i < n; i++) {
			double a = random.nextGaussian();
			double b = 3 * random.nextGaussian();
			double c = 2 * random.nextGaussian();
			// The rows (0.6, 0.8) and (0.8, −0.6) are orthonormal, so the spread-3 direction b
			// lies diagonally in the xy plane.
			x[i] = 5 + 0.6 * a + 0.8 * b;
			y[i] = -2 + 0.8 * a - 0.6 * b;
			z[i] = 7 + c;
		}
		Positioning position = new Positioning(n, x, y, z);

		double[][] axes = {position.getX(), position.getY(), position.getZ()};
		double[] sums = new double[3];
		double[][] moments = new double[3][3];
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < 3; j++) {
				sums[j] += axes[j][i];
				for (int k = 0; k < 3; k++) {
					// With zero mean, these sums are n times the covariance matrix.
					moments[j][k] += axes[j][i] * axes[k][i];
				}
			}
		}
		assertEquals(0, sums[0], 1e-9);
		assertEquals(0, sums[1], 1e-9);
		assertEquals(0, sums[2], 1e-9);
		// Variances must fall from x to z: b (3), then c (2), then a (1).
		assertTrue(moments[0][0] > moments[1][1] && moments[1][1] > moments[2][2]);
		// Zero cross moments mean the output axes are principal axes.
		assertEquals(0, moments[0][1], 1e-6);
		assertEquals(0, moments[0][2], 1e-6);
		assertEquals(0, moments[1][2], 1e-6);
		assertEquals(10, position.getMaxX() - position.getMinX(), 1e-9);
	}
}
