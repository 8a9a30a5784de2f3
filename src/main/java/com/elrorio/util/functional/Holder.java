/*
 * Empty package-private class with no fields, constructors or methods.
 */
package com.elrorio.util.functional;

class Holder {
}
