/*
 * An empty class; the constructors shown here take it as a marker argument and ignore its value.
 */
package com.elrorio.inet.ftps;

class Ftps$1 {
}
