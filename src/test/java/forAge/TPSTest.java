/*
 * TPS bending energy on a 5 × 5 grid must be zero for the plane z = 2x − 3y + 1 and clearly
 * positive for a quadratic bowl.
 */
package forAge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TPSTest {

	@Test
	public void bendingEnergyIsZeroOnlyForAPlane() {
		int n = 25;
		double[] x = new double[n];
		double[] y = new double[n];
		double[] plane = new double[n];
		double[] bowl = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = i % 5;
			y[i] = i / 5;
			plane[i] = 2 * x[i] - 3 * y[i] + 1;
			bowl[i] = 0.2 * (x[i] - 2) * (x[i] - 2) + 0.1 * y[i] * y[i];
		}
		assertEquals(0, new TPS(n, x, y, plane).getBE(), 1e-9);
		assertTrue(new TPS(n, x, y, bowl).getBE() > 1e-3);
	}
}
