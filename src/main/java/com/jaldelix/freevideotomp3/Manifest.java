/*
 * Exposes one permission name as a compile-time string constant for referencing code.
 */
package com.jaldelix.freevideotomp3;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.jaldelix.freevideotomp3.permission.C2D_MESSAGE";
    }
}
