/*
 * Resamples a triangulated scan surface onto a regular grid in the x-y plane. The constructor
 * stores the scan arrays and then must call generateInitialMesh before generateFinalMesh, because
 * the second method reads the spacing, size and coordinates that the first one sets. Each grid
 * point is dropped vertically onto the plane of a nearby face. It is kept only if the dropped
 * point falls inside that triangle. Kept points are exposed twice: as flat grid positions with
 * zero height, and as the same x and y with the surface height.
 */
package ForAge;

public class Mesh {

	/**
	 * Fixed column count; the row count and both spacings follow from it and from the scan's
	 * extent.
	 */
	private int numPtsX =21;
	private int numPtsY;
	private int initTotalPts;
    private int totalPts;
    private double dx;
    private double dy;
    /**
     * Scan vertex coordinates, indexed by the entries of the three face index arrays below; these
     * are stored by reference, not copied.
     */
    private double boneScanX[];
    private double boneScanY[];
    private double boneScanZ[];
    private double boneScanPtsX[];
    private double boneScanPtsY[];
    private double boneScanPtsZ[];
    /**
     * Corner vertex indices of each face; each array needs at least boneScanNumFaces entries.
     */
    private int boneScanV1[];
    private int boneScanV2[];
    private int boneScanV3[];
    private int boneScanNumFaces;
    private double boneScanMaxX;
    private double boneScanMaxY;
    private double boneScanMinX;
    private double boneScanMinY;
    /**
     * Full grid in row-major order, where the index is row * numPtsX + column.
     */
    private double initX[];
    private double initY[];
    private double initZ[];
    /**
     * Kept grid points only, of length totalPts, in the same row-major order they had in the full
     * grid.
     */
    private double x[];
    private double y[];
    private double z[];
    /**
     * Per full-grid point: the height on the accepted face, or 100 after a rejected face, or 0 if
     * no face was close enough to test.
     */
    private double newZ[];
    /**
     * True for full-grid points whose projection landed inside a face; it decides both the count
     * and which points get copied.
     */
    private boolean flag[];

    
    public Mesh(int af, double[] ax, double[] ay, double[] az, int[] av1,
			int[] av2, int[] av3, double amaxx, double amaxy, double aminx, double aminy) {
        boneScanNumFaces=af;
        boneScanX = ax;
        boneScanY = ay;
        boneScanZ = az;
        boneScanV1 = av1;
        boneScanV2 = av2;
        boneScanV3 = av3;
        boneScanMaxX=amaxx;
        boneScanMaxY=amaxy;
        boneScanMinX=aminx;
        boneScanMinY=aminy;
        
        generateInitialMesh();
        generateFinalMesh();
    }

    
    private void generateInitialMesh() {
    	
        // The width is split into numPtsX - 1 equal steps so the columns land on minX and maxX,
        // and rows use the same step. Example: x from 0 to 40 and y from 0 to 30 give dx = 2,
        // numptsy = 15, numPtsY = 16 and 336 grid points.
        dx = (boneScanMaxX - boneScanMinX) / (numPtsX - 1);
        double numptsy = (boneScanMaxY - boneScanMinY) / dx;
        // Rounding means the top row can end up to half a step above or below maxY when the height
        // is not a whole multiple of dx.
        numPtsY = (int) Math.round(numptsy + 1);
        dy = dx;

        initTotalPts = numPtsX * numPtsY;
        initX = new double[initTotalPts];
        initY = new double[initTotalPts];
        initZ = new double[initTotalPts];

       
        double curLevelX = boneScanMinX;
        double curLevelY = boneScanMinY;

        for (int i = 0; i < numPtsY; i++) {
            curLevelX = boneScanMinX;
            for (int j = 0; j < numPtsX; j++) {
                initX[i * numPtsX + j] = curLevelX;
                initY[i * numPtsX + j] = curLevelY;
                curLevelX += dx;
            }
            curLevelY += dy;
        }

        // The starting grid is flat; these zeros later become the z of every kept point.
        for (int i = 0; i < initTotalPts; i++) {
            initZ[i] = 0;
        }
     
    }

   
    private void generateFinalMesh() {

        double A[] = new double[boneScanNumFaces];
        double B[] = new double[boneScanNumFaces];
        double C[] = new double[boneScanNumFaces];
        double D1[] = new double[boneScanNumFaces];
        newZ=new double[initTotalPts];
        flag = new boolean[initTotalPts];
         double pqX;
         double pqY;
         double pqZ;
         double prX;
         double prY;
         double prZ;
         double Px;
         double Py;
         double Pz;
         double Qx;
         double Qy;
         double Qz;
         double n1x;
         double n1y;
         double n1z;
         double n2x;
         double n2y;
         double n2z;
         double n3x;
         double n3y;
         double n3z;
         double len1;
         double len2;
         double len3;
         

        // plane equation A*x + B*y + C*z = D1 of each face
        for (int j = 0; j < boneScanNumFaces; j++) {
            // Edge vectors PQ = V2 - V1 and PR = V3 - V1; their cross product gives the
            // unnormalized plane normal (A, B, C).
            pqX = boneScanX[boneScanV2[j]] - boneScanX[boneScanV1[j]];
            pqY = boneScanY[boneScanV2[j]] - boneScanY[boneScanV1[j]];
            pqZ = boneScanZ[boneScanV2[j]] - boneScanZ[boneScanV1[j]];
            prX = boneScanX[boneScanV3[j]] - boneScanX[boneScanV1[j]];
            prY = boneScanY[boneScanV3[j]] - boneScanY[boneScanV1[j]];
            prZ = boneScanZ[boneScanV3[j]] - boneScanZ[boneScanV1[j]];
            A[j] = (pqY * prZ - pqZ * prY);
            B[j] = -(pqX * prZ - pqZ * prX);
            C[j] = (pqX * prY - pqY * prX);
            // D1 evaluates the plane at V1, so every point on the face satisfies the equation with
            // the same D1.
            D1[j] = (A[j] * boneScanX[boneScanV1[j]] + B[j] * boneScanY[boneScanV1[j]] + C[j] * boneScanZ[boneScanV1[j]]);

        }
        
        int count = 0;

        // For each grid point, faces are tried in index order, and the first face that passes
        // every test wins through the break.
        for (int i = 0; i < initTotalPts; i++) {
            flag[i] = false;
            for (int j = 0; j < boneScanNumFaces; j++) {

                // Prefilter: a face is tested only if its first vertex lies strictly within two
                // grid steps of the point in both x and y. A large triangle whose first corner is
                // farther away is therefore never considered for that point.
                if (boneScanX[boneScanV1[j]] > initX[i] - 2 * dx && boneScanX[boneScanV1[j]] < initX[i] + 2 * dx && boneScanY[boneScanV1[j]] > initY[i] - 2 * dy && boneScanY[boneScanV1[j]] < initY[i] + 2 * dy) {

                    if (flag[i] == false) {
                    	
                        // A near-zero C means the face is almost parallel to the z axis, so a
                        // vertical line through the grid point does not meet it at one height.
                        if (Math.abs(C[j]) > 0.00001) {
                        	
                            // Solves the plane equation for z at the grid point's x and y.
                            // Example: A = 0, B = 0, C = 2 and D1 = 6 give z = 3.
                            newZ[i] = (D1[j] - A[j] * initX[i] - B[j] * initY[i]) / C[j];

                             // n1 is the normal of the triangle formed by the projected point p
                             // and edge V1-V2, computed as (V2 - p) x (V1 - p); n2 and n3 repeat
                             // this for edges V2-V3 and V3-V1 with the same winding.
                             Qx = boneScanX[boneScanV1[j]] - initX[i];
                             Qy = boneScanY[boneScanV1[j]] - initY[i];
                             Qz = boneScanZ[boneScanV1[j]] - newZ[i];
                             Px = boneScanX[boneScanV2[j]] - initX[i];
                             Py = boneScanY[boneScanV2[j]] - initY[i];
                             Pz = boneScanZ[boneScanV2[j]] - newZ[i];
                             n1x = Py * Qz - Pz * Qy;
                             n1y = Pz * Qx - Px * Qz;
                             n1z = Px * Qy - Py * Qx;
                             // If the projected point lies on this edge's line, the length is zero
                             // and the division yields NaN, which fails the range checks below and
                             // rejects the face.
                             len1 = Math.sqrt(n1x * n1x + n1y * n1y + n1z * n1z);
                             n1x /= len1;
                             n1y /= len1;
                             n1z /= len1;

                             Qx = boneScanX[boneScanV2[j]] - initX[i];
                             Qy = boneScanY[boneScanV2[j]] - initY[i];
                             Qz = boneScanZ[boneScanV2[j]] - newZ[i];
                             Px = boneScanX[boneScanV3[j]] - initX[i];
                             Py = boneScanY[boneScanV3[j]] - initY[i];
                             Pz = boneScanZ[boneScanV3[j]] - newZ[i];
                             n2x = Py * Qz - Pz * Qy;
                             n2y = Pz * Qx - Px * Qz;
                             n2z = Px * Qy - Py * Qx;
                             len2 = Math.sqrt(n2x * n2x + n2y * n2y + n2z * n2z);
                             n2x /= len2;
                             n2y /= len2;
                             n2z /= len2;

                             Qx = boneScanX[boneScanV3[j]] - initX[i];
                             Qy = boneScanY[boneScanV3[j]] - initY[i];
                             Qz = boneScanZ[boneScanV3[j]] - newZ[i];
                             Px = boneScanX[boneScanV1[j]] - initX[i];
                             Py = boneScanY[boneScanV1[j]] - initY[i];
                             Pz = boneScanZ[boneScanV1[j]] - newZ[i];
                             n3x = Py * Qz - Pz * Qy;
                             n3y = Pz * Qx - Px * Qz;
                             n3z = Px * Qy - Py * Qx;
                             len3 = Math.sqrt(n3x * n3x + n3y * n3y + n3z * n3z);
                             n3x /= len3;
                             n3y /= len3;
                             n3z /= len3;
                            
                            // the projected point lies inside the face when all three edge normals point the same way
                            if (1- (n1x * n2x + n1y * n2y + n1z * n2z) > -0.00001 && 1-(n1x * n2x + n1y * n2y + n1z * n2z) < 0.00001) {
                                // The dot product of two unit normals is 1 when they point the
                                // same way, and each test accepts a value within 0.00001 of 1.
                                // Comparing both n1 and n3 with n2 makes all three agree.
                                if (1-(n3x * n2x + n3y * n2y + n3z * n2z) > -0.00001 && 1-(n3x * n2x + n3y * n2y + n3z * n2z) < 0.00001) {
                                    count++;
                                    flag[i] = true;
                                    break;
                                } else {
                                    // 100 marks the latest rejected candidate; a later accepted
                                    // face overwrites it, and points that are never flagged are
                                    // not copied out.
                                    newZ[i] = 100;
                                }
                            } else {
                                newZ[i] = 100;
                            }

                        } else {
                            newZ[i] = 100;
                        }

                    } else {
                        newZ[i] = 100;
                    }

                }

            }

        }

         // Two passes: the first counts the points so the output arrays can be sized exactly, and
         // the second copies the flagged points in grid order.
         totalPts = count;
        x=new double[totalPts];
        y=new double[totalPts];
        z=new double[totalPts];
        boneScanPtsX=new double[totalPts];
        boneScanPtsY=new double[totalPts];
        boneScanPtsZ=new double[totalPts];
        count = 0;
        for (int i = 0; i < initTotalPts; i++) {
            if (flag[i]) {
                x[count] = initX[i];
                y[count] = initY[i];
                // initZ is all zeros, so z holds the flat grid while boneScanPtsZ holds the
                // surface heights at the same x and y.
                z[count] = initZ[i];
                boneScanPtsX[count] = initX[i];
                boneScanPtsY[count] = initY[i];
                boneScanPtsZ[count] = newZ[i];
                count++;
            }
        }

    }
    
    /**
     * Number of kept points, which is the length of the arrays from getX, getY, getZ and the
     * getScanPts methods.
     */
    public int getMeshTotalPts(){
        return totalPts;
    }
    
    public int getInitMeshTotalPts(){
        return initTotalPts;
    }
    
    /**
     * Returns the internal array itself, so changes made by the caller show up in this mesh; the
     * same holds for the other array getters.
     */
    public double [] getInitX(){
        return initX;
    }
    
    public double [] getInitY(){
        return initY;
    }
    
    public double [] getInitZ(){
        return initZ;
    }
    
    /**
     * The index is in row-major full-grid order, from 0 to getInitMeshTotalPts() - 1.
     */
    public double getInitX(int i){
        return initX[i];
    }
    
    public double getInitY(int i){
        return initY[i];
    }
    
    public double getInitZ(int i){
        return initZ[i];
    }
    
    public double [] getX(){
        return x;
    }
    
    public double [] getY(){
        return y;
    }
    
    public double [] getZ(){
        return z;
    }
    
    /**
     * The index is into the kept points, from 0 to getMeshTotalPts() - 1.
     */
    public double getX(int i){
        return x[i];
    }
    
    public double getY(int i){
        return y[i];
    }
    
    public double getZ(int i){
        return z[i];
    }
    
    public double [] getScanPtsX(){
        return boneScanPtsX;
    }
    
    public double [] getScanPtsY(){
        return boneScanPtsY;
    }
    
    public double [] getScanPtsZ(){
        return boneScanPtsZ;
    }
    
    public double getScanPtsX(int i){
        return boneScanPtsX[i];
    }
    
    public double getScanPtsY(int i){
        return boneScanPtsY[i];
    }
    
    public double getScanPtsZ(int i){
        return boneScanPtsZ[i];
    }

}
