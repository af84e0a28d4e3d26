/*
 * Declares callbacks for an application install: construct and init for setup, then pre, post and
 * error hooks for the whole install, for each gadget and for files, plus get and set of data by
 * integer index. The constants give those indexes in separate blocks by the kind named: strings
 * from 0, images from 256, streams from 512, then single int and boolean slots.
 */
package com.novell.vo.serviceProviders;

import com.novell.vo.authentication.PortalConnection;

import java.awt.Frame;
import java.io.File;

public interface AppInstaller
{

    public abstract Object getData(int i);

    public abstract void setData(int i, Object obj);

    public abstract void construct(Frame frame, File file);

    public abstract void init(String s, String s1, File file);

    public abstract void preInstall(PortalConnection portalconnection);

    public abstract void postInstall(PortalConnection portalconnection);

    public abstract void errorInstall(Exception exception, PortalConnection portalconnection);

    public abstract void preGadgetInstall(PortalConnection portalconnection, File file, String s, String s1);

    public abstract void postGadgetInstall(PortalConnection portalconnection, File file, String s, String s1);

    public abstract void errorGadgetInstall(Exception exception, PortalConnection portalconnection, File file, String s, String s1);

    public abstract void preFilesInstall(File file);

    public abstract void postFilesInstall(File file);

    public abstract void errorFilesInstall(Exception exception, File file);

    public static final int INDEX_STRING_NAME = 0;
    public static final int INDEX_STRING_TITLE = 1;
    public static final int INDEX_STRING_WELCOME = 2;
    public static final int INDEX_STRING_URL = 3;
    public static final int INDEX_STRING_COPYRIGHT = 4;
    public static final int INDEX_STRING_SUMMARY_PRE = 5;
    public static final int INDEX_STRING_SUMMARY_POST = 6;
    /**
     * The blocks are spaced far apart so each kind can gain entries without colliding with the
     * next.
     */
    public static final int INDEX_IMAGE_ICON = 256;
    public static final int INDEX_IMAGE_BANNER = 257;
    public static final int INDEX_STREAM_EULA = 512;
    public static final int INDEX_STREAM_PAGE_LAYOUT = 513;
    public static final int INDEX_INT_OS_TYPE = 4096;
    /**
     * These OS codes 0 to 4 are values, not indexes, so they overlap INDEX_STRING_ numbers and
     * must not be passed to getData.
     */
    public static final int OS_TYPE_OTHER = 0;
    public static final int OS_TYPE_NETWARE = 1;
    public static final int OS_TYPE_WINDOWS = 2;
    public static final int OS_TYPE_LINUX = 3;
    public static final int OS_TYPE_SOLARIS = 4;
    public static final int INDEX_BOOLEAN_STANDALONE = 4352;
}
