package com.novell.vo.file;

import com.novell.vo.debug.Debug;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * LocalFileResource abstracts the file access for local files
 */
public class LocalFileResource implements NPSFileResource
{
    static final String DT = "LocalFileResource";

	// The name-separator character
    static final char separatorChar = '/';
	// The name-separator character as a String
    static final String separator = "/";
	//File that this resource encapsulates
	File file;
	//The file's equivalent of getAbsolutePath() minus the resources root directory
	String path;
	// The resources root directory
	String resourceBase;
	//The parent's path relative to the resource base
	String parent;
	//The file's child name
	String child;


     /**
     * Construct a file resource from a resource base, parent path, child and create boolean
     */
	public LocalFileResource(String resourceBase, String parent, String child, boolean create)
	{
        try
        {
        	File rb = new File(resourceBase);
    		// mkdirs is called for its side effect, and its result is ignored.
    		if(create)
	    		rb.mkdirs();

            // The parts are joined without separators, so parent must carry its own slashes.
            this.file = within( resourceBase, new File( resourceBase+(parent != null ? parent : separator)+child));

            this.resourceBase = resourceBase;

            if (parent != null){
                this.parent = parent;
                }
            else{
                // A null parent defaults to the separator for both the local parameter and the field.
                this.parent = parent = separator;
                }

            if (child == null){
                throw new NullPointerException();
    	    	}
        	this.child  = child;

            this.path = parent + separator + child;
        }
        catch(Exception e)
        {
            Debug.log( DT, e);
            // A path that is rejected leaves no file to work on.
            if (file == null)
                throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Construct a file resource from a resource base, path and create boolean
     */
	public LocalFileResource(String resourceBase, String path, boolean create)
	{
        try
        {
	        File rb = new File(resourceBase);
    		if(create)
	    		rb.mkdirs();

        	// The paths "/" and "" both map to the base directory, and the leading character is
        	// dropped before resolving against rb.
        	if(path!=null && path.length()>1)
        	    this.file = within( resourceBase, new File( rb, path.substring(1) ));
        	else
        	    this.file = rb;

            this.resourceBase = resourceBase;

            if (path != null){
                this.path = path;
                }
            else{
                this.path = separator;
                }

          //The parent's path relative to the resource base
    		this.parent = path.substring(0,path.lastIndexOf('/') );

            this.child=this.file.getName();
        }
        catch(Exception e)
        {
            Debug.log( DT, e);
            // A path that is rejected leaves no file to work on.
            if (file == null)
                throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

	public LocalFileResource(LocalFileResource parent, String child)
	{
          // This constructor does not catch errors, so an escaping child throws
          // IllegalArgumentException to the caller.
          this.file = within(parent.getResourceBase(), new File(parent.getFile(), child));
		   this.resourceBase = parent.getResourceBase();
    		this.parent = parent.getPath();
     		this.child = child;
            this.path = this.parent + separator + this.child;
    }

	private static File within(String base, File f)
	{
		// With no base, no containment check is made.
		if (base == null || base.length() == 0)
			return f;
		try
		{
			String b = new File(base).getCanonicalPath();
			String p = f.getCanonicalPath();
			if (!b.endsWith(File.separator))
				b += File.separator;
			// The trailing separator keeps "/base2" from matching "/base" while still letting the
			// base itself pass.
			if (!(p + File.separator).startsWith(b))
				throw new IllegalArgumentException(f.getPath());
			return f;
		}
		catch (IOException e)
		{
			// A failure to canonicalize is treated as a rejection, not as a pass.
			throw new IllegalArgumentException(f.getPath());
		}
	}

	public File getFile()
	{
	    return file;
	}

    public NPSFileResource getChildResource(String childName)
    {
        return new LocalFileResource(this,childName);
    }


	public String getName()
	{
    	return file.getName();
	}

	public String getParent()
	{
		return parent;
	}

	public String getPath()
	{
		return path;
	}

	public String getCanonicalPath()
	{
        try
	    {
    	    return file.getCanonicalPath();
	    }
 	    catch(IOException e){Debug.log( DT, e);return null;}
	}



    //general file info & ops

	public boolean exists()
	{
    	return file.exists();
	}

	public boolean canRead()
	{
    	return file.canRead();
	}

	public boolean canWrite()
	{
    	return file.canWrite();
	}

	public boolean isDirectory()
	{
    	return file.isDirectory();
	}

	public boolean isFile()
	{
		return file.isFile();
	}

	public boolean isHidden()
	{
		return file.isHidden();
	}

	public long lastModified()
	{
	    return file.lastModified();
	}

	public String[] list()
	{
		return file.list();
	}


    //file manip

	public boolean renameTo(NPSFileResource dest)
	{
		if ( dest instanceof LocalFileResource )
		{
			File destFile = ((LocalFileResource)dest).getFile();
			return file.renameTo( destFile);
		}

		return false;
	}

	public boolean delete()
	{
    	return file.delete();
	}

	public long length()
	{
        return file.length();
	}

	public boolean mkdir()
	{
    	return file.mkdir();
	}

	public boolean mkdirs()
	{
		return file.mkdirs();
	}

    //conversion & utils

	public String getResourceBase()
	{
		return resourceBase;
	}

	public URL toURL()
		throws MalformedURLException
	{
		return file.toURL();
	}


	/**
	 * Computes a hashcode for this file.
	 */
	public int hashCode()
	{
    	return file.hashCode();
	}

	/**
	 * Compares this file with another object.
	 */
	public boolean equals(Object obj)
	{
		// Two LocalFileResource objects are equal when they wrap equal files; any other argument
		// is compared with the wrapped File.
		if (obj instanceof LocalFileResource)
			return file.equals(((LocalFileResource)obj).getFile());
		return file.equals(obj);
	}

	/**
	 * Returns the pathname of this file.
	 */
	public String toString()
	{
		return file.toString();
	}

	public NPSFileResourceInputStream getInputStream( ) throws IOException
	{
		return new LocalFileInputStream( this);
	}

	public NPSFileResourceOutputStream getOutputStream( ) throws IOException
	{
		return new LocalFileOutputStream( this);
	}

	public NPSFileResourceOutputStream getOutputStream( boolean append ) throws IOException
	{
		return new LocalFileOutputStream( this, append);
	}

}
