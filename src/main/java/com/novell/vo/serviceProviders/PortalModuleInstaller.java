/*
 * Declares the callbacks a module installer implements. It gets init with a connection and module
 * DN, and pre, post and error hooks around installing and uninstalling the module, each of its
 * gadgets and its files. It also exchanges values by integer index through getData and setData.
 */
package com.novell.vo.serviceProviders;

import com.novell.vo.authentication.PortalConnection;

import java.io.File;
import java.util.Locale;

public interface PortalModuleInstaller {

    /**
     * Index constants fall in three numeric ranges: 1 to 3, 0x101 to 0x103 and 0x201 to 0x202,
     * whose names mark strings, streams and files.
     */
    static final int INDEX_STRING_MODULE_DN = 1;
    static final int INDEX_STRING_PCO_DN = 2;
    static final int INDEX_STRING_WEB_SERVER_ADDRESS = 3;

    static final int INDEX_STREAM_PAGE_LAYOUT = 0x101;
    static final int INDEX_STREAM_EULA = 0x102;
    static final int INDEX_STREAM_ADDITIONAL_PORTAL_SETTINGS = 0x103;

    static final int INDEX_FILE_ARCHIVE = 0x201;
    static final int INDEX_FILE_DEST_FOLDER = 0x202;

    public void init(PortalConnection con, String moduleDN);

    /**
     * The index is one of the constants above; the locale lets localized content, such as a EULA
     * stream, be returned.
     */
    public Object getData(int index, Locale locale);

    public void setData(int index, Object data);

    public void preInstall();

    public void postInstall();

    public void errorInstall(Exception e);

    public void preGadgetInstall(File nduSourcePath, String gadgetFriendlyName, String nduDestinationPath);

    public void postGadgetInstall(File nduSourcePath, String gadgetFriendlyName, String nduDestinationPath);

    public void errorGadgetInstall(Exception e, File nduSourcePath, String gadgetFriendlyName, String nduDestinationPath);

    public void preFilesInstall();

    public void postFilesInstall();

    public void errorFilesInstall(Exception e);

    public void preUninstall();

    public void postUninstall();

    public void errorUninstall(Exception e);

    public void preGadgetUninstall(File nduSourcePath, String gadgetFriendlyName, String nduDestinationPath);

    public void postGadgetUninstall(File nduSourcePath, String gadgetFriendlyName, String nduDestinationPath);

    public void errorGadgetUninstall(Exception e, File nduSourcePath, String gadgetFriendlyName, String nduDestinationPath);

    public void preFilesUninstall();

    public void postFilesUninstall();

    public void errorFilesUninstall(Exception e);
}
