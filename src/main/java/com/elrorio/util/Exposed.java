package com.elrorio.util;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * Type marker without members (kept from the obfuscated build).
 */
@Target(ElementType.TYPE)
public @interface Exposed {
}
