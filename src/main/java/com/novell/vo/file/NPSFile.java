/*
 * Wraps one NPSFileResource from NPSFileManager and offers a java.io.File-like API that forwards
 * each query, listing, rename, delete and mkdir call to it. The constructor picks where the file
 * lives: a gadget's community or user directory, a community given by GUID and settings, a share
 * reached with a user and password, or a child of another NPSFile. listFiles and length(true) walk
 * the tree through child NPSFiles that keep the parent's gadget.
 */
package com.novell.vo.file;

import com.novell.vo.configManager.ConfigData;
import com.novell.vo.debug.Debug;
import com.novell.vo.gadgetManager.GadgetInstance;
import com.novell.vo.gadgetManager.GadgetInstanceException;

import java.net.MalformedURLException;
import java.net.URL;

public class NPSFile {
	
	NPSFileResource resource;
	/**
	 * Null unless the file was built from a gadget or from a parent that had one.
	 */
	GadgetInstance gadget = null;
	String path;
	
	// For file in NPS context
	public NPSFile(GadgetInstance gadget, String path){
		this.resource = NPSFileManager.getNPSFileResource(gadget,path);
		this.path = path;
		this.gadget = gadget;
	}
	
	// For file in Community context
	public NPSFile(String communityGUID, ConfigData settings, String pathname){
		this.resource = NPSFileManager.getNPSFileResource(communityGUID,settings,pathname);
		this.path = pathname;
	}

	// For remote files
	public NPSFile(String user, String pass, String host, String pathname){
		this.resource = NPSFileManager.getNPSFileResource(user,pass,host,pathname);
		this.path = host + "/" + pathname;
	}
	
	public NPSFile(String user, String pass, String pathname){
		this.resource = NPSFileManager.getNPSFileResource(user,pass,pathname);
		this.path = pathname;
	}
	
	public NPSFile(NPSFile parent, String child){
		// The child is resolved by the parent's resource, so it stays in the same store.
		this.resource = parent.getResource().getChildResource(child);
		this.gadget = parent.getGadget();
		this.path = this.resource.getPath();
	}

	public NPSFile(GadgetInstance gadget){
		this.gadget = gadget;
		this.resource = NPSFileManager.getNPSFileResource(this.gadget);
		this.path = this.resource.getPath();
	}

	/**
	 * With no settings and no GUID, no community directory is appended, so these are the names
	 * directly under the store root.
	 */
	public static String[] getCmDirNames(){
		return NPSFileManager.getNPSCmFileBase(null,null,"/").list();
	}
	
	/**
	 * A deletion failure is logged at level 3 and gives false; entries already removed stay
	 * removed.
	 */
	public static boolean deleteAllCmFiles(ConfigData settings, String comGUID){
		NPSFileResource cmFileBase = NPSFileManager.getNPSCmFileBase(settings,comGUID,"/");
		try{
			return removeDirectory(cmFileBase,settings,comGUID);
		}
		catch (GadgetInstanceException e){
			Debug.log("NPSFile", 3, e);
			return false;
		}
	}

	/**
	 * Deletes files first, recurses into subdirectories, and removes the directory last, since it
	 * must be empty by then. The first failed delete throws Access Denied, so this never returns
	 * false.
	 */
	private static boolean removeDirectory(NPSFileResource dir, ConfigData settings, String comGUID) throws GadgetInstanceException {
		// ensure all children will be removed
		String[] children = dir.list();
		for (int i = 0; i < children.length; i++){
			NPSFileResource child = dir.getChildResource(children[i]);
			if (child.isDirectory()){
				// recursively remove this child as well
				removeDirectory(child,settings,comGUID);
			}
			else if(!child.delete()){
				throw new GadgetInstanceException("Access Denied");
			}
		}
		// all children have been removed
		if(!dir.delete()){
			throw new GadgetInstanceException("Access Denied");
		}
		
		return true;
	}
	
	public String getName() {
		return resource.getName();
	}

	public String getParent() {
		return resource.getParent();
	}

	public String getPath() {
		return resource.getPath();
	}
	
	public String getCanonicalPath(){
		return resource.getCanonicalPath();
	}

	public boolean exists() {
		return resource.exists();
	}
	
	public boolean canRead() {
		return resource.canRead();
	}

	public boolean canWrite(){
		return resource.canWrite();
	}
	
	public boolean isDirectory() {
		return resource.isDirectory();
	}

	public boolean isFile() {
		return resource.isFile();
	}
	
	public boolean isHidden() {
		return resource.isHidden();
	}

	public long lastModified() {
		return resource.lastModified();
	}

	public String[] list() {
		return resource.list();
	}

	/**
	 * Null when list() is null; otherwise one child NPSFile per name.
	 */
	public NPSFile[] listFiles(){
		String[] names = list();
		if(names != null){
			NPSFile[] files = new NPSFile[names.length];
			for(int i = 0; i < names.length; i++){
				files[i] = new NPSFile(this,names[i]);
			}
			return files;
		}
		return null;
	}
	
	public boolean renameTo(NPSFile newPath) {
		return resource.renameTo(newPath.getResource());
	}

	public boolean delete() {
		return resource.delete();
	}

	public long length(){
		return resource.length();
	}
	
	/**
	 * Sums this entry and all its descendants: a directory of length 0 holding files of 10 and 20
	 * bytes and a subdirectory with 5 bytes gives 35. A null listing counts only the entry itself.
	 */
	public long length(boolean includeChildren){
		if(includeChildren && this.isDirectory()){
			NPSFile[] children = this.listFiles();
			if (children==null) return resource.length();
			long total = resource.length();
			for (int i=0; i<children.length; i++){
				total += children[i].length(true);
			}
			return total;
		}
		return resource.length();
	}
	
	public boolean mkdir() {
		return resource.mkdir();
	}

	public boolean mkdirs() {
		return resource.mkdirs();
	}

	public URL toURL() throws MalformedURLException {
		return resource.toURL();
	}

	/**
	 * Equality and hash follow the resource alone, so the gadget and path fields play no part.
	 */
	public int hashCode(){
		return resource.hashCode();
	}
	
	public boolean equals(Object obj){
		if (obj instanceof NPSFile) {
			NPSFile file = (NPSFile)obj;
			return resource.equals(file.getResource());
		}
		return false;
	}
	
	public String toString(){
		return resource.toString();
	}
	
	public NPSFileResource getResource(){
		return resource;
	}
	
	public GadgetInstance getGadget(){
		return gadget;
	}
}
