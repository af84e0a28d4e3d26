package com.novell.vo.resourceSet;

import com.novell.vo.configManager.NPSVersion;
import com.novell.vo.utils.Log;
import com.novell.vo.utils.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.servlet.ServletContext;

/**
 * <H4>
 * Resources facility
 * </H4>
 * 
 * <P>ResourceSet "emulates" a Java URLClassLoader as Java does not provide  the ability to "clear" a URLClassLoader.
 * It consists of a TreeMap, for near instantaneous lookup, loaded with Resource objects.
 */
public class ResourceSet extends TreeMap {
    public final static String EXT_JAR = ".jar";
    public final static String EXT_XAR = ".xar";
    private final static String RESOURCE_SET_XAR = "packages/rs.xar";
    public final static String PATH_LIB = "WEB-INF/lib";
    private final static String SYSTEM_PARAMETER_RESOURCE_SET_FOLDER = "com.novell.vo.ResourceSetFolder";
    private final static String SYSTEM_PARAMETER_USER_HOME = "user.home";
    private final static String DEFAULT_RESOURCE_SET_FOLDER = "virtualOffice.xar/resourceset";
    private final static String XAR_RESOURCE_SET_FOLDER = "resourceset";
    private final static String DT = "ResourceSet";
    private File m_fResourceSetFolder = null;
    private ServletContext m_context = null;
    private boolean m_bOverlaid = false;
    private String[] m_saExcludeFromCache = { "packages", "portal/work" };
    private static String[] m_saWelcomeFile = { "index.html", "index.htm", "default.htm" };
    private ResourceURLHandler m_urlHandler = null;

    /**
     * Constructor
     * 
     * @param   fResourceSetFolder  Where local (uncached) resources reside
     * @param   context Web application context
     */
    public ResourceSet(File fResourceSetFolder, ServletContext context) {
        super();

        m_context = context;
        if (null == fResourceSetFolder)
            m_fResourceSetFolder = findResourceSetFolder();
        else
            m_fResourceSetFolder = fResourceSetFolder;

        // Building the cache in the constructor means a new ResourceSet is already populated from
        // disk, and creates the folder if it is absent.
        refresh();
    }

    /**
     * Is mapped to a folder inside the web application
     */
    public boolean isOverlaid() {
        return m_bOverlaid;
    }

    /** 
     * Web application context
     */
    public ServletContext getContext(){
        return m_context;
    }
    
    
    /**
     * Obtain the contents of rs.xar (there may be none)
     * 
     * @return rs.xar version, converted to human readable form
     */
    public String getVersion() {
        return getVersion(getResourceSetFolder());
    }


    /**
     * Obtain the contents of rs.xar (there may be none) from the given virtualPortal.xar folder
     * 
     * @param  fVirtualPortalXAR  Folder containing VirtualPortal.xar
     * 
     * @return rs.xar version converted to human-readable form
     */
    public static String getVersion(File fVirtualPortalXAR) {
        String sVersion = null;

        try {
            File fRSXAR = new File(fVirtualPortalXAR, RESOURCE_SET_XAR);
            if (fRSXAR.isFile())
                sVersion = (new NPSVersion(fRSXAR)).toString();
        } catch (Exception e) {
        }

        return sVersion;
    }

    /**
     * Is this content (folder spec) capable of being stored in cache?
     * 
     * Performance is the reason for the cache - it speeds up lookup time. The higher the percentage
     * of cachable resources, the more beneficial its usage
     * 
     * @param   sURIFolderPath  path 
     * 
     * @return  true if the path in theory can be cached. Does not remove condition that resource also exists
     *          in a folder (in which case maybe it should not be considered cachable)
     */
    private boolean isInCache(String sURIFolderPath) {
        boolean bInCache = true;

        for (int i = 0; i < m_saExcludeFromCache.length; i++) {
            if (sURIFolderPath.startsWith(m_saExcludeFromCache[i])) {
                bInCache = false;
                break;
            }
        }

        return bInCache;
    }

    /**
     * Is this content (folder spec) capable of being stored in cache?
     * 
     * A URL without a host refers to an on-disk resource; otherwise the path decides
     * whether the resource is handled in cache.
     * 
     * @param   url path 
     * 
     * @return  true if the path in theory can be cached. Does not remove condition that resource also exists
     *          in a folder (in which case maybe it should not be considered cachable)
     */
    private boolean isInCache(URL url) {
        // A URL with an empty host was produced for a file on disk, so it is never looked up in
        // the map even if its path would otherwise qualify.
        if (0 == Resource.getHost(url).length()) //no host: resource is on disk
            return false;
        return isInCache(url.getPath());
    }

    /**
     * Obtain conceptual resource from (abstract) resource set on disk or in-memory cache
     * 
     * @param   sURI name (file path)
     * 
     * @return  url of resource object
     */
    public URL getResource(String sURI) {
        URL url = null;

        // A lone "/" is kept as is, so only longer URIs lose the leading slash; keys never start
        // with one.
        if (1 < sURI.length() && sURI.startsWith("/"))
            sURI = sURI.substring(1); //Omit leading / (implicit in our model)

        // Paths under "packages" or "portal/work" bypass the map and are read from disk on every
        // call, so files there show changes without a refresh.
        if (isInCache(sURI)) {
            url = getResourceInCache(sURI);
        } else
            url = getResourceOnDisk(sURI);

        return url;
    }

    /**
     * Obtain conceptual resource from (abstract) resource set in-memory cache
     * 
     * @param   sURI name (file path)
     * 
     * @return  url of resource object
     */
    private URL getResourceInCache(String sURI) {
        URL url = null;

        try {
            // A miss on the exact key is treated as a possible folder, trying each welcome file in
            // order, for example "docs" becomes "docs/index.html", then "docs/index.htm", then
            // "docs/default.htm".
            Resource r = getResourceObject(getKey(sURI));
            if (null == r) { //not found, check if folder
                if (sURI.startsWith("/")) //drop it if necessary
                    sURI = sURI.substring(1);

                for (int i = 0; i < m_saWelcomeFile.length; i++) {
                    r = getResourceObject(getKey(sURI + "/" + m_saWelcomeFile[i]));
                    if (null != r)
                        return r.getResource();
                }
            } else
                url = r.getResource();
        } catch (Exception e) {
            Log.log(DT, 1, e);
        }

        return url;
    }

    /**
     * Obtain conceptual resource from resource set on disk
     * 
     * @param   sURI name (file path)
     * 
     * @return  url of resource object
     */
    private URL getResourceOnDisk(String sURI) {
        URL url = null;

        File f = null;
        File fResource = new File(m_fResourceSetFolder, sURI);
        // A folder with no readable welcome file yields null rather than a URL for the folder
        // itself.
        if (fResource.isDirectory()) { //if folder, try a welcome file inside it
            for (int i = 0; i < m_saWelcomeFile.length; i++) {
                File _f = new File(fResource, m_saWelcomeFile[i]);
                if (_f.exists() && _f.canRead()) {
                    f = _f;
                    break;
                }
            }
        } else if (fResource.canRead())
            f = fResource;

        if (null != f) {
            try {
                // The empty host marks the URL as on-disk, which isInCache(URL) and getKey(URL)
                // rely on to route later calls back to the file system.
                url = Resource.getURL(this, "", f.getAbsolutePath());
            } catch (Exception e) {
            }
        }

        return url;
    }

    /**
     * Obtain last modification time of file resource
     * 
     * @param   url name (file path)
     * 
     * @return  last modification time (java conceptual last mod time)
     */
    public long getLastModified(URL url) {
        // Returns -1 when the resource cannot be found in either place.
        long lastMod = -1;

        if (isInCache(url))
            lastMod = getLastModifiedInCache(url);
        else
            lastMod = getLastModifiedFromDisk(url);

        return lastMod;
    }

    /**
     * Obtain conceptual last modification time of electronic file resource from cache
     * 
     * @param   url name (file path)
     * 
     * @return  last modification time (java conceptual last mod time)
     */
    public long getLastModifiedInCache(URL url) {
        long lastMod = -1;

        try {
            Resource r = getResourceObject(getKey(url));
            if (null != r)
                lastMod = r.getLastModified();
        } catch (Exception e) {
        }

        return lastMod;
    }

    /**
     * Obtain conceptual last modification time of electronic file resource from disk
     * 
     * @param   url name (file path)
     * 
     * @return  last modification time (java conceptual last mod time)
     */
    private long getLastModifiedFromDisk(URL url) {
        long lastMod = -1;
        // The URL path is used directly as a file name, so this only works for URLs built by
        // getResourceOnDisk.
        File f = new File(url.getPath());

        if (f.exists())
            lastMod = f.lastModified();

        return lastMod;
    }

    /**
     * Obtain stream for electronic file resource
     * 
     * @param   url name (file path)
     * 
     * @return  Stream object for reading contents of an electronic file
     */
    InputStream getInputStream(URL url) {
        InputStream is = null;

        if (isInCache(url))
            is = getInputStreamInCache(url);
        else
            is = getInputStreamOnDisk(url);

        return is;
    }

    /**
     * Obtain stream for resource object found in cache
     * 
     * @param   url name (file path)
     * 
     * @return  Stream object for reading contents of an electronic file
     */
    private InputStream getInputStreamInCache(URL url) {
        InputStream is = null;

        try {
            Resource r = getResourceObject(getKey(url));
            if (null != r)
                is = r.getInputStream();
        } catch (Exception e) {
        }

        return is;
    }

    /**
     * Obtain stream for electronic file resource on disk
     * 
     * @param   url name (file path)
     * 
     * @return  Stream object for reading contents of an electronic file
     */
    private InputStream getInputStreamOnDisk(URL url) {
        FileInputStream fis = null;

        try {
            File f = new File(url.getPath());
            if (f.exists())
                fis = new FileInputStream(f);
        } catch (Exception e) {
        }

        return fis;
    }

    /**
     * What is the number of bytes found in this named resource?
     * 
     * @return  content length
     */
    int getContentLength(URL url) {
        int contentLength = -1;

        if (isInCache(url))
            contentLength = getContentLengthInCache(url);
        else
            contentLength = getContentLengthOnDisk(url);

        return contentLength;
    }

    /**
     * What is the number of bytes found in this named resource in cache?
     * 
     * @return  content length
     */
    private int getContentLengthInCache(URL url) {
        int contentLength = -1;

        try {
            Resource r = getResourceObject(getKey(url));
            if (null != r)
                contentLength = r.getLength();
        } catch (Exception e) {
        }

        return contentLength;
    }

    /**
     * What is the number of bytes found in this named resource on disk?
     * 
     * @return  content length
     */
    private int getContentLengthOnDisk(URL url) {
        int contentLength = -1;

        File f = new File(url.getPath());
        if (f.exists())
            contentLength = (int) f.length();

        return contentLength;
    }

    /**
     * Update on-disk resource set (and then update cache by refreshing on-disk content)
     * 
     * @param   fileUpdate  zip file
     */
    public void update(ZipFile fileUpdate) {
        // Deploying first and refreshing afterwards makes newly extracted files appear in the map
        // in the same call.
        deploy(m_fResourceSetFolder, fileUpdate);
        refresh();
    }

    /**
     * Update on-disk resource set (and then update cache by refreshing on-disk content)
     * 
     * @param   urlUpdate  URL to zip file
     */
    public void update(URL urlUpdate) {
        deploy(m_fResourceSetFolder, urlUpdate);
        refresh();
    }

    /**
     * Deploy contents of ZIP file to destination folder
     * 
     * @param   fDestFolder     Destination folder
     * @param   fileUpdate      Resource set zip file (resources should be in subfolder resourceset)
     */
    public static void deploy(File fDestFolder, ZipFile fileUpdate) {
        // The version of the currently deployed rs.xar is read before extraction, because the
        // archive copy below may overwrite it.
        NPSVersion nv = new NPSVersion(getVersion(fDestFolder));

        try {
            ZipEntry ze = null;

            Enumeration e = fileUpdate.entries();
            while (e.hasMoreElements()) {
                try {
                    ze = (ZipEntry) e.nextElement();
                    // Only entries under "resourceset" are deployed; the prefix is stripped, so
                    // "resourceset/a/b.txt" lands at "/a/b.txt" below the destination folder.
                    if (ze.getName().startsWith(XAR_RESOURCE_SET_FOLDER)) {
                        String sResourceName = ze.getName().substring(XAR_RESOURCE_SET_FOLDER.length());
                        if (ze.isDirectory()) { //Create folder in interpreted resourceset
                            File fFolder = new File(fDestFolder, sResourceName);
                            // Canonical paths resolve "..", so an entry name climbing out of the
                            // destination is rejected before any folder is created.
                            if (!isInsideFolder(fDestFolder, fFolder))
                                throw new IOException("Entry outside destination folder: " + ze.getName());
                            fFolder.mkdirs();
                        } else {
                            try {
                                File f = new File(fDestFolder, sResourceName);
                                if (!isInsideFolder(fDestFolder, f))
                                    throw new IOException("Entry outside destination folder: " + ze.getName());
                                // Existing files are overwritten only when the archive entry is
                                // newer, as decided by newer().
                                if (!f.exists() || newer(fileUpdate, ze, f)) {
                                    ZipUtils.extractFile(fileUpdate, ze, f);
                                }
                            } catch (Exception ex) {
                                Log.log(DT, 1, ex);
                            }
                        }
                    }
                } catch (Throwable t) {
                    Log.log(DT, 3, t);
                }
            }

            try {
                // The archive itself is stored as packages/rs.xar so getVersion can later report
                // which resource set is deployed.
                if (null == nv || 0 <= nv.compareTo(fileUpdate)) //copy the archive if it is new or at least as new as the deployed one
                    copyFile(new File(fileUpdate.getName()), new File(fDestFolder, RESOURCE_SET_XAR));
            } catch (Exception ex) {
                Log.log(DT, 3, ex);
            }

        } catch (Exception ex) {
            Log.log(DT, 1, ex);
        }
    }

    /**
     * Does the given file lie within the given folder (or is it the folder itself)?
     * 
     * @param   fFolder   Base folder
     * @param   f         File to check
     * 
     * @return  true if f resolves to a location inside fFolder
     */
    private static boolean isInsideFolder(File fFolder, File f) throws IOException {
        String sFolder = fFolder.getCanonicalPath();
        String sPath = f.getCanonicalPath();
        // The separator is appended so that a sibling such as "rs2" does not pass as inside "rs".
        String sPrefix = sFolder.endsWith(File.separator) ? sFolder : sFolder + File.separator;
        return sPath.equals(sFolder) || sPath.startsWith(sPrefix);
    }

    /**
     * Deploy contents of ZIP file to destination folder
     * 
     * 
     * @param   fDestFolder     Destination folder
     * @param   urlUpdate      Resource set zip file (resources should be in subfolder resourceset)
     */
    static void deploy(File fDestFolder, URL urlUpdate) {
        try {
            // The URL content is copied into a temporary file because ZipFile needs random access
            // to a file on disk.
            InputStream is = urlUpdate.openStream();

            File fUpdate = File.createTempFile("dex", null);
            OutputStream os = new FileOutputStream(fUpdate);
            byte[] byteArray = read(is);
            is.close();

            os.write(byteArray, 0, byteArray.length);
            os.flush();
            os.close();

            try {
                if (fUpdate.canRead()) {
                    ZipFile fileUpdate = new ZipFile(fUpdate); //Create ZipFile object for ease (ZipFile is part of JAR semantic)

                    try {
                        deploy(fDestFolder, fileUpdate);
                    } catch (Exception ex) {
                    }

                    fileUpdate.close();
                }
            } catch (Exception ex) {
            }

            // The temporary copy is removed even when deployment fails, but not when reading or
            // writing the copy throws first.
            fUpdate.delete();
        } catch (Exception ex) {
        }
    }

    /**
     * Refresh in-memory resource cache with contents of on-disk resource set folder
     */
    public void refresh() {
        // A plain file in the way of the folder is only logged; the recursive refresh then caches
        // that single file.
        if (m_fResourceSetFolder.exists() && m_fResourceSetFolder.isFile()) {
            Log.log(DT, 1, "Cannot create resource set because " + m_fResourceSetFolder.getAbsolutePath()
                    + " exists as a file. It must be removed before portal can fully deploy!!!");
        } else if (!m_fResourceSetFolder.exists())
            m_fResourceSetFolder.mkdirs();

        refresh(m_fResourceSetFolder);
    }

    /**
     * Refresh in-memory resource cache with contents of on-disk resource set folder
     * 
     * @param   fResourceFolder     File to to store in in-memory cache
     */
    void refresh(File fResourceFolder) {
        if (fResourceFolder.isDirectory()) {
            // Entries are walked depth-first; each file becomes one key relative to the resource
            // set folder.
            File[] fa = fResourceFolder.listFiles();
            for (int i = 0; i < fa.length; i++)
                refresh(fa[i]);
        } else {
            try {
                //Handle File
                String sKey = getKey(fResourceFolder);
                Resource r = getResourceObject(sKey);

                // Existing entries are refreshed in place so that Resource objects already handed
                // out stay valid.
                if (null != r)
                    r.refresh();
                else
                    put(sKey, new Resource(this, fResourceFolder));

                // Jars under WEB-INF/lib are also opened so each class and resource inside becomes
                // its own key, next to the key for the jar itself.
                if (isLib(fResourceFolder))
                    try (JarFile jf = new JarFile(fResourceFolder)) {
                        refresh(jf);
                    }
            } catch (Exception e) {
                Log.log(DT, 1, e);
            }
        }
    }

    /**
     * Refresh in-memory resource cache with contents of jar file
     * 
     * @param   jf     Jar file to to store in in-memory cache
     */
    void refresh(JarFile jf) {
        Enumeration e = jf.entries();

        while (e.hasMoreElements()) {
            JarEntry je = (JarEntry) e.nextElement();
            // Only file entries are keyed, and their names are used unchanged, so a jar entry and
            // a file on disk with the same relative path share one key and the first put wins.
            if (!je.isDirectory()) {
                try {
                    String sKey = getKey(je);
                    Resource r = getResourceObject(sKey);

                    if (null != r)
                        r.refresh();
                    else
                        put(sKey, new Resource(this, jf, je));
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Obtain resource object from name (file path) using key transformation
     * 
     * @param   sURI  Name of content
     * 
     * @return  Resource for name
     */
    private Resource getResourceObject(String sURI) {
        return (Resource) get(sURI);
    }

    /**
     * Perform key transformation on name
     * 
     * @param   sURI  Name of content
     * 
     * @return  Transformed name
     */
    private String getKey(String sURI) {
        String sKey = sURI;
        if (sKey.startsWith("/"))
            sKey = sKey.substring(1);

        return sKey;
    }

    /**
     * Key transform for file object
     * 
     * @return  Transformed name
     */
    private String getKey(File f) throws IOException {
        String sKey = null;
        // Folders throw so that callers keep them out of the map.
        if (!f.isDirectory())
            sKey = getKey(getURI(f));
        else
            throw new IOException("Entry is of type folder");
        return sKey;
    }

    /**
     * Key transform for jar entry object
     * 
     * @return  Transformed name
     */
    private String getKey(JarEntry je) throws IOException {
        String sKey = null;
        if (!je.isDirectory())
            sKey = getKey(je.getName());
        else
            throw new IOException("Entry is of type folder");
        return sKey;
    }

    /**
     * Key transform for URL
     * 
     * @return  Transformed name
     */
    private String getKey(URL url) {
        String sKey = null;

        // A URL with a host is keyed by its path, while one without a host holds an absolute file
        // path that must first be made relative to the resource set folder.
        if (0 < Resource.getHost(url).length())
            sKey = getKey(url.getPath());
        else
            sKey = getKey(getURI(url.getPath()));

        return sKey;
    }

    /**
     * On-disk resource set (can be a folder on disk, or folder inside a WAR file)
     * 
     * @return  On-disk resource set
     */
    public File getResourceSetFolder() {
        return m_fResourceSetFolder;
    }

    /**
     * Locate the on-disk resource set folder
     * 
     * @return  On-disk resource set
     */
    private File findResourceSetFolder() {
        File fRS = null;

        //The resource set folder may be given as a system property
        String sResourceSetFolder = System.getProperty(SYSTEM_PARAMETER_RESOURCE_SET_FOLDER);
        // The system property takes precedence over the web application root.
        if (null != sResourceSetFolder) {
            Log.log(DT, 3, "Using sResourceSetFolder: " + sResourceSetFolder);
            fRS = new File(sResourceSetFolder);
        } else {
            //See if we can overlay resource set
            String sWebappFolder = m_context.getRealPath("/");
            Log.log(DT, 3, "Using WebappFolder: " + sWebappFolder);

            // Using the web application root directly marks the set as overlaid, so its resources
            // are the application's own files.
            if (null != sWebappFolder && (fRS = new File(sWebappFolder)).isDirectory()) //then overlay resources
                m_bOverlaid = true;
            else
                fRS = new File(System.getProperty(SYSTEM_PARAMETER_USER_HOME), DEFAULT_RESOURCE_SET_FOLDER);
        }

        return fRS;
    }

    /**
     * Is this a library file? (should be added to classpath!)
     * 
     * @return  true if jar file from \WEB-INF\lib
     */
    private boolean isLib(File f) {
        return isLib(getURI(f));
    }

    /**
     * Is this a library file? (should be added to classpath!)
     * 
     * @return  true if jar file from \WEB-INF\lib
     */
    private static boolean isLib(String sURI) {
        boolean bLib = false;

        try {
            // Too short a URI makes substring throw, which is caught and reported as not a
            // library; a null URI is handled the same way.
            if (sURI.substring(sURI.length() - EXT_JAR.length()).equalsIgnoreCase(EXT_JAR)
                    && sURI.substring(0, PATH_LIB.length()).equals(PATH_LIB))
                bLib = true;
        } catch (Throwable t) {
        }

        return bLib;
    }

    /**
     * Remove resource set installation folder from a file name
     * 
     * @param  f      Filename (possibly with full path on disk)
     * 
     * @return  part of name relative to the resource set
     */
    private String getURI(File f) {
        return getURI(f.getAbsolutePath());
    }

    /**
     * Remove resource set installation folder from a file name
     * 
     * @param  sFileName      Filename (possibly with full path on disk)
     * 
     * @return  part of name relative to the resource set, or null if outside it
     */
    private String getURI(String sFileName) {
        String sURI = null;
        String sRoot = m_fResourceSetFolder.getAbsolutePath();
        String sPath = sFileName;

        // The prefix is compared ignoring case, and backslashes are turned into slashes so keys
        // look the same on every platform; for example root "C:\rs" and file
        // "C:\rs\WEB-INF\lib\a.jar" give "WEB-INF/lib/a.jar".
        if (sPath.substring(0, sRoot.length()).equalsIgnoreCase(sRoot)) {
            sURI = sPath.substring(sRoot.length()).replace('\\', '/');
            if (sURI.startsWith("/"))
                sURI = sURI.substring(1);
        }

        return sURI;
    }

    /**
     * read some bytes from a JAR file
     * 
     * @param   jf              JAR file
     * @param   sResourceName   name within JAR file
     * 
     * @return  contents of (binary) resource
     */
    static byte[] read(JarFile jf, String sResourceName) throws IOException {
        byte[] ba = null;

        //Locate Zip Entry
        JarEntry jeXML = jf.getJarEntry(sResourceName);
        InputStream is = jf.getInputStream(jeXML);

        ba = read(is);
        is.close();

        return ba;
    }

    /**
     * read some bytes from an InputStream
     * 
     * @param   is  stream to read
     * 
     * @return  contents of (binary) resource
     */
    static byte[] read(InputStream is) throws IOException {
        // Starting from an empty array means an empty stream returns zero bytes rather than null.
        byte[] baRead = new byte[0];
        if (0 >= is.available()) {
        }
        byte[] baIO = new byte[64 * 1024]; //64K buffer

        int nRead = 0;
        // The buffer is enlarged on every read, so building an n-byte result costs time
        // proportional to n squared divided by 64K.
        while (0 < (nRead = is.read(baIO, 0, baIO.length))) {
            byte[] ba = baRead;

            baRead = new byte[ba.length + nRead];
            System.arraycopy(ba, 0, baRead, 0, ba.length); //copy old array
            System.arraycopy(baIO, 0, baRead, ba.length, nRead); //append the bytes just read
        }

        return baRead;
    }

    /**
     * read some bytes from a URL
     * 
     * @param   urlResource named content
     * 
     * @return  contents of (binary) resource
     */
    static byte[] read(URL urlResource) throws IOException {
        byte[] ba = null;

        InputStream is = urlResource.openStream();
        try {
            ba = read(is);
        } catch (Exception e) {
        }
        is.close();

        return ba;
    }

    /**
     * read some bytes from a file
     * 
     * @param   f   file to read
     * 
     * @return  contents of (binary) resource
     */
    static byte[] read(File f) throws IOException {
        byte[] ba = null;

        InputStream is = new FileInputStream(f);
        try {
            ba = read(is);
        } catch (Exception e) {
        }
        is.close();

        return ba;
    }

    /**
     * Copy one file to another
     * 
     * @param  fSource  File to copy
     * @param  fDestination Where file is to be copied
     */
    private static void copyFile(File fSource, File fDestination) throws IOException {
        InputStream is = new FileInputStream(fSource);
        if (fDestination.isDirectory())
            fDestination = new File(fDestination, fSource.getName());
        OutputStream os = new FileOutputStream(fDestination);

        byte[] baBuffer = new byte[4096];
        int n = -1;

        while (-1 != (n = is.read(baBuffer)))
            os.write(baBuffer, 0, n);

        os.flush();
        os.close();
        is.close();

        // The copy takes the source's time stamp so that later newer() checks compare against the
        // archive's time.
        fDestination.setLastModified(fSource.lastModified());
    }

    /**
     * Is this entry newer than the current copy?
     * 
     * @param   zf         archive file
     * @param   entry   Entry for file
     * @param   current current copy
     * 
     * @return  true if this archive entry is "newer" than the current copy.
     */
    public static boolean newer(ZipFile zf, ZipEntry entry, File current) {
        boolean bNewer = false; //unless it's newer, skip it

        String sName = entry.getName();

        if (sName.endsWith(ResourceSet.EXT_JAR) || sName.endsWith(".npm")) { //JAR FILE -- use version
            try {
                int n = (new NPSVersion(zf, entry)).compareTo(current);
                // A lower version on disk means the archive entry is newer; with equal versions
                // the entry's time stamp decides.
                bNewer = 0 > n || (0 == n && current.lastModified() < entry.getTime());
            } catch (Exception ex) {
                //versions cannot be compared, fall back to modification time
                if (current.lastModified() < entry.getTime())
                    bNewer = true;
            }
        } else { //all files
            if (current.lastModified() < entry.getTime())
                bNewer = true;
        }

        return bNewer;
    }

    /**
     * File name filter object
     */
    public static class XARFilenameFilter implements FilenameFilter {
        private NPSVersion m_verMin = null;

        public XARFilenameFilter() {
        }

        public XARFilenameFilter(String sMinimumVersion) {
            m_verMin = new NPSVersion(sMinimumVersion);
        }

        /**
         * Does this file match the filter specification?
         * 
         * @param   dir     Folder for file
         * @param   sName   Name of file
         * 
         * @return  true if this is the right extension
         */
        public boolean accept(File dir, String sName) {
            boolean bAccept = false;

            if (sName.endsWith(EXT_XAR)) {
                File f = new File(dir, sName);
                try {
                    NPSVersion verFile = new NPSVersion(f);
                    // Only XAR files whose version is not above the minimum are accepted; files
                    // whose version cannot be read are rejected.
                    if (null == m_verMin || 0 >= verFile.compareTo(m_verMin))
                        bAccept = true;
                } catch (Exception ex) {
                }
            }

            return bAccept;
        }

    }

    /**
     * URL handling for Resources
     */
    ResourceURLHandler getURLHandler() {
        // Created lazily and without synchronization, so two threads may briefly build separate
        // handlers.
        if (m_urlHandler == null) {
            m_urlHandler = new ResourceURLHandler(this);
        }
        return m_urlHandler;
    }

    void dump(StringBuffer sb) {
        Set keys = keySet();
        if (null == keys || keys.isEmpty()) {
            sb.append("(Empty)");
        } else {
            sb.append("<OL>");
            Object[] keyArray = keys.toArray();
            for (int iKey = 0; iKey < keyArray.length; iKey++) {
                String sName = keyArray[iKey].toString();
                getResourceObject(sName).dump(sb);
            }
            sb.append("</OL>");
        }
    }
}
