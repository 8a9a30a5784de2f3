/*
 * Package-private class with no fields, methods or behavior.
 */
package com.elrorio.inet.ftp.client;

class ProgressMarker {

}
