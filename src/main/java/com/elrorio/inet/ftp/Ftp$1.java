/*
 * Empty class; the transfer item constructors take it as an extra parameter and ignore it.
 */
package com.elrorio.inet.ftp;

class Ftp$1 {
}
