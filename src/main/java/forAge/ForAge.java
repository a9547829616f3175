package forAge;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * 
 * This class is used to hold all the processing calculations
 * Later estimates are also calculated depending on the calculated values
 * 
 * Results are stored here to be printed out or exported later on by other classes
 */
public class ForAge {

    /**
    * Stores the scan read from the ply and the calculated vertice and face values,
    * such as number of vertices and number faces, vertices array and faces array
    */
	private BoneScan boneScan = null;
	
	/**
    * Calculates and stores the values which depends on the position of the scan,
    * Such as maxX, minX and the other corresponding maximum and minimum values
    */	
	private Positioning position;
	
	/**
     * Calculates and stores the SAH from the main scan
     */
	private SAH SAHScore;
	
	/**
     * Mesh used for the TPS calculation
     */	
	private Mesh meshTPS;
	
	/**
     * Calculates and stores the TPS and BE from the main scan
     */
	private TPS TPS;
	
	/**
     * Mesh used for the ventral curvature calculation
     */
	private Mesh meshCurv;
	
	/**
     * Calculates and stores the VC from the main scan
     */
	private VentralCurvature VC;

    /**
     * The age estimate calculated from the input BE
     */
    private double BEageEstimate;    

    /**
     * The age estimate calculated from the input SAH
     */
    private double SAHageEstimate;

    /**
     * The age estimate calculated from the input VC
     */
    private double VCageEstimate;

    /**
     * The age estimate calculated from the input BE and VC
     */
    private double BEandVCageEstimate;

    /**
     * The age estimate calculated from the input SAH and VC
     */
    private double SAHandVCageEstimate;

    /**
     * This constructor creates the structure and calls the start.
     * @param fileName the path of the ply file of interest
     * @throws FileNotFoundException
     * @throws IOException
     * @throws DataFormatException
     */
    public ForAge(String fileName) throws FileNotFoundException, IOException, DataFormatException{
        start(fileName);
    }
    
    /**
     * Reads the scan, computes the SAH score and positions the scan coordinates.
     * @param fileName the path of the ply file of interest
     * @throws FileNotFoundException
     * @throws IOException
     * @throws DataFormatException
     */
    public void start(String fileName) throws FileNotFoundException, IOException, DataFormatException{

        // Order matters. SAH copies the coordinates read from the file before position's arrays
        // replace them in boneScan, so the SAH score is taken from the unpositioned scan.
        boneScan = new BoneScan(fileName);
        SAHScore = new SAH(boneScan.getNumVertices(), boneScan.getX(), boneScan.getY(), boneScan.getZ());
        position = new Positioning(boneScan.getNumVertices(), boneScan.getX(), boneScan.getY(), boneScan.getZ());
        // From here on, boneScan's x, y and z are position's arrays, shared rather than copied.
        // Both meshes in doCalculations are built from them.
        boneScan.updateCoordinates(position.getX(), position.getY(), position.getZ()) ; // base mesh coordinate values 
        
    }

    /**
    * Used to then do bulk of the calculations which depend on the scan, position, SAHScore calculations
    * After this is done, it also proceeds to do the age estimates calculations as well.
    */
    public void doCalculations(){  
    
    	// start() must have run first, since boneScan and position are read here. The two meshes
    	// differ only in the first argument, 21 here and 61 below; all other inputs are the same.
    	meshTPS = new Mesh(21, boneScan.getNumFaces(), boneScan.getX(), boneScan.getY(), boneScan.getZ(), 
    		boneScan.getV1(), boneScan.getV2(), boneScan.getV3(), position.getMaxX(), position.getMaxY(), position.getMinX(), 
    		position.getMinY(), position.getMaxZ(), position.getMinZ()); 
    	   
		// The mesh x and y serve as the spline control points, and its scan z values are the
		// targets.
		TPS = new TPS(meshTPS.getMeshTotalPts(), meshTPS.getX(), meshTPS.getY(), meshTPS.getScanPtsZ());

		meshCurv = new Mesh(61, boneScan.getNumFaces(), boneScan.getX(), boneScan.getY(), boneScan.getZ(), 
		           boneScan.getV1(), boneScan.getV2(), boneScan.getV3(), position.getMaxX(), position.getMaxY(), position.getMinX(), 
			       position.getMinY(), position.getMaxZ(), position.getMinZ()); 
		   
        VC = new VentralCurvature(meshCurv.getNumOutlinePts(), meshCurv.getOutlinePtsX(), meshCurv.getOutlinePtsY());
        // The estimates need TPS, SAH and VC to exist, so they come after the three measurements.
        calculateBEEstimate(TPS.getBE());
        calculateSAHScoreEstimate(SAHScore.getSAH());
        calculateVentralCurvatureEstimate(VC.getVentralCurvatureValue());

		System.out.println("Curvature = " + VC.getVentralCurvatureValue());
        System.out.println("SAH = " + SAHScore.getSAH());
        System.out.println("BE = " + TPS.getBE());
        
        calculateBEandVCEstimate(TPS.getBE(), VC.getVentralCurvatureValue());  
        calculateSAHandVCEstimate(SAHScore.getSAH(), VC.getVentralCurvatureValue());

    }

    /**
     * Calculates estimated age from the calculated BE value
     * @param x BE value needed for the calculation
     */
    private void calculateBEEstimate(double x) {

        double a = -0.4069;
        double b = 3.6024;

        // Power law: age = e^b · BE^a. Example: BE = 1 gives e^3.6024 ≈ 36.7. A BE of 0 gives an
        // infinite estimate, and a negative BE gives NaN.
        double logest = a*Math.log(x) + b;
        BEageEstimate = Math.exp(logest);

    }

    /**
     * Calculates estimated age from the calculated SAH value
     * @param x SAH value needed for the calculation
     */
    private void calculateSAHScoreEstimate(double x) {

        double a = -0.8496;
        double b = 2.0595;

        // age = e^2.0595 · SAH^-0.8496, so SAH = 1 gives ≈ 7.84, and doubling SAH multiplies the
        // estimate by about 0.555. Zero or negative SAH behaves as for BE.
        double logest = a*Math.log(x) + b;
        SAHageEstimate = Math.exp(logest);

    }

    /**
     * Calculates estimated age from the calculated VC value
     * @param y VC value needed for the calculation
     */
    private void calculateVentralCurvatureEstimate(double y) {

        double a = 6.7344;
        double b = 3.0739;

        // Exponential in VC with no logarithm, so zero or negative curvature is allowed. VC = 0
        // gives e^3.0739 ≈ 21.6, and each 0.1 of VC multiplies the estimate by e^0.67344 ≈ 1.96.
        double logest = a*y + b;
        VCageEstimate = Math.exp(logest);

    }

    /**
     * Calculates estimated age from the calculated BE and VC value
     * @param x BE value needed for the calculation
     * @param y VC value needed for the calculation
     */
    private void calculateBEandVCEstimate(double x, double y) {

        // age = e^3.1805 · e^(4.846·VC) · BE^-0.3312. BE must be positive for a finite result.
        double logest = 3.1805 + 4.846* y  - 0.3312* Math.log(x);
        BEandVCageEstimate = Math.exp(logest);

    }

    /**
     * Calculates estimated age from the calculated SAH and VC value
     * @param x SAH value needed for the calculation
     * @param y VC value needed for the calculation
     */
    private void calculateSAHandVCEstimate(double x, double y) {

        // Same form as the BE and VC model, with SAH in place of BE. SAH must be positive.
        double logest = 2.015 + 3.0674* y  - 0.7281* Math.log(x);
        SAHandVCageEstimate = Math.exp(logest);

    }

    /**
    * Returns the boneScan class, consists of the array of all the original mesh vertices and faces
    * @return boneScan, the array of all the main mesh vertices and faces
    */
    public BoneScan getBoneScan (){
           return boneScan;
    }

    /**
    * Returns the age estimate calculated from BE
    * @return BEageEstimate, the age estimate
    */
    public double getBEAge(){
        // Holds 0.0 until doCalculations has run.
        return BEageEstimate;
    }

    /**
     * Returns the age estimate calculated from SAH
     * @return SAHageEstimate, the age estimate
     */
    public double getSAHAge(){
        return SAHageEstimate;
    }

    /**
    * Returns the age estimate calculated from VC
    * @return VCageEstimate, the age estimate
    */
    public double getVCAge(){
        return VCageEstimate;
    }

    /**
    * Returns the calculated BE from main mesh
    * @return TPS.getBE(), the calculated value
    */
    public double getBE(){
        // TPS is set only by doCalculations, so this getter and getVC throw NullPointerException
        // before that call.
        return TPS.getBE();
    }

    /**
    * Returns the calculated SAH from main mesh
    * @return SAHScore.getSAH(), the calculated value
    */
    public double getSAH(){
        return SAHScore.getSAH();
    }

    /**
    * Returns the calculated VC from main mesh
    * @return VC.getVentralCurvatureValue(), the calculated value
    */
    public double getVC(){
        return VC.getVentralCurvatureValue();

    }
    
    /**
    * Returns the age estimate calculated from BE and VC
    * @return BEandVCageEstimate, the age estimate
    */
    public double getBEandVCAge(){
        return BEandVCageEstimate;
    }

    /**
    * Returns the age estimate calculated from SAH and VC
    * @return SAHandVCageEstimate, the age estimate
    */
    public double getSAHandVCAge(){
        return SAHandVCageEstimate;
    }

    /**
    * Gets and returns value of mesh used for curvature calculations
    * @return curvatureMesh, the string value of the curvature mesh
    */	
	public String getCurvatureMeshString(){
		String curvatureMesh = "";			    

        for(int i=0; i<meshCurv.getNumOutlinePts(); i++){
				    
              // Writes one "v x y z" line per outline point.
              curvatureMesh = curvatureMesh + "v " + meshCurv.getOutlinePtsX(i) + " " + meshCurv.getOutlinePtsY(i) + " " + meshCurv.getOutlinePtsZ(i) + "\n";
                
        }
        return curvatureMesh;
    }

    /**
    * Gets and returns value to be used of initial mesh used for TPS calculations
    * @return initMesh, the local array value of the initial TPS mesh
    */	
	public float[][] getInitMeshArray(){
		// Sized by getInitMeshTotalPts, a count kept separately from getMeshTotalPts.
		float[][] initMesh = new float[meshTPS.getInitMeshTotalPts()][3];

		for(int i = 0; i < meshTPS.getInitMeshTotalPts() ; i++) {
			initMesh[i][0] = (float) meshTPS.getInitX(i);
			initMesh[i][1] = (float) meshTPS.getInitY(i);
			initMesh[i][2] = (float) meshTPS.getInitZ(i);
		}
		return initMesh;
	}

    /**
    * Gets and returns value to be used of final mesh used for TPS calculations
    * @return finalMesh, the string value of the TPS mesh
    */	
	public String getTPSMeshString(){
		String finalMesh = "";
		
		for(int i=0; i<meshTPS.getMeshTotalPts(); i++){
				    	 
			finalMesh = finalMesh + "v " + meshTPS.getScanPtsX(i) + " " + meshTPS.getScanPtsY(i) + " " + meshTPS.getScanPtsZ(i) + "\n";
		}

		return finalMesh;
    }

    /**
    * Gets and returns value of the final mesh used for TPS calculations
    * @return finalMesh, the local array value of the TPS mesh
    */	
	public float[][] getTPSMeshArray(){
		float[][] finalMesh = new float[meshTPS.getMeshTotalPts()][3];

		for(int i=0; i<meshTPS.getMeshTotalPts(); i++){
			finalMesh[i][0] = (float) meshTPS.getScanPtsX(i);
			finalMesh[i][1] = (float) meshTPS.getScanPtsY(i);
			finalMesh[i][2] = (float) meshTPS.getScanPtsZ(i);
		}

		return finalMesh;
	}

    /**
    * Gets and returns value to be used of the curvature mesh
    * @return curvatureMesh, the local array value of the curvature mesh
    */	
	public float[][] getCurvatureMeshArray(){
		float[][] curvatureMesh = new float[meshCurv.getNumOutlinePts()][3];

		for(int i=0; i<meshCurv.getNumOutlinePts(); i++){
			curvatureMesh[i][0] = (float) meshCurv.getOutlinePtsX(i);
			curvatureMesh[i][1] = (float) meshCurv.getOutlinePtsY(i);
			curvatureMesh[i][2] = (float) meshCurv.getOutlinePtsZ(i);
		}

		return curvatureMesh;
	}

    /**
    * Gets and returns value to be used of the final PCA projected model used for SAH calculations
    * @return pcastr, the string value of pca projected model
    */	
	public String getPCAString(){
		String pcastr = "";
		String header = "";	    
	   	       
        header = header + "ply\nformat ascii 1.0\nelement vertex ";
        // The +1 counts the "0 0 0" vertex written at the end of the header, which is why each
        // face index is written +1 below. The header count assumes position.getNumVer() equals
        // boneScan.getNumVertices().
        header = header + (boneScan.getNumVertices()+1) + "\n";
        header = header + "property float x\nproperty float y\nproperty float z\nelement face ";
        header = header + boneScan.getNumFaces() + "\n";
        header = header + "property list uchar int vertex_indices\nend_header\n0 0 0\n";
        
        pcastr = pcastr + header;
        
        for (int i=0; i<position.getNumVer(); i++) {
            pcastr = pcastr + position.getX(i)+" "+position.getY(i)+" "+position.getZ(i)+"\n"; 
        }
        
        for (int i=0; i<boneScan.getNumFaces(); i++) {
            // The leading 3 is the vertex count of each triangle in the PLY face list.
            pcastr = pcastr + "3 "+(boneScan.getV1(i)+1)+" "+(boneScan.getV2(i)+1)+" "+(boneScan.getV3(i)+1)+"\n";
        }
        return pcastr;
	}

    /**
    * Gets and returns value to be used of the final PCA projected model used for SAH calculations
    * @return pcaVertices, the local array value of the PCA positioned mesh
    */	
	public float[][] getPCAVerticesArray(){
		// A new array is built on each call, so VisICP mirroring its z values does not reach
		// position.
		float[][] pcaVertices = new float[position.getNumVer()][3];

		for(int i = 0; i < position.getNumVer() ; i++) {
			pcaVertices[i][0] = (float) position.getX(i);
			pcaVertices[i][1] = (float) position.getY(i);
			pcaVertices[i][2] = (float) position.getZ(i);
		}
		return pcaVertices;
	}

	/**
	* Gets and returns value to be used of the final PCA positioned mesh used for SAH calculations
	* @return pcaFaces, the local array value of the PCA projected model
	*/	
	public int[][] getPCAFacesArray(){
		// The indices are 0-based into the array from getPCAVerticesArray, which is the form
		// VisICP expects.
		int[][] pcaFaces = new int[boneScan.getNumFaces()][3];

		for(int i = 0; i < boneScan.getNumFaces() ; i++) {
			pcaFaces[i][0] = boneScan.getV1(i);
			pcaFaces[i][1] = boneScan.getV2(i);
			pcaFaces[i][2] = boneScan.getV3(i);
		}
		return pcaFaces;
	}

}
