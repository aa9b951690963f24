/*
 * One named entry of a profile: a value with a description and a privacy policy, stamped with the
 * profile version and signed over its own XML by Profile.updateSignatures.
 */
package com.eltatro.xml;

import java.io.Serializable;

/**
 * a category of the profile
 */
public class Category implements Serializable {
	private String name;
	private String description;
	private String value;
	private String policy; /* superPublic, public, myFriends, yourFriends, private */
	private int version; /* profile version when signed */
	private String signature; /* signature over the XML of this category without signature */

	public Category() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPolicy() {
		return policy;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}
}
