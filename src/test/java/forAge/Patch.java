package forAge;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.function.DoubleBinaryOperator;

/**
 * 
 * A triangulated patch for the tests: rings around a center vertex (vertex 0) on an outline that is
 * half an ellipse for y &gt; 0 and a flatter half below, with heights given by a function of x and y
 * 
 */
class Patch {

	final double[] x;
	final double[] y;
	final double[] z;
	final int[] v1;
	final int[] v2;
	final int[] v3;

	Patch(int rings, int sectors, DoubleBinaryOperator height) {
		// For example, 8 rings of 30 sectors give 1 + 240 = 241 vertices. Vertex 0 stays at the
		// default 0, 0 as the center.
		int n = 1 + rings * sectors;
		x = new double[n];
		y = new double[n];
		z = new double[n];
		for (int r = 1; r <= rings; r++) {
			for (int s = 0; s < sectors; s++) {
				double angle = 2 * Math.PI * s / sectors;
				int i = index(r, s, sectors);
				x[i] = 1.5 * r / rings * Math.cos(angle);
				// The upper half has a y semi-axis of 1.0 and the lower half 0.6, which makes the
				// scan asymmetric.
				y[i] = (angle < Math.PI ? 1.0 : 0.6) * r / rings * Math.sin(angle);
			}
		}
		for (int i = 0; i < n; i++) {
			z[i] = height.applyAsDouble(x[i], y[i]);
		}

		// Each sector has one triangle at the center and two per band between rings: 30 * 15 = 450
		// for the scan.
		int numFaces = sectors * (2 * rings - 1);
		v1 = new int[numFaces];
		v2 = new int[numFaces];
		v3 = new int[numFaces];
		int f = 0;
		for (int s = 0; s < sectors; s++) {
			// The last sector wraps to the first so that the rings close.
			int next = (s + 1) % sectors;
			v1[f] = 0;
			v2[f] = index(1, s, sectors);
			v3[f++] = index(1, next, sectors);
			for (int r = 1; r < rings; r++) {
				v1[f] = index(r, s, sectors);
				v2[f] = index(r + 1, s, sectors);
				v3[f++] = index(r + 1, next, sectors);
				v1[f] = index(r, s, sectors);
				v2[f] = index(r + 1, next, sectors);
				v3[f++] = index(r, next, sectors);
			}
		}
	}

	/** A curved, asymmetric scan of 241 vertices */
	static Patch scan() {
		return new Patch(8, 30, (px, py) -> 0.12 * px * px + 0.08 * py * py * py + 0.05 * px * py);
	}

	private static int index(int ring, int sector, int sectors) {
		// Rings start at 1, so ring 1, sector 0 is vertex 1, right after the center.
		return 1 + (ring - 1) * sectors + sector;
	}

	/**
	 * Writes the patch as an ascii ply to a temporary file
	 * @return the file
	 */
	File writePly() throws IOException {
		File file = File.createTempFile("patch", ".ply");
		file.deleteOnExit();
		try (PrintWriter out = new PrintWriter(file)) {
			out.print("ply\nformat ascii 1.0\nelement vertex " + x.length + "\n");
			out.print("property float x\nproperty float y\nproperty float z\nelement face " + v1.length + "\n");
			out.print("property list uchar int vertex_indices\nend_header\n");
			for (int i = 0; i < x.length; i++) {
				// Double's string form always uses '.', whatever the locale.
				out.println(x[i] + " " + y[i] + " " + z[i]);
			}
			for (int i = 0; i < v1.length; i++) {
				// The leading 3 is the uchar count of the index list.
				out.println("3 " + v1[i] + " " + v2[i] + " " + v3[i]);
			}
		}
		return file;
	}
}
