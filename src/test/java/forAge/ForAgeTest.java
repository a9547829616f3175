/*
 * Exercises ForAge on the synthetic Patch.scan: opening and refusing files, the scores and their
 * age regressions, mirroring in y and the meshes laid over it, and exporting. Each test opens its
 * own temporary ply, so no test depends on another's state. calculated() gives a ForAge whose
 * doCalculations has already run, which the score, age and mesh getters in these tests are called
 * after.
 */
package forAge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The actions on a scan: open, calculate, flip Y and export
 */
public class ForAgeTest {

	private static ForAge calculated() throws Exception {
		ForAge forAge = new ForAge(Patch.scan().writePly().getPath());
		forAge.doCalculations();
		return forAge;
	}

	/** The lowest and the highest value of one coordinate */
	private static double[] range(float[][] points, int axis) {
		// Starts at opposite extremes so that the first point sets both the low and the high
		// value.
		double[] range = {Double.MAX_VALUE, -Double.MAX_VALUE};
		for (float[] point : points) {
			range[0] = Math.min(range[0], point[axis]);
			range[1] = Math.max(range[1], point[axis]);
		}
		return range;
	}

	@Test
	public void openGivesTheScanAndRefusesAFileThatIsNotAPly() throws Exception {
		ForAge forAge = new ForAge(Patch.scan().writePly().getPath());
		// 241 = 1 center + 8 rings × 30 sectors, and 450 = 30 × (2 × 8 − 1) faces.
		assertEquals(241, forAge.getBoneScan().getNumVertices());
		assertEquals(450, forAge.getBoneScan().getNumFaces());

		File text = File.createTempFile("notaply", ".ply");
		text.deleteOnExit();
		Files.writeString(text.toPath(), "not a scan\n");
		// The constructor must throw IOException for a file that is not a ply; the object opened
		// earlier keeps its 241 vertices.
		try {
			new ForAge(text.getPath());
			throw new AssertionError("a file that is not a ply was read");
		} catch (IOException expected) {
			assertEquals(241, forAge.getBoneScan().getNumVertices());
		}

		// another scan opened beside it leaves this one its own scan and score
		double sah = forAge.getSAH();
		new ForAge(new Patch(4, 12, (px, py) -> 0.3 * px * py).writePly().getPath());
		assertEquals(241, forAge.getBoneScan().getNumVertices());
		assertEquals(sah, forAge.getSAH(), 0);
	}

	@Test
	public void calculateGivesTheScoresAndTheirRegressionAges() throws Exception {
		ForAge forAge = calculated();
		double sah = forAge.getSAH();
		double be = forAge.getBE();
		double vc = forAge.getVC();
		assertTrue(sah > 0 && be > 0 && vc > 0);

		// Each age is exp of a linear term in the log of SAH or BE and/or in VC itself, so the
		// 1e-9 tolerance demands the same formulas.
		assertEquals(Math.exp(-0.8496 * Math.log(sah) + 2.0595), forAge.getSAHAge(), 1e-9);
		assertEquals(Math.exp(-0.4069 * Math.log(be) + 3.6024), forAge.getBEAge(), 1e-9);
		assertEquals(Math.exp(6.7344 * vc + 3.0739), forAge.getVCAge(), 1e-9);
		assertEquals(Math.exp(3.1805 + 4.846 * vc - 0.3312 * Math.log(be)), forAge.getBEandVCAge(), 1e-9);
		assertEquals(Math.exp(2.015 + 3.0674 * vc - 0.7281 * Math.log(sah)), forAge.getSAHandVCAge(), 1e-9);
	}

	@Test
	public void flipYMirrorsTheScanThatTheMeshesAreLaidOver() throws Exception {
		ForAge forAge = new ForAge(Patch.scan().writePly().getPath());
		double[] before = range(forAge.getPCAVerticesArray(), 1);
		forAge.getBoneScan().flipY();
		double[] after = range(forAge.getPCAVerticesArray(), 1);
		// Mirroring maps the y range [lo, hi] to [−hi, −lo], and the PCA vertices reflect the flip
		// without reopening the file.
		assertEquals(-before[1], after[0], 1e-5);
		assertEquals(-before[0], after[1], 1e-5);

		forAge.doCalculations();
		// The initial mesh must reach the lowest y of the flipped scan.
		assertEquals(after[0], range(forAge.getInitMeshArray(), 1)[0], 1e-5);
		double[] outline = range(forAge.getCurvatureMeshArray(), 1);
		// The curvature mesh lies in y ≥ 0 and no higher than the scan's top.
		assertTrue(outline[0] >= 0 && outline[1] <= after[1]);
	}

	@Test
	public void exportedModelOpensAgainWithTheSameScores() throws Exception {
		ForAge forAge = calculated();
		double sah = forAge.getSAH();
		double be = forAge.getBE();
		double vc = forAge.getVC();
		// The OBJ text has one "v " line per vertex of each mesh array.
		assertEquals(forAge.getTPSMeshArray().length, forAge.getTPSMeshString().lines().filter(l -> l.startsWith("v ")).count());
		assertEquals(forAge.getCurvatureMeshArray().length, forAge.getCurvatureMeshString().lines().filter(l -> l.startsWith("v ")).count());

		File model = File.createTempFile("pca", ".ply");
		model.deleteOnExit();
		// The PCA model written as a ply must reopen and give the same three scores within 1e-6.
		Files.writeString(model.toPath(), forAge.getPCAString());
		ForAge again = new ForAge(model.getPath());
		again.doCalculations();
		assertEquals(sah, again.getSAH(), 1e-6);
		assertEquals(be, again.getBE(), 1e-6);
		assertEquals(vc, again.getVC(), 1e-6);
	}
}
