package com.novell.vo.gadgetManager;

import com.novell.vo.WebappUtil;
import com.novell.vo.authentication.PortalConnection;
import com.novell.vo.authentication.PortalDirectoryException;
import com.novell.vo.configManager.ConfigManager;
import com.novell.vo.configManager.GadgetConfig;
import com.novell.vo.configManager.ModuleConfig;
import com.novell.vo.configManager.NPSVersion;
import com.novell.vo.configManager.PCO;
import com.novell.vo.debug.Debug;
import com.novell.vo.serviceProviders.PortalModuleInstallManager;
import com.novell.vo.serviceProviders.UnZipGadget;
import com.novell.xml.parser.SAXParserImpl;
import com.novell.xml.parser.XMLParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipFile;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class GadgetInstaller {

    private static String DT = "gadgetManager.GadgetInstaller";
    private static String webAppBase = WebappUtil.getRealPath("/");

    /**
     * Used to maintain the current state of gadgets that are being updated.
     * This keeps multiple threads from trying to update the same gadget at
     * the same time.  </p>
     * Hashtable<String, String> key = Gadget FQDN value="Working"
	 */
	private static Hashtable currentGadgetState = new Hashtable();


	/**
	 * Current state of modules that are being updated.
	 * Hashtable<String, String> key = Module FQDN value="Working"
	 */
	private static Hashtable currentModuleState = new Hashtable();
	
	private static String m_localAddress = null;
    private static String m_localPath = null;
    private static int m_localPathHostOffset = "http://".length(); // we assume copy from AFTER http:// - only applies if get from local server
														// first time and we want to start at the right place
    
    private static Hashtable m_classes = null;
    private static Hashtable m_htLocalModulePackages = null;
    private static PortalConnection m_pc = null;
    /**
     * This stays 1 until SyncGadgets counts the locations, so no remote fetch happens before that.
     */
    private static int m_iLocations = 1;
    
	public static final String FOLDER_PACKAGES = "packages/";
	public static final String FILE_EXT_GADGET = ".npg";

    /**
     * Use this to determine if we have any other object from this package on the server.
     *
     * Key = package        value = Instance Count    i.e 'com.novell.ias.box', '2'
     */
    private static Hashtable sm_gadgetObjectPackages = new Hashtable();



    /**
     * Spawn threads to check if a gadget needs to be updated.  This method can be called primarily to check 
     * for new gadgets.
     *
     * @param pc A pointer to the PortalConnection
     */
    public static void SyncGadgets(PortalConnection pc, PCO pco, boolean bUpdatePortal) {

    	String s_sync = null;

        Vector vGadgets = null;

		// "false" in any letter case disables syncing; a missing setting defaults to "true".
		s_sync = ConfigManager.getPortalSetting("System.SyncGadgets", "true");
		if ( s_sync.equalsIgnoreCase("false")) {
			return;
		}
    	
        // All other methods use this static connection, so SyncGadgets must run before them.
        m_pc = pc;
        
        // Remote fetches are attempted only when this count is above 1.
        m_iLocations = ConfigManager.getPortalLocations(true, null).length;

        // 	get my location -- this is needed for getModulePackage()
        int iHostOffset = 0;
        String sAddr = ConfigManager.getMyLocation(null);		// something like http://xxx.xxx.xxx.xxx/ ... may need a servlet context at the end
        // Only the first seven characters are compared, so an https address fails this test and is
        // matched by the next branch.
        if (sAddr.substring(0, "http://".length()).equalsIgnoreCase("http://")) {
            iHostOffset = "http://".length();
            m_localPathHostOffset = "http://".length();
        } else if (sAddr.substring(0, "https://".length()).equalsIgnoreCase("https://")) {
            iHostOffset = "https://".length();
            m_localPathHostOffset = "https://".length();
        }
    	int iSlash = sAddr.indexOf("/", iHostOffset+1);
    	if ( iSlash != -1) {
    		int iSlash2 = sAddr.indexOf("/", iSlash+1);
    		if ( iSlash2 != -1) {
    			m_localPath = sAddr.substring(0, iSlash2);
    		}
    	}

        vGadgets = ConfigManager.getGadgetDNList();

        if ( vGadgets == null) {
        	vGadgets = new Vector();
        }
		Enumeration e = vGadgets.elements();
		m_classes = new Hashtable();
        
        boolean bGo = true;
	    String sClassName = null;
	    // The scan stops at the first gadget with no class name or a failed read. Gadgets after it
	    // get no m_classes entry and no package count, so getPackageForClass falls back to the
	    // class name for them.
	    while (bGo && e.hasMoreElements()) {
	        String sDN = (String)e.nextElement();
	        try {
	        	sClassName = null;
	        	sClassName = pc.readStringAttribute(sDN, "bhInstanceClassName");

	            if ( sClassName != null) {
					m_classes.put(sClassName, sDN);

                    //  Add this to the Gadget Object Package count
                    String sPackage = getDirForClass(sClassName);
                    int iGadgetObjectPackage = 1;
                    if ( sm_gadgetObjectPackages.containsKey(sPackage)) {
                        // Counts are kept as decimal strings, "1", "2" and so on. They are not
                        // cleared here, so repeated calls add to earlier counts;
                        // ResetGadgetObjectPackagesSet rebuilds them from zero.
                        iGadgetObjectPackage = Integer.valueOf((String) sm_gadgetObjectPackages.get(sPackage)).intValue() + 1;
                    }
                    sm_gadgetObjectPackages.put(sPackage, Integer.toString(iGadgetObjectPackage));

                } else {
	                bGo = false;	// avoid exception
	            }
	        } catch (Exception ex) {
                bGo = false;	// avoid exception
	        }
	    }

	    //	Need this in a list so that we can reset to state - since key is DN, not class
	    e = vGadgets.elements();
	    String sGadgetDN = null;
	    while (e.hasMoreElements()) {
	        sGadgetDN = (String) e.nextElement();
	        isGadgetUpdated(sGadgetDN);
	    }

		Vector vModules = ConfigManager.getModulesList();
        if (vModules == null) {
           vModules = new Vector();
        }
	    e = vModules.elements();
	    ModuleConfig modTemp = null;
	    
	    try {
	    	
			// A PortalDirectoryException, from building the PCO or from a module check, ends the
			// remaining module checks. The local package scan below still runs.
			if ( pco == null) {
				pco = new PCO(pc, ConfigManager.getPCOFDN());
			}
	    
		    while (e.hasMoreElements()) {
		        modTemp = (ModuleConfig) e.nextElement();
				isModuleUpdated(modTemp, pco);
			}
		    
	    } catch (PortalDirectoryException pde) {
	        Debug.log(DT, 1, pde);
	    }
	    
	    //Populate the local hashtable with module information
		boolean bContinue;
		int iIndex;
		//Get the list of packages that exist in the server.
        m_htLocalModulePackages = new Hashtable();

        File ftemp = new File(new StringBuffer().append(webAppBase).append(FOLDER_PACKAGES).toString());//gets the package folder
        if (ftemp != null) {
            String[] sFiles = ftemp.list();
            //Process the array and retrieve info
            if (sFiles != null) {
                
            	ModuleInfo mi = null;
                for (int i = 0; i < sFiles.length; i++) {
                    bContinue = true;
                    iIndex = 0;

                    // lastIndexOf gives -1 when there is no dot, which becomes 0 here. "mod.npm"
                    // gives 4, so the suffix compared is "npm", in any letter case.
                    iIndex = sFiles[i].lastIndexOf('.');
                    iIndex++;
                    if (0 == iIndex) {
                        bContinue = false;
                    }

                    if (bContinue) {
                        if (sFiles[i].substring(iIndex).equalsIgnoreCase("npm")) {

                        	  mi = new ModuleInfo();
                              getModuleInfo(new StringBuffer().append(ftemp.getAbsolutePath()).append(File.separator).append(sFiles[i]).toString(), mi);
                              // Only packages with both a module ID and a version are indexed,
                              // keyed by file name.
                              if (mi.m_sModuleID.length() > 0 && mi.m_sModuleVersion.length() > 0) {
                            	  m_htLocalModulePackages.put(sFiles[i], mi);
                              }	
                        } 
                            
                    } //end if (bContinue)

                }//end for
            }//end if null
            
        }//end if folder found

		return;

    }	// SyncGadgets

    public static boolean isModuleUpdated(ModuleConfig moduleConfig, PCO pco) {

        boolean bCurrent = false;
        NPSVersion vDNCurrent = null;
        NPSVersion vLocalCurrent = null;

        String sCurrentVersion = moduleConfig.getVersion();
		if ( sCurrentVersion != null && sCurrentVersion.length() > 0) {
			vDNCurrent = new NPSVersion(sCurrentVersion);
		}
        
        if ( vDNCurrent != null) {
    		vLocalCurrent = getLocalModuleVersion(moduleConfig);

            // With more than one portal location, a missing local package or a compare result
            // above zero starts a background fetch from the other locations, followed by an
            // install.
            if ( m_iLocations > 1 && (vLocalCurrent == null || vLocalCurrent.compareTo(vDNCurrent, true) > 0)) {
                new UpdateModuleAsync(moduleConfig, m_pc, pco).start();
                return(false);
			}

    		vLocalCurrent = getLocalModuleVersion(moduleConfig);
    		// A compare result below zero starts an install from the package file already on this
    		// server, with no fetch.
    		if ( vLocalCurrent != null && vLocalCurrent.compareTo(vDNCurrent, true) < 0) {
                // there is a newer package copied onto this instance

                new UpdateModuleAsync(moduleConfig, m_pc, pco, true).start();
                return(false);
            }
        }
        
        // bCurrent is never changed, so every path returns false.
        return(bCurrent);
    }
    
    public static boolean isGadgetUpdated(String sGadgetDN) {

        NPSVersion vDNCurrent = null;
        NPSVersion vLocalCurrent = null;
        
        //Set the local address if it has not been set
        if (m_localAddress == null) {
            InetAddress ia = null;
            try {
                ia = InetAddress.getLocalHost();
                m_localAddress = ia.getHostAddress();
            } catch (UnknownHostException e) {
            }
        }

        //If we could not get the local address then we can get out.
        if (m_localAddress == null) {
            // This returns true, with nothing started, when the address, the gadget config or its
            // class name cannot be read. It also returns true below when the directory holds no
            // version.
            return (true);
        }

        GadgetConfig gcTemp = null;
        try {
            gcTemp = new GadgetConfig(m_pc, sGadgetDN, ConfigManager.getPCOID());
        } catch (PortalDirectoryException e) {
            return (true);
        }
        String sClassName = gcTemp.getGadgetInstanceClass();
        if (sClassName == null) {
            return (true);
        }

        String sCurrentVersion = gcTemp.getVersion();
		if ( sCurrentVersion != null && sCurrentVersion.length() > 0) {
			vDNCurrent = new NPSVersion(sCurrentVersion);
		}
		
        if ( vDNCurrent != null) {
    		//Get the local version
            vLocalCurrent = getLocalVersion(sClassName);

            if ( m_iLocations > 1 && (vLocalCurrent == null || vLocalCurrent.compareTo(vDNCurrent) > 0)) {
                new UpdateGadgetAsync(gcTemp, m_pc).start();
                return(false);
			}

			// The second check uses the version inside the .npg file on disk, not the installed
			// GadgetSetup.xml version read above.
			vLocalCurrent = getPackageVersion(gcTemp);
    		if ( vLocalCurrent != null && vLocalCurrent.compareTo(vDNCurrent) < 0) {
                // there is a newer package copied onto this instance
                StringBuffer sb = new StringBuffer();
                sb.append(sGadgetDN);
                sb.append(" has a newer package copied onto this server.");
                Debug.log(DT, 3, sb.toString());
                sb = null;
                sb = new StringBuffer();
                sb.append("Local Package Ver: ");
                sb.append(vLocalCurrent.toString());
                sb.append(" DN Ver: ");
                sb.append(vDNCurrent.toString());
                sb.append(" Starting UpdateGadgetAsync thread.");
                Debug.log(DT, 3, sb.toString());
                sb = null;
                new UpdateGadgetAsync(gcTemp, m_pc, true).start();
            }
            // Once the directory has a version, false is returned whether or not an update was
            // started.
            return(false);
        }

        return(true);
    }

    // Rebuild the package instance counts from the bhInstanceClassName of every gadget
    public static void ResetGadgetObjectPackagesSet() throws PortalDirectoryException {

        Vector vGadgets = ConfigManager.getGadgetDNList();

        // Counts are cleared before recounting, unlike SyncGadgets, so they reflect only the
        // current gadget list.
        sm_gadgetObjectPackages.clear();
        String sGadgetDN = null;
        String sPackage = null;
        String sClassName = null;
        int iGadgetObjectPackage = 1;

        for (Enumeration e = vGadgets.elements();  e.hasMoreElements();) {

            // Set the temporary gadgets and get the instance class name.
            sGadgetDN = (String) e.nextElement();

            sClassName = m_pc.readStringAttribute(sGadgetDN, "bhInstanceClassName");
            sPackage = getDirForClass(sClassName);
            iGadgetObjectPackage = 1;
            if ( sm_gadgetObjectPackages.containsKey(sPackage)) {
                iGadgetObjectPackage = Integer.valueOf((String) sm_gadgetObjectPackages.get(sPackage)).intValue() + 1;
            }
            sm_gadgetObjectPackages.put(sPackage, Integer.toString(iGadgetObjectPackage));

        }

	return;

    }

	// this depends on proper syntax of the name "{package}.class" - anyone can document/secure gadget classes improperly
    static String getDirForClass(String sClassName) {
        String dirFromPackageName = null;
        // This returns null for a class name with no dot; "com.acme.Clock" gives "com.acme".
        int iBrkPnt = sClassName.lastIndexOf(".");
        if (iBrkPnt != -1) {
            dirFromPackageName = sClassName.substring(0, iBrkPnt);
        }
        return (dirFromPackageName);

	}

    static String getPackageForClass(String sClassName) {
        // This needs m_classes, which only SyncGadgets creates.
        String sPackageDN = (String) m_classes.get(sClassName);
        if (sPackageDN != null && sPackageDN.length() > 0) {
            String sLocation = null;
            try {
                sLocation = m_pc.readStringAttribute(sPackageDN, "bhLocation");
            } catch (Exception e) {
            }

            if ( sLocation != null && sLocation.length() > 0) {
				// we need to isolate the filename portion
				int indCheck;
				int indStart = 0;
	
				// The three-character sequence backslash, '5', 'c' counts as a separator. indCheck
				// lands on the '5', so adding 2 moves past the 'c'. For "dir\5cmygadget.npg" the
				// sequence starts at 3, indCheck is 4 and indStart becomes 6, the 'm'.
				indCheck = sLocation.lastIndexOf("\\5c") + 1;
				if ( indCheck > indStart) {
					indStart = indCheck + 2;
				}
				
				// A later separator wins only if it lies past the start found so far, so the
				// rightmost separator of any kind decides where the name begins. The backslash of
				// the sequence above gives 4 here, which does not beat 6.
				indCheck = sLocation.lastIndexOf('\\') + 1;	// no pattern
				if ( indCheck > indStart) {
					indStart = indCheck;
				}
				
				indCheck = sLocation.lastIndexOf('/') + 1;	// no pattern
				if ( indCheck > indStart) {
					indStart = indCheck;
				}

				// The name ends at the first dot after its first character, so every extension is
				// dropped: "pkg.v2.npg" gives "pkg". Searching from indStart + 1 keeps a leading
				// dot as part of the name.
				int iNameEnd = sLocation.indexOf('.', indStart + 1);
	
				if ( iNameEnd == -1) {
					iNameEnd = sLocation.length();	// case when no extension
				}
	
				return (sLocation.substring(indStart, iNameEnd));
			}
        }

		// Base this on class - it may be null package
		String sPackage = sClassName;
		// This fallback is used when the class has no m_classes entry or its DN has no bhLocation.
		// It gives the simple class name: "com.acme.Clock" gives "Clock". An undotted name, or one
		// ending in a dot, is used whole.
		int indCheck = sClassName.lastIndexOf(".") + 1;
		if ( indCheck > 0 && indCheck < sClassName.length()) {
			sPackage = sClassName.substring(indCheck);
		}
        return (sPackage);

    }

    /**
     * Gets copy of module package from other portals unless the local package is used.
     * Runs installer.
     *
     * @param moduleConfig The module to update
     * @param pco The portal configuration object
     * @param bUpdateLocalPackage Install the package already on this server
     */
    public static void updateModule(ModuleConfig moduleConfig, PCO pco, boolean bUpdateLocalPackage) {

        NPSVersion vDNCurrent = null;

        //If Update Local Package and the Version does not match, than continue checking other locations
        if (!bUpdateLocalPackage) {
        	
    		String sCurrentVersion = moduleConfig.getVersion();
    		if ( sCurrentVersion != null && sCurrentVersion.length() > 0) {
    			vDNCurrent = new NPSVersion(sCurrentVersion);
    		}
        	//Get Package From Other Servers
        	if (!getModulePackageFromServers(moduleConfig, vDNCurrent)) {
        		//Package could not be accessed....
        		return;
        	}
        }

        try {
            String sRelativeTipUpdatePath = GadgetInstaller.m_localPath;
            String sTIPLocation = "";
            
            int iPathIndex = GadgetInstaller.m_localPath.indexOf('/', m_localPathHostOffset);
            if ( iPathIndex == -1) {
            	iPathIndex = GadgetInstaller.m_localPath.indexOf('\\', m_localPathHostOffset);
            }
            if ( iPathIndex != -1) {
                sRelativeTipUpdatePath = GadgetInstaller.m_localPath.substring(0,iPathIndex);
            	sTIPLocation = GadgetInstaller.m_localPath.substring(iPathIndex);
            }

           	// The module is installed from packages/<module file name> under the web app root.
           	new PortalModuleInstallManager(new File(new StringBuffer().append(webAppBase).append("packages").append(File.separator).append(getModuleFilename(moduleConfig)).toString()),m_pc, pco, sRelativeTipUpdatePath, new File(WebappUtil.getRealPath(null))).install(sRelativeTipUpdatePath, sTIPLocation, pco, false);

        } catch (Exception e){

        }
     }
    /**
     * Checks Gadget version first.
     * Checks distribution list.
     * Gets copy of package from local portals.
     * compares version to update version.
     * Runs installer.
     *
     * @param gcTemp The gadget to update
     * @param bUpdateLocalPackage Install the package already on this server
     */
    public static void updateGadget(GadgetConfig gcTemp, boolean bUpdateLocalPackage) {

        String sGadgetDN = gcTemp.getFDN();
        String sClassName = gcTemp.getGadgetInstanceClass();
        NPSVersion vDNCurrent = null;

        //If Update Local Package and the Version does not match, than continue checking other locations
        if (!bUpdateLocalPackage) {
        	
        	if (sClassName == null) {
        		return;
        	}
        	
        	String sCurrentVersion = gcTemp.getVersion();
    		if ( sCurrentVersion != null && sCurrentVersion.length() > 0) {
    			vDNCurrent = new NPSVersion(sCurrentVersion);
    		}
    		
    		NPSVersion vLocalCurrent = getLocalVersion(sClassName);
    		// The remote fetch runs only when the installed version is missing or compares above
    		// the directory version, and only once m_localPath is known. A failed fetch installs
    		// nothing. In every other case the package already on disk is installed.
    		if (vLocalCurrent == null || vLocalCurrent.compareTo(vDNCurrent) > 0) {
    			if (m_localPath != null) {
    				if (!getPackageFromServers(gcTemp, vDNCurrent)) {
    					//Gadget package could not be accessed....
    					return;
    				}
    			}
    		}
        }

        
        try {
        	String sInstallerLocation = getLocalPackagePath(gcTemp);
        	new UnZipGadget(sInstallerLocation).installGadget(m_pc, webAppBase, GadgetInstaller.m_localPath.substring(m_localPathHostOffset), sGadgetDN, ConfigManager.getPCOFDN(), false);

            // Get current version and log update.
            vDNCurrent = getLocalVersion(sClassName);
            StringBuffer sb = new StringBuffer();
            sb.append(sGadgetDN);
            sb.append(" successfully updated to version ");
            sb.append(vDNCurrent.toString());
            Debug.log(DT, 3, sb.toString());
            sb = null;

        }catch(PortalDirectoryException pde) {
            // A PortalDirectoryException is logged as a completed update whose location was not
            // changed.
            StringBuffer sb = new StringBuffer();
            sb.append(" Warning-");
            sb.append(sGadgetDN);
            sb.append(" successfully updated to version but the location could not be updated");
            Debug.log(DT, 3, sb.toString());
            sb = null;
            Debug.log(DT, pde);
            
        } catch (Exception e){
            StringBuffer sb = new StringBuffer();
            sb.append("Error-Unable to unzip new package for ");
            sb.append(sGadgetDN);
            Debug.log(DT, 3, sb.toString());
            sb = null;
            Debug.log(DT, e);

        }
     }

    public static String getLocalPackagePath(GadgetConfig gcTemp) {
    	
        String sClassName = gcTemp.getGadgetInstanceClass();
        
        StringBuffer sb = new StringBuffer();
        sb.append(webAppBase);
        sb.append(FOLDER_PACKAGES);
        sb.append(getPackageForClass(sClassName));
        sb.append(FILE_EXT_GADGET);
        return(sb.toString());
    }

    public static String getModuleFilename(ModuleConfig moduleConfig) {
    	
        String sFileLocation = null;
        Vector vRemotePackagePaths = moduleConfig.getLocation();

        // This returns null when the module has no locations; getLocalModulePath then also returns
        // null.
        if (vRemotePackagePaths!=null && vRemotePackagePaths.size() >0) {
        	//get the location of module package zip on the first location
        	sFileLocation = (String)vRemotePackagePaths.elementAt(0);
        }
        
        if ( sFileLocation != null && sFileLocation.length() > 0) {
			// we need to isolate the filename portion
			int indCheck;
			int indStart = 0;

			indCheck = sFileLocation.lastIndexOf("\\5c") + 1;
			if ( indCheck > indStart) {
				indStart = indCheck + 2;
			}
			
			indCheck = sFileLocation.lastIndexOf('\\') + 1;	// no pattern
			if ( indCheck > indStart) {
				indStart = indCheck;
			}
			
			indCheck = sFileLocation.lastIndexOf('/') + 1;	// no pattern
			if ( indCheck > indStart) {
				indStart = indCheck;
			}
			
			sFileLocation = sFileLocation.substring(indStart);
        }
        
        return(sFileLocation);     
    }

    public static String getLocalModulePath(ModuleConfig moduleConfig) {
   	
        String sPackageLocation = getModuleFilename(moduleConfig);
        
        StringBuffer sb = null;
        if ( sPackageLocation != null) {
	        sb = new StringBuffer();
	        sb.append(webAppBase);
	        sb.append(FOLDER_PACKAGES);
	        sb.append(sPackageLocation);
			sPackageLocation = sb.toString();
        }

        return(sPackageLocation);
    }
    
    public static NPSVersion getPackageVersion(GadgetConfig gcTemp) {

        String sNAR = null;
        NPSVersion vVersion = null;

        sNAR = getLocalPackagePath(gcTemp);
        
        try {
    		UnZipGadget uzg = new UnZipGadget(sNAR);
    		String sVersion = uzg.getGadgetVersion();
			if ( sVersion != null && sVersion.length() > 0) {
				vVersion = new NPSVersion(sVersion);
			}

        } catch (Exception e) {
            return (null);
        }

        return (vVersion);

    }

private static void getModuleInfo(String sModFilePath, ModuleInfo mi) {
         String sTitle=null;
         String sVendor=null;
         File f = new File(sModFilePath);

         mi.m_sModuleID = "";

         try {
           if (f.canRead()) {
             ZipFile z = new ZipFile(f);
             InputStream entryStream= z.getInputStream(z.getEntry("META-INF/MANIFEST.MF"));
             BufferedReader r=new BufferedReader(new InputStreamReader(entryStream));

             // Each line is split at its first colon. A line with no colon throws out of the loop,
             // which keeps the values read so far but skips the vendor/title fallback below.
             for(String s=r.readLine();s!=null;s = r.readLine()) {
               int z1 = s.indexOf(':');
               String key= s.substring(0, z1);
               String value=s.substring(z1+1).trim();
               if(key.equals("Implementation-Version"))
                 mi.m_sModuleVersion=value;
               else
                 if(key.equals("Module-ID"))
                   mi.m_sModuleID=value;
                 else
                   if(key.equals("Implementation-Title"))
                     sTitle=value;
                   else
                     if(key.equals("Implementation-Vendor"))
                       sVendor=value;
             }
             r.close();
             z.close();
             // Without a Module-ID, "Vendor: Title" serves as the ID, for example "Acme: Clock".
             if(mi.m_sModuleID.length() == 0 && null != sVendor && null != sTitle)
               mi.m_sModuleID = sVendor + ": " + sTitle;
           }
         }catch (Exception e) {
           }
       }
    
    public static NPSVersion getLocalModuleVersion(ModuleConfig moduleConfig) {
        NPSVersion vRet = null;
        String sValue = null;

        File f = null;
        String sLocalModPath = getLocalModulePath(moduleConfig);
        if ( sLocalModPath != null && sLocalModPath.length() > 0) {
        	try {
        		f = new File(sLocalModPath);
        		if (f.canRead()) {

        			ZipFile z = new ZipFile(f);
                    InputStream entryStream= z.getInputStream(z.getEntry("META-INF/MANIFEST.MF"));
                    BufferedReader r=new BufferedReader(new InputStreamReader(entryStream));

                    // Only Implementation-Version is used; if it appears more than once, the last
                    // line wins.
                    for(String s=r.readLine();s!=null;s = r.readLine()) {
                        int z1 = s.indexOf(':');
                        String key= s.substring(0, z1);
                        String value=s.substring(z1+1).trim();
                        if(key.equals("Implementation-Version"))
                          sValue = value;
                      }
                      r.close();
                      z.close();
        		}
        	}catch (Exception ex) {
        	}

        	if (sValue != null) {
        		vRet = new NPSVersion(sValue);
        	}
        }

        return (vRet);
    }

    
    public static NPSVersion getLocalVersion(String sClassName) {

        NPSVersion retval = null;
        Properties p = null;

        p = getLocalGadgetSetupConfig(sClassName);
        if (p != null) {
          String propval = p.getProperty("GADGETVERSION");
          if (propval != null) {
            retval = new NPSVersion(propval);
          }
        }else {
            retval = null;
        }


        return (retval);


    }


    
    /**
     * Use this method to get a list of servers who should have a copy of the package.
     *
     */
    private static String[] getModulePackageServers(ModuleConfig moduleConfig) {

        String[] retval = null;
        Vector vRemotePackagePaths = null;
        int iCount = 0;

        try {

            vRemotePackagePaths =moduleConfig.getLocation();
            if (vRemotePackagePaths != null) {
                Enumeration e = vRemotePackagePaths.elements();
                iCount = vRemotePackagePaths.size();
                if (iCount > 0) {
                    retval = new String[iCount];

                    // The location Vector is copied into an array in order. The result is null
                    // when there are no locations.
                    for ( iCount = 0; iCount < retval.length; iCount++) {
                        retval[iCount] = (String)e.nextElement();
                    }
                }
            }
        }catch (NoSuchElementException nsee) {
            // If we found no destintaions, clear the value
            if (iCount == 0) {
               retval = null;
             }
        }

        return (retval);
    }

    /**
     * Use this method to get a list of servers who should have a copy of the package.
     *
     */
    private static String[] getPackageServers(GadgetConfig gcTemp) {

        String[] retval = null;
        Vector vRemotePackagePaths = null;
        int iCount = 0;

        try {

            vRemotePackagePaths = gcTemp.getLocation();
            if (vRemotePackagePaths != null) {
                Enumeration e = vRemotePackagePaths.elements();
                iCount = vRemotePackagePaths.size();
                if (iCount > 0) {
                    retval = new String[iCount];

                    for ( iCount = 0; iCount < retval.length; iCount++) {
                        retval[iCount] = (String)e.nextElement();
                    }
                }
            }
        }catch (NoSuchElementException nsee) {
            // If we found no destintaions, clear the value
            if (iCount == 0) {
               retval = null;
             }
        }

        return (retval);
    }

    /**
     * Copy the module package from the remote server specified in sGadPath and check its version.
     *
     * @param sGadPath The path to the package.
     * @param modConfig The module
     * @param vCurrent The version that is needed.
     */
    private static boolean getModule(String sGadPath, ModuleConfig modConfig, NPSVersion vCurrent) {

        boolean retval = false;

        try {

            InputStream isPackage = null;
            File modFile = null;
            URL url = new URL(sGadPath);
            isPackage = url.openStream();

                if (isPackage != null) {

                    //need to take relative paths into account, contextpath not prepended
                    String location = getLocalModulePath(modConfig);
                    modFile = new File(location);
                    // The download overwrites the local package at the same path that
                    // getLocalModuleVersion reads. A copy with the wrong version therefore stays
                    // on disk when false is returned.
                    FileOutputStream fos = new FileOutputStream(modFile);

                    byte barray[] = new byte[1024];
                    int iCount = isPackage.read(barray);

                    while (iCount != -1) {
                        fos.write(barray, 0, iCount);
                        iCount = isPackage.read(barray);
                    }

                    fos.close();

                    StringBuffer sb = new StringBuffer();
                    sb.append("Module Package successfully copied from ");
                    sb.append(sGadPath);
                    Debug.log(DT, 3, sb.toString());
                    sb = null;

                    // Get package version and compare
                    NPSVersion vLocalCurrent = null;

                    vLocalCurrent = getLocalModuleVersion(modConfig);

                    if (vLocalCurrent != null) {
                        // Success needs an exact version match. Any other version counts as
                        // failure, and the caller tries the next server.
                        if (vLocalCurrent.compareTo(vCurrent) == 0) {
                            Debug.log(DT, 3, "This has the correct package version.");
                            retval = true;
                        } else {
                            StringBuffer sbEx = new StringBuffer();
                            sbEx.append("This server has invalid gadget version(");
                            sbEx.append(vLocalCurrent.toString()) ;
                            sbEx.append("), we need ");
                            sbEx.append(vCurrent.toString());
                            Debug.log(DT, 3, sbEx.toString());
                            sbEx = null;

                        }
                    }
                }

        } catch (Exception e) {
            retval = false;
        }

        return (retval);

    }


    /**
     * Copy the package from the remote server specified in sGadPath and check its version.
     *
     * @param sGadPath The path to the package.
     * @param gc The gadget
     * @param vCurrent The version that is needed.
     */
    private static boolean getPackage(String sGadPath, GadgetConfig gc, NPSVersion vCurrent) {

        boolean retval = false;

        try {

            InputStream isPackage = null;
            File narFile = null;
            URL url = new URL(sGadPath);
            isPackage = url.openStream();

                if (isPackage != null) {

                    //need to take relative paths into account, contextpath not prepended
                    String location = getLocalPackagePath(gc);
                    narFile = new File(location);
                    // This overwrites the .npg at the path getLocalPackagePath gives. A copy with
                    // the wrong version is left in place.
                    FileOutputStream fos = new FileOutputStream(narFile);

                    byte barray[] = new byte[1024];
                    int iCount = isPackage.read(barray);

                    while (iCount != -1) {
                        fos.write(barray, 0, iCount);
                        iCount = isPackage.read(barray);
                    }

                    fos.close();

                    StringBuffer sb = new StringBuffer();
                    sb.append("Package successfully copied from ");
                    sb.append(sGadPath);
                    Debug.log(DT, 3, sb.toString());
                    sb = null;

                    // Get package version and compare
                    NPSVersion vLocalCurrent = null;
                    String sVersion = null;

                    UnZipGadget uzg = null;
                    try {
                        uzg = new UnZipGadget(location);
                        sVersion = uzg.getGadgetVersion();
                        if (sVersion!=null) {
                            vLocalCurrent = new NPSVersion(sVersion);
                        }
                    } catch (Exception e) {
                        vLocalCurrent = null;
                    }

                    if (vLocalCurrent != null) {
                        if (vLocalCurrent.compareTo(vCurrent) == 0) {
                            Debug.log(DT, 3, "This has the correct package version.");
                            retval = true;
                        } else {
                            StringBuffer sbEx = new StringBuffer();
                            sbEx.append("This server has invalid gadget version(");
                            sbEx.append(sVersion) ;
                            sbEx.append("), we need ");
                            sbEx.append(vCurrent.toString());
                            Debug.log(DT, 3, sbEx.toString());
                            sbEx = null;

                        }
                    }
                }

        } catch (Exception e) {
            retval = false;
        }

        return (retval);

    }

    /**
     * Try each known remote module package server other than this one until the module
     * package with the needed version is copied.
     *
     * @param modConfig The module
     * @param vCurrent The version that is needed.
     */
    private static boolean getModulePackageFromServers(ModuleConfig modConfig, NPSVersion vCurrent) {

        String[] sapServers = getModulePackageServers(modConfig);

        boolean bTest = false;

        if (sapServers == null) {
           return (false);
        }

        for ( int i = 0; i < sapServers.length && !bTest; i++) {
          // skip locations on this server
          if (sapServers[i].indexOf(m_localAddress) == -1) {

              bTest = getModule(sapServers[i], modConfig, vCurrent);
              if (bTest) {
               return (true);
               }
           }
        }//end for

      return(false);
    }

    /**
     * Try each known remote package server other than this one until the package
     * with the needed version is copied.
     *
     * @param gc The gadget
     * @param vCurrent The version that is needed.
     */
    private static boolean getPackageFromServers(GadgetConfig gc, NPSVersion vCurrent) {

        String[] sapServers = getPackageServers(gc);

        boolean bTest = false;

        if (sapServers == null) {
           return (false);
        }

        for ( int i = 0; i < sapServers.length && !bTest; i++) {
            // This uses the same skip rule as for modules: locations containing this server's
            // address are never fetched from.
            if (sapServers[i].indexOf(m_localAddress) == -1) {

                bTest = getPackage(sapServers[i], gc, vCurrent);

                if (bTest) {
                   return (true);
                }

            }
        }//end for

      return(false);
    }


    private static Properties getLocalGadgetSetupConfig(String sGadgetClass) {

        Properties p_retval = null;
        File f_readFile = null;
        XMLParser xml_parser = null;
        Document d_xml = null;
        FileInputStream fis_temp = null;

        try {
            // The class name is used as the directory name unchanged, dots included:
            // "portal/gadgets/com.acme.Clock/GadgetSetup.xml". Any read or parse failure yields
            // null.
            f_readFile = new File(new StringBuffer().append(webAppBase).append("portal/gadgets/").append(sGadgetClass).append("/GadgetSetup.xml").toString());
            fis_temp = new FileInputStream(f_readFile);

            xml_parser = new SAXParserImpl();
            d_xml = xml_parser.parse(fis_temp);

            p_retval = domToProperties(d_xml);

        } catch (Exception e) {
            p_retval = null;
        }

        return (p_retval);
    }

    private static Properties domToProperties(Document d) {

        Node n = d;
        n = n.getFirstChild();
        Properties retval = new Properties();

        String sName = null;
        String sValue = null;;
        // This reads the children of the document's first node. Each child's first-child node
        // value is stored under the child's name, so <GADGETVERSION>2.1</GADGETVERSION> sets
        // GADGETVERSION to "2.1". Children whose first child has no node value, such as bare text,
        // are skipped.
        n = n.getFirstChild();
        while (n != null) {
            sName = n.getNodeName();
            sValue = null;
            if (n.getFirstChild() != null) {
                sValue = n.getFirstChild().getNodeValue();
            }
            if (sName != null && sValue != null) {
                retval.setProperty(sName, sValue);
            }

            n = n.getNextSibling();
        }

        return (retval);
    }

    /**
     * This runs one gadget update off the calling thread. It fetches from other servers or, when
     * m_bLocalUpdate is set, installs the package already on this server.
     */
    private static class UpdateGadgetAsync extends Thread {

        String sGadgetDN = null;
        GadgetConfig gc = null;
        PortalConnection m_pc = null;
        boolean m_bLocalUpdate = false;

        public UpdateGadgetAsync(GadgetConfig gc, PortalConnection pc) {
            this.gc = gc;
            this.sGadgetDN = this.gc.getFDN();
            this.m_pc = pc;
            // Each update thread reassigns the shared static webAppBase.
            webAppBase = WebappUtil.getRealPath("/");
        }

        public UpdateGadgetAsync(GadgetConfig gc, PortalConnection pc, boolean bLocalUpdate) {
            this.gc = gc;
            this.sGadgetDN = this.gc.getFDN();
            this.m_pc = pc;
            webAppBase = WebappUtil.getRealPath("/");
            this.m_bLocalUpdate = bLocalUpdate;
        }

        private String WORKING = "WORKING";

        private boolean startGadgetUpdate() {

            boolean bRet = false;
            String state = null;
            // The lookup and the put happen in one locked step, so only one thread per gadget DN
            // proceeds. A thread that finds an entry exits without updating.
            synchronized (currentGadgetState) {
                state = (String) currentGadgetState.get(this.sGadgetDN);
                if (state == null) {
                    // This must be done in a synchronized block or things can get messed up.
                    currentGadgetState.put(this.sGadgetDN, this.WORKING);
                }
            }

            if (state == null) {
                bRet = true;
            }

            return (bRet);
        }

        public void run() {

            if (startGadgetUpdate()) {
                updateGadget(gc, m_bLocalUpdate);
                synchronized (currentGadgetState) {
                    // The entry is removed after the update so that a later sync can run it again.
                    currentGadgetState.remove(sGadgetDN);
                }
            }
        }

    }

    /**
     * This runs one module update off the calling thread, with the same choice between a remote
     * fetch and the local package.
     */
    private static class UpdateModuleAsync extends Thread {

        ModuleConfig moduleConfig = null;
        PortalConnection m_pc = null;
        PCO m_pco = null;
        boolean m_bLocalUpdate = false;

        public UpdateModuleAsync(ModuleConfig moduleConfig, PortalConnection pc, PCO pco) {
           this.moduleConfig = moduleConfig;
            this.m_pc = pc;
            this.m_pco = pco;
            webAppBase = WebappUtil.getRealPath("/");
        }

        public UpdateModuleAsync(ModuleConfig moduleConfig, PortalConnection pc, PCO pco, boolean bLocalUpdate) {
           this.moduleConfig = moduleConfig;
            this.m_pc = pc;
            this.m_pco = pco;
            webAppBase = WebappUtil.getRealPath("/");
            this.m_bLocalUpdate = bLocalUpdate;
        }

        private String WORKING = "WORKING";

        private boolean startModuleUpdate() {

            boolean bRet = false;
            String state = null;
            // The lookup and the put are one locked step, so only one thread per module FDN
            // proceeds.
            synchronized (currentGadgetState) {
                state = (String) currentModuleState.get(this.moduleConfig.getFDN());
                if (state == null) {
                    // This must be done in a synchronized block or things can get messed up.
                    currentModuleState.put(this.moduleConfig.getFDN(), this.WORKING);
                }
            }

            if (state == null) {
                bRet = true;
            }

            return (bRet);
        }

        public void run() {

            if (startModuleUpdate()) {
		    		try {
		                updateModule(moduleConfig, m_pco, m_bLocalUpdate);

	                // The entry is removed only when updateModule returns normally. After an
	                // exception it stays, and later update threads for that module exit at once.
	                synchronized (currentModuleState) {
	                	currentModuleState.remove(moduleConfig.getFDN());
	                }

		    		}
		    		catch(Exception e) {
		    			Debug.log(DT, 1, e);
		    		}
            }
        }

    }

    /**
     * The empty defaults keep the length checks in SyncGadgets from meeting null when a manifest
     * lacks a field.
     */
    private static class ModuleInfo {
       String m_sModuleID= "";
       String m_sModuleVersion= "";
     }

}
