/*
 * Fits a thin-plate spline that maps each control point's x and y to its z value, then reports the
 * spline's bending energy. The constructor stores the arrays by reference and runs tps at once.
 * tps builds and solves the linear system and passes the kernel matrix and weights to findBE.
 * getBE then returns the stored result.
 */
package ForAge;

import Jama.Matrix;

public class TPS {
    private double[] controlSet1X;
    private double[] controlSet1Y;
    private double[] controlSet2Z;
    private int numPoints;
    private double BE;
    
    public TPS(int an, double []aC1x, double []aC1y, double []aC2z ){
        controlSet1X=aC1x;
        controlSet1Y=aC1y;
        controlSet2Z=aC2z;
        numPoints=an;
        tps();
    }
    
    private void tps(){
        
        // Each row of P is [1, x, y], the affine part of the spline.
        double P[][] = new double[numPoints][3];
        for (int i = 0; i < numPoints; i++) {
            P[i][0] = 1;
            P[i][1] = controlSet1X[i];
            P[i][2] = controlSet1Y[i];
        }
        
        double C[][] = new double[numPoints][numPoints];
        
        // Kernel matrix over every pair of control points; it is symmetric with zeros on the
        // diagonal, since basisFunct(0) is 0.
        for (int i = 0; i < numPoints; i++) {
            for (int j = 0; j < numPoints; j++) {
                double dx = controlSet1X[i] - controlSet1X[j];
                double dy = controlSet1Y[i] - controlSet1Y[j];
                
                double distance = Math.sqrt(dx*dx+dy*dy);
                C[i][j] = basisFunct(distance);
            }
        }
        
        // Block system [C P; P^T 0] of size numPoints + 3; the lower three rows make the weights
        // sum to zero and have zero moments in x and y.
        double A[][] = new double[numPoints + 3][numPoints + 3];
        for (int i = 0; i < numPoints; i++) {
            for (int j = 0; j < numPoints; j++) {
                A[i][j] = C[i][j];
            }
            A[i][numPoints] = P[i][0];
            A[i][numPoints + 1] = P[i][1];
            A[i][numPoints + 2] = P[i][2];
        }
        for (int i = numPoints; i < numPoints + 3; i++) {
            for (int j = 0; j < numPoints; j++) {
                A[i][j] = P[j][i - numPoints];
            }
            A[i][numPoints] = 0;
            A[i][numPoints + 1] = 0;
            A[i][numPoints + 2] = 0;
        }
        
        
        // The right-hand side is the z values followed by three zeros for those constraints.
        double b[] = new double[numPoints+3];
        for(int i=0;i<numPoints;i++){
                b[i]=controlSet2Z[i];
            }
        for(int i=numPoints;i<numPoints+3;i++){
                b[i]=0.0;
            }
        
        double btemp[][] = new double[numPoints+3][2];
        for(int i=0;i<numPoints+3;i++)
            {
                btemp[i][0] = b[i];
                
                btemp[i][1] = 1;
            }
            Matrix b1 = new Matrix(btemp);
            
            Matrix A1 = new Matrix(A);
            // Jama solves a square system by LU decomposition and throws if A is singular, for
            // example when two control points coincide or all lie on one line.
            Matrix x1 = A1.solve(b1);
            double xtemp[][] = x1.getArray();
            double x[] = new double[numPoints + 3];
            // The first numPoints entries of column 0 are the kernel weights w; the last three are
            // the affine coefficients, which findBE does not receive.
            for (int i = 0; i < numPoints + 3; i++) {
                x[i] = xtemp[i][0];
            }
            double w[]=new double[numPoints];
            for (int i = 0; i < numPoints; i++) {
                w[i]=x[i];
            }
            
        findBE(C, w);
        
    }

    /**
     * U(r) = r^2 ln(r^2), with r = 0 mapped to 0, the limit of the formula. Example: r = 2 gives 4
     * ln 4, about 5.545.
     */
    private double basisFunct(double x){
        
        double bf;
        if(x==0)bf=0;
        else bf = x*x*Math.log(x*x);
        return bf;
    }
    
   
    // bending energy w' * C * w
    private void findBE(double [][] C, double []x){
        // Computes C*w first, then takes its dot product with w.
        double y[] = new double[numPoints];
        for (int i = 0; i < numPoints; i++) {
            double sum = 0;
            for (int j = 0; j < numPoints; j++) {
                sum += C[i][j] * x[j];
            }
            y[i] = sum;
        }
        
         double sum =0;
         for (int i = 0; i < numPoints; i++) {
                sum += x[i]*y[i];
                
            }
         BE=sum;

    }
    
    public double getBE(){
        return BE;
    }
}
