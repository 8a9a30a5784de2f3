/*
 * Holds a file's attribute set as immutable public fields, where a null field means the value is
 * absent. The factory methods build mostly empty sets through the ten-argument constructor. That
 * constructor reduces the FileType to its code, leaves every nanosecond field null and delegates
 * to the full constructor. Getters turn absent values into defaults and scale stored times by
 * TIME_FACTOR, while toString prints every raw field after a label taken from STRINGS.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.util.Clock;
import com.elrorio.util.Preconditions;
import com.elrorio.util.unixls.PosixFilePermissions;
import com.elrorio.util.unixls.UnixFileType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class FileAttributes {
	/**
	 * Scale between stored times and what the time getters return: getters multiply by it and
	 * attributesFor(long) divides by it, so 1500 passed in is stored as 1 and read back as 1000.
	 */
	public static final long TIME_FACTOR = 1000;
	
	/**
	 * Numeric type code; the ten-argument constructor stores FileType.code here and type() maps it
	 * back through FileType.unixFileTypeFor.
	 */
	public final int type;
	public final Long size;
	
	public final String owner;
	public final String group;
	
	public final PosixFilePermissions permissions;

	public final Long accessTime;
	public final Integer accessTimeNanos;
	
	public final Long createTime;
	public final Integer createTimeNanos;
	
	public final Long modificationTime;
	public final Integer modificationTimeNanos;
	
	public final Acl[] acls;
	
	public final Map<String, String> extendedData;
	
	/**
	 * Filled once by the static block; toString reads these by fixed indices in a non-sequential
	 * order, so entries must stay at the positions toString expects.
	 */
	private static final String[] STRINGS;
	
	// Unmasks the XOR-encoded labels used by toString()
	static {
		String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "" };
		STRINGS = new String[encoded.length];
		for (int index = 0; index < encoded.length; index++) {
			char[] chars = encoded[index].toCharArray();
			for (int i = 0; i < chars.length; i++) {
				int key;
				// The key depends only on the character position modulo five, so five values
				// repeat along each label, and because XOR undoes itself the same key sequence
				// restores the text.
				switch (i % 5) {
				case 0:
					key = 69;
					break;
				case 1:
					key = 79;
					break;
				case 2:
					key = 68;
					break;
				case 3:
					key = 117;
					break;
				default:
					key = 67;
					break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			// Interning lets equal labels share one instance.
			STRINGS[index] = new String(chars).intern();
		}
	}
	
	/**
	 * Type is unknown and every optional field is null; extendedData gets a new map because the
	 * constructor rejects null there.
	 */
	public static FileAttributes empty() {
		return new FileAttributes(FileType.SSH_FILEXFER_TYPE_UNKNOWN, null, null, null, null, null, null, null, null, new HashMap<String, String>());
	}
	
	/**
	 * Integer division drops the remainder, so modificationTime() later returns the input rounded
	 * down to a multiple of TIME_FACTOR.
	 */
	public static FileAttributes attributesFor(long modificationTime) {
		return new FileAttributes(FileType.SSH_FILEXFER_TYPE_UNKNOWN, null, null, null, null, null, null, modificationTime / TIME_FACTOR, null, new HashMap<String, String>());
	}
	
	public static FileAttributes attributesFor(FileType type, PosixFilePermissions permissions) {
		return new FileAttributes(type, null, null, null, permissions, null, null, null, null, new HashMap<String, String>());
	}
	
	public static FileAttributes attributesFor(PosixFilePermissions permissions) {
		return attributesFor(FileType.SSH_FILEXFER_TYPE_UNKNOWN, permissions);
	}
	
	/**
	 * Only type and extendedData are checked; every other argument may be null to mark it absent.
	 * The acls array and the map are stored as given, so later changes by the caller show through.
	 */
	public FileAttributes(int type, 
			               Long size, 
			               String owner, String group, 
			               PosixFilePermissions permissions, 
			               Long accessTime, Integer accessTimeNanos, 
			               Long createTime, Integer createTimeNanos, 
			               Long modificationTime, Integer modificationTimeNanos, 
			               Acl[] acls, Map<String, String> extendedData) {
		Preconditions.checkNotNull(type);
		this.type = type;
		this.size = size;
		this.owner = owner;
		this.group = group;
		this.permissions = permissions;
		this.accessTime = accessTime;
		this.accessTimeNanos = accessTimeNanos;
		this.createTime = createTime;
		this.createTimeNanos = createTimeNanos;
		this.modificationTime = modificationTime;
		this.modificationTimeNanos = modificationTimeNanos;
		this.acls = acls;
		Preconditions.checkNotNull(extendedData);
		this.extendedData = extendedData;
	}
	
	public FileAttributes(FileType type,
						    Long size, 
						    String owner, String group, 
						    PosixFilePermissions permissions,
						    Long accessTime, 
						    Long createTime, 
						    Long modificationTime,
						    Acl[] acls, 
						    Map<String, String> extendedData) {
		this(type.code, size, owner, group, permissions, accessTime, null, createTime, null, modificationTime, null, acls, extendedData);
	}
	
	public UnixFileType type() {
		return FileType.unixFileTypeFor(type);
	}
	
	public long size() {
		// Absent size reads as 0, so an unknown size looks the same as an empty file to callers of
		// this getter.
		return size == null ? 0 : size;
	}
	
	public boolean readable() {
		// Only the owner read bit counts, and missing permissions read as not readable; writable()
		// follows the same rule for the owner write bit.
		return permissions == null ? false : permissions.ownerCanRead;
	}
	
	public boolean writable() {
		return permissions == null ? false : permissions.ownerCanWrite;
	}
	
	public long accessTime() {
		// An absent time falls back to Clock.now() at each call, so repeated calls can differ;
		// present times are multiplied by TIME_FACTOR, and createTime() and modificationTime()
		// behave the same way.
		return accessTime == null ? Clock.now() : accessTime * TIME_FACTOR;
	}
	
	public long createTime() {
		return createTime == null ? Clock.now() : createTime * TIME_FACTOR;
	}
	
	public long modificationTime() {
		return modificationTime == null ? Clock.now() : modificationTime * TIME_FACTOR;
	}
	
	@Override public String toString() {
		// Owner and group are followed by a closing quote, and acls go through Arrays.toString so
		// their elements print rather than the array identity.
		final StringBuilder sb = new StringBuilder(STRINGS[9]);
		sb.append(type);
		sb.append(STRINGS[6]).append(size);
		sb.append(STRINGS[12]).append(owner).append('\'');
		sb.append(STRINGS[7]).append(group).append('\'');
		sb.append(STRINGS[11]).append(permissions);
		sb.append(STRINGS[8]).append(accessTime);
		sb.append(STRINGS[1]).append(accessTimeNanos);
		sb.append(STRINGS[10]).append(createTime);
		sb.append(STRINGS[4]).append(createTimeNanos);
		sb.append(STRINGS[5]).append(modificationTime);
		sb.append(STRINGS[0]).append(modificationTimeNanos);
		sb.append(STRINGS[3]).append(Arrays.toString(acls));
		sb.append(STRINGS[2]).append(extendedData);
		sb.append('}');
		return sb.toString();
	}
}
