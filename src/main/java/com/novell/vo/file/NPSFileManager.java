package com.novell.vo.file;

import com.novell.vo.WebappUtil;
import com.novell.vo.authentication.AuthenticationManager;
import com.novell.vo.authentication.BasicCredentials;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.authentication.sso.SSException;
import com.novell.vo.configManager.ConfigData;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.GadgetInstance;

import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.servlet.ServletContext;

/**
 * The NPSFileManager is responsible for getting the location of
 * NPS community files and creating the file resources for them.
 * 
 * If credentials for 'CommunityStore' can be obtained, the community files are
 * stored on the CIFS share given by the 'Community Store' setting. Otherwise a
 * configured 'Community Store' setting is used as a local path, and by default
 * the files are stored under WEB-INF/communityStore of the web application.
 */
public class NPSFileManager {

	final static String DT = "NPSFileManager";
	private static final String ID1 = "CommunityStore";
	private static final String ID2 = "secret";


	static public NPSFileResource getNPSFileResource(GadgetInstance gadget, String resourcePath){
		 // Community gadgets store under the community GUID. Any other gadget stores under the
		 // current user's bhObjectGUID.
		 if(gadget.getGadgetAssignment().getScheme().isCommunity()){
			String communityGUID = gadget.getGadgetAssignment().getScheme().getCommunityGUID();
			ConfigData comSettings = ConfigManager.getCommunity(communityGUID).getSettings();
			return NPSFileManager.getNPSCmFileBase(comSettings,communityGUID, resourcePath);
		}
		else{
			PortalConnection pc = AuthenticationManager.getConnection(gadget.getSession());
			try {
				String userGUID = pc.readStringAttribute(pc.getUsername(), "bhObjectGUID");
				return NPSFileManager.getNPSCmFileBase(null,userGUID, resourcePath);
			} catch (PortalDirectoryException e) {
				Debug.log(DT, e);
				// A directory lookup failure gives null, and NPSFile callers then fail on first
				// use.
				return null;
			}
		}
	}
	
	static public NPSFileResource getNPSFileResource(String comGUID, ConfigData comSettings, String path){
		return getNPSCmFileBase(comSettings, comGUID,path);
	}
	
	static public NPSFileResource getNPSFileResource(String uname, String pword, String host, String path){
		return getFileResource(uname,pword,host,path);
	}
	
	static public NPSFileResource getNPSFileResource(String uname, String pword, String path){
		// The path goes in the host slot, so the path becomes the whole location.
		return getFileResource(uname,pword,path,null);
	}

	static private NPSFileResource getFileResource(String uname, String pword, String host, String path){

		// With no user name the host string is used as a local path, and the password is ignored.
		if ((uname != null) && (uname.length() != 0)){
			StringBuffer remoteLocation = new StringBuffer("smb://");
			remoteLocation.append(uname);
			
			if(pword != null){
				remoteLocation.append(":");
				remoteLocation.append(pword);
			}
			
			String temp2 = null;
			if(host.startsWith("//")){
				temp2 = host.substring(2,host.length());
			}
			else if(host.startsWith("smb://")){
				temp2 = host.substring(6,host.length());
			}
			else{
				temp2 = host;			
			}
			
			remoteLocation.append("@");
			remoteLocation.append(temp2);
			
			return new CIFSFileResource(remoteLocation.toString(), null, false);
		}
		else{
			return new LocalFileResource(host,null,false);
		}
	}

	// get NPS file within the context of the Community Store directory (for Community context)
	static public NPSFileResource getNPSCmFileBase(ConfigData comSettings, String comGUID, String pathname) {
		StringBuffer remoteLocation = new StringBuffer("smb://");
		String id1 = null;
		String id2 = null;
		
		try{
			// If these credentials can be read, files go to the CIFS share. If not, one of the
			// catches below leaves both values null.
			Object credential = ConfigManager.getCredentials(ID1,ID2,ConfigManager.getPortalSetting("System.Password"));
			id1 = ((BasicCredentials)credential).getUserName();
			id2 = ((BasicCredentials)credential).getPassword();
		} catch (SSException e) {
			// no credentials available, fall back to a local file location
		} catch (PortalDirectoryException e) {
			// no credentials available, fall back to a local file location
		}
		
		String location = ConfigManager.getPortalSetting("Community Store");
		if(comSettings != null) {
			// A per-community setting overrides the portal-wide one, and the portal value is also
			// the default.
			location = comSettings.getSingleSetting("Community Store", ConfigManager.getPortalSetting("Community Store"));
		}
		
		// A password of one character or less is treated as having no credentials.
		if (null != id2 && id2.length()>1) {
			if (null == location){
				// UNC path to community store has not been configured.  Create default UNC string
				// using the local host IP address in order to make it more likely
				// that the path will resolve.  If the localhost lookup fails, log an error
				// that it will not be possible to store any files
				try {
					location = new StringBuffer().append(InetAddress.getLocalHost()
							.getHostAddress()).append("/c$/communityStore").toString();
				}
				catch (java.net.UnknownHostException e) {
					Debug.log(DT, 1,"The CommunityStore must be configured!  Please see documentation.");
					Debug.log(DT, 1,"The default CommunityStore setting could not be used because of a rights problem. Please see documentation.");
				} 
			}
			
			remoteLocation.append(id1);
			remoteLocation.append(":");
			remoteLocation.append(id2);
			remoteLocation.append("@");
			// If the local host lookup failed, location is still null here.
			remoteLocation.append(location);
			if (null != comGUID){
				remoteLocation.append("/");
				remoteLocation.append(comGUID);
			}
			// jcifs resolves paths against a directory only when its URL ends with a slash.
			remoteLocation.append("/");
			
			return new CIFSFileResource(remoteLocation.toString(), pathname, true);
		}
		// working with local file locations
		else if (null != location){				
			if (null != comGUID){
				location += "/" + comGUID;
			}
			
			return new LocalFileResource(location, pathname, true);
		}
		else {
			// Without a servlet context there is no WEB-INF, so the store is relative to the GUID
			// or the filesystem root.
			ServletContext servletContext = WebappUtil.getStaticServletContext();
			if (null != comGUID){
				if (null != servletContext){
					location = WebappUtil.getRealPath("/WEB-INF") + "/communityStore/" + comGUID;
				}
				else{
					location = comGUID;
				}
			}
			else {
				if (null != servletContext){
					location = WebappUtil.getRealPath("/WEB-INF") + "/communityStore";
				}
				else{
					location = "/";
				}
			}				
			
			return new LocalFileResource(location, pathname, true);
		}
	}
	
	static public NPSFileResource getNPSFileResource(GadgetInstance gadget) {
		return null;
	}
}
