package forAge;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.Supplier;
import java.util.zip.DataFormatException;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.filechooser.FileNameExtensionFilter;

import ForAge.VisICP;

/**
 * 
 * The main window of the program
 * It opens a scan, runs the calculations, prints out the results and passes them on to the plotter or to a file
 * 
 */
public class Menu {

	/**
	 * The calculations of the scan opened last, null until a scan is opened
	 */
	private ForAge forAge;

	/**
	 * The main window
	 */
	private JFrame frame;

	/**
	 * Messages and results are printed out here
	 */
	JTextArea output;

	/**
	 * Controls of the actions that need an opened scan
	 */
	private JButton[] scanButtons;

	/**
	 * Controls of the actions that need the calculated meshes
	 */
	private JButton[] meshButtons;

	/**
	 * Creates the window with one button for each action and shows it
	 */
	public void createMenuWindow(){
		// Clicks on the controls below read the field forAge when they happen. Each control that
		// uses it must belong to scanButtons or meshButtons, so that it stays disabled while
		// forAge is still null.
		frame = new JFrame("forAge");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

		output = new JTextArea(16, 40);
		output.setEditable(false);
		output.setText("Open a scan (.ply) to start.\n");

		JButton open = new JButton("Open scan...");
		// A cancelled chooser returns null, and then the scan opened before stays.
		open.addActionListener(e -> {
			File file = chooseFile(false, "ply");
			if(file != null){
				openScan(file);
			}
		});

		JButton flip = new JButton("Flip Y");
		flip.addActionListener(e -> flipY());
		JButton calculate = new JButton("Calculate");
		calculate.addActionListener(e -> calculate());
		JButton showScan = new JButton("Show scan");
		showScan.addActionListener(e -> plot(null, null));
		JButton exportPCA = new JButton("Export PCA model...");
		// The method reference is built inside the listener, so it binds the scan that is open at
		// the click, not the null field at the time the window is made.
		exportPCA.addActionListener(e -> exportAs("ply", forAge::getPCAString));

		JButton showInitMesh = new JButton("Show initial mesh");
		showInitMesh.addActionListener(e -> plot(forAge.getInitMeshArray(), null));
		JButton showTPSMesh = new JButton("Show TPS mesh");
		showTPSMesh.addActionListener(e -> plot(null, forAge.getTPSMeshArray()));
		JButton showCurvatureMesh = new JButton("Show curvature mesh");
		showCurvatureMesh.addActionListener(e -> plot(null, forAge.getCurvatureMeshArray()));
		JButton exportTPS = new JButton("Export TPS mesh...");
		exportTPS.addActionListener(e -> exportAs("obj", forAge::getTPSMeshString));
		JButton exportCurvature = new JButton("Export curvature mesh...");
		exportCurvature.addActionListener(e -> exportAs("obj", forAge::getCurvatureMeshString));

		// These groups decide which controls are enabled. A new control that needs a scan or the
		// meshes has to be added to one of them, or it can be clicked while forAge is null or
		// before the meshes exist.
		scanButtons = new JButton[] {flip, calculate, showScan, exportPCA};
		meshButtons = new JButton[] {showInitMesh, showTPSMesh, showCurvatureMesh, exportTPS, exportCurvature};

		JPanel buttons = new JPanel(new GridLayout(0, 1));
		buttons.add(open);
		buttons.add(flip);
		buttons.add(calculate);
		buttons.add(showScan);
		buttons.add(showInitMesh);
		buttons.add(showTPSMesh);
		buttons.add(showCurvatureMesh);
		buttons.add(exportPCA);
		buttons.add(exportTPS);
		buttons.add(exportCurvature);
		// Nothing can be done before a scan is opened, except opening one.
		enableButtons(false, false);

		frame.getContentPane().add(buttons, BorderLayout.WEST);
		frame.getContentPane().add(new JScrollPane(output), BorderLayout.CENTER);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/**
	 * Enables the controls of the actions that can run now
	 * @param scan whether a scan is opened
	 * @param meshes whether the meshes of the opened scan are calculated
	 */
	private void enableButtons(boolean scan, boolean meshes){
		for(JButton button : scanButtons){
			button.setEnabled(scan);
		}
		for(JButton button : meshButtons){
			button.setEnabled(meshes);
		}
	}

	/**
	 * Lets the user pick a file
	 * @param save whether the file is to be written
	 * @param extension the extension of the files shown
	 * @return the file picked, or null if none is
	 */
	private File chooseFile(boolean save, String extension){
		// The chooser starts in the working directory.
		JFileChooser chooser = new JFileChooser(new File("."));
		chooser.setFileFilter(new FileNameExtensionFilter("." + extension + " files", extension));
		int answer = save ? chooser.showSaveDialog(frame) : chooser.showOpenDialog(frame);
		if(answer != JFileChooser.APPROVE_OPTION){
			return null;
		}
		return chooser.getSelectedFile();
	}

	/**
	 * Reads the scan and prints out its numbers of vertices and faces
	 * A scan that cannot be read is reported and the scan opened before stays
	 * @param file the ply file of the scan
	 */
	void openScan(File file){
		// The field is replaced only when the constructor returns. On an exception, the previous
		// scan, its output and its button state stay as they were.
		try {
			forAge = new ForAge(file.getPath());
		} catch (IOException | DataFormatException e) {
			JOptionPane.showMessageDialog(frame, "Cannot open " + file.getName() + ":\n" + e.getMessage(),
					"forAge", JOptionPane.ERROR_MESSAGE);
			return;
		}
		output.setText("Scan: " + file.getName() + "\n");
		output.append("Vertices: " + forAge.getBoneScan().getNumVertices() + "\n");
		output.append("Faces: " + forAge.getBoneScan().getNumFaces() + "\n");
		// A new scan has no meshes yet, so the mesh controls wait for Calculate.
		enableButtons(true, false);
	}

	/**
	 * Mirrors the opened scan in y, the results printed out before no longer hold
	 */
	void flipY(){
		// This changes the opened scan in place. Meshes calculated before the flip no longer match
		// it, so their controls are turned off.
		forAge.getBoneScan().flipY();
		output.setText("The scan is flipped in y: press Calculate for its results.\n");
		enableButtons(true, false);
	}

	/**
	 * Does the calculations on the opened scan and prints out the scores and the age estimates
	 */
	void calculate(){
		forAge.doCalculations();
		output.setText(String.format("SAH = %.4f%nBE = %.4f%nVC = %.4f%n%n", forAge.getSAH(), forAge.getBE(), forAge.getVC()));
		output.append(String.format("Age from SAH: %.1f years%n", forAge.getSAHAge()));
		output.append(String.format("Age from BE: %.1f years%n", forAge.getBEAge()));
		output.append(String.format("Age from VC: %.1f years%n", forAge.getVCAge()));
		output.append(String.format("Age from BE and VC: %.1f years%n", forAge.getBEandVCAge()));
		output.append(String.format("Age from SAH and VC: %.1f years%n", forAge.getSAHandVCAge()));
		enableButtons(true, true);
	}

	/**
	 * Opens the forAge Plotter with the PCA positioned scan and a mesh
	 * @param initMesh the initial mesh to be shown, or null
	 * @param finalMesh the TPS or curvature mesh to be shown, or null
	 * @return the plotter window
	 */
	VisICP plot(float[][] initMesh, float[][] finalMesh){
		// Each call opens a new plotter window. The PCA positioned scan is always drawn, and the
		// meshes are drawn only if they are given.
		VisICP plotter = new VisICP();
		plotter.setPCAVertices(forAge.getPCAVerticesArray());
		plotter.setPCAFaces(forAge.getPCAFacesArray());
		plotter.setPCAFlag(true);
		if(initMesh != null){
			plotter.setInitMesh(initMesh);
			plotter.setInitMeshFlag(true);
		}
		if(finalMesh != null){
			plotter.setFinalMesh(finalMesh);
			plotter.setFinalMeshFlag(true);
		}
		plotter.run();
		// The window is returned so that the caller can inspect or close it.
		return plotter;
	}

	/**
	 * Lets the user pick a file and exports the model or mesh to it
	 * @param extension the extension of the file
	 * @param text gives the model or mesh to be written
	 */
	private void exportAs(String extension, Supplier<String> text){
		File file = chooseFile(true, extension);
		if(file != null){
			// The text is built only after a file is picked, so nothing is calculated when the
			// dialog is cancelled.
			export(file, text.get());
		}
	}

	/**
	 * Writes the model or mesh to the file
	 * @param file the file to be written
	 * @param text the model or mesh
	 */
	void export(File file, String text){
		// FileWriter replaces an existing file and writes in the platform's default charset.
		try (FileWriter writer = new FileWriter(file)) {
			writer.write(text);
			output.append("Written to " + file.getPath() + "\n");
		} catch (IOException e) {
			JOptionPane.showMessageDialog(frame, "Cannot write " + file.getName() + ":\n" + e.getMessage(),
					"forAge", JOptionPane.ERROR_MESSAGE);
		}
	}
}
