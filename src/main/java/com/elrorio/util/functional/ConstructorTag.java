/*
 * Empty package-private type used as the ChainedConsumer constructor's extra parameter.
 */
package com.elrorio.util.functional;

class ConstructorTag {
}
