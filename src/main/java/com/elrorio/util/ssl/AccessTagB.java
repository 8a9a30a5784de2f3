/*
 * Empty package-private class with no fields, methods or constructors declared.
 */
package com.elrorio.util.ssl;

class AccessTagB {
}
