/*
 * Checks SAH on patches turned about the y axis and optionally scaled. A flat plate must score 0,
 * and scaling must leave the score unchanged. SAH must also leave the caller's coordinate arrays
 * as they were.
 */
package forAge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SAHTest {

	/** The score of a patch, its coordinates turned and multiplied by the scale */
	private static double score(Patch patch, double scale) {
		int n = patch.x.length;
		double[] x = new double[n];
		double[] y = new double[n];
		double[] z = new double[n];
		for (int i = 0; i < n; i++) {
			// cos 0.8 and sin 0.6 turn x and z about the y axis, so the score cannot rely on the
			// patch's own orientation.
			x[i] = scale * (0.8 * patch.x[i] + 0.6 * patch.z[i]);
			y[i] = scale * patch.y[i];
			z[i] = scale * (-0.6 * patch.x[i] + 0.8 * patch.z[i]);
		}
		return new SAH(n, x, y, z).getSAH();
	}

	@Test
	public void flatPlateScoresZeroAndScaleDoesNotChangeTheScore() {
		// Constant height 0.5 makes the patch a flat plate.
		assertEquals(0, score(new Patch(4, 12, (x, y) -> 0.5), 1), 1e-9);

		double bent = score(Patch.scan(), 1);
		assertTrue(bent > 0.01);
		assertEquals(bent, score(Patch.scan(), 3.7), 1e-9);
	}

	@Test
	public void callerCoordinatesAreLeftAsTheyWere() {
		Patch patch = Patch.scan();
		double[] x = patch.x.clone();
		double[] y = patch.y.clone();
		double[] z = patch.z.clone();
		new SAH(x.length, x, y, z);
		// The clones were passed in, so comparing them with the originals detects any write.
		assertArrayEquals(patch.x, x, 0);
		assertArrayEquals(patch.y, y, 0);
		assertArrayEquals(patch.z, z, 0);
	}
}
