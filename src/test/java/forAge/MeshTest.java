/*
 * Builds a Mesh over a planar patch of 12 rings × 48 sectors with z = 0.3x − 0.2y + 1. It checks
 * that the grid nodes kept lie within the patch outline and carry the plane's heights, and that
 * the outline points hold the topmost kept y of each grid column.
 */
package forAge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

public class MeshTest {

	@Test
	public void gridNodesInsideTheFacesAreKeptAtTheirHeightsAndTheOutlineTopsEachColumn() {
		Patch plane = new Patch(12, 48, (x, y) -> 0.3 * x - 0.2 * y + 1);
		Mesh mesh = new Mesh(21, plane.v1.length, plane.x, plane.y, plane.z, plane.v1, plane.v2, plane.v3,
				1.61, 1.02, -1.53, -0.62, 1.65, 0.35);

		int inside = 0;
		for (int i = 0; i < mesh.getInitMeshTotalPts(); i++) {
			// Nodes well inside the outline (ellipse value below 0.8) must all be kept, so the
			// kept count is at least this, yet below the full grid.
			if (ellipse(mesh.getInitX(i), mesh.getInitY(i)) < 0.8) {
				inside++;
			}
		}
		assertTrue(mesh.getMeshTotalPts() >= inside && mesh.getMeshTotalPts() < mesh.getInitMeshTotalPts());
		for (int i = 0; i < mesh.getMeshTotalPts(); i++) {
			double x = mesh.getScanPtsX(i);
			double y = mesh.getScanPtsY(i);
			assertTrue(ellipse(x, y) <= 1);
			// On a plane the interpolated height is exact, hence 1e-9.
			assertEquals(0.3 * x - 0.2 * y + 1, mesh.getScanPtsZ(i), 1e-9);
		}

		Map<Double, Double> tops = new TreeMap<>();
		for (int i = 0; i < mesh.getMeshTotalPts(); i++) {
			if (mesh.getY(i) >= 0) {
				// merge with max keeps the highest y of each x column among nodes with y ≥ 0.
				tops.merge(mesh.getX(i), mesh.getY(i), Math::max);
			}
		}
		Map<Double, Double> outline = new TreeMap<>();
		for (int i = 0; i < mesh.getNumOutlinePts(); i++) {
			outline.put(mesh.getOutlinePtsX(i), mesh.getOutlinePtsY(i));
		}
		// No two outline points may share an x.
		assertEquals(mesh.getNumOutlinePts(), outline.size());
		assertEquals(tops, outline);
	}

	/** Below 1 inside the outline of the patch */
	private static double ellipse(double x, double y) {
		// Matches Patch's outline: semi-axis 1.5 in x, 1 above y = 0 and 0.6 below; for example,
		// (1.5, 0) gives exactly 1.
		double b = y > 0 ? 1.0 : 0.6;
		return (x / 1.5) * (x / 1.5) + (y / b) * (y / b);
	}
}
