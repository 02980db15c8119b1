package com.lordabex.onboarding.guide;

/**
 * Width and height pair fixed at construction, with no setters and no checks on values.
 */
public class ResolutionSize {

  private int width;
  private int height;

  public ResolutionSize(int w, int h) {
    width = w;
    height = h;
  }

  public int getHeight() {
    return height;
  }

  public int getWidth() {
    return width;
  }

}
