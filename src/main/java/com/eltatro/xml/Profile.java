/*
 * Holds one user's profile: a public key with its SHA-1 hex fingerprint, a collection of named
 * Category entries, and two freshness deadlines. It converts to and from XML through XMLHandler.
 * Every change made through updateCategory, updateCompleteCategory or removeCategory ends in
 * incVersion, which raises the ProfileVersion category and then re-signs all categories through
 * SecurityManager, so each category carries the current version and a signature over its own XML.
 * checkProfile reverses that: the fingerprint must match the key, each category's version must
 * equal the profile version, and each signature must verify against the public key. Policy
 * filtering yields a reduced copy for sharing, and merge folds in another copy's categories by
 * per-category version.
 */
package com.eltatro.xml;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import javax.swing.ImageIcon;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.digest.DigestUtils;

import com.eltatro.security.SecurityManager;

import proximity.config.Config;
import proximity.debug.Debug;

/**
 * the profile of the user
 */
public class Profile implements Serializable {
	private String publicKey; /* cryptographic identifier */
	/**
	 * SHA-1 hex digest of publicKey, set by setPublicKey; checkFingerprint compares it against a
	 * fresh digest of the key.
	 */
	private String fingerprint;
 	/**
 	 * getCategory, getFilteredProfile and checkProfile tolerate null here, but the update, remove
 	 * and signing methods iterate it directly.
 	 */
 	private Collection categories; /* some attributes with other properties */
 	/**
 	 * Absolute deadline in epoch milliseconds; 0 means it was never set, which isFresh treats as
 	 * not fresh.
 	 */
 	private long ttl; /* until when this profile is "fresh" */
 	/**
 	 * Kept so that getLastSeenMillis can recover when the last update happened, as ttl minus this
 	 * interval.
 	 */
 	private int ttlInterval; /* initial ttl interval */
 	private String ipAddress;
 	/**
 	 * When false, isKeepUptodateFresh returns true whatever keepUptodateTtl holds.
 	 */
 	private boolean keepUptodate;
 	/**
 	 * Deadline set by updateKeepUptodateTimestamp; null until that is first called.
 	 */
 	private Date keepUptodateTtl;
	
	/**
	 * Constructor
	 */
	public Profile(){
	}
	/**
	 * getter of publicKey
	 */
	public String getPublicKey() {
		return publicKey;
	}
	/**
	 * setter of publicKey, also sets the fingerprint derived from it
	 */
	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
		// The fingerprint follows each non-null key as its SHA-1 hex digest; a null key leaves the
		// previous fingerprint in place.
		if(publicKey!=null)
			this.setFingerprint(DigestUtils.shaHex(publicKey));
	}
/**
 * delete public key
 */
	public void deletePublicKey() {
		// Only the key is cleared; the fingerprint keeps its value.
		publicKey = null;
        
	}
/**
 * returns finger print
 * @return finger print
 */
	public String getFingerprint() {
		return fingerprint;
	}
/**
 * sets the finger print
 * @param fingerprint fingerprint
 */
	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}
/**
 * get categories
 * @return categories
 */
	public Collection getCategories() {
		return categories;
	}
/**
 * sets categories
 * @param categories category collection
 */
	public void setCategories(Collection categories) {
		this.categories = categories;
	}	
	/**
	 * sets whether it should be kept uptodate
	 * @param keepUptodate boolean status of keepUptodate
	 */
	public void setKeepUptodate(boolean keepUptodate) {
		this.keepUptodate = keepUptodate;
	}
	/**
	 * returns boolean status of keep uptodate
	 * @return boolean status of keepUptodate
	 */
	public boolean getKeepUptodate() {
		return keepUptodate;
	}
	/**
	 * gets IP address
	 * @return IP address
	 */
	public String getIpAddress() {
		return ipAddress;
	}
	/**
	 * sets ipAddress
	 * @param ipAddress ipAddress of type string
	 */
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	/**
	 * returns time interval
	 * @return time interval
	 */
	public int getTtlInterval() {
		return ttlInterval;
	}
	/**
	 * returns category value
	 * @param catStr name of category
	 * @return category value
	 */
	public String getCategoryValue(String catStr) {
		// Returns null both when no category has this name and when the category exists with a
		// null value.
		Category cat = this.getCategory(catStr);
		if (cat != null) {
			return cat.getValue();
		} else {
			return null;
		}		
	}
	/**
	 * returns the category corresponding to the name
	 * @param catStr name of category
	 * @return category value
	 */
	public Category getCategory(String catStr) {
		// Linear scan using compareTo, so matching is exact and case-sensitive, and if names
		// repeat the first match wins.
		if (categories == null) return null;
		for (Iterator iter = this.getCategories().iterator(); iter.hasNext(); ) {
			Category cat = (Category)iter.next();
			if (cat.getName().compareTo(catStr) == 0)
 				return cat;
		}
		return null; 
	}
	/**
	 * Adds or updates category
	 * @param name name of the category
	 * @param policy privacy policy
	 * @param value value of category
	 */
	public void updateCategory(String name, String policy, String value) {
		// Adding and updating both end in incVersion, so each successful call raises the profile
		// version by one and re-signs every category.
		for (Iterator iter = this.getCategories().iterator(); iter.hasNext(); ) {
			Category cat = (Category)iter.next();
			if (cat.getName().compareTo(name) == 0){
				//found -> set policy and value, inc profile version
				cat.setPolicy(policy);
				cat.setValue(value);
				incVersion();
				return;
			}
		}
		//not found -> add new category
		Category cat = new Category();
		cat.setName(name);
		cat.setPolicy(policy);
		cat.setValue(value);
		// Added before incVersion so that updateSignatures reaches and signs the new entry as
		// well.
		this.getCategories().add(cat);
		incVersion();
	}
	/**
	 * Adds or updates complete category
	 * @param name name of category
	 * @param description description of category
	 * @param policy privacy policy
	 * @param value value
	 */
	public void updateCompleteCategory(String name, String description, String policy, String value) {
		// Same add-or-update flow as updateCategory, except the description is also set on both
		// paths.
		for (Iterator iter = this.getCategories().iterator(); iter.hasNext(); ) {
			Category cat = (Category)iter.next();
			if (cat.getName().compareTo(name) == 0){
				//found -> set description, policy and value, inc profile version
				cat.setDescription(description);
				cat.setPolicy(policy);
				cat.setValue(value);
				incVersion();
				return;
			}
		}
		//not found -> add new category
		Category cat = new Category();
		cat.setName(name);
		cat.setDescription(description);
		cat.setPolicy(policy);
		cat.setValue(value);
		this.getCategories().add(cat);
		incVersion();
	}
	/**
	 * Remove the queried category
	 * @param name name of the category
	 */
	public void removeCategory(String name) {
		// Removal goes through the iterator so the collection can change during the scan; only the
		// first match is removed, and the version rises only when something was removed.
		for (Iterator iter = this.getCategories().iterator(); iter.hasNext(); ) {
			Category cat = (Category)iter.next();
			if (cat.getName().compareTo(name) == 0){
				//found -> delete
				iter.remove();
				incVersion();
				return;
			}
		}
	}	
	/**
	 * returns profile in XML format
	 * @return XML
	 */
	public String getXML() {
		// Serializes the whole object, including key, fingerprint, ttl fields and every category.
		return (XMLHandler.getXMLFromObject(this));
	}
	/**
	 * Sets the picture
	 * @param file picture file
	 */
	public void setPicture(File file) {
		//load the file into the buffer
		byte[] picture_buffer;
		// If opening or reading the file throws, the Picture category is left as it was.
		String picture_string = "";
		try {
			// The file's bytes are taken as they are before Base64 encoding.
		    picture_buffer = Files.readAllBytes(file.toPath());
		    //encode picture_buffer to byte[] and convert it to string
		    picture_string = new String(Base64.encodeBase64(picture_buffer));  
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		//add/update category as public
		updateCategory("Picture", "public", picture_string);
	}
	/**
	 * Returns the picture as an icon
	 * @return ImageIcon the picture icon
	 */
	public ImageIcon getPicture() {
		//get picture category
		Category picture_category = getCategory("Picture");
		//if category exists and has value
		if ((picture_category!=null)&&(picture_category.getValue()!=null)) {
			//decode the byte array
			//and create and return icon from bytearray
			//Base64.decodeBase64 requires byte array thus, convert string to byte array
			return new ImageIcon(Base64.decodeBase64(picture_category.getValue().getBytes()));
		} else {
			//if category doesn't exist return error image
			return new ImageIcon("images/nopic.png");
		}
	}
	/**
	 * Sets the freshness deadline to the current time plus the given interval
	 * basically it is the process whereby the profile is "updated"
	 * @param  ttlInterval time interval
	 */
	public void updateLastPublishTimestamp(int ttlInterval){
		// The deadline is now plus ttlInterval milliseconds; for example, an interval of 30000 set
		// at time T gives ttl = T + 30000, and isFresh holds until then.
		Calendar now = Calendar.getInstance();
		now.add(Calendar.MILLISECOND, ttlInterval);
				
		this.ttl = now.getTimeInMillis();
		this.ttlInterval = ttlInterval;
	}
	
	/**
	 * Same idea as updateLastPublishTimestamp, but the deadline is stored as a Date in
	 * keepUptodateTtl, and no interval is kept.
	 */
	public void updateKeepUptodateTimestamp(int keepUptodateInterval){
		Calendar now = Calendar.getInstance();
		now.add(Calendar.MILLISECOND, keepUptodateInterval);
				
		this.keepUptodateTtl = now.getTime();
	}
	
	public void updateKeepUptodateTimestamp(){
		// Uses the configured default interval from Config.
		updateKeepUptodateTimestamp(Config.keepUptodateTtl);
	}
	/**
	 * Do we "have" an updated version of this profile, or have we been able to "contact" per through this interval?
	 * @return result of freshning
	 */
	public boolean isFresh(){
		// A ttl of 0 means updateLastPublishTimestamp has never run on this object.
		if (ttl==0)  {
			return false;
		} else if (ttl > Calendar.getInstance().getTimeInMillis()){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Three outcomes: with keepUptodate off it returns true; with it on and no deadline yet it
	 * returns false; otherwise it is true only while keepUptodateTtl lies after the current time.
	 */
	public boolean isKeepUptodateFresh(){
		Calendar now;
		if (keepUptodate) {
			if (keepUptodateTtl == null) {
				return false;
			} else {
				now = Calendar.getInstance();
				if (keepUptodateTtl.after(now.getTime())) {
					return true;
				} else {
					return false;
				}
			}
		} else {
			return true;
		}
	}
	/**
	 * returns the profile version
	 * @return profile version
	 */
	public int getVersion(){
		// The version is stored as a string in the ProfileVersion category; a missing category or
		// null value gives 0, and a non-numeric value makes parseInt throw NumberFormatException.
		String versionStr = getCategoryValue("ProfileVersion"); 
		if (versionStr == null)
			return 0;
		return Integer.parseInt(versionStr);
	}
	/**
	 * increases the profile version
	 */
	public void incVersion(){
		// The first call creates ProfileVersion at "1" with policy superPublic; later calls parse
		// the value and add one, so "4" becomes "5".
		Category category = getCategory("ProfileVersion");
		if (category != null)
			Debug.println("Profile:incVersion: old version = " + category.getValue());
		if (category == null) {
			category = new Category();
			category.setName("ProfileVersion");
			category.setPolicy("superPublic");
			category.setValue("1");
			this.getCategories().add(category);
		} else {
			String versionStr = category.getValue(); 
			int version = Integer.parseInt(versionStr) + 1;
			category.setValue(Integer.toString(version));
			// The old signature covered the old value, so it is dropped before signing afresh.
			category.setSignature(null);
		}		
		if (category != null)
			Debug.println("Profile:incVersion: new version = " + category.getValue());
		// This must follow the version change, because updateSignatures stamps every category,
		// ProfileVersion included, with the new version before signing.
		updateSignatures();
		if (category != null)
			Debug.println("Profile:incVersion: new version after updateSignatures = " + category.getValue());
	}
	/**
	 * re-signs every category with the current profile version
	 */
	public void updateSignatures(){
			// Each category is stamped with the profile version, and its signature is nulled
			// before serializing so that the signed XML never contains a signature; checkProfile
			// rebuilds the same unsigned XML to verify.
			for (Iterator iter = this.getCategories().iterator(); iter.hasNext(); ) {
				Category cat = (Category)iter.next();
				cat.setVersion(this.getVersion());
				cat.setSignature(null);
				cat.setSignature(SecurityManager.getSignature(XMLHandler.getXMLFromObject(cat))); 	
			}
	}
	/**
	 * get the friends map
	 * @return Map mapping users to their profiles
	 */
	public Map getFriends() {
		// The Friends value is a space-separated list of fingerprints; each maps to whatever
		// ProfileStore.getProfile returns, which is null for a fingerprint the store does not
		// know.
		Map friend_profiles = new HashMap();
		//load single column id string of friends
		String friend_id_str = this.getCategoryValue("Friends");
		if (friend_id_str ==null) return friend_profiles;
		//split id colums into array using space as splitting char
		String[] friend_id = friend_id_str.trim().split(" ");
		//go through friend ids, load profiles and put (id, profile) into friend_profiles hash
		for (int i = 0; i<friend_id.length;i++ ) {
			// Consecutive spaces produce empty pieces after split; for example "a  b" splits to a,
			// "", b, and the empty piece is skipped here.
			if (!friend_id[i].isEmpty())
				friend_profiles.put(friend_id[i], ProfileStore.getProfile(friend_id[i]));
		}
		return friend_profiles;
		
	}
	/**
	 * returns the user name
	 * @return name of user
	 */
	public String getName(){
		// Falls back to a fixed placeholder, so this never returns null.
		String name = this.getCategoryValue("UserName");
		if (name == null)
			return "*** no name ***";
		return name;
	}
	
	/**
	 * getFilteredXML(policy_str)
	 * creates String from profile representation with only given policies
	 * @param policy_str space separated policies to keep
	 * @return XML corresponding to the filtered profile, null on error
	 */
	public String getFilteredXML(String policy_str) {
		// Policies are split on single spaces into a set, and a category is kept only if its
		// policy equals one entry exactly. Any exception, including one from a null categories
		// collection, is printed and leaves the result null.
		String retStr = null;
		
		//split policy into set
		HashSet<String> policies = new HashSet<String>(Arrays.asList(policy_str.split(" ")));
		try {
			//create new empty profile
			Profile filtered_profile = new Profile();
			filtered_profile.setPublicKey(this.getPublicKey());
			// This overwrites the digest that setPublicKey just computed, so the copy carries this
			// profile's stored fingerprint; ttl and keep-up-to-date fields stay at their defaults.
			filtered_profile.setFingerprint(this.getFingerprint());
			filtered_profile.setCategories(new ArrayList());

			//fill filtered profile with authorized fields only
			for (Iterator iter = this.getCategories().iterator(); iter.hasNext(); ) {
				Category cat = (Category)iter.next();
				if (policies.contains(cat.getPolicy())){
					// The kept Category objects are the same instances as in this profile, not
					// copies.
					filtered_profile.categories.add(cat);
				}
			}
			retStr = filtered_profile.getXML();   
		} catch (Exception e) {
			e.printStackTrace();
		}  
		return retStr;
	}
	
	/**
	 * getFilteredProfile(policy_str)
	 * creates profile snapshot with only given policies
	 * @param policy_str space separated policies to keep
	 * @return Profile
	 */
	public Profile getFilteredProfile(String policy_str) {
		// Same filter as getFilteredXML but returns the Profile itself; a null categories
		// collection gives an empty copy instead of an error.
		Profile filtered_profile = null;
		
		//split policy into set
		HashSet<String> policies = new HashSet<String>(Arrays.asList(policy_str.split(" ")));
		try {

			//create new empty profile
			filtered_profile = new Profile();
			filtered_profile.setPublicKey(this.getPublicKey());
			filtered_profile.setFingerprint(this.getFingerprint());
			filtered_profile.setCategories(new ArrayList());
			if (this.getCategories() == null) return filtered_profile;
			//fill filtered profile with authorized fields only
			for (Iterator iter = this.getCategories().iterator(); iter.hasNext(); ) {
				Category cat = (Category)iter.next();
				if (policies.contains(cat.getPolicy())){
					filtered_profile.categories.add(cat);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  
		return filtered_profile;
	}
	/**
	 * creates Profile representation from XML
	 * @param xmlProfile
	 * @return Profile
	 */
	public static Profile getProfileFromXML(String xmlProfile) {
		// Casts whatever object XMLHandler decodes, so XML for another type throws
		// ClassCastException.
		return (Profile)XMLHandler.getObjectFromXML(xmlProfile);
	}
	
	/**
	 * Checks the fingerprint first, then each category's version against the profile version, then
	 * its signature. The signature is taken out while the category's XML is rebuilt, matching how
	 * updateSignatures signed it, and is put back after the check.
	 */
	public boolean checkProfile() {
		if(!checkFingerprint()) return false;
		int version = this.getVersion();
		//check Signatures of all categories
		//first check if signatures are for the same version as profile
		//then check if signatures match
		if(this.categories==null) return true;// if there are no categories, then no verification required
		for (Iterator iter = this.categories.iterator(); iter.hasNext(); ) {
			Category cat = (Category)iter.next();
			if (cat.getVersion() != version){
				// if versions dont match, then profile is not the latest version 
				return false;
			}
			String signature = cat.getSignature();
			cat.setSignature(null);
			if (signature == null) { 
				return false;
			}
			if (!SecurityManager.checkSignature(XMLHandler.getXMLFromObject(cat), signature, this.publicKey)) {
				cat.setSignature(signature);
				return false;
			}
			cat.setSignature(signature);
			
		}
		return true;
	}
	
	public boolean checkFingerprint() {
		// The stored fingerprint must equal the SHA-1 hex of the current key; a key set through
		// setPublicKey always passes, and a missing key or fingerprint fails.
		if (this.publicKey != null && DigestUtils.shaHex(this.publicKey).equals(this.fingerprint)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * merge two profiles based on their categories
	 * @param profile based on which fields merged
	 */
	public void merge(Profile profile) {			
		// Categories absent here are added as they are. For names present in both profiles, the
		// incoming one replaces the local one only if its version is strictly higher: local 3 with
		// incoming 4 is replaced, while 4 with 4 keeps the local one. No version bump or
		// re-signing happens here.
		if (profile.getCategories() == null) return;
		
		for (Iterator iter = profile.getCategories().iterator(); iter.hasNext();) {
			Category newCategory = (Category)iter.next();
			Category oldCategory = this.getCategory(newCategory.getName());
			if (oldCategory != null) { //if category already existing in this profile
				if (newCategory.getVersion() > oldCategory.getVersion()) { //if sent (new) category is more fresh, keep it
                    this.categories.remove(oldCategory);
                    this.categories.add(newCategory);
                }
			} else { //if category not existing in this profile
				this.categories.add(newCategory);
			}
		}
	}
	
	public boolean isFriend(String fingerPrint){
		// Rebuilds the friends map on each call, which also looks up every friend's profile
		// through ProfileStore.
		if (getFriends().containsKey(fingerPrint)) {
			Debug.println("Profile:isMyFriend: "+fingerPrint+" is friend of "+this.fingerprint);
			return true;
		} else {
			Debug.println("Profile:isMyFriend: "+fingerPrint+" is NOT friend of "+this.fingerprint);
			return false;
		}
	}
	
	public long getLastSeenMillis(){
		if (isFresh()){
			// ttl minus ttlInterval is when updateLastPublishTimestamp last ran. For example, with
			// ttl = T+30000, an interval of 30000 and now at T+5000, the result is 5000 ms; -1
			// means not fresh.
			return Calendar.getInstance().getTimeInMillis() - (ttl-ttlInterval);
		} else {
			return -1;
		}
	}
}
