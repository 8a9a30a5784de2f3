package com.elrorio.util.functional;

/**
 * Extra parameter giving ComposedFunction's package constructor an erasure distinct from its
 * private one.
 */
class SyntheticTag {
}
