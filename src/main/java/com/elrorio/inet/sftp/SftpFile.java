/*
 * An immutable record of one remote directory entry: name, Unix file type, size, owner, group,
 * permissions and two timestamps. The constructor checks filename and type with
 * Preconditions.checkNotNull and turns a null owner or group into an empty string. Permissions may
 * stay null, and both permission getters allow for that.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.Preconditions;
import com.elrorio.util.unixls.PosixFilePermissionsFormat;
import com.elrorio.util.unixls.PosixFilePermissions;
import com.elrorio.util.unixls.UnixFileType;

public class SftpFile {

	private final String filename;
	private final UnixFileType type;
	private final long size;
	private final String owner;
	private final String group;
	private final PosixFilePermissions permissions;
	private final long accessTime;
	private final long modificationTime;

	public SftpFile(String filename, UnixFileType type, long size, String owner, String group, PosixFilePermissions permissions, long accessTime, long modificationTime) {
		Preconditions.checkNotNull(filename);
		this.filename = filename;

		Preconditions.checkNotNull(type);
		this.type = type;

		this.size = size;
		// Replacing null here means getOwner and getGroup never return null.
		this.owner = owner != null ? owner : "";
		this.group = group != null ? group : "";
		
		// Left as given, possibly null; getPermissions and getPermission check for null.
		this.permissions = permissions;
		this.accessTime = accessTime;
		this.modificationTime = modificationTime;
	}

	public String getFilename() {
		return filename;
	}

	public String getLongName() {
		return "";
	}

	public boolean isDirectory() {
		// Decided by file type alone, so another type of entry is not reported as a directory.
		return type == UnixFileType.DIRECTORY;
	}

	public long getFilesize() {
		return size;
	}

	public String getOwner() {
		return owner;
	}

	public String getGroup() {
		return group;
	}

	public int getPermissions() {
		// Null permissions give 0; otherwise PosixFilePermissionsFormat.format turns them into an
		// int.
		return permissions == null ? 0 : PosixFilePermissionsFormat.format(permissions);
	}

	public String getPermission() {
		// The type's lsCode is put before the symbolic form, as in an ls -l listing; null
		// permissions give an empty string.
		return permissions != null ? type.lsCode + PosixFilePermissionsFormat.toSymbolic(permissions) : "";
	}

	public long getAccessTime() {
		return accessTime;
	}

	public long getModificationTime() {
		return modificationTime;
	}

	@Override
	public String toString() {
		// Returns only the name, so lists and logs show entries by filename.
		return filename;
	}
}
