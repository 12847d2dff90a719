/*
 * Two lower-case constants, add and remove; Gson writes an enum by its name, so the names are the
 * serialized text.
 */
package com.zalrotro.schoolboybattle.api.model;

public enum SBMode {
    add,
    remove
}
