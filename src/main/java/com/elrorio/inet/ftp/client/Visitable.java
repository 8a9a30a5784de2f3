/*
 * Package-private interface declaring no methods.
 */
package com.elrorio.inet.ftp.client;

interface Visitable {

}
