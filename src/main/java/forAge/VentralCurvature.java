/*
 * Estimates the curvature of a 2D outline. It fits the circle a(x²+y²)+bx+cy+d=0 to the points by
 * algebraic least squares and returns the reciprocal of the fitted radius.
 */
package forAge;

import Jama.Matrix;

public class VentralCurvature {
	private double[] x;
	private double[] y;
	private int numPts;
	private double curvatureValue;

	public VentralCurvature(int an, double[] ax, double[] ay) {
		numPts = an;
		x = ax;
		y = ay;
		calculateCurvature();
	}

	private void calculateCurvature() {

		double[][] array = new double[numPts][4];

		for (int i = 0; i < numPts; i++) {
			array[i][0] = ((x[i] * x[i]) + (y[i] * y[i]));
			array[i][1] = x[i];
			array[i][2] = y[i];
			array[i][3] = 1;
		}

		// Matrix manipulation.
		Matrix A = new Matrix(array);
		Matrix At = A.transpose();
		Matrix AtA = At.times(A);


		// Get the eigenvectors from the SVD function.
		Matrix V = AtA.svd().getV();

		// Eigenvector of the smallest singular value (last column of V).
		
		double[][] eigenVectors = V.getArray();
		
		// Jama sorts singular values in descending order, so column 3 of V is the unit vector that
		// minimises |Av|; its entries are the circle coefficients (a, b, c, d).
		double[] smallestEigenVector = new double[4];
		smallestEigenVector[0] = eigenVectors[0][3];
		smallestEigenVector[1] = eigenVectors[1][3];
		smallestEigenVector[2] = eigenVectors[2][3];
		smallestEigenVector[3] = eigenVectors[3][3];
		
		double xc = -smallestEigenVector[1] / (2 * smallestEigenVector[0]);
		double yc = -smallestEigenVector[2] / (2 * smallestEigenVector[0]);
		
		// For example, points on the unit circle centred at the origin give v ∝ (1, 0, 0, −1), so
		// xc = yc = 0 and r = 1, which gives a curvature of 1.
		double r = Math.sqrt((xc*xc) + (yc*yc) - (smallestEigenVector[3]/smallestEigenVector[0]));
		
		curvatureValue = 1/r;
		
	}
	
	public double getVentralCurvatureValue()
	{
		return curvatureValue;
	}
}
