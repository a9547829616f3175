package forAge;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import ForAge.VisICP;

public class VisICPTest {

	/** Twelve vertices on a grid of 4 by 3 with heights, and its faces turned either way */
	private static float[] plot(boolean counterclockwise) {
		float[][] vertices = new float[12][];
		for (int i = 0; i < 12; i++) {
			vertices[i] = new float[] {i % 4, i / 4, 0.1f * i};
		}
		int[][] faces = new int[12][];
		for (int f = 0; f < 6; f++) {
			// corner runs 0, 1, 2, 4, 5, 6, the lower left vertex of each square; 3 ends the first
			// row.
			int corner = f / 3 * 4 + f % 3;
			int[] lower = {corner, corner + 1, corner + 5};
			int[] upper = {corner, corner + 5, corner + 4};
			// Swapping two corners reverses a face's winding and so its normal.
			faces[2 * f] = counterclockwise ? lower : new int[] {lower[0], lower[2], lower[1]};
			faces[2 * f + 1] = counterclockwise ? upper : new int[] {upper[0], upper[2], upper[1]};
		}
		VisICP plotter = new VisICP();
		plotter.setPCAVertices(vertices);
		plotter.setPCAFaces(faces);
		plotter.dispose();

		// Heights are read back from the arrays handed in, so only in-place changes by VisICP
		// show.
		float[] heights = new float[12];
		for (int i = 0; i < 12; i++) {
			heights[i] = vertices[i][2];
		}
		return heights;
	}

	@Test
	public void vertexTenDecidesBetweenFlippedNormalsAndAMirroredScan() {
		float[] heights = new float[12];
		for (int i = 0; i < 12; i++) {
			heights[i] = 0.1f * i;
		}
		// normal of vertex 10 along -z: the scan is mirrored in z
		float[] mirrored = plot(true);
		for (int i = 0; i < 12; i++) {
			mirrored[i] = -mirrored[i];
		}
		assertArrayEquals(heights, mirrored, 0);
		// normal along +z: the normals are flipped and the scan stays
		assertArrayEquals(heights, plot(false), 0);
	}
}
