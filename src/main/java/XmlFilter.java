import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter for project and template files: shows directories and .xml files.
 */
public class XmlFilter extends FileFilter {

   public boolean accept(File file) {
   
      // Directories pass so the user can browse into them; the extension match ignores case, so
      // ".XML" also shows.
      return file.isDirectory() || file.getName().toLowerCase().endsWith(".xml");
   }
   
   public String getDescription() {
   
      return "XML Files (*.xml)";
   }
}
