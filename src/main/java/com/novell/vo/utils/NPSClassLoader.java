package com.novell.vo.utils;

import com.novell.vo.debug.Debug;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *  The NPSClassLoader ClassLoader begins looking for classes to load
 *  in the class paths it is responsible for.</p>
 *
 */
public class NPSClassLoader extends ClassLoader {

	private final static String CLASS_EXTENSION = ".class";

	private final static String DT = "NPSClassLoader";
	private Vector m_vPaths = new Vector();

	/**
	 * Constructs a new ClassLoader and loads and resolves classes first,
	 *  using the given path (String).
	 *
	 * @param path String containing classpaths (String)
	 * @param parent The parent ClassLoader
	 */
	public NPSClassLoader (String path, ClassLoader parent) {
		// The parent is asked first; findClass runs only after the parent fails.
		super(parent);
		addPaths(path);
	}

	/**
	 *  Constructs a new ClassLoader and loads and resolves classes first,
	 *  using the given path (String[]).
	 *
	 * @param paths String[] containing classpaths (String)
	 * @param parent The parent ClassLoader
	 */
	public NPSClassLoader (String paths[], ClassLoader parent) {
		super(parent);
		addPaths(paths);
	}

	/**
	 *  Constructs a new ClassLoader and loads and resolves classes first,
	 *  using the given path (Vector).
	 *
	 * @param paths Vector containing classpaths (String)
	 * @param parent The parent ClassLoader
	 */
	public NPSClassLoader (Vector paths, ClassLoader parent) {
		super(parent);
		addPaths(paths);
	}

	/**
	 *  Constructs a new ClassLoader and loads and resolves classes first,
	 *  using the given path (Enumeration).
	 *
	 * @param paths Enumeration containing classpaths (String)
	 * @param parent The parent ClassLoader
	 */
	public NPSClassLoader (Enumeration paths, ClassLoader parent) {
		super(parent);
		addPaths(paths);
	}

	/**
	 * Overrides the <code> ClassLoader </code>'s <code> findClass(String)</code>.</p>
	 *
	 * @param name Name of the class
	 * @return The class found in the given paths
	 * @throws ClassNotFoundException Throws exception if class is not
	 * 	 found in any given paths.
	 */
	protected Class findClass(String name) throws java.lang.ClassNotFoundException {
		Class theClass = null;
		theClass = findClassInPath(name);
		if (null == theClass) {
		    Debug.log(DT,1,"----- NPSClassLoader Failed to Load: "+name);
			// Thrown without a message; the class name appears only in the Debug log.
			throw new ClassNotFoundException();
		}
		return theClass;
	}
	
  /**
   * Add another path to the classpath
   * @param sPath a path
   */
  public void addPaths(String sPath) {
    addParsedPaths(sPath);
  }

  /**
   * 	This method takes a String array containing classpaths.</p>
   *
   * @param sPaths Array of classpaths
   */
  public void addPaths(String[] sPaths) {
    for(int i = 0; i < sPaths.length; i++) {
      addParsedPaths(sPaths[i]);
    }
  }

  /**
   * This method takes a Vector containing classpaths.</p>
   *
   * @param vPaths Vector of classpaths
   */
  public void addPaths(Vector vPaths) {
    addPaths(vPaths.elements());
  }

  /**
   *  This method takes a Enumeration containing classpaths.</p>
   *
   * @param vPaths Enumeration of classpaths
   */
  public void addPaths(Enumeration vPaths) {
    while(vPaths.hasMoreElements()) {
      addParsedPaths(vPaths.nextElement().toString());
    }
  }

  /**
   * Add a delim separated list of paths.
   *
   * @param sPath a list of paths (delim).
   */
  void addParsedPaths(String sPath) {
    int polled_character = 0;
    int extracted_character = sPath.indexOf(File.pathSeparatorChar, polled_character);
    // With ':' as the separator, "a:b" adds "a" and then "b".
    while(0 < extracted_character && sPath.length() > polled_character) {
      addPath(sPath.substring(polled_character,extracted_character));
      polled_character = extracted_character + 1;
      extracted_character = sPath.indexOf(File.pathSeparatorChar, polled_character);

    }
    addPath(sPath.substring(polled_character));
  }

  /**
   * Just add one path to the paths
   *
   * @param sPath
   */
  public void addPath(String sPath) {
    // Entries that are blank after trimming are dropped.
    if(0 < sPath.trim().length()) {
      m_vPaths.addElement(sPath.trim());
    }
  }

  /**
   *  This method searches vector paths for class name.
   *   Loads and resolves class.
   *
   * @param name Name of the class
   * @return The loaded class
   */
  protected Class findClassInPath(String name) {
    Class theClass = null;
    byte ioBuff[] = null;
    Enumeration paths = m_vPaths.elements();
    
    if (!paths.hasMoreElements()) {
	    Debug.log(DT,1,"No Paths spcified for NPSClassLoader to use!");
    }

    while(paths.hasMoreElements()) {
	
      // Paths are searched in the order they were added, and the first hit wins. Paths that do not
      // exist are skipped.
      File currentFile = new File(paths.nextElement().toString());
      if( !currentFile.exists()) {
        continue;
      }

      ioBuff = null;

      if(currentFile.isDirectory()) {
        // Classes are looked up under directories that follow the package path.
        currentFile = new File(currentFile.getAbsolutePath(), name.replace('.',File.separatorChar)+CLASS_EXTENSION);

        if( currentFile.exists()) {
	        try {
            InputStream tmpStream = new FileInputStream(currentFile);
            
            ioBuff = new byte[tmpStream.available()];
            int readCount = 0;
            int offset = 0;
            int byteBuffSizeToRead = 1024;
            byte tmpBuff[] = new byte[byteBuffSizeToRead];
            while( -1 != (readCount = tmpStream.read(tmpBuff))) {
              System.arraycopy(tmpBuff, 0, ioBuff, offset, readCount);
              offset += readCount;
            }
            tmpStream.close();
          } catch (Exception ex) {}

        }
      } else {
	  	  // Not a directory: look for the class inside the jar/zip file
	  	  try {
	  		  ZipFile jar = new ZipFile(currentFile);
			  
			  // Zip entry names always use '/', whatever the platform separator is.
			  ZipEntry entry = jar.getEntry(name.replace('.','/')+ CLASS_EXTENSION);
	  		  if( null != entry) {
	  	 		InputStream tmpStream = jar.getInputStream(entry);

				  ioBuff = new byte[tmpStream.available()];
				  int readCount = 0;
				  int offset = 0;
				  int byteBuffSizeToRead = 1024;
				  byte tmpBuff[] = new byte[byteBuffSizeToRead];
				  while( -1 != (readCount = tmpStream.read(tmpBuff))) {
				  	System.arraycopy(tmpBuff, 0, ioBuff, offset, readCount);
				  	offset += readCount;
				  }
			    }
			    jar.close();
		    } catch (Exception ex) {}

      }

      if( null != ioBuff) {
        // A null name lets defineClass take the class name from the bytes.
        theClass = defineClass(null, ioBuff,0,ioBuff.length);
        resolveClass(theClass);

        break;
      }
    }
    return theClass;
  }
}
