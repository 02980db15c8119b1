// Host stand-in for React Native's Arguments: the real one makes native (JNI) maps and arrays, whose
// library does not load on the JVM; these are React Native's own JavaOnlyMap / JavaOnlyArray.
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        return new JavaOnlyMap();
    }

    public static WritableArray createArray() {
        return new JavaOnlyArray();
    }
}
