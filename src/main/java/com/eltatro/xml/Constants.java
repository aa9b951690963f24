package com.eltatro.xml;

public interface Constants {
    
    /**
     * Directory where the profiles are stored
     */
    public static final String DIR = "profiles/";

    /** 
     * File that will store our profile 
     */ 
    public static final String PROFILE_FILENAME = "profile.xml"; 

    /** 
     * File that will store the mapping for unmarshalling XML 
     */ 
    public static final String XML_MAPPING_FILENAME = "profile-mapping.xml"; 
    
    public static final String POLICY_PUBLIC = "public";
    public static final String POLICY_PRIVATE = "private";
    public static final String POLICY_MY_FRIENDS = "myFriends";
    public static final String POLICY_YOUR_FRIENDS = "yourFriends";
    
    public static final int CATEGORY_FIELD_NAME = 0;
    public static final int CATEGORY_FIELD_DESCRIPTION = 1;
    public static final int CATEGORY_FIELD_VALUE = 2;
    public static final int CATEGORY_FIELD_POLICY = 3;
    public static final String[] CATEGORY_FIELDS = {"Name", "Description", "Value", "Policy"};
}
