import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import de.fenvovik.messagelogger.MessageLogger;

//A caller's part: logs each line of the files named on the command line.
public class Example {
	
	public static void main(String[] args){
		MessageLogger logger = new MessageLogger(); //Opens the window.
		for(String name : args){
			try(BufferedReader br = new BufferedReader(new FileReader(name))){
				String line;
				while((line = br.readLine()) != null){
					logger.addMessage(line);
				}
			} catch(IOException ioe){
				logger.addError(ioe);
				logger.addException(ioe);
			}
		}
		//The program ends when the window is closed or Help > Exit is picked.
	}
}
