/*
 * Loads classes and resources for the web application from a shared ResourceSet rather than from a
 * URL path, so lookups follow whatever the set holds after a refresh or update. createClassLoader
 * builds one static instance on its first call and only refreshes that instance's set on later
 * calls; getClassLoader returns the same instance. loadClass checks classes this loader already
 * defined, then findClass walks a chain of the set, the parent loader and the set root before
 * defining the class from the bytes it read. Resource lookups follow a similar chain that ends at
 * the servlet context, and the refresh, update and dump methods pass straight through to the set.
 */
package com.novell.vo.resourceSet;

import com.novell.vo.utils.Log;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;
import java.util.zip.ZipFile;

import javax.servlet.ServletContext;

/**
 * <H4>
 * Class loader for cacheable resources (handling WEB-INF/classes and WEB-INF/lib)
 * </H4>
 * <P>ResourceSetClassLoader "emulates" a Java ClassLoader (which does not provide reliable uncaching capability
 *   when dynamically reloading classes)
 * <P>
 */
public class ResourceSetClassLoader extends URLClassLoader {
    public final static String PATH_CLASSES = "WEB-INF/classes/";
    public final static String EXT_CLASS = ".class";

    private static ResourceSetClassLoader m_classLoader = null;
    private ResourceSet m_resourceSet = null;

    /**
     * The URL list is empty, so the inherited URLClassLoader path finds nothing and every lookup
     * in this class goes through m_resourceSet.
     */
    private ResourceSetClassLoader(ResourceSet resourceSet, ClassLoader parent) {
        super(new URL[] {}, parent);
        m_resourceSet = resourceSet;
    }

    public static ResourceSetClassLoader createClassLoader(File fResourceSetFolder, ServletContext context,
            ClassLoader parent) {
        Log.log("ResourceSetClassLoader", 3, "createClassLoader");
        // On later calls the folder, context and parent arguments are ignored. If construction
        // throws, m_classLoader stays null and null is returned.
        if (null == m_classLoader) {
            try {
                m_classLoader = new ResourceSetClassLoader(new ResourceSet(fResourceSetFolder, context), parent);
            } catch (Exception e) {
                Log.log("ResourceSetClassLoader", 3, "Error: Unable to create ResourceSetClassLoader");
                Log.log("ResourceSetClassLoader", 3, e);
            }
        } else
            m_classLoader.refresh();

        return m_classLoader;
    }

    protected Class findClass(String name) throws ClassNotFoundException {
        Class c = null;

        // The prefix is this class name up to its last dot, so classes of this loader's own
        // package come only from the parent and are never defined from the set.
        if (name.startsWith(getClass().getName().substring(0, getClass().getName().lastIndexOf('.')))) {
            // Use parent class loader to load classes from this package - this is our bootstrap!
            try {
                c = getParent().loadClass(name);
            } catch (Throwable t) {
                c = null;
            }
        } else {
            // Example: a.b.C becomes a/b/C.class and is first looked up as
            // WEB-INF/classes/a/b/C.class in the set.
            String nameAsResource = name.replace('.', '/') + EXT_CLASS;
            String resourceName = PATH_CLASSES + nameAsResource;
            URL u = m_resourceSet.getResource(resourceName);

            if (null == u) {
                // A URL found here through the parent leaves c null, so the bytes are still read
                // and the class is defined by this loader.
                if (name.startsWith("com.novell.vo.configManager.directoryConfig.")) {
                    // Classes of this package are looked up through the parent class loader
                    u = getParent().getResource(nameAsResource);
                }

                if (null == u) {
                    try {
                        //see if this is a class known to the parent class loader
                        c = getParent().loadClass(name);
                    } catch (Throwable t) {
                        c = null;
                    }

                    // The set root is tried only when the parent cannot load the class.
                    if (null == c)
                        u = m_resourceSet.getResource(nameAsResource);
                }
            }

            if (null == c && null != u) {
                try {
                    byte[] baClassBytes = ResourceSet.read(u);

                    // A null name lets defineClass take the name from the class bytes; any read or
                    // define failure becomes a ClassNotFoundException carrying the cause.
                    c = defineClass(null, baClassBytes, 0, baClassBytes.length);
                } catch (Exception e) {
                    throw new ClassNotFoundException(name, e);
                }
            }
        }

        if (null == c)
            throw new ClassNotFoundException(name);

        return c;
    }

    /**
     * Replaces the usual parent-first delegation: the parent is consulted only inside findClass,
     * after this loader's own record of defined classes.
     */
    protected synchronized Class loadClass(String name, boolean resolve) throws ClassNotFoundException {
        Class c = findLoadedClass(name);
        if (null == c)
            c = findClass(name);

        if (resolve)
            resolveClass(c);

        return c;
    }

    public Class loadClass(String name) throws ClassNotFoundException {
        return loadClass(name, false);
    }

    public URL findResource(String sPath) {
        URL url = null;

        if (null != sPath && 0 < sPath.length()) {
            // Paths under this package's folder, with dots turned into slashes, are resolved only
            // by the parent.
            if (sPath
                    .startsWith(getClass().getName().substring(0, getClass().getName().lastIndexOf('.')).replace('.',
                            '/'))) {
                //ResourceSetClassLoader pkg - so use parent loader (look in JAR, etc.)
                url = getParent().getResource(sPath);
            } else //check web inf classes
            {
                // The first non-null result wins, in this order: WEB-INF/classes in the set, the
                // parent, the set root, then the servlet context with a leading slash. A null or
                // empty path gives null.
                url = m_resourceSet.getResource(PATH_CLASSES + sPath);
                if (null == url) {
                    url = getParent().getResource(sPath);
                    if (null == url)
                        url = m_resourceSet.getResource(sPath);
                    if (null == url) { //fall back to the servlet context
                        try {
                            url = m_resourceSet.getContext().getResource("/" + sPath);
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }

        return url;
    }

    /**
     * Routes through findResource, so the inherited parent-first resource lookup is not used.
     */
    public URL getResource(String sPath) {
        return findResource(sPath);
    }

    ResourceSet getResourceSet() {
        return m_resourceSet;
    }

    public ServletContext getServletContext() {
        return m_resourceSet.getContext();
    }

    public String getResourceSetVersion() {
        return m_resourceSet.getVersion();
    }

    public void refresh() {
        m_resourceSet.refresh();
    }

    public void refresh(File f) {
        m_resourceSet.refresh(f);
    }

    public void refresh(JarFile jf) {
        m_resourceSet.refresh(jf);
    }

    public void update(ZipFile zf) {
        m_resourceSet.update(zf);
    }

    public void update(URL urlUpdate) {
        m_resourceSet.update(urlUpdate);
    }

    /**
     * Shared class loader instance, or null if none has been created.
     */
    public static ResourceSetClassLoader getClassLoader() {
        return m_classLoader;
    }

    public File getResourceSetFolder() {
        return m_resourceSet.getResourceSetFolder();
    }

    static String dumpAll() {
        StringBuffer sb = new StringBuffer();

        sb.append("<HTML><BODY><OL>");

        StringBuffer s = new StringBuffer();
        ResourceSetClassLoader.getClassLoader().dump(s);
        sb.append(s);

        sb.append("<BODY><HTML>");
        return sb.toString();
    }

    void dump(StringBuffer sb) {
        m_resourceSet.dump(sb);
    }
}
