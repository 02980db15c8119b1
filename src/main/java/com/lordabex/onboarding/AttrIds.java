package com.lordabex.onboarding;

/**
 * Resource id constants; the values must match the generated resource table.
 */
public final class AttrIds {
    public static final int attrFirst = 2130968999;
    public static final int attrSecond = 2130969041;
    public static final int attrThird = 2130969042;
    // ui: the card icon set of the status screen (stage/card/StageCardView)
    public static final int onboardingIconsStyle = R.attr.onboardingIconsStyle;
    public static final int onboardingIconsTheme = R.attr.onboardingIconsTheme;
}
