/*
 * Implements the SAX ErrorHandler so that each parse problem appears in a message dialog with its
 * source URI, line number and parser message. A warning is only shown, so parsing goes on. An
 * error or fatal error is shown and then thrown again as a SAXException, which makes the parser
 * stop.
 */
import java.io.PrintWriter;

import javax.swing.JOptionPane;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

//SaxErrorHandler is an object that implements ErrorHandler.

public class SaxErrorHandler implements ErrorHandler {
    
    // Writer supplied for error output.
    private PrintWriter out;
    //............................................................

    SaxErrorHandler(PrintWriter out) {
	this.out = out;
    }
    //............................................................

    // Obtain exception information.
    //
    private String getParseExceptionInfo(SAXParseException spe) {
	String systemId = spe.getSystemId();

	// The system id is null when the parser knows no URI for the input, giving text such as
	// "URI=null Line=12: ...".
	if (systemId == null) {
	    systemId = "null";
	}

	String info = "URI=" + systemId + " Line=" +
	    spe.getLineNumber() + ": " + spe.getMessage();
	return info;
    }
    //............................................................
    
    // Treat a warning message.
    //
    public void warning(SAXParseException spe) {
	JOptionPane.showMessageDialog(null,"Warning: " + 
				      getParseExceptionInfo(spe));
    }
    //............................................................

    // Treat an error message.
    //
    public void error(SAXParseException spe) throws SAXException {
	String message = "Error: " + getParseExceptionInfo(spe);
	JOptionPane.showMessageDialog(null, message);
	// Throwing here ends the parse even on a recoverable error, instead of letting the parser go
	// on.
	throw new SAXException(message);
    }
    //............................................................

    // Treat a fatal error message.
    //
    public void fatalError(SAXParseException spe) throws SAXException {
	String message = "Fatal Error: " + getParseExceptionInfo(spe);
	JOptionPane.showMessageDialog(null, message);
	throw new SAXException(message);
    }
    //............................................................
}
