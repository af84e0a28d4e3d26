/*
 * Rejects files and directories whose absolute path matches one exclusion regex. The regex joins a
 * built-in default with every portal property whose key starts with ResourceExclusion. Because the
 * compiled pattern is static, each new filter recompiles it for all instances.
 */
package com.novell.vo.i18n;

import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;

import java.io.File;
import java.io.FileFilter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * <p>Filters out resource files whose paths match the exclusion pattern.</p>
 *
 */
public class ResourceFileFilter implements FileFilter
{
	public static final String DT = "ResourceFileFilter";
	public static final String CONFIG_RESOURCE_EXCLUSION_PREFIX = "ResourceExclusion";
	
	/**
	 * Separators match either slash. The module name part allows only lowercase letters, digits
	 * and spaces, so /portal/modules/news/images/a.gif is excluded but
	 * /portal/modules/News/images/a.gif is not.
	 */
	private static final String DEFAULT_EXCLUSION_EXPRESSION = ".*portal(\\\\|/)modules(\\\\|/)[a-z0-9 ]*(\\\\|/)(help|install|images|plugins|javascripts|errors).*";
    private static Pattern excludePattern = null;
    
    /**
     * Constructs a filter which uses a regular expression to filter out unneeded resources
     * 
     * @see java.util.regex.Pattern
     */
    public ResourceFileFilter()
    {
        addPatterns(ConfigManager.getPortalProperties());
    }
    
	/**
	 * @see java.io.FileFilter#accept(java.io.File)
	 */
	public boolean accept(File file)
	{
        return !exclude(file.getAbsolutePath());
	}
	
    private boolean exclude(String filename)
    {
        // matches() needs the whole path to fit one alternative, which is why the default starts
        // and ends with .*.
        return excludePattern.matcher(filename).matches();
    }
    
    private void addPatterns(Properties props)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(DEFAULT_EXCLUSION_EXPRESSION);
        if (props != null)
        {
            Enumeration keys = props.propertyNames();
            while (keys.hasMoreElements())
            {
                String key = (String)keys.nextElement();
                
                if (key.startsWith(CONFIG_RESOURCE_EXCLUSION_PREFIX))
                {
                    String value = props.getProperty(key);

                    // Each configured value becomes another alternative, so a path is excluded
                    // when it fits the default or any configured expression.
                    sb.append("|");
                    sb.append(value);
                }
            }
        }
        try {
            excludePattern = Pattern.compile(sb.toString());
            
            if (Debug.isLoggable(3))
            {
            	Debug.log(3, DT, "Exclude pattern: " + excludePattern.pattern());
            }
        }
        catch (PatternSyntaxException pse)
        {
            Debug.log(DT, pse);
            // A bad configured expression drops all configured values and leaves only the default.
            excludePattern = Pattern.compile(DEFAULT_EXCLUSION_EXPRESSION);
        }

    }
}
