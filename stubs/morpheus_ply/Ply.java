package morpheus_ply;

import java.io.IOException;

import org.smurn.jply.Element;
import org.smurn.jply.ElementReader;
import org.smurn.jply.PlyReaderFile;

/**
 * 
 * Stand-in for the Morpheus PLY reader, which no registry serves.
 * It reads the vertices and faces of a PLY file (ascii or binary) through jPLY,
 * with only the members that BoneScan calls
 * 
 */
public class Ply {

	/**
	 * x, y and z values of the vertices, in file order
	 */
	private double[] x;
	private double[] y;
	private double[] z;

	/**
	 * Vertex indices of each face, as the file has them
	 */
	private int[][] faces;

	/**
	 * Reads the vertex and face elements of the ply file
	 * @param fileName the path of the ply file
	 * @throws IOException if the file is missing or is not a ply
	 */
	public Ply(String fileName) throws IOException {
		PlyReaderFile reader = new PlyReaderFile(fileName);
		try {
			x = new double[reader.getElementCount("vertex")];
			y = new double[x.length];
			z = new double[x.length];
			faces = new int[reader.getElementCount("face")][];

			ElementReader elements = reader.nextElementReader();
			while (elements != null) {
				String name = elements.getElementType().getName();
				Element element = elements.readElement();
				for (int i = 0; element != null; i++) {
					if (name.equals("vertex")) {
						x[i] = element.getDouble("x");
						y[i] = element.getDouble("y");
						z[i] = element.getDouble("z");
					} else if (name.equals("face")) {
						faces[i] = element.getIntList("vertex_indices");
					}
					element = elements.readElement();
				}
				elements.close();
				elements = reader.nextElementReader();
			}
		} finally {
			reader.close();
		}
	}

	public int getVertexNumber() {
		return x.length;
	}

	public int getFaceNumber() {
		return faces.length;
	}

	public double[] getX() {
		return x;
	}

	public double[] getY() {
		return y;
	}

	public double[] getZ() {
		return z;
	}

	public int[][] getFaces() {
		return faces;
	}
}
