/*
 * Pins the behaviour of com.google.common.base.Objects: equal's null handling, firstNonNull
 * throwing when both arguments are null, hashCode agreeing with Arrays.hashCode over its
 * arguments, and toStringHelper's output format.
 */
package com.google.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The tree's own Objects (not Guava's, which has no toStringHelper). */
public class ObjectsTest {

    @Test
    public void equalFirstNonNullHashCodeAndToStringHelper() {
        assertTrue(Objects.equal(null, null));
        assertFalse(Objects.equal("a", null));
        assertTrue(Objects.equal("a", new String("a")));
        assertEquals("b", Objects.firstNonNull(null, "b"));
        assertThrows(NullPointerException.class, () -> Objects.firstNonNull(null, null));
        assertEquals(Arrays.hashCode(new Object[] {1, "x"}), Objects.hashCode(1, "x"));
        // Named pairs print as name=value, with a null value printed as "null", and addValue
        // prints the bare value; the simple class name heads the braces.
        assertEquals("ObjectsTest{a=1, b=null, x, true}",
                Objects.toStringHelper(this).add("a", 1).add("b", null).addValue("x").addValue(true).toString());
        // Although called last, omitNullValues drops both the null y and the null bare value; a
        // String passed to toStringHelper is used as the name as given.
        assertEquals("Point{x=1.5, 2}",
                Objects.toStringHelper("Point").add("x", 1.5).add("y", null).addValue(null).addValue(2).omitNullValues().toString());
    }
}
