package com.eltatro.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Base64;

import org.junit.Test;

import com.eltatro.security.SecTest;
import com.eltatro.security.SymmetricCrypter;

/**
 * The programs of the security and xml packages, and the own and received profiles across starts.
 * Runs in target/test-run, which the build fills with profile.xml and profile-mapping.xml.
 */
public class ProfileStoreTest {

	/** runs a main method and returns what it printed */
	static String output(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString();
	}

	/** calls a public method by name on target (a class for a static method) */
	static Object call(Object target, String method, Object... args) throws Exception {
		Class type = target instanceof Class ? (Class) target : target.getClass();
		for (java.lang.reflect.Method m : type.getMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length)
				return m.invoke(target, args);
		throw new NoSuchMethodException(method);
	}

	/** ProfileStore as a new start of the program in this working directory loads it */
	static Class nextStart() throws Exception {
		String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
		URL[] urls = new URL[path.length];
		for (int i = 0; i < path.length; i++)
			urls[i] = new File(path[i]).toURI().toURL();
		ClassLoader loader = new URLClassLoader(urls, ClassLoader.getPlatformClassLoader());
		return Class.forName("com.eltatro.xml.ProfileStore", true, loader);
	}

	@Test
	public void secTestPrintsThePlaintexts() {
		String out = output(() -> SecTest.main(new String[0]));
		assertEquals(2, out.split("Plaintext: Just a test!\n", -1).length - 1);
		assertTrue(out.contains("Plaintext: ****************\n"));
	}

	@Test
	public void testXMLRoundTripsEveryMessage() {
		String out = output(() -> TestXML.main(new String[0]));
		String fingerprint = ProfileStore.getMyProfile().getFingerprint();
		assertTrue(out.contains("DestinationFingerprint: " + fingerprint));
		assertTrue(out.endsWith("Plaintext: Just a test!\n"));
	}

	@Test
	public void secondStartKeepsTheFingerprint() throws Exception {
		Object profile = call(nextStart(), "getMyProfile");
		assertEquals(ProfileStore.getMyProfile().getFingerprint(), call(profile, "getFingerprint"));
	}

	/** the own profile of another peer, made by running TestXML in a working directory of its own */
	static Profile otherPeer() throws Exception {
		File dir = new File("peer");
		dir.mkdirs();
		for (String name : new String[] { "profile.xml", "profile-mapping.xml" })
			Files.copy(new File("../../" + name).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		runPeer("com.eltatro.xml.TestXML");
		return (Profile) XMLHandler.getObjectFromXMLFile("peer/profile.xml");
	}

	/** runs a main class in the working directory of the other peer */
	static void runPeer(String main) throws Exception {
		Process peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), main).directory(new File("peer"))
				.redirectErrorStream(true).redirectOutput(new File("peer", "out.txt")).start();
		assertEquals(0, peer.waitFor());
	}

	/** as the other peer: a change of its own profile, which raises its version */
	public static void main(String[] args) {
		ProfileStore.getMyProfile().updateCategory("Phone", "public", "555 0199");
		ProfileStore.storeMyProfile();
	}

	@Test
	public void receivedProfileIsVerifiedStoredAndReloaded() throws Exception {
		// a new peer on every run, so that one stored by an earlier run is not already known
		new File("peer/public.key").delete();
		new File("peer/private.key").delete();
		Profile forged = otherPeer();
		forged.getCategory("UserName").setValue("Mallory");
		ProfileStore.addPeopleProfile(forged);
		assertFalse(ProfileStore.isKnown(forged.getFingerprint()));

		Profile peer = otherPeer();
		assertFalse(peer.getFingerprint().equals(ProfileStore.getMyProfile().getFingerprint()));
		ProfileStore.addPeopleProfile(peer);
		assertTrue(new File("profiles/" + peer.getFingerprint() + ".xml").exists());
		assertEquals(Boolean.TRUE, call(nextStart(), "isKnown", peer.getFingerprint()));
	}

	/** the own profile's answer to a GetProfileMsg from the given peer */
	static GetProfileResponseMsg answerTo(String peer) {
		String msg = GetProfileResponseMsg.getProfileResponseMsg(ProfileStore.getMyProfile().getFingerprint(), peer);
		return (GetProfileResponseMsg) XMLHandler.getObjectFromXML(msg);
	}

	/** the profile in the answer as the other peer reads it, with its private key */
	static Profile readAsPeer(GetProfileResponseMsg answer) throws Exception {
		String xml = new String(Base64.decodeBase64(answer.getEncryptedProfile().getBytes()));
		if (answer.getSharedKey() != null) {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(
					Base64.decodeBase64(Files.readAllBytes(new File("peer/private.key").toPath())))));
			String key = new String(rsa.doFinal(Base64.decodeBase64(answer.getSharedKey().getBytes())));
			xml = new SymmetricCrypter(key).decrypt(xml);
		}
		return Profile.getProfileFromXML(xml);
	}

	@Test
	public void myFriendsCategoryGoesOnlyToAFriend() throws Exception {
		Profile peer = otherPeer();
		ProfileStore.addPeopleProfile(peer);
		String friend = peer.getFingerprint();
		ProfileStore.getMyProfile().updateCategory("Phone", "myFriends", "555 0100");
		assertNull(readAsPeer(answerTo(friend)).getCategory("Phone"));
		ProfileStore.addFriend(friend);
		GetProfileResponseMsg answer = answerTo(friend);
		// encrypted for the friend: a peer that overhears it reads nothing
		assertNull(answer.getProfile());
		assertEquals("555 0100", readAsPeer(answer).getCategoryValue("Phone"));
		ProfileStore.removeFriend(friend);
		assertNull(readAsPeer(answerTo(friend)).getCategory("Phone"));
	}

	@Test
	public void anOlderVersionLeavesTheNewerStoredProfile() throws Exception {
		Profile older = otherPeer();
		runPeer("com.eltatro.xml.ProfileStoreTest");
		Profile newer = (Profile) XMLHandler.getObjectFromXMLFile("peer/profile.xml");
		assertTrue(newer.getVersion() > older.getVersion());
		ProfileStore.addPeopleProfile(newer);
		ProfileStore.addPeopleProfile(older);
		String stored = "profiles/" + newer.getFingerprint() + ".xml";
		assertEquals(newer.getVersion(), ProfileStore.getProfile(newer.getFingerprint()).getVersion());
		assertEquals(newer.getVersion(), ((Profile) XMLHandler.getObjectFromXMLFile(stored)).getVersion());
	}
}
