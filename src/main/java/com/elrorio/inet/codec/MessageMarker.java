/*
 * Package-private interface with no methods; a type can implement it without gaining any
 * behaviour.
 */
package com.elrorio.inet.codec;

interface MessageMarker { }
