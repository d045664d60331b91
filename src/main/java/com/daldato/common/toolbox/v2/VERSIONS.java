/*
 * Holds the library version as a display name and a plain code.
 */
package com.daldato.common.toolbox.v2;

@SuppressWarnings("UnusedDeclaration")
public interface VERSIONS {
    String NAME = "V1.0.0";
    String CODE = "1.0.0";
}
