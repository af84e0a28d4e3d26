package com.novell.vo.i18n;

/**
 * ResourceFileSearchStrategy provides a mechanism to determine a replacement 
 * for a non-existant resource file based on a hierarchy of prioities.  Based 
 * on the default language, the default skin and the default device, a sequence 
 * of previously failed paths can be determined starting from the file specified 
 * in the failedPath parameter.  As soon as an appropriate replacement is 
 * identified, newPath has been modified to describe its state.<br><br>
 * See ResourceFilePath for more information about the composition of paths.
 * 
 * 
 */
public interface ResourceFileSearchStrategy
{
    /**
     * Uses a policy to determine what the next default replacement for a 
     * failed path should look like.  As soon as a suitable replacement is
     * found, newPath describes its state.
     * 
     * @param failedPath
     * @param newPath
     */
    public void modifyToNextDefault(ResourceFilePath failedPath, ResourceFilePath newPath, ResourceFileMap meta);
}
