/*
 * Shows a Swing window holding a JOGL canvas that draws a fixed backdrop and, when their flags are
 * set, a lit grey triangle mesh and two point sets drawn as small black spheres. Callers pass
 * arrays through the setters, turn flags on and call run. The canvas then calls init once, reshape
 * on each resize and display on every frame, driven by the Animator that init starts. setPCAFaces
 * must follow setPCAVertices because it derives per-vertex normals from both arrays and may negate
 * the z values of the stored vertices. All model coordinates are divided by 10 before drawing.
 */
package ForAge;

import com.jogamp.opengl.util.Animator;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLAutoDrawable;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLEventListener;
import com.jogamp.opengl.GLProfile;
import com.jogamp.opengl.awt.GLCanvas;
import com.jogamp.opengl.glu.GLU;
import com.jogamp.opengl.glu.GLUquadric;
import javax.swing.JFrame;

/**
 * The frame is also the canvas's GL listener, so the flags and arrays written by the setters are
 * read directly by display on each frame.
 */
public class VisICP extends JFrame implements GLEventListener{
	private static final long serialVersionUID = 1L;
	private GLU glu;
	private GLCapabilities caps;
	private GLCanvas canvas;
	
	/**
	 * Each flag gates one block in display, and its array must be set before the flag turns true,
	 * or display dereferences a null array.
	 */
	private boolean pcaFlag = false;
	private boolean initMeshFlag = false;
	private boolean finalMeshFlag = false;
	
	/**
	 * Each row is the x, y, z of one vertex. pcaFaces rows hold three indices into it, and
	 * pcaNormals holds one averaged normal per vertex.
	 */
	private float[][] pcaVertices;
	private int[][] pcaFaces;
	private float[][] pcaNormals;
	private float[][] initMesh;
	private float[][] finalMesh;
	
	public VisICP(){
		super("forAge Plotter");
		
		caps = new GLCapabilities(GLProfile.getGL2ES1());
		canvas = new GLCanvas(caps);
		canvas.addGLEventListener(this);
		
		getContentPane().add(canvas);
	}
	
	public void setPCAVertices(float[][] vertices){
		this.pcaVertices = vertices;
	}
	
	public void setPCAFaces(int[][] faces){
		this.pcaFaces = faces;
		// The normals are built from pcaVertices, so the vertices must already be set; with a null
		// pcaVertices this call throws.
		calculateNormalVector();
	}
	
	public void setInitMesh(float[][] mesh){
		this.initMesh = mesh;
	}
	
	public void setFinalMesh(float[][] mesh){
		this.finalMesh = mesh;
	}
	
	public void setPCAFlag(boolean flag){
		this.pcaFlag = flag;
	}
	
	public void setInitMeshFlag(boolean flag){
		this.initMeshFlag = flag;
	}
	
	public void setFinalMeshFlag(boolean flag){
		this.finalMeshFlag = flag;
	}
	
	/**
	 * Showing the frame realises the canvas, which triggers init and then reshape.
	 */
	public void run(){
		setSize(600, 600);
		setLocationRelativeTo(null);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setVisible(true);
		canvas.requestFocusInWindow();
	}

	@Override
	public void init(GLAutoDrawable drawable) {
		GL2 gl = (GL2)drawable.getGL();
		glu = new GLU();
		
		// LIGHT0 contributes only ambient light and LIGHT1 only specular light. The w of 0 in both
		// positions makes them directional lights.
		float ambientLight[] = {0.3f, 0.3f, 0.3f, 1.0f};
		float specularlight[] = {1.0f, 1.0f, 1.0f, 1.0f};
		
		gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glShadeModel(GL2.GL_SMOOTH);
		gl.glEnable(GL2.GL_LIGHTING);
		
		float[] light_pos0 = {2.0f, -2.0f, -5.0f, 0.0f};
		float[] light_pos1 = {0.0f, 0.0f, 5.0f, 0.0f};
		
		gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_AMBIENT, ambientLight, 0);
		gl.glLightfv(GL2.GL_LIGHT0, GL2.GL_POSITION, light_pos0, 0);
		gl.glEnable(GL2.GL_LIGHT0);
		
		gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_SPECULAR, specularlight, 0);
		gl.glLightfv(GL2.GL_LIGHT1, GL2.GL_POSITION, light_pos1, 0);
		gl.glEnable(GL2.GL_LIGHT1);
		
		// COLOR_MATERIAL lets glColor3f set the material while lighting is on. NORMALIZE rescales
		// normals because the averaged face normals are not unit length.
		gl.glEnable(GL2.GL_COLOR_MATERIAL);
		gl.glEnable(GL2.GL_NORMALIZE);
		gl.glEnable(GL2.GL_DEPTH_TEST);
		
		// The Animator keeps calling display, so a changed flag shows on the next frame without
		// any repaint call.
		Animator animator = new Animator(canvas);
		animator.start();
	}

	@Override
	public void display(GLAutoDrawable drawable) {
		GL2 gl = (GL2)drawable.getGL();
		
		gl.glClear(GL2.GL_COLOR_BUFFER_BIT|GL2.GL_DEPTH_BUFFER_BIT);
		
		
		// Two thin black bars at z = -0.1 draw the x and y axes, each spanning -1 to 1.
		gl.glColor3f(0, 0, 0);
		gl.glBegin(GL2.GL_POLYGON);
		gl.glVertex3f(-1.0f, 0.002f, -0.1f);
		gl.glVertex3f(1.0f, 0.002f, -0.1f);
		gl.glVertex3f(1.0f, -0.002f, -0.1f);
		gl.glVertex3f(-1.0f, -0.002f, -0.1f);
		gl.glEnd();
		
		gl.glColor3f(0, 0, 0);
		gl.glBegin(GL2.GL_POLYGON);
		gl.glVertex3f(0.002f, -1.0f, -0.1f);
		gl.glVertex3f(0.002f, 1.0f, -0.1f);
		gl.glVertex3f(-0.002f, 1.0f, -0.1f);
		gl.glVertex3f(-0.002f, -1.0f, -0.1f);
		gl.glEnd();
		
		GLUquadric center = glu.gluNewQuadric();
		glu.gluQuadricDrawStyle(center, GLU.GLU_FILL);
		glu.gluQuadricNormals(center, GLU.GLU_SMOOTH);
		
		gl.glColor3f(0, 0, 0);
		glu.gluSphere(center, 0.001, 5, 5);
		
		// A backdrop quad at z = -0.2 is shaded from blue at the bottom to magenta at the top by
		// GL_SMOOTH interpolation.
		gl.glBegin(GL2.GL_POLYGON);
		gl.glColor3f(0, 0, 1.0f);
		gl.glVertex3f(-0.6f, -0.8f, -0.2f);
		gl.glVertex3f(0.6f, -0.8f, -0.2f);
		
		gl.glColor3f(1.0f, 0, 1.0f);
		gl.glVertex3f(0.6f, 0.55f, -0.2f);
		gl.glVertex3f(-0.6f, 0.55f, -0.2f);
		gl.glEnd();
		
		if(pcaFlag){
			// Each corner sends its own vertex normal, so shading blends across faces. Coordinates
			// are scaled by 1/10, for example vertex (5, -3, 2) is drawn at (0.5, -0.3, 0.2).
			gl.glBegin(GL2.GL_TRIANGLES);
			for(int i = 0; i < pcaFaces.length; i++){
				gl.glNormal3f(pcaNormals[pcaFaces[i][0]][0], pcaNormals[pcaFaces[i][0]][1], pcaNormals[pcaFaces[i][0]][2]);
				gl.glColor3f(0.5f, 0.5f, 0.5f);
				gl.glVertex3f(pcaVertices[pcaFaces[i][0]][0]/10.0f, pcaVertices[pcaFaces[i][0]][1]/10.0f, pcaVertices[pcaFaces[i][0]][2]/10.0f);
				
				gl.glNormal3f(pcaNormals[pcaFaces[i][1]][0], pcaNormals[pcaFaces[i][1]][1], pcaNormals[pcaFaces[i][1]][2]);
				gl.glColor3f(0.5f, 0.5f, 0.5f);
				gl.glVertex3f(pcaVertices[pcaFaces[i][1]][0]/10.0f, pcaVertices[pcaFaces[i][1]][1]/10.0f, pcaVertices[pcaFaces[i][1]][2]/10.0f);
				
				gl.glNormal3f(pcaNormals[pcaFaces[i][2]][0], pcaNormals[pcaFaces[i][2]][1], pcaNormals[pcaFaces[i][2]][2]);
				gl.glColor3f(0.5f, 0.5f, 0.5f);
				gl.glVertex3f(pcaVertices[pcaFaces[i][2]][0]/10.0f, pcaVertices[pcaFaces[i][2]][1]/10.0f, pcaVertices[pcaFaces[i][2]][2]/10.0f);
			}
			gl.glEnd();
		}
		
		if(initMeshFlag){
			GLUquadric shape = glu.gluNewQuadric();
			glu.gluQuadricDrawStyle(shape, GLU.GLU_FILL);
			glu.gluQuadricNormals(shape, GLU.GLU_SMOOTH);
			for(int i = 0; i < initMesh.length; i++){
				gl.glColor3f(0, 0, 0);
				gl.glPushMatrix();
				// Each point is lifted 0.01 in z, toward the camera at z = 6, so its sphere of
				// radius 0.004 sits in front of the mesh surface.
				gl.glTranslatef(initMesh[i][0]/10.0f, initMesh[i][1]/10.0f, (initMesh[i][2]/10.0f)+0.01f);
				glu.gluSphere(shape, 0.004, 5, 5);
				gl.glPopMatrix();
			}
		}
		
		if(finalMeshFlag){
			GLUquadric shape = glu.gluNewQuadric();
			glu.gluQuadricDrawStyle(shape, GLU.GLU_FILL);
			glu.gluQuadricNormals(shape, GLU.GLU_SMOOTH);
			for(int i = 0; i < finalMesh.length; i++){
				gl.glColor3f(0, 0, 0);
				gl.glPushMatrix();
				// Same drawing as the initial set, reading finalMesh instead.
				gl.glTranslatef(finalMesh[i][0]/10.0f, finalMesh[i][1]/10.0f, (finalMesh[i][2]/10.0f)+0.01f);
				glu.gluSphere(shape, 0.004, 5, 5);
				gl.glPopMatrix();
			}
		}
		
		gl.glFlush();
	}

	@Override
	public void dispose(GLAutoDrawable drawable) {
		
	}

	@Override
	public void reshape(GLAutoDrawable drawable, int x, int y, int width,
			int height) {
		GL2 gl = (GL2)drawable.getGL();
		GLU glu = new GLU();
		
		gl.glViewport(0, 0, width, height);
		gl.glMatrixMode(GL2.GL_PROJECTION);
		gl.glLoadIdentity();
		// With a 10 degree field of view and the camera 6 units away, half the visible height at
		// the origin is 6 × tan 5° ≈ 0.525. That keeps roughly -0.52 to 0.52 in y on screen, and
		// depths from z = 4 to z = -4.
		glu.gluPerspective(10.0, (float)width/height, 2.0, 10.0);
		gl.glMatrixMode(GL2.GL_MODELVIEW);
		gl.glLoadIdentity();
		glu.gluLookAt(0, 0, 6, 0, 0, 0, 0, 1, 0);
	}

	public void displayChanged(GLAutoDrawable drawable, boolean modeChanged,
			boolean deviceChanged) {
		
	}
	
	/**
	 * Each face's cross product is summed into its three vertices, and each sum is divided by the
	 * number of faces touching that vertex. Larger faces weigh more because the cross products are
	 * not normalised.
	 */
	private void calculateNormalVector(){
		pcaNormals = new float[pcaVertices.length][3];
		
		int[] counter_x = new int[pcaVertices.length];
		int[] counter_y = new int[pcaVertices.length];
		int[] counter_z = new int[pcaVertices.length];
		
		for(int i = 0; i < pcaVertices.length; i++){
			pcaNormals[i][0] = 0.0f;
			pcaNormals[i][1] = 0.0f;
			pcaNormals[i][2] = 0.0f;
			
			counter_x[i] = 0;
			counter_y[i] = 0;
			counter_z[i] = 0;
		}
		
		for(int i = 0; i < pcaFaces.length; i++){
			// Q = v1 - v0 and P = v2 - v0, and the normal is P × Q. For v0 = (0,0,0), v1 = (1,0,0)
			// and v2 = (0,1,0), this gives (0, 0, -1).
			float Qx = pcaVertices[pcaFaces[i][1]][0] - pcaVertices[pcaFaces[i][0]][0];
			float Qy = pcaVertices[pcaFaces[i][1]][1] - pcaVertices[pcaFaces[i][0]][1];
			float Qz = pcaVertices[pcaFaces[i][1]][2] - pcaVertices[pcaFaces[i][0]][2];
			
			float Px = pcaVertices[pcaFaces[i][2]][0] - pcaVertices[pcaFaces[i][0]][0];
			float Py = pcaVertices[pcaFaces[i][2]][1] - pcaVertices[pcaFaces[i][0]][1];
			float Pz = pcaVertices[pcaFaces[i][2]][2] - pcaVertices[pcaFaces[i][0]][2];
			
			pcaNormals[pcaFaces[i][0]][0] += (Py*Qz - Pz*Qy);
			pcaNormals[pcaFaces[i][0]][1] += (Pz*Qx - Px*Qz);
			pcaNormals[pcaFaces[i][0]][2] += (Px*Qy - Py*Qx);
			counter_x[pcaFaces[i][0]]++;
			counter_y[pcaFaces[i][0]]++;
			counter_z[pcaFaces[i][0]]++;
			
			pcaNormals[pcaFaces[i][1]][0] += (Py*Qz - Pz*Qy);
			pcaNormals[pcaFaces[i][1]][1] += (Pz*Qx - Px*Qz);
			pcaNormals[pcaFaces[i][1]][2] += (Px*Qy - Py*Qx);
			counter_x[pcaFaces[i][1]]++;
			counter_y[pcaFaces[i][1]]++;
			counter_z[pcaFaces[i][1]]++;
			
			pcaNormals[pcaFaces[i][2]][0] += (Py*Qz - Pz*Qy);
			pcaNormals[pcaFaces[i][2]][1] += (Pz*Qx - Px*Qz);
			pcaNormals[pcaFaces[i][2]][2] += (Px*Qy - Py*Qx);
			counter_x[pcaFaces[i][2]]++;
			counter_y[pcaFaces[i][2]]++;
			counter_z[pcaFaces[i][2]]++;
		}
		
		//averaging
		for(int i = 0; i < pcaVertices.length; i++){
			// The three counters always hold the same count. A vertex used by no face divides 0 by
			// 0 and gets NaN components.
			pcaNormals[i][0] = pcaNormals[i][0]/counter_x[i];
			pcaNormals[i][1] = pcaNormals[i][1]/counter_y[i];
			pcaNormals[i][2] = pcaNormals[i][2]/counter_z[i];
		}
		
		// vertex 10 decides the orientation: either flip all normals or mirror the mesh in z
		if(pcaNormals[10][2] > 0){
			for(int i = 0; i < pcaVertices.length; i++){
				pcaNormals[i][0] = -pcaNormals[i][0];
				pcaNormals[i][1] = -pcaNormals[i][1];
				pcaNormals[i][2] = -pcaNormals[i][2];
			}
		}else{
			for(int i = 0; i < pcaVertices.length; i++){
				pcaVertices[i][2] = -pcaVertices[i][2];
			}
		}		
	}

}
