/*
 * Adapts a java.security.MessageDigest to the Digest interface. Every update and digest call
 * passes through to the wrapped instance, so its JCA state, including the reset after each digest,
 * is the adapter's state.
 */
package com.elrorio.digest;

import com.elrorio.util.Preconditions;

import java.security.MessageDigest;

public class MessageDigestAdapter implements Digest {

	/**
	 * The lookup can throw NoSuchAlgorithmException or NoSuchProviderException, declared here as
	 * Exception.
	 */
	public static MessageDigestAdapter create(String algorithm, String provider) throws Exception {
		String name = provider;
		MessageDigest instance;
		if(!Md5Digest.legacyMode) {
			// A non-null provider ties the lookup to that provider. With null, the algorithm name
			// alone is searched across the installed providers.
			instance = (name != null) ? MessageDigest.getInstance(algorithm, provider) : MessageDigest.getInstance(name = algorithm);
		} else {
			instance = MessageDigest.getInstance(name);
		}
		MessageDigest digest = instance;
		return new MessageDigestAdapter(digest);
	}
	
	private final MessageDigest messageDigest;	
	
	public MessageDigestAdapter(MessageDigest messageDigest) {
		Preconditions.checkNotNull(messageDigest);
		this.messageDigest = messageDigest;
	}
	
	@Override
	public int getDigestLength() {
		// The length comes from the wrapped instance, not a fixed value.
		return messageDigest.getDigestLength();
	}
	
	@Override
	public Digest reset() {
		messageDigest.reset();
		return this;
	}
	
	@Override
	public Digest update(byte value) {
		messageDigest.update(value);
		return this;
	}
	
	@Override
	public Digest update(byte[] input) {
		messageDigest.update(input);
		return this;
	}
	
	@Override
	public Digest update(byte[] input, int offset, int length) {
		messageDigest.update(input, offset, length);
		return this;
	}
	
	@Override
	public byte[] digest() {
		return messageDigest.digest();
	}
	
	@Override
	public byte[] digest(byte[] input) {
		return messageDigest.digest(input);
	}
	
	@Override
	public byte[] digest(byte[] input, int offset, int length) {
		// This equals MessageDigest.digest(input, offset, len) semantics: the range is added to
		// any earlier input and the digest is then completed and reset.
		update(input, offset, length);
		return messageDigest.digest();
	}

	@Override
	public String toString() {
		// The label shows the wrapped instance's algorithm name.
		return prefix + messageDigest.getAlgorithm() + '}';
	}
	
	private static final String prefix;
	
	// Decodes the XOR-masked string constant.
	static {
		char[] chars = "".toCharArray();
		for(int i = 0, j = chars.length; i < j; i++)
			switch(i % 5) {
			case 0: chars[i] = (char) (chars[i] ^ 'W'); break;
			case 1: chars[i] = (char) (chars[i] ^ 0x27); break;
			case 2: chars[i] = (char) (chars[i] ^ 'P'); break;
			case 3: chars[i] = (char) (chars[i] ^ '-'); break;
			default: chars[i] = (char) (chars[i] ^ '{');
			}
		prefix = new String(chars).intern();
	}

}
