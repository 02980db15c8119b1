package com.lordabex.onboarding;

/**
 * Resource id constants; the values must match the generated resource table.
 */
public final class AttrIds {
    public static final int attrFirst = 2130968999;
    public static final int attrSecond = 2130969041;
    public static final int attrThird = 2130969042;
}
