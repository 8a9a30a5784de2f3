/*
 * Holds the facts parsed from one MLSD/MLST line as plain mutable fields. The pathname is fixed at
 * construction; every other fact starts as null and is filled in by setters. Facts with no
 * dedicated field go into an ordered name/value map. Type and Permissions are small value holders
 * for the "type" and "perm" facts, attached through setType and setPermissions.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Preconditions;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/** One entry of an MLSD/MLST reply (RFC 3659 facts). */
public class MLSEntry {
    private final String pathname;
    /**
     * Boxed so that null can mean the server sent no size fact, as distinct from a size of zero.
     */
    private Long size;
    private Date lastModificationDate;
    private Date creationDate;
    private Type type;
    private String uniqueId;
    private Permissions permissions;
    private String language;
    private String mediaType;
    private String charset;
    /**
     * Insertion-ordered, so facts come back in the order they were first set; names and values are
     * the Strings passed to setAdditionalFact.
     */
    private final Map additionalFacts = new LinkedHashMap();

    /**
     * The pathname goes through Preconditions.checkNotNull before assignment, and it is the only
     * fact that cannot be changed later.
     */
    public MLSEntry(String pathname) {
        Preconditions.checkNotNull(pathname);
        this.pathname = pathname;
    }

    public String getPathname() {
        return pathname;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    public Date getLastModificationDate() {
        return lastModificationDate;
    }

    public void setLastModificationDate(Date lastModificationDate) {
        this.lastModificationDate = lastModificationDate;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Permissions getPermissions() {
        return permissions;
    }

    public void setPermissions(Permissions permissions) {
        this.permissions = permissions;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public String getCharset() {
        return charset;
    }

    public void setCharset(String charset) {
        this.charset = charset;
    }

    /**
     * Returns the live map itself, so changes made through it show up in this entry.
     */
    public Map getAdditionalFacts() {
        return additionalFacts;
    }

    /**
     * Setting a name that is already present replaces its value and keeps its original position in
     * the iteration order.
     */
    public void setAdditionalFact(String name, String value) {
        additionalFacts.put(name, value);
    }

    /** The value of the "type" fact; an "OS.name=type" value keeps its OS part. */
    public static class Type {
        /**
         * These four constants carry a null OS part. Type does not override equals, so comparing
         * with == matches only these exact instances; a separately built Type with the same names
         * is a different object.
         */
        public static final Type FILE = new Type(null, "file");
        public static final Type CURRENT_DIRECTORY = new Type(null, "cdir");
        public static final Type PARENT_DIRECTORY = new Type(null, "pdir");
        public static final Type DIRECTORY = new Type(null, "dir");

        private final String osName;
        private final String name;

        /**
         * Either part may be null; the shared constants above use a null osName.
         */
        public Type(String osName, String name) {
            this.osName = osName;
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public String getOsName() {
            return osName;
        }
    }

    /** The "perm" fact, one flag per letter. */
    public static class Permissions {
        /**
         * The letters of the perm fact map one to one: a appending, c file creation, d deletion, e
         * entering, f renaming, l listing, m directory creation, p purging, r reading, w writing.
         * Each flag stays false until its setter is called.
         */
        private boolean fileAppending;
        private boolean fileCreation;
        private boolean deletion;
        private boolean directoryEntering;
        private boolean renaming;
        private boolean listing;
        private boolean directoryCreation;
        private boolean directoryPurging;
        private boolean fileReading;
        private boolean fileWriting;

        public Permissions() {
        }

        public boolean isFileAppendingAllowed() { return fileAppending; }
        public void setFileAppendingAllowed(boolean v) { fileAppending = v; }
        public boolean isFileCreationAllowed() { return fileCreation; }
        public void setFileCreationAllowed(boolean v) { fileCreation = v; }
        public boolean isDeletionAllowed() { return deletion; }
        public void setDeletionAllowed(boolean v) { deletion = v; }
        public boolean isDirectoryEnteringAllowed() { return directoryEntering; }
        public void setDirectoryEnteringAllowed(boolean v) { directoryEntering = v; }
        public boolean isRenamingAllowed() { return renaming; }
        public void setRenamingAllowed(boolean v) { renaming = v; }
        public boolean isListingAllowed() { return listing; }
        public void setListingAllowed(boolean v) { listing = v; }
        public boolean isDirectoryCreationAllowed() { return directoryCreation; }
        public void setDirectoryCreationAllowed(boolean v) { directoryCreation = v; }
        public boolean isDirectoryPurgingAllowed() { return directoryPurging; }
        public void setDirectoryPurgingAllowed(boolean v) { directoryPurging = v; }
        public boolean isFileReadingAllowed() { return fileReading; }
        public void setFileReadingAllowed(boolean v) { fileReading = v; }
        public boolean isFileWritingAllowed() { return fileWriting; }
        public void setFileWritingAllowed(boolean v) { fileWriting = v; }
    }
}
