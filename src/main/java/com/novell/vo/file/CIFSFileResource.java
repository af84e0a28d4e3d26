package com.novell.vo.file;

import com.novell.vo.debug.Debug;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;

/**
 * CIFSFileResource abstracts the file access for CIFS accessible resources
 */
public class CIFSFileResource implements NPSFileResource
{
    static final String DT = "CIFSFileResource";

	// The name-separator character
    static final char separatorChar = '/';
	// The name-separator character as a String
    static final String separator = "/";
	//SmbFile that this resource encapsulates
	SmbFile smbFile;
	//The smbFile's equivalent of getAbsolutePath() minus the resources root directory
	String path;
	// The resources root directory
	String resourceBase;
	//The parent's path relative to the resource base
	String parent;
	//The smbFile's child name
	String child;


     /**
     * Construct a file resource from a resource base, parent path, child and create boolean
     */
	public CIFSFileResource(String resourceBase, String parent, String child, boolean create)
	{
        try
        {
        	// Failures are logged; one that leaves smbFile null is passed on.
        	SmbFile rb = new SmbFile(resourceBase);
    		if(create && !rb.exists())
	    		rb.mkdir();

	        // The strings are joined with no separator added, so parent must end with a slash and
	        // child must not start with one.
	        smbFile = within(rb, new SmbFile(resourceBase+(parent != null ? parent : separator)+child));

            this.resourceBase = resourceBase;

            if (parent != null){
                this.parent = parent;
                }
            else{
                // This sets both the local parameter and the field to the separator when
                // parent is null.
                this.parent = parent = separator;
                }

            if (child == null){
                throw new NullPointerException();
    	    	}
        	this.child  = child;

            // For parent "/a" and child "b" this gives "/a/b"; when parent is null it gives "//b".
            this.path = parent + separator + child;
        }
        catch(Exception e)
        {
            Debug.log( DT, e);
            // A path that is rejected, or a share that can't be reached, leaves no SMB file to work on.
            if (smbFile == null)
                throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /**
     * Construct a file resource from a resource base, path and create boolean
     */
	public CIFSFileResource(String resourceBase, String path, boolean create)
	{
        try
        {
	        SmbFile rb = new SmbFile(resourceBase);
    		if(create && !rb.exists())
	    		rb.mkdir();

        	// The leading character, expected to be a slash, is dropped so the path resolves
        	// relative to rb.
        	if(path!=null)
        	    smbFile = within( rb, new SmbFile( rb, path.substring(1) ));
        	else
        	    smbFile = rb;

            this.resourceBase = resourceBase;

            if (path != null){
                this.path = path;
                }
            else{
                this.path = separator;
                }
          //The parent's path relative to the resource base
    		this.parent = path.substring(0,path.lastIndexOf('/') );

            this.child=smbFile.getName();
        }
        catch(Exception e)
        {
            Debug.log( DT, e);
            // A path that is rejected, or a share that can't be reached, leaves no SMB file to work on.
            if (smbFile == null)
                throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

	public CIFSFileResource(CIFSFileResource parent, String child)
	{

        try
        {
            // A child that climbs out of the resource base, such as "../x", is rejected by within.
            smbFile = within(new SmbFile(parent.getResourceBase()), new SmbFile(parent.asDirectory(), child));
		    this.resourceBase = parent.getResourceBase();
    		this.parent = parent.getPath();
     		this.child = child;
            // With parent path "/a" and child "b" this gives "/a/b".
            this.path = this.parent + separator + this.child;
        }
        catch(IOException e)
        {
            Debug.log( DT, e);
        }
    }

	/**
	 * This ensures f lies inside base by comparing canonical paths. The trailing separator stops
	 * "/root2" from matching "/root".
	 */
	private static SmbFile within(SmbFile base, SmbFile f)
	{
		String b = base.getCanonicalPath();
		String p = f.getCanonicalPath();
		if (!b.endsWith(separator))
			b += separator;
		// Adding the separator to p lets the base directory itself pass the check.
		if (!(p + separator).startsWith(b))
			throw new IllegalArgumentException(f.toString());
		return f;
	}

	public SmbFile getSmbFile()
	{
	    return smbFile;
	}

	// jcifs lists a directory, and resolves names in it, only through a URL ending with a slash.
	SmbFile asDirectory() throws IOException
	{
		String url = smbFile.toString();
		return url.endsWith(separator) ? smbFile : new SmbFile(url + separator);
	}

    public NPSFileResource getChildResource(String childName)
    {
        return new CIFSFileResource(this,childName);
    }


	public String getName()
	{
    	return smbFile.getName();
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
		return smbFile.getCanonicalPath();
	}

    //general file info & ops

	public boolean exists()
	{
	    // Errors are reported as false, which cannot be told apart from a real "no".
	    try{
        	return smbFile.exists();
	    }catch(SmbException e){return false;}
	}

	public boolean canRead()
	{
	    try{
    	    return smbFile.canRead();
	    }catch(SmbException e){return false;}
	}

	public boolean canWrite()
	{
	    try{
    	    return smbFile.canWrite();
	    }catch(SmbException e){return false;}
	}

	public boolean isDirectory()
	{
	    try{
    	    return smbFile.isDirectory();
	    }catch(SmbException e){log(e);return false;}
	}

	public boolean isFile()
	{
        try{
        	return smbFile.isFile();
	    }catch(SmbException e){log(e);return false;}
	}

	public boolean isHidden()
	{
        try{
           	return smbFile.isHidden();
	    }catch(SmbException e){log(e);return false;}
	}

	/**
	 * A lookup failure returns 0, the same as the epoch.
	 */
	public long lastModified()
	{
	    try{
           	return smbFile.lastModified();
	    }catch(SmbException e){log(e);return 0;}
	}

	public String[] list()
	{
        try{
        	return asDirectory().list();
	    }catch(IOException e){Debug.log( DT, e);return null;}
	}


    //file manip

	public boolean renameTo(NPSFileResource dest)
	{
		if ( dest instanceof CIFSFileResource )
		{
			SmbFile destFile = ((CIFSFileResource)dest).getSmbFile();
	        try{
	        	// renameTo reports true once the call returns; any other kind of resource gets
	        	// false.
	        	smbFile.renameTo( destFile);
	        	return true;
		    }catch(SmbException e){log(e);return false;}
		}

		return false;
	}

	public boolean delete()
	{
        try{
        	// A non-empty directory is refused, so this never deletes recursively.
        	if ( smbFile.isDirectory() )
           	{
            	SmbFile[] files = null;

        		try
        		{
            		files = asDirectory().listFiles();
            		// Refuse to delete a non-empty directory
            		if ( files != null && files.length > 0 )
       	        	{
			        	return false;
            		}
	            }
            	catch( IOException e)
   	            {
                    log(e);
		    		return false;
        		}
        	}

    	    // Files and empty directories reach this call.
    	    (smbFile.isDirectory() ? asDirectory() : smbFile).delete();
    	    return true;

		}catch(IOException e){log(e);return false;}
	}

	public long length()
	{
        try{
        	return smbFile.length();
		}catch(SmbException e){log(e);return 0;}
	}

	public boolean mkdir()
	{
        try{
    	    smbFile.mkdir();
    	    return true;
		}catch(SmbException e){log(e);return false;}
	}

	public boolean mkdirs()
	{
		// Returning false when the path already exists matches java.io.File.mkdirs.
		if ( exists() )
		{
			return false;
		}

      	if ( mkdir() )
       	{
        	return true;
		}

		// If mkdir failed, the parent is built first and then mkdir is tried again. This recursion
		// stops at a null or empty parent.
		return ( ( getParent() != null ) && ( getParent().length() > 0 ) &&
			   ( ( new CIFSFileResource( getResourceBase(), getParent(), true ) ).mkdirs() ) &&
			   ( mkdir() ) );
	}

    //conversion & utils

	public String getResourceBase()
	{
		return resourceBase;
	}

	public URL toURL()
		throws MalformedURLException
	{
		return smbFile.toURL();
	}


	/**
	 * Computes a hashcode for this file.
	 */
	public int hashCode()
	{
    	return smbFile.hashCode();
	}

	/**
	 * Compares this file with another object.
	 */
	public boolean equals(Object obj)
	{
		// Two CIFSFileResource objects are equal when they wrap equal files; any other argument
		// is compared with the wrapped SmbFile.
		if (obj instanceof CIFSFileResource)
			return smbFile.equals(((CIFSFileResource)obj).smbFile);
		return smbFile.equals(obj);
	}

	/**
	 * Returns the pathname of this file.
	 */
	public String toString()
	{
		return smbFile.toString();
	}

	public NPSFileResourceInputStream getInputStream( ) throws IOException
	{
		return new CIFSFileInputStream( this);
	}

	public NPSFileResourceOutputStream getOutputStream( ) throws IOException
	{
		return new CIFSFileOutputStream( this);
	}

	public NPSFileResourceOutputStream getOutputStream( boolean append ) throws IOException
	{
		return new CIFSFileOutputStream( this, append);
	}

	private void log(IOException e)
	{
    	// Only level-3 logging records these errors; otherwise they are dropped silently.
    	if(Debug.isLoggable(3))
	    	Debug.log(DT,3, e);
	}

}
