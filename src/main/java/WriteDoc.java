import gnu.regexp.RE;
import gnu.regexp.REException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PrintStream;

// Class: WriteDoc
// Extends: Thread
// Implements: None

// Class that runs as a separate thread. It reads piped XML data
// and the run method writes this data to a file.

public class WriteDoc extends Thread{
	
	// Class Variables
	private InputStreamReader reader;		// Stream for input
	private PrintStream printStream;		// Stream for output
	RE ltPattern = null;						// GNU.RegExp
	RE gtPattern = null;						// GNU.RegExp
	
	// Class Constructor
	public WriteDoc(PipedInputStream in, File filename) throws IOException {
		// Set up data streams
		BufferedInputStream bi = new BufferedInputStream(in);
		reader = new InputStreamReader(bi);
		
		// Set up the RegularExpression to parse the strings.
		// Replace the &lt; and &gt; tags with true < and > characters
		try{
			// The patterns contain no special regex characters, so they match the entity text
			// literally.
			ltPattern = new RE("&lt;");
			gtPattern = new RE("&gt;");
		} catch (REException e) { System.out.println("RegExp Error: " +e.getMessage());}
		
		// Create output stream for file; a file that cannot be created is reported to the caller.
		FileOutputStream fileOut = null;
		try {
			fileOut = new FileOutputStream(filename);
			printStream = new PrintStream(fileOut);
		} catch (IOException f) {System.out.println("WriteDoc File: "+ f); throw f; }
	}
	
	// Thread run method. Writes input data stream to file.
	public void run() {
		BufferedReader br = new BufferedReader(reader);
		String input = null;
            
		try {
			// readLine returns null only once the writing end of the pipe is closed, so unless
			// reading fails the file is closed only after the producer finishes.
			while ((input = br.readLine()) != null) {
				// The lt entity is replaced before gt; since each replacement only inserts a
				// single bracket, neither pass can create text the other would match.
				input = ltPattern.substituteAll(input, "<");
				input = gtPattern.substituteAll(input, ">");
				printStream.println(input);
				// Flushing each line keeps the file current while the writing side of the pipe is
				// still producing.
				printStream.flush();
			}
			printStream.flush();
		} catch (IOException e) {System.out.println("WriteDoc Run: "+e);}
		finally { printStream.close(); }
	}
}
