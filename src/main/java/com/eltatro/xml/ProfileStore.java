/*
 * Keeps the local user's profile and a map of other users' profiles keyed by fingerprint, both in
 * static state filled by a static initializer. On class load it reads profile.xml, attaches the
 * local public key, gives the profile a first version if it has none and re-signs it, then loads
 * each .xml file under profiles/ that passes checkProfile. getInfo classifies a fingerprint as
 * mine, fresh, non-fresh or unknown, and getProfile and the is* helpers test those codes with bit
 * masks. Received profiles enter through addPeopleProfile, which verifies them, then replaces or
 * merges, and writes the result to profiles/<fingerprint>.xml; friend changes rewrite the Friends
 * category and save profile.xml.
 */
package com.eltatro.xml;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.eltatro.security.SecurityManager;

import proximity.config.Config;
import proximity.debug.Debug;

/**
 * profile store
 */
public class ProfileStore {
	private static Profile profile = null;
	private static Map peopleProfiles = null;
	public static int UNKNOWN_PROFILE = 0;
	public static int MY_PROFILE = 1;
	public static int FRESH_PROFILE = 2;
	public static int NONFRESH_PROFILE = 4;
	/**
	 * The codes are bits: MY 1, FRESH 2, NONFRESH 4, and KNOWN 7 is their union, so info &
	 * KNOWN_PROFILE is non-zero for mine, fresh and non-fresh alike.
	 */
	public static int KNOWN_PROFILE = 7;


/**
 * constructor
 */
	public ProfileStore(){
	}
	static {
		profile = (Profile)XMLHandler.getObjectFromXMLFile(Constants.PROFILE_FILENAME);
		// The key always comes from SecurityManager and replaces whatever the file held, and the
		// fingerprint is recomputed from it.
		profile.setPublicKey(SecurityManager.getPublicKey());
		// A version of 0 means there is no ProfileVersion category; incVersion creates it at 1 and
		// the profile is saved.
		if (profile.getVersion()==0){
			profile.incVersion();
			storeMyProfile();
		}
		// Re-signs every category even for a loaded profile, so the signatures fit the key set
		// just above.
		profile.updateSignatures();
	
		//create peopleProfiles and load profiles in it
		peopleProfiles = new HashMap();
		File dir = new File(Constants.DIR);
		//array of names of profiles
		String[] profs = dir.list();
		// File.list returns null when the directory is missing or cannot be read; the directory is
		// then created and no profiles are loaded.
		if(profs == null){
			dir.mkdir();
		} else {
			for (int i = 0; i < profs.length; i++){
				String fileName = profs[i];
				//if not an xml file: ignore
				if (!fileName.matches(".*xml$")){
					Debug.println("ProfileStore: "+fileName+" is ignored");
					continue;
				}
				//load the stored profile
				Profile storedProfile = (Profile)XMLHandler.getObjectFromXMLFile(Constants.DIR+fileName);
				//if a correct profile
				if (storedProfile.checkProfile()) {
					String fingerPrint = storedProfile.getFingerprint();
					Debug.println("ProfileStore: loading profile for "+fingerPrint);
					peopleProfiles.put(fingerPrint, storedProfile);
				} else {
					Debug.println("ProfileStore: incorrect profile for "+storedProfile.getFingerprint());
				}
			}
		}
	}
	/**
	 * method to get the user profile
	 * returns the profile of the user
	 * @return Profile 
	 */
	public static Profile getMyProfile(){
		return profile;
	}
	/**
	 * adds people profiles 
	 * @param rcvdProfile the profile to be added
	 */
	public static void addPeopleProfile(Profile rcvdProfile){
		// check whether profile of interest or not
		String fingerprint = rcvdProfile.getFingerprint();
		// The user's own fingerprint returns at once, so the local profile is never replaced by a
		// received copy.
		if (isMine(fingerprint)) {
			return;
		}
		if (rcvdProfile.checkProfile()) {
			Profile localProfile = getProfile(fingerprint); 
			// New profiles get helloFrequency times helloScheduleSize as their freshness interval;
			// known ones keep their previous interval.
			int ttlInterval = Config.helloFrequency*Config.helloScheduleSize;
			if (localProfile != null){
				ttlInterval = localProfile.getTtlInterval();
			}
			// A higher version replaces the local copy and restarts its freshness; equal versions
			// are merged and leave ttl unchanged; a lower one is ignored.
			if (localProfile == null || rcvdProfile.getVersion() > localProfile.getVersion()){
				// unknown profile or newer version: replace the local one
				rcvdProfile.updateLastPublishTimestamp(ttlInterval);
				rcvdProfile.setKeepUptodate(Config.defaultKeepUptodate);
				peopleProfiles.put(rcvdProfile.getFingerprint(), rcvdProfile);
				XMLHandler.storeObjectInXMLFile(rcvdProfile, Constants.DIR+rcvdProfile.getFingerprint()+".xml");
			} else if (rcvdProfile.getVersion() == localProfile.getVersion()) {
				// both are same version: merge categories into the local profile
				localProfile.merge(rcvdProfile);
				XMLHandler.storeObjectInXMLFile(localProfile, Constants.DIR+localProfile.getFingerprint()+".xml");
			}
			
		} else {
			//invalid profile: ignore it
			Debug.println("ProfileStore:addPeopleProfile: bad update for "+rcvdProfile.getFingerprint());
		}
	}
	/**
	 * stores the known profile of a person
	 * @param fingerPrint fingerprint of the profile to be stored
	 */
	public static void updatePeopleProfile(String fingerPrint){
        // getProfile also returns the user's own profile for the own fingerprint, so that profile
        // would be written under profiles/ too.
        Profile profile = getProfile(fingerPrint);
        if(profile != null){
			XMLHandler.storeObjectInXMLFile(profile, Constants.DIR+profile.getFingerprint()+".xml");
		}
		else{
			//unknown profile: nothing to store
            Debug.println("ProfileStore:updatePeopleProfile: bad update for "+fingerPrint);
		}
	}	
	/**
	 * get profiles of the people
	 * @return Map Map containing profiles
	 */
	public static Map getPeopleProfiles(){
		return peopleProfiles;
	}
	/**
	 * storing the user profile
	 * @param profile profile to be stored
	 */
	public static void storeMyProfile(Profile profile){
		// Replaces the in-memory profile, re-attaches the local key, raises the version (which
		// re-signs every category) and writes profile.xml.
		ProfileStore.profile = profile;
		profile.setPublicKey(SecurityManager.getPublicKey());
		profile.incVersion();
		XMLHandler.storeObjectInXMLFile(profile, Constants.PROFILE_FILENAME);
	}
	/**
	 * stores the user profile
	 */
	public static void storeMyProfile(){
		// Writes the profile as it is, with no version bump or re-signing; category updates made
		// through Profile have already bumped it.
		XMLHandler.storeObjectInXMLFile(profile, Constants.PROFILE_FILENAME);
	}
	
	/**
	 * getInfo(Str fingerprint)
	 * What do we know about this user? requests read-only access
	 * @param fingerPrint of the user
	 * @return info about the user
	 */
	public static int getInfo(String fingerPrint){
		// Checks the own fingerprint first, then membership in the map, then isFresh of the stored
		// profile.
		if (getMyProfile().getFingerprint().compareTo(fingerPrint) == 0)
		{
			return ProfileStore.MY_PROFILE;
		} else {
		
			// Check if it is a known profile. 
			if (getPeopleProfiles().containsKey(fingerPrint)) 
			{
				if (((Profile)getPeopleProfiles().get(fingerPrint)).isFresh()){
					return ProfileStore.FRESH_PROFILE;
				} else {
					return ProfileStore.NONFRESH_PROFILE;
				}
			} else {
				return ProfileStore.UNKNOWN_PROFILE;
			}
		}
	}
	/**
	 * getProfile(String fingerprint);
	 * returns Profile object corresponding to a user
	 * using getInfo is recommended
	 * @param fingerPrint fingerprint of user
	 * @return Profile corresponding to user
	 */
	public static Profile getProfile(String fingerPrint){
		// For example, a known non-fresh profile gives 4: 4 & 1 is 0 and 4 & 7 is 4, so the map
		// entry is returned; unknown gives 0 and therefore null.
		int info = getInfo(fingerPrint); 
		if ((info & ProfileStore.MY_PROFILE) != 0 ){
			return getMyProfile();
		} else {
			if ((info & ProfileStore.KNOWN_PROFILE) != 0 ){
				return (Profile)getPeopleProfiles().get(fingerPrint);
			} else {
				return null;
			}
		}
	}
	
	/**
	 * add a user as a friend
	 * @param fingerPrint fingerPrint of user
	 */
	public static void addFriend(String fingerPrint) {
		Debug.println("ProfileStore:addFriend: fingerprint: "+fingerPrint);
		// The new fingerprint is appended to the space-separated Friends value; getFriends later
		// collapses repeated ids into one map key. updateCategory bumps the version, and
		// storeMyProfile then saves it.
		Map friends = getMyProfile().getFriends();
		//if no friends yet
		if (friends == null  || friends.size()==0)
		{
			getMyProfile().updateCategory("Friends", "public", fingerPrint);	
		//if there are already friends
		} else {
			getMyProfile().updateCategory("Friends", "public", getMyProfile().getCategory("Friends").getValue() + " "+ fingerPrint);
		}
		storeMyProfile();
	}
	
	/**
	 * remove a user as a friend
	 * @param fingerPrint fingerPrint of user
	 */
	public static void removeFriend(String fingerPrint) {
		//get friend hash: every friend = (fingerPrint=> info)
		Map friends = getMyProfile().getFriends();
		//only if there are friends and the specified friend is in the friend list
		if (friends != null && friends.size()!=0 && friends.containsKey(fingerPrint)) {
			//redo friendhash except specified friend
			//create new string(id1 id2 ....)  of remaining friends
			String friendsStr = "";
			// The list is rebuilt from the map's keys, so HashMap order applies and repeated or
			// empty ids drop out; removing b from "a b c" gives a and c in some order.
			for (Iterator iter = friends.keySet().iterator(); iter.hasNext(); )
			{
				String fingerPrintFriend = (String)iter.next();
				if (fingerPrintFriend.compareTo(fingerPrint) != 0)
				{
					friendsStr += " "+fingerPrintFriend;	
				}
			}
			getMyProfile().updateCategory("Friends", "public", friendsStr.trim());
		}
	
		// The profile is saved even when nothing was removed.
		storeMyProfile();
	}
	
	/**
	 * check whether this is one of the owner's own profiles
	 * @param fingerPrint fingerPrint corresponding to owner 
	 * @return boolean checks whether is mine or not
	 */
	public static boolean isMine(String fingerPrint){
		// A non-zero result from getInfo & MY_PROFILE means the code was exactly MY_PROFILE.
		if ((getInfo(fingerPrint) & MY_PROFILE ) != 0){
			return true;
		} else {
			return false;
		}
	}
	/**
	 * check whether we know something about this id
	 * @param fingerPrint fingerPrint corresponding to user 
	 * @return boolean checks whether known or not
	 */
	public static boolean isKnown(String fingerPrint){
		// True for the user's own profile as well as for any profile in the map.
		if ((getInfo(fingerPrint) & KNOWN_PROFILE ) != 0){
			return true;
		} else {
			return false;
		}
	}
	/**
	 * check whether we know almost correct details of the user
	 * @param fingerPrint fingerPrint corresponding to user 
	 * @return boolean checks whether fresh or not
	 */
	public static boolean isFresh(String fingerPrint){
		// The user's own fingerprint always counts as fresh; any other fingerprint needs the FRESH
		// bit from getInfo.
		if ( (!(isMine(fingerPrint))) && ((getInfo(fingerPrint) & FRESH_PROFILE) == 0)){
			return false;
		} else {
			return true;
		}
	}
	/**
	 * checks whether the local copy is at least as recent as the given profile
	 * @param profile profile in dispute 
	 * @return boolean checks availability
	 */
	public static boolean isLocalFresh(Profile profile) {
		// The own profile is always treated as current, and an unknown one never is; otherwise the
		// local version must be at least the given one.
		if (isMine(profile.getFingerprint())) {
			return true;
		} else {	
	        Profile localProfile = getProfile(profile.getFingerprint());
	        if ( localProfile == null ) return false;
	        if ( localProfile.getVersion() < profile.getVersion()) {
	        	return false;
	        } else {
	        	return true;
	        }
		}
		
	}
	/**
	 * is this profile in owner's friend list?
	 * @param fingerPrint fingerPrint corresponding to the person 
	 * @return boolean checks whether is friend or not
	 */
	public static boolean isMyFriend(String fingerPrint){
		// Each call rebuilds the friends map from the Friends category of the local profile.
		if ( (profile != null) && (profile.getFriends().containsKey(fingerPrint)) ){
			Debug.println("ProfileStore:isMyFriend: "+fingerPrint+" is my friend");
			return true;
		} else {
			Debug.println("ProfileStore:isMyFriend: "+fingerPrint+" is NOT my friend");
			return false;
		}
	}
}
