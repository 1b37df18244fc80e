/*
 * Declares an empty marker interface whose implementers gain no methods.
 */
package com.weldelio.combat;

public interface FullBiomassInherit {}
