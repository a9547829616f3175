package forAge;

import java.io.IOException;

/**
 * 
 * Entry point that opens the menu window
 * 
 */
public class Main {
    
	/**
	 * Any IOException escapes main uncaught and ends the program.
	 */
	public static void main(String [] args) throws IOException{
	   Menu menuWindow = new Menu();
	   menuWindow.createMenuWindow();
	}
    
}
