/*
 * Checks that BoneScan reads an ascii ply of five vertices and keeps only the vertices its faces
 * use. The helper writes a fixed header and vertex list, then appends the face lines it is given.
 * assertFaces compares each face by the coordinates of its corners rather than by indices, so
 * renumbered vertices still pass.
 */
package forAge;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class BoneScanTest {

	private static final double[][] VERTICES = {{1, 2, 3}, {9, 9, 9}, {4, 0, 1}, {0, 5, 2}, {7, 7, 0}};

	private static BoneScan read(String faces) throws Exception {
		// The header declares 5 vertices and 2 faces, so every faces argument must hold exactly
		// two lines of the form "3 a b c".
		String ply = "ply\nformat ascii 1.0\nelement vertex 5\nproperty float x\nproperty float y\nproperty float z\n"
				+ "element face 2\nproperty list uchar int vertex_indices\nend_header\n";
		for (double[] vertex : VERTICES) {
			// Whole numbers print as "1.0" and the like, which read back exactly as floats, so
			// assertFaces can compare with zero tolerance.
			ply += vertex[0] + " " + vertex[1] + " " + vertex[2] + "\n";
		}
		File file = File.createTempFile("bonescan", ".ply");
		file.deleteOnExit();
		Files.writeString(file.toPath(), ply + faces);
		return new BoneScan(file.getPath());
	}

	/** Each face of the scan stands on the same points as in the file */
	private static void assertFaces(BoneScan scan, int[][] faces) {
		assertEquals(faces.length, scan.getNumFaces());
		for (int f = 0; f < faces.length; f++) {
			// Corner indices are taken from the scan and resolved to coordinates, because the
			// scan's indices may differ from the file's.
			int[] read = {scan.getV1(f), scan.getV2(f), scan.getV3(f)};
			for (int k = 0; k < 3; k++) {
				assertEquals(VERTICES[faces[f][k]][0], scan.getX(read[k]), 0);
				assertEquals(VERTICES[faces[f][k]][1], scan.getY(read[k]), 0);
				assertEquals(VERTICES[faces[f][k]][2], scan.getZ(read[k]), 0);
			}
		}
	}

	@Test
	public void unusedVerticesAreDroppedAndFacesRenumbered() throws Exception {
		// vertex 0 used: the 0 0 0 vertex is added in front, and dropped with vertex 1
		BoneScan scan = read("3 0 2 3\n3 2 4 3\n");
		// Only vertices 0, 2, 3 and 4 appear in the faces, so 4 of the 5 remain.
		assertEquals(4, scan.getNumVertices());
		assertFaces(scan, new int[][] {{0, 2, 3}, {2, 4, 3}});

		// vertex 0 unused, as in an exported model
		scan = read("3 1 2 3\n3 3 4 2\n");
		assertEquals(4, scan.getNumVertices());
		assertFaces(scan, new int[][] {{1, 2, 3}, {3, 4, 2}});
	}
}
