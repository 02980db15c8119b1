/*
 * Turns face-detection and text-detection results into a CaptureFeedback value. The document
 * checks (checkTextRect, checkFrontSide and checkByCardSide) judge results against faceRect, which
 * is set by the first constructor or by setFaceRect. checkFaceRect judges a face against outerRect
 * and innerRect, which only the second constructor builds. setFaceRect needs the canvasSize that
 * the second constructor sets. Both constructors start a StabilityDetector, and only checkFaceRect
 * consults it.
 */
package com.lordabex.onboarding.guide;

import android.content.Context;
import android.graphics.Rect;

import com.lordabex.onboarding.data.PercentageRect;
import com.lordabex.onboarding.document.DocumentSide;
import com.lordabex.onboarding.vision.face.FaceResult;
import com.lordabex.onboarding.vision.text.TextResult;

import com.google.mlkit.vision.text.Text;

import java.util.ArrayList;

public class QualityChecker {
    /**
     * The mask area in canvas pixels that the document checks measure against. It is public and
     * can be replaced directly.
     */
    public Rect faceRect;
    public ResolutionSize canvasSize;
    private StabilityDetector stabilityDetector;
    private Rect outerRect;
    private Rect innerRect;

    public QualityChecker(Rect faceRectMask, Context context) {
        this.stabilityDetector = new StabilityDetector(context);
        this.faceRect = faceRectMask;
    }

    public QualityChecker(ResolutionSize canvasSize, Context context) {
        this.canvasSize = canvasSize;
        // Covers 15–85% of the width and 25–75% of the height. On a 1000 by 2000 canvas this gives
        // (150, 500, 850, 1500).
        this.outerRect = new Rect((int)((double)canvasSize.getWidth() * 0.15D), (int)((double)canvasSize.getHeight() * 0.25D), (int)((double)canvasSize.getWidth() * 0.85D), (int)((double)canvasSize.getHeight() * 0.75D));
        // Covers 27.5–72.5% on both axes. On a 1000 by 2000 canvas this gives (275, 550, 725,
        // 1450), which is 450 wide.
        this.innerRect = new Rect((int)((double)canvasSize.getWidth() * 0.275D), (int)((double)canvasSize.getHeight() * 0.275D), (int)((double)canvasSize.getWidth() * 0.725D), (int)((double)canvasSize.getHeight() * 0.725D));
        this.stabilityDetector = new StabilityDetector(context);
    }

    /**
     * Returns UX_RECT_OK only when at least five blocks fall within faceRect. Zero blocks, or one
     * to four inside, give UX_NO_TEXT_DETECTED.
     */
    public CaptureFeedback checkTextRect(TextResult textResult) {
        CaptureFeedback feedback;
        if (textResult.getResult().getTextBlocks().size() == 0) {
            feedback = CaptureFeedback.UX_NO_TEXT_DETECTED;
        } else {
            feedback = textResult.getBlocksWithin(this.faceRect).size() > 4 ? CaptureFeedback.UX_RECT_OK : CaptureFeedback.UX_NO_TEXT_DETECTED;
        }

        return feedback;
    }

    public CaptureFeedback checkByCardSide(DocumentSide side, FaceResult faceResult, TextResult textResult, boolean textContainsFace) {
        // Any side other than FRONT uses the text-only check, so faceResult and textContainsFace
        // are ignored for that side.
        return side == DocumentSide.FRONT ? this.checkFrontSide(faceResult, textResult, textContainsFace) : this.checkTextRect(textResult);
    }

    public CaptureFeedback checkFrontSide(FaceResult faceResult, TextResult textResult, boolean textContainsFace) {
        ArrayList<Rect> relevantRects = new ArrayList<>();
        boolean faceFound;
        // A face counts only if its bounding box lies entirely inside faceRect. That box then
        // joins the text boxes in the extent computed below.
        if (faceResult.getNumberOfFaces() > 0 && this.faceRect.contains(faceResult.getBoundingBox())) {
            relevantRects.add(faceResult.getBoundingBox());
            faceFound = true;
        } else {
            faceFound = false;
        }

        // No text blocks means UX_NO_TEXT_DETECTED, even when a face was found.
        if (textResult.getResult().getTextBlocks().size() == 0) {
            return CaptureFeedback.UX_NO_TEXT_DETECTED;
        }

        for (Text.TextBlock block : textResult.getResult().getTextBlocks()) {
            relevantRects.add(block.getBoundingBox());
        }

        // Bounding box of every collected rect that lies inside the mask
        int minLeft = 100000000;
        int maxRight = 0;
        int minTop = 100000000;
        int maxBottom = 0;
        for (Rect rect : relevantRects) {
            if (this.faceRect.contains(rect)) {
                if (maxRight < rect.right) {
                    maxRight = rect.right;
                }

                if (minLeft > rect.left) {
                    minLeft = rect.left;
                }

                if (maxBottom < rect.bottom) {
                    maxBottom = rect.bottom;
                }

                if (minTop > rect.top) {
                    minTop = rect.top;
                }
            }
        }

        // If no collected rect lies inside faceRect, this stays (100000000, 100000000, 0, 0). Its
        // width and height are then negative, so both percentages fail the 75% test.
        Rect textRect = new Rect(minLeft, minTop, maxRight, maxBottom);
        // Worked example: a faceRect of 800 by 500 and an extent of 640 by 300 give a width of 80%
        // and a height of 60%.
        float heightPercentage = textRect.height() * 100.0F / this.faceRect.height();
        float widthPercentage = textRect.width() * 100.0F / this.faceRect.width();
        // The extent passes when either dimension exceeds 75% of the mask. In the example above,
        // 80% width is enough.
        if (!(heightPercentage > 75.0F) && !(widthPercentage > 75.0F)) {
            // A missing face matters only when textContainsFace is true. In that case
            // UX_TEXT_WITHOUT_FACE is returned whatever the size check found.
            return faceFound | !textContainsFace ? CaptureFeedback.UX_RECT_OUT_OF_THE_MASK : CaptureFeedback.UX_TEXT_WITHOUT_FACE;
        }

        return faceFound | !textContainsFace ? CaptureFeedback.UX_RECT_OK : CaptureFeedback.UX_TEXT_WITHOUT_FACE;
    }

    public CaptureFeedback checkFaceRect(FaceResult faceResult) {
        CaptureFeedback captureFeedback;
        // Rules: a face fully inside innerRect is too far. A face outside outerRect is too close
        // if it is wider than outerRect, and otherwise out of the mask. A face inside outer but
        // not inner is OK when its height exceeds innerRect's width, and otherwise too far. Worked
        // example on 1000 by 2000: the box (200, 600, 700, 1300) is not inside inner (200 < 275)
        // but is inside outer, and its height of 700 exceeds 450, so the result is OK.
        if (!this.innerRect.contains(faceResult.getBoundingBox())) {
            if (!this.outerRect.contains(faceResult.getBoundingBox())) {
                if (faceResult.getBoundingBox().width() > this.outerRect.width()) {
                    captureFeedback = CaptureFeedback.UX_RECT_TOO_CLOSE;
                } else {
                    captureFeedback = CaptureFeedback.UX_RECT_OUT_OF_THE_MASK;
                }
            } else if (faceResult.getBoundingBox().height() > this.innerRect.width()) {
                captureFeedback = CaptureFeedback.UX_RECT_OK;
            } else {
                captureFeedback = CaptureFeedback.UX_RECT_TOO_FAR;
            }
        } else {
            captureFeedback = CaptureFeedback.UX_RECT_TOO_FAR;
        }

        // Yaw must lie strictly between -10 and 10. This overrides every earlier result. Because
        // the test is written as a negation, a NaN yaw also ends up here.
        if (!(faceResult.getYawAngle() > -10.0D) || !(faceResult.getYawAngle() < 10.0D)) {
            captureFeedback = CaptureFeedback.UX_WRONG_YAW_ANGLE;
        }

        // Only an OK result is downgraded, and only while the detector reports that the device is
        // not stable.
        return captureFeedback == CaptureFeedback.UX_RECT_OK && !this.stabilityDetector.isStable() ? CaptureFeedback.UX_RECT_OK_EXCEPT_INCLINATION : captureFeedback;
    }

    /**
     * Fractions are scaled by canvas size, and the height uses the canvas height. canvasSize must
     * be set before calling.
     */
    public void setFaceRect(PercentageRect rect, Boolean mirrored) {
        // Each product is truncated by the int cast. Worked example: x 0.1, y 0.2, width 0.5,
        // height 0.3 on a 1000 by 2000 canvas give (100, 400, 600, 1000).
        int left = (int)(rect.getX() * this.canvasSize.getWidth());
        int top = (int)(rect.getY() * this.canvasSize.getHeight());
        this.faceRect = new Rect(left, top, (int)(left + rect.getWidth() * this.canvasSize.getWidth()), (int)(top + rect.getHeight() * this.canvasSize.getHeight()));
        // mirrored is a boxed Boolean, so passing null throws NullPointerException when it is
        // unboxed.
        if (mirrored) {
            // Flip the rect horizontally within the canvas
            int width = this.faceRect.width();
            // With the rect above, left becomes 1000 - 600 = 400 and right becomes 900. The width
            // stays 500.
            this.faceRect.left = this.canvasSize.getWidth() - this.faceRect.right;
            this.faceRect.right = this.faceRect.left + width;
        }

    }
}
