// Stand-in for ML Kit text recognition's options type (see Text.java for why the library is not used).
package com.google.mlkit.vision.text;

public interface TextRecognizerOptionsInterface {
}
