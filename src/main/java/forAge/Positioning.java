package forAge;

import Jama.Matrix;

/**
 * 
 * Positions the scan: its mean center is moved to the origin, it is turned onto its principal axes,
 * the largest spread along x and the smallest along z, and it is scaled to a spread of 10 along x
 * as in SAH (the PCA positioned mesh)
 * 
 * The maximum and minimum values are found from the coordinates as they are when asked for
 */
public class Positioning {
	
	private double[] x;
	private double[] y;
	private double[] z;
	private int numVer;
	
	/**
	 * This constructor copies the coordinates, positions and scales the copies, then turns them
	 * onto their principal axes once more, which only sets the directions of the axes
	 * @param an number of vertices
	 * @param ax x values of the vertices
	 * @param ay y values of the vertices
	 * @param az z values of the vertices
	 */
	public Positioning(int an, double[] ax, double[] ay, double[] az)
	{
		numVer = an;
		x = new double[numVer];
		y = new double[numVer];
		z = new double[numVer];
		
		// The first pass reads the caller's arrays and writes only into the copies, so the
		// caller's coordinates are never changed.
		PCA(ax, ay, az);
		scale();
		// Scaling is uniform, so the principal axes stay the same, and the mean is already at the
		// origin. This pass can only flip the signs of the axes.
		PCA(x, y, z);
	}
	
	/**
	 * Translates the mean center to the origin and projects the vertices onto the principal axes
	 * @param ax x values of the vertices
	 * @param ay y values of the vertices
	 * @param az z values of the vertices
	 */
	private void PCA(double[] ax, double[] ay, double[] az)
	{
		double centerX = 0;
		double centerY = 0;
		double centerZ = 0;
		for (int i = 0; i < numVer; i++) {
			centerX += ax[i];
			centerY += ay[i];
			centerZ += az[i];
		}
		centerX /= numVer;
		centerY /= numVer;
		centerZ /= numVer;
		
		// All input is copied here before x, y and z are written, which lets the second pass hand
		// in its own arrays.
		double[][] centered = new double[numVer][];
		for (int i = 0; i < numVer; i++) {
			centered[i] = new double[] {ax[i] - centerX, ay[i] - centerY, az[i] - centerZ};
		}
		
		Matrix A = new Matrix(centered);
		// The SVD orders the columns of V by falling singular value, so x gets the largest spread
		// and z the smallest.
		Matrix V = A.transpose().times(A).svd().getV();
		double[][] av = A.times(V).getArray();
		
		for (int i = 0; i < numVer; i++) {
			x[i] = av[i][0];
			y[i] = av[i][1];
			z[i] = av[i][2];
		}
	}
	
	/**
	 * Scales the positioned vertices so that the spread along x is 10
	 */
	private void scale()
	{
		// For example, an x range of -2 to 2 gives a factor of 10 / 4 = 2.5. If all x are equal,
		// the factor is infinite.
		double scaleFactor = 10.0 / (max(x) - min(x));
		for (int i = 0; i < numVer; i++) {
			x[i] = x[i] * scaleFactor;
			y[i] = y[i] * scaleFactor;
			z[i] = z[i] * scaleFactor;
		}
	}
	
	/**
	 * Returns the largest value of the coordinates
	 * @param values the coordinates
	 * @return the largest value
	 */
	private double max(double[] values)
	{
		double max = values[0];
		// The loop runs up to numVer, not values.length. An empty scan throws at values[0].
		for (int i = 1; i < numVer; i++) {
			max = Math.max(max, values[i]);
		}
		return max;
	}
	
	/**
	 * Returns the smallest value of the coordinates
	 * @param values the coordinates
	 * @return the smallest value
	 */
	private double min(double[] values)
	{
		double min = values[0];
		for (int i = 1; i < numVer; i++) {
			min = Math.min(min, values[i]);
		}
		return min;
	}
	
	public int getNumVer()
	{
		return numVer;
	}
	
	/**
	 * These return the arrays themselves, so changes made through them move the positioned scan.
	 * The extents are computed on each call, so they follow those changes.
	 */
	public double[] getX()
	{
		return x;
	}
	
	public double[] getY()
	{
		return y;
	}
	
	public double[] getZ()
	{
		return z;
	}
	
	public double getX(int index)
	{
		return x[index];
	}
	
	public double getY(int index)
	{
		return y[index];
	}
	
	public double getZ(int index)
	{
		return z[index];
	}
	
	public double getMaxX()
	{
		return max(x);
	}
	
	public double getMaxY()
	{
		return max(y);
	}
	
	public double getMaxZ()
	{
		return max(z);
	}
	
	public double getMinX()
	{
		return min(x);
	}
	
	public double getMinY()
	{
		return min(y);
	}
	
	public double getMinZ()
	{
		return min(z);
	}
}
