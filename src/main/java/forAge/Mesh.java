package forAge;

/**
 * Lays a square grid over the scan's x-y range, keeps the nodes that fall inside a scan face, and
 * takes the topmost node of each grid column as the outline.
 */
public class Mesh {

	// Mesh parameters
	
	private int numPtsX;		// number of points in the x-direction of the mesh grid	
	private int numPtsY;		// number of points in the y-direction of the mesh grid	
	private int initTotalPts;	// total number of mesh nodes
	private int totalPts;		// total number of mesh nodes that fall inside the bone mesh
	private int numOutlinePts;		// number of mesh nodes on the ventral outline

		
	private double dx;	// mesh spacing in the x-direction
	private double dy;	// mesh spacing in the y-direction

	private double[] boneScanX;
	private double[] boneScanY;
	private double[] boneScanZ;
	private double[] boneScanPtsX;
	private double[] boneScanPtsY;
	private double[] boneScanPtsZ;
	
	private int[] boneScanV1;
	private int[] boneScanV2;
	private int[] boneScanV3;	// the 3 scan vertices of each face
	private int boneScanNumFaces;	// number of faces making up the triangulated bone scan surface
	
	private double boneScanMaxX;
	private double boneScanMaxY;
	private double boneScanMinX;
	private double boneScanMinY;
	private double boneScanMinZ;
	private double boneScanMaxZ;
	
	private double[] initX;
	private double[] initY;
	private double[] initZ;
	private double[] x;
	private double[] y;
	private double[] z;

	private double[] outlineX;
	private double[] outlineY;
	private double[] outlineZ;
	
	private double[] newZ;
	
	private boolean[] flag;
	
	
	/**
	 * The scan arrays are kept by reference. The three build steps must run in this order: the fit
	 * reads initX, initY and dx, and the outline reads x, y and totalPts. aNumPtsX must be at
	 * least 2, or dx becomes infinite or NaN.
	 */
	public Mesh(int aNumPtsX, int af, double[] ax, double[] ay, double[] az, int[] av1, int[] av2, int[] av3,
				double amaxx, double amaxy, double aminx, double aminy, double amaxz, double aminz) {
	
		
		// Assign arguments to global variables
		
		numPtsX = aNumPtsX;
		boneScanNumFaces = af;
		boneScanX = ax;
		boneScanY = ay;
		boneScanZ = az;
		
		boneScanV1 = av1;
		boneScanV2 = av2;
		boneScanV3 = av3;
		
		boneScanMaxX = amaxx;
		boneScanMaxY = amaxy;
		boneScanMinX = aminx;
		boneScanMinY = aminy; 
		
		boneScanMaxZ = amaxz;
		boneScanMinZ = aminz;
		
		// Generate the initial uniform rectangular grid mesh
		generateInitialMesh();
					
		// Fit the mesh surface to the scan surface to generate the initial shape model
		generateFinalMesh();
		
		// Generate mesh points for the outline of the final ventral mesh
		generateVentralOutlineMesh();
		
		
		
	}
	
	// =================================================================
	// generate an initial uniform rectangular mesh
	// using the x and y range of the bone scan 
	
	private void generateInitialMesh() {
		
		// Example: x from 0 to 10 with 11 columns gives dx = 1.
		dx = (boneScanMaxX - boneScanMinX)/(numPtsX - 1);
		
		double numptsy = (boneScanMaxY - boneScanMinY) / dx;
		// Rows use the same spacing as columns. Example: a y span of 4.6 with dx = 1 gives
		// round(5.6) = 6 rows, so the top row sits at minY + 5 and overshoots maxY by 0.4.
		numPtsY = (int)Math.round(numptsy + 1);
		
		dy = dx;
		
		initTotalPts = numPtsX * numPtsY;		
			// total number of mesh nodes
		initX = new double[initTotalPts];
		initY = new double[initTotalPts];
		initZ = new double[initTotalPts];
		
		double currentLevelX = boneScanMinX;
		double currentLevelY = boneScanMinY;
		
		// generate coordinates for the initial rectangular mesh
		for (int i = 0; i < numPtsY; i++){
			
			// Restart at the left edge for each row.
			currentLevelX = boneScanMinX;
			
			for (int j = 0; j < numPtsX; j++) {
				
				// The grid is stored row by row, so node (row i, column j) is at index i * numPtsX
				// + j.
				initX[(i * numPtsX) + j] = currentLevelX;
				initY[(i * numPtsX) + j] = currentLevelY;
				
				currentLevelX = currentLevelX + dx;
				
				}
			
			currentLevelY = currentLevelY + dy;
			
			}
		
		
		// Set the z-coordinates of the mesh points to 0
		// (i.e. they lie in the x-y plane)
		
		for (int i = 0; i < initTotalPts; i++)
			initZ[i] = 0;
		
		
		
	}

	private void generateFinalMesh() {
		
		// Generating the plane equation for each triangular patch
		
		double[] A = new double[boneScanNumFaces];
		double[] B = new double[boneScanNumFaces];
		double[] C = new double[boneScanNumFaces];
		double[] D = new double[boneScanNumFaces];
		
		double p_qx, p_qy, p_qz, p_rx, p_ry, p_rz;
		
		newZ = new double[initTotalPts];
		
		flag = new boolean[initTotalPts]; 
		
		// (A, B, C) is the cross product PQ x PR, which is the face normal, and D places the plane
		// through V1.
		for (int i = 0; i < boneScanNumFaces; i++) {
			
			// Vector components joining the points P and Q on this plane
			p_qx = boneScanX[boneScanV2[i]] - boneScanX[boneScanV1[i]];
			p_qy = boneScanY[boneScanV2[i]] - boneScanY[boneScanV1[i]];
			p_qz = boneScanZ[boneScanV2[i]] - boneScanZ[boneScanV1[i]];
			
			
			// Vector components joining P and R on this plane
			p_rx = boneScanX[boneScanV3[i]] - boneScanX[boneScanV1[i]];
			p_ry = boneScanY[boneScanV3[i]] - boneScanY[boneScanV1[i]];
			p_rz = boneScanZ[boneScanV3[i]] - boneScanZ[boneScanV1[i]];
			
			// Plane equation -> Ax + By + Cz = D
			A[i] = (p_qy*p_rz) - (p_qz*p_ry);
			B[i] = -((p_qx*p_rz) - (p_qz*p_rx));
			C[i] = (p_qx*p_ry) - (p_qy*p_rx);
			D[i] = (A[i]*boneScanX[boneScanV1[i]]) + (B[i]*boneScanY[boneScanV1[i]])
						+(C[i]*boneScanZ[boneScanV1[i]]);
		}	
	
			int count = 0;
			
			for (int i = 0; i < initTotalPts; i++) {	
				
				flag[i] = false;
			
					// Go through all the bone scan faces near this mesh point
					for (int j = 0; j < boneScanNumFaces; j++) {
					
						// A face is tested only if its V1 lies within 2 spacings of the node in
						// both x and y. A larger face whose V1 is farther away is never tried for
						// this node.
						if (boneScanX[boneScanV1[j]] > initX[i] - (2*dx) && boneScanX[boneScanV1[j]] < initX[i] + (2*dx) &&
							boneScanY[boneScanV1[j]] > initY[i] - (2*dy) && boneScanY[boneScanV1[j]] < initY[i] + (2*dy)) { 
								
							if (flag[i] == false) {	
								
								// A face that is nearly vertical (C close to 0) gives no usable z
								// at this x-y.
								if (Math.abs(C[j]) > 0.00001) { 
									
									// Find the intersection of this line element and the triangular patch formed by
									// the current triplet of vertices
									
									
									// Find where the line intersects the plane
									
									// The mesh point has the same x and y coordinates as the initial value
									// (stored in array initX[]/initY[]) since are relaxing the z-dependence of the mesh
									
									
									newZ[i] = (D[j]-(A[j]*initX[i])-(B[j]*initY[i]))/C[j];
									
									double Qx, Qy, Qz, Px, Py, Pz;
									
									double vectorX = 0;
									double vectorY = 0;
									double vectorZ = 0;
									double length = 0;
									
									
									// Check whether newZ lies within the triangle whose coordinates
									// were originally used to generate the plane equation
									
									// The plane point newPt is (initX[i], initY[i], newZ[i])
									
									// Vector joining the plane point newPt with one of the patch vertices
									// (say V1)
									
									Qx = boneScanX[boneScanV1[j]] - initX[i];
									Qy = boneScanY[boneScanV1[j]] - initY[i];
									Qz = boneScanZ[boneScanV1[j]] - newZ[i];
									
									// Vector joining the plane point newPt with another patch vertex
									// (say V2)
									
									Px = boneScanX[boneScanV2[j]] - initX[i];
									Py = boneScanY[boneScanV2[j]] - initY[i];
									Pz = boneScanZ[boneScanV2[j]] - newZ[i];
									
									// Take the cross product of the above 2 vectors to find the
									// normal vector to the plane
									
									vectorX = (Py * Qz) - (Pz * Qy);
									vectorY = (Pz * Qx) - (Px * Qz);
									vectorZ = (Px * Qy) - (Py * Qx); 
								
									
									// Calculate the length of the resultant vector
									// (needed to normalise the normal vector to the plane)
									
									length = Math.sqrt((vectorX * vectorX) + (vectorY * vectorY) + (vectorZ * vectorZ));
									
									// Normal vector, N1, to plane originating from vertex V1
									// (normalise resultant vector above)
									
									double N1x = vectorX/length;
									double N1y = vectorY/length;
									double N1z = vectorZ/length;
									
									// Vector joining the plane point newPt with another patch vertex
									// (say V2)
									
									Qx = boneScanX[boneScanV2[j]] - initX[i];
									Qy = boneScanY[boneScanV2[j]] - initY[i];
									Qz = boneScanZ[boneScanV2[j]] - newZ[i];
									
									// Vector joining the plane point newPt with one of the patch vertices
									// (say V3)
									Px = boneScanX[boneScanV3[j]] - initX[i];
									Py = boneScanY[boneScanV3[j]] - initY[i];
									Pz = boneScanZ[boneScanV3[j]] - newZ[i];
									
									// Take the cross product of the above 2 vectors to find the
									// normal vector to the plane
									
									vectorX = (Py * Qz) - (Pz * Qy);
									vectorY = (Pz * Qx) - (Px * Qz);
									vectorZ = (Px * Qy) - (Py * Qx); 
								
									
									// Calculate the length of the resultant vector
									// (needed to normalise the normal vector to the plane)
									
									length = Math.sqrt((vectorX * vectorX) + (vectorY * vectorY) + (vectorZ * vectorZ));
									
									// Normal vector, N2, to plane originating from vertex V2
									// (normalise resultant vector above)
									
									double N2x = vectorX/length;
									double N2y = vectorY/length;
									double N2z = vectorZ/length;
									
																		
																			
									// Vector joining the plane point newPt with one of the patch vertices
									// (say V3)
									
									Qx = boneScanX[boneScanV3[j]] - initX[i];
									Qy = boneScanY[boneScanV3[j]] - initY[i];
									Qz = boneScanZ[boneScanV3[j]] - newZ[i];
									
									// Vector joining the plane point newPt with another patch vertex
									// (say V1)
									Px = boneScanX[boneScanV1[j]] - initX[i];
									Py = boneScanY[boneScanV1[j]] - initY[i];
									Pz = boneScanZ[boneScanV1[j]] - newZ[i];
									
									// Take the cross product of the above 2 vectors to find the
									// normal vector to the plane
									
									vectorX = (Py * Qz) - (Pz * Qy);
									vectorY = (Pz * Qx) - (Px * Qz);
									vectorZ = (Px * Qy) - (Py * Qx); 
								
									
									// Calculate the length of the resultant vector
									// (needed to normalise the normal vector to the plane)
									
									length = Math.sqrt((vectorX * vectorX) + (vectorY * vectorY) + (vectorZ * vectorZ));
									
									// Normal vector, N3, to plane originating from vertex V3
									// (normalise resultant vector above)
									
									double N3x = vectorX/length;
									double N3y = vectorY/length;
									double N3z = vectorZ/length;
									

									// Determine the angle between the normal vectors at each vertex point newPt
									// (should be 0 if mesh point lies within the patch as the planes are parallel) 
									
									// Tolerance
									
									if (( (1 - ((N1x * N2x) + (N1y * N2y) + (N1z * N2z))) > -0.00001 && 
											(1 - ((N1x * N2x) + (N1y * N2y) + (N1z * N2z))) < 0.00001 ) &&
											( (1 - ((N3x * N2x) + (N3y * N2y) + (N3z * N2z))) > -0.00001 && 
													(1 - ((N3x * N2x) + (N3y * N2y) + (N3z * N2z))) < 0.00001 ) ) {
										
										// Keep the new Z value for these coordinates
										
										count++;
										
										// Reached only when N1·N2 and N3·N2 are both within 1e-5
										// of 1. This means all three edge normals point the same
										// way, which holds only for a point inside the face. A
										// point on an edge or vertex gives a zero length, the
										// normals become NaN, and the point is rejected.
										flag[i] = true;
										
										// The first face that accepts the node wins. The break
										// keeps its newZ value from being overwritten.
										break;
										
										
									}
									
									// A rejected face leaves 100 in newZ. newZ is only read for
									// flagged nodes, so this value is never copied out.
									newZ[i] = 100;

								} else 
									newZ[i] = 100; // just a large number
								
							} else
				
								newZ[i] = 100;
							
						}	
							
					}
					
					
				}
		
		
			
		// count equals the number of flagged nodes, so it sizes the kept-node arrays.
		totalPts = count;
		x = new double[totalPts];
		y = new double[totalPts];
		z = new double[totalPts];
		
		boneScanPtsX = new double[totalPts];
		boneScanPtsY = new double[totalPts];
		boneScanPtsZ = new double[totalPts];
		
		
		count = 0;
		
		for (int a = 0; a < initTotalPts; a++) {
			
			if (flag[a] == true){
				x[count] = initX[a];
				y[count] = initY[a];
				// z takes the flat grid height, which is always 0. The fitted scan height goes
				// into boneScanPtsZ.
				z[count] = initZ[a];
				
				boneScanPtsX[count] = initX[a];
				boneScanPtsY[count] = initY[a];
				boneScanPtsZ[count] = newZ[a];
				
				count++;
			}
		
		}
		
		// Reset any mesh node coordinate lying outside the bone scan range to 0
		
		for (int i = 0; i < totalPts; i++) {
			
			// A kept node can still lie outside the range when the rounded row count overshoots
			// maxY, as in the 4.6 example. Such coordinates are set to 0 rather than removed.
			if (x[i] > boneScanMaxX || x[i] < boneScanMinX)
				x[i] = 0;
		
			if (y[i] > boneScanMaxY || y[i] < boneScanMinY)
				y[i] = 0;
		
			if (z[i] > boneScanMaxZ || z[i] < boneScanMinZ)
				z[i] = 0;
		
		}
	
	
	}
	
	
	// =================================================================
	// Determine mesh nodes on ventral outline
	
	private void generateVentralOutlineMesh() {
		
		// numOutlinePts is recomputed from scratch here.
		numOutlinePts = 0;
		
		
		boolean[] isOutlinePt = new boolean[totalPts];
		
		// locate points with outline border
		
		for (int i = 0; i < totalPts; i++) 
			if (y[i] >= 0)
				isOutlinePt[i] = true;
			else isOutlinePt[i] = false;
		
		// A node with y >= 0 is an outline node only if no node in the same column lies above it.
		// Example: a column holding y = 0, 1 and 2 keeps only y = 2. Nodes with y < 0 are never
		// outline nodes.
		for (int i = 0; i < totalPts; i++)
			
			if (y[i] >= 0) {
			
				for (int j = 0; j < totalPts; j++) {
					
					// Exact x equality matches nodes of one column, because every row builds x
					// with the same sequence of additions. This check is quadratic in totalPts.
					if (x[i] == x[j] && y[j] > y[i])
						
						isOutlinePt[i] = false;
				
				}
				
				
				
		}	
		
		for (int i = 0; i < totalPts; i++)
			if (isOutlinePt[i] == true)
				numOutlinePts++;
		
		outlineX = new double[numOutlinePts];
		outlineY = new double[numOutlinePts];
		outlineZ = new double[numOutlinePts];
		
		
		
		int counter = 0;
		
		for (int i = 0; i < totalPts; i++)
			if (isOutlinePt[i] == true) {
				
				outlineX[counter] = x[i];
				outlineY[counter] = y[i];
				// Outline points are projected onto the x-y plane.
				outlineZ[counter] = 0;
				
				counter++;
			}		
	}
	
	public int getNumOutlinePts() {
		
		return numOutlinePts;
		
	}
	
	public int getMeshTotalPts() {

		return totalPts;
	}
	
	
	public int getInitMeshTotalPts() {

		return initTotalPts;
	}
	
	
	/**
	 * This and the other array getters return the internal arrays, so writing to them changes the
	 * mesh.
	 */
	public double[] getInitX() {
		
		return initX;
		
	}
	
	public double[] getInitY() {
		
		return initY;
		
	}
	
	public double[] getInitZ() {
		
		return initZ;
	
	}
	
	public double getInitX(int index) {
		
		return initX[index];
		
	}
	
	public double getInitY(int index) {
		
		return initY[index];
		
	}
	
	public double getInitZ(int index) {
		
		return initZ[index];
	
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
	
	public double getX(int index) {
		
		return x[index];
		
	}
	
	public double getY(int index) {
		
		return y[index];
		
	}
	
	public double getZ(int index) {
		
		return z[index];
	
	}
	
	public double[] getScanPtsX() {
		
		return boneScanPtsX;
		
	}
	
	public double[] getScanPtsY() {
		
		return boneScanPtsY;
		
	}
	
	public double[] getScanPtsZ() {
		
		return boneScanPtsZ;
	
	}
	
	public double getScanPtsX(int index) {
		
		return boneScanPtsX[index];
		
	}
	
	public double getScanPtsY(int index) {
		
		return boneScanPtsY[index];
		
	}
	
	public double getScanPtsZ(int index) {
		
		return boneScanPtsZ[index];
	
	}
	
	public double[] getOutlinePtsX() {
		
		return outlineX;
		
	}
	
	public double[] getOutlinePtsY() {
		
		return outlineY;
		
	}
	
	public double[] getOutlinePtsZ() {
		
		return outlineZ;
	
	}
	
	public double getOutlinePtsX(int index) {
		
		return outlineX[index];
		
	}
	
	public double getOutlinePtsY(int index) {
		
		return outlineY[index];
		
	}
	
	public double getOutlinePtsZ(int index) {
		
		return outlineZ[index];
	
	}
	
}
