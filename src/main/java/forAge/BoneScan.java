package forAge;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.DataFormatException;

import morpheus_ply.Ply;

/**
 * 
 * This class serves as a class to store the information from the input scan
 * This is done by reading a ply file and copying the relevant data into vectors
 * 
 */
public class BoneScan extends Thread{
	
    /** 
     * Number of vertices in the ply
     */
    private int numVertices;
	
    /**
     * Number of Faces in the ply
     */
    private int numFaces;
    
    /**
     * Initial (original) x values of the vertices of the ply
     */
	private double [] initX;

	/**
     * Initial (original) y values of the vertices of the ply
     */	
	private double [] initY;
	
	/**
     * Initial (original) z values of the vertices of the ply
     */	
	private double [] initZ;
	
	/**
     * Location x values of the vertices of the ply
     */	
	private double [] x;
	
	/**
     * Location y values of the vertices of the ply
     */
	private double [] y;
	
	/**
     * Location z values of the vertices of the ply
     */
	private double [] z;
	
	/**
     * Face matrix for first connecting vertex point in the ply
     */
	private int [] v1;
	
	/**
     * Face matrix for second connecting vertex  in the ply
     */
	private int [] v2;
	
	/**
     * Face matrix for third connecting vertex  in the ply
     */
	private int [] v3;
	
	/**
     * Initial (original) index value for each vertex, after treating 0,0,0 case
     */
	private int[] initVertexIndex;
	
	/**
     * The updated index value for each vertex, after treating 0,0,0 case
     */
	private int[] vertexIndex;

	/**
	 * flag[i] is true when vertex i is used by at least one face. It is set in selectValidVertex.
	 */
	private boolean[] flag ;

	/**
     * Used to keep track if element 0,0,0 in the input ply exists or not
     */
	private int isZeroIndexValid;
	
    /**
     * This constructor creates the structure and calls create()
     * @param fileName the path of the ply file of interest
     * @throws FileNotFoundException
     * @throws IOException
     * @throws DataFormatException
     */
    public BoneScan(String fileName) throws FileNotFoundException, IOException, DataFormatException{
        create(fileName);
    }
    
    /**
     * This method is used to read the ply file and store the relevant information onto this class
     * @param fileName the path of the ply file of interest
     * @throws FileNotFoundException
     * @throws IOException
     * @throws DataFormatException
     */
    private void create(String fileName) throws FileNotFoundException, IOException, DataFormatException{
    	
        System.out.println(fileName);
        Ply myPly = new Ply(fileName);
        
        numVertices = myPly.getVertexNumber();
        numFaces = myPly.getFaceNumber();
        
        System.out.println("vertices = " + numVertices);
        System.out.println("faces = " + numFaces);
        
        v1 = new int[numFaces];
        v2 = new int[numFaces];
        v3 = new int[numFaces];
        
        int[][] tempFaces = myPly.getFaces();
        // Only the first three indices of each face are kept, so every face is read as a triangle.
        for(int i=0; i<numFaces; i++){
        	v1[i] = tempFaces[i][0];
        	v2[i] = tempFaces[i][1];
        	v3[i] = tempFaces[i][2]; 	
        }
        
        double [] initX1 = myPly.getX();
        double [] initY1 = myPly.getY();
        double [] initZ1 = myPly.getZ();
         
        // flags whether any face references vertex index 0
        isZeroIndexValid = 0;
        for(int i=0; i<numFaces; i++){
           if(v1[i]==0 || v2[i]==0 || v3[i]==0){
               isZeroIndexValid = 1;  // 0,0,0 vertices exists
            	break;
            }
        }

        	
       if(isZeroIndexValid == 1){ // increase index by 1 for all faces IF there exists the 0,0,0 element
    	   // When some face uses index 0, every index moves up by one and an origin vertex goes
    	   // into slot 0. No face refers to that slot, so selectValidVertex drops it. Example:
    	   // face (0, 1, 2) becomes (1, 2, 3), and file vertex 0 moves to slot 1.
    	   for(int j =0; j<numFaces; j++){
    		   v1[j] = v1[j]+1;
    		   v2[j] = v2[j]+1;
    		   v3[j] = v3[j]+1;
    	   }
            
    	   numVertices++;
    	   
    	   initX = new double[numVertices];
    	   initY = new double[numVertices];
    	   initZ = new double[numVertices];
    	   
    	   initX[0] = 0;
    	   initY[0] = 0;
    	   initZ[0] = 0;
                 
         for(int j =1; j<numVertices; j++){
        	 
               initX[j] = initX1[j-1];
               initY[j] = initY1[j-1];
               initZ[j] = initZ1[j-1];
               
         }
       }
       
       if(isZeroIndexValid == 0){ 
        	
           // Without a zero index the Ply arrays are shared, not copied. File vertex 0 is then in
           // no face and is dropped later.
           initX = initX1;
           initY = initY1;
           initZ = initZ1; 	// no changes made
        }

      // In either branch, no face refers to index 0 from here on.
      initVertexIndex = new int[numVertices];    	
      for(int j =0; j<numVertices; j++){
          initVertexIndex[j] = j;
      }
         
      selectValidVertex();
     
    }

    /**
     * This method is used to create the arrays x, y, z that only contain vertices that are usable (they build part of a face)
     */
    private void selectValidVertex(){
           
    	flag = new boolean[numVertices];
        for(int i =0; i < numVertices; i++){
               flag[i] = false;
        }
                       
        // A face index not below numVertices throws ArrayIndexOutOfBoundsException.
        for(int j=0; j< numFaces; j++){
               flag[v1[j]] = true;
               flag[v2[j]] = true;
               flag[v3[j]] = true;
        }
       
       int counter = 0;
       for(int i=0; i<numVertices; i++){
        	if(!flag[i]){
        		counter++;
        	}	
       }
                
        // numVertices now counts only the vertices used by a face, and getNumVertices returns this
        // count.
        numVertices = numVertices - counter;   
       
        x = new double[numVertices];
        y = new double[numVertices];
        z = new double[numVertices];
        vertexIndex = new int[numVertices];
       
        int count = 0;
        // count is the number of unused vertices before i, so i - count is the compacted slot.
        // Example: flags true, false, true put vertex 2 in slot 1.
        for(int i=0; i<(numVertices+counter); i++){
               
	        if(flag[i]==false){   
	        	count++;
	        }
	        else{ // (flag[i]==true)
	        	x[i-count] = initX[i];
	        	y[i-count] = initY[i];
	        	z[i-count] = initZ[i];  
	        	vertexIndex[i-count] = initVertexIndex[i];    
	        }
        }
        
       // renumber face indices to the compacted vertex list (1-based), then shift back to 0-based below
       for(int j=0; j<numVertices; j++){
         	// Index 0 is never used, so vertexIndex[j] ≥ j + 1. A value just rewritten to j + 1
         	// therefore never equals a later vertexIndex and is not remapped twice. The scan takes
         	// numVertices × numFaces comparisons.
         	for(int k=0; k<numFaces ;k++){
         		if(v1[k]== vertexIndex[j]){
         			v1[k] = j+1;
        		}
         		if(v2[k]== vertexIndex[j]){
         			v2[k] = j+1;
        		}
        		if(v3[k]== vertexIndex[j]){
        			v3[k] = j+1;
        		}  
          	}   	
       }

       // The faces now index x, y and z from 0.
       for(int i=0; i<numFaces; i++){
           v1[i] = v1[i]-1;
           v2[i] = v2[i]-1;
           v3[i] = v3[i]-1;    	
      }
     
   }
    
    /** Negates the y value of every vertex */
    public void flipY() {
        // Negates whichever arrays x, y and z hold. After updateCoordinates these are the caller's
        // arrays.
        for(int i=0; i< numVertices; i++) {
            y[i] = -1*y[i];
        }   
    }

    /**
     * Returns the number of vertices
     * @return numVertices, which is the number of vertices
     */
    public int getNumVertices() {
    	return numVertices;
	}
    
    /**
     * Returns the number of faces
     * @return numFaces, which is the number of faces
     */
    public int getNumFaces() {
       return numFaces;
    }
     
   /**
    * The references are kept, not copied. The arrays should have numVertices entries in the
    * compacted order used by v1, v2 and v3.
    */
   public void updateCoordinates(double[] icx,double[] icy,double[] icz){
         x=icx;
	     y=icy;
	     z=icz;
     } 
     
     public void setX(double[] icx){
         x=icx;
     } 
        
     public void setY(double[] icy){
         y=icy;
     } 
        
     public void setZ(double[] icz){
         z=icz;
     } 
   
   /**
    * Used to return the vector of all the x of the vertices
    * @return vector of all vertices x
    */
   public double[] getX(){
	   // The internal array itself is returned, so changes made by the caller show here.
	   return x;
   }
  
   /**
    * Used to return the vector of all the y of the vertices
    * @return vector of all vertices y
    */
  public double[] getY(){
	   return y;
   } 

 /**
 * Used to return the vector of all the z of the vertices
 * @return vector of all vertices z
 */
 public double[] getZ(){
	   return z;
  } 
 
 /**
  * Used to return the x of the vertices
  * @param index the index where we want to find the value
  * @return value of the x at the index
  */
 public double getX(int index){
	   return x[index];
 }

/**
 * Used to return the y of the vertices
 * @param index the index where we want to find the value
 * @return value of the y at the index
 */
public double getY(int index){
	return y[index];
}

/**
 * Used to return the z of the vertices
 * @param index the index where we want to find the value
 * @return value of the z at the index
 */
public double getZ(int index){
	return z[index];
}

  /**
   * Used to return the vector of v1 (used in face matrix)
   * @return the vector of v1
   */
  public int[] getV1(){
	   // Returned without copying. The entries are 0-based indices into x, y and z.
	   return v1;
  }

 /**
  * Used to return the vector of v2 (used in face matrix)
  * @return the vector of v2
  */
 public int[] getV2(){
	   return v2;
 }

/**
 * Used to return the vector of v3 (used in face matrix)
 * @return the vector of v3
 */
public int[] getV3(){
	return v3;
}

  /**
   * Used to return a value from the vector v1
   * @param index the index where we want to find value of v1
   * @return the value of v1 at the index 
   */
  public int getV1(int index){
	   return v1[index];
 }

/**
 * Used to return a value from the vector v2
 * @param index the index where we want to find value of v2
 * @return the value of v2 at the index 
 */
public int getV2(int index){
	return v2[index];
}

/**
 * Used to return a value from the vector v3
 * @param index the index where we want to find value of v3
 * @return the value of v3 at the index 
 */
public int getV3(int index){
	return v3[index];
}

	
    
}
