/*
 * Computes one shape score from a point cloud: the standard deviation of the points along their
 * least-spread principal direction. The constructor copies the first numVer coordinates, then runs
 * findMinMax, scale, translate and PCA in that order, because PCA relies on the points already
 * being scaled and centered.
 */
package ForAge;

import Jama.Matrix;

public class SAH
{
    private  double x[];
    private double y[];
    private double z[];
    private int numVer;
    private double centerX;
    private double centerY;
    private double centerZ;
    private double maxX;
    private double maxY;
    private double maxZ;
    private double minX;
    private double minY;
    private double minZ;
    private double SAHScore;
    
    public SAH(int an,double [] ax, double [] ay, double [] az){
        numVer=an;
        x=new double[numVer];
        y=new double[numVer];
        z=new double[numVer];
        System.arraycopy(ax,0,x,0,numVer);
        System.arraycopy(ay,0,y,0,numVer);
        System.arraycopy(az,0,z,0,numVer);
        findMinMax();
        scale();
        translate();
        PCA();
    }
    
    /**
     * Multiplies all three axes by one factor so the x extent becomes 10, which keeps the shape's
     * proportions. Example: x from 2 to 7 gives a factor of 2. A zero x extent makes the factor
     * infinite.
     */
    private void scale()
    {
        double dx0=(maxX-minX);
        double dx1=10;
        double scaleFactor=dx1/dx0;
       for(int i=0;i<numVer;i++)
       {
           x[i]=scaleFactor * x[i];
           y[i]=scaleFactor * y[i];
           z[i]=scaleFactor * z[i];
       }
    }
    
    // score is the standard deviation along the smallest principal axis
    private void PCA()
    {
        // Because the points are centered, At*A divided by numVer - 1 is their sample covariance
        // matrix.
        double array[][]=new double[numVer][3];
       for(int i=0;i<numVer;i++)
       {
           array[i][0]=x[i];
           array[i][1]=y[i];
           array[i][2]=z[i];
       }
       Matrix A=new Matrix(array);
       Matrix At=A.transpose();
       Matrix AtA1=At.times(A);
       double ata[][]= AtA1.getArray();
       for(int i=0;i<3;i++)
       {
           for(int j=0;j<3;j++)ata[i][j]=ata[i][j]/(numVer-1);
       }
       Matrix AtA=new Matrix(ata);
       // The singular values of a symmetric positive semidefinite matrix equal its eigenvalues,
       // and Jama orders them from largest to smallest, so s[2][2] is the smallest variance.
       Matrix S=AtA.svd().getS();
       double s[][]=S.getArray();
       SAHScore=Math.sqrt(s[2][2]);
    }
    
    private void translate()
    {
        findMeanCenter();
        for(int i=0;i<numVer;i++)
        {
            x[i]=x[i]-centerX;
            y[i]=y[i]-centerY;
            z[i]=z[i]-centerZ;
        }
        
         
    }
    
    /**
     * Averages the current coordinates, so the result depends on whether scale or translate has
     * already run.
     */
    public void findMeanCenter()
    {
        centerX=0;
        centerY=0;
        centerZ=0;
         for(int i=0;i<numVer;i++){
             centerX =centerX + x[i];
             centerY =centerY + y[i];
             centerZ =centerZ + z[i];
        }
        centerX = centerX/numVer;
        centerY = centerY/numVer;
        centerZ = centerZ/numVer;
       
 
    }
    
   
    
    public double getSAH(){
        return SAHScore;
    }
    
    /**
     * Both extremes are seeded from the first point, so numVer must be at least 1.
     */
    private void findMinMax()
    {
        maxX=x[0];
        maxY=y[0];
        maxZ=z[0];
        
         for(int i=1;i<numVer;i++){
            if(x[i]>maxX)maxX=x[i];
            if(y[i]>maxY)maxY=y[i];
            if(z[i]>maxZ)maxZ=z[i];
        }
        
        minX=x[0];
        minY=y[0];
        minZ=z[0];
        
         for(int i=1;i<numVer;i++){
            if(x[i]<minX)minX=x[i];
            if(y[i]<minY)minY=y[i];
            if(z[i]<minZ)minZ=z[i];
        }
       
    }
}
