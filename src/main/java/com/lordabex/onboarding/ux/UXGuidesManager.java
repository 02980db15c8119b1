/*
 * Decides from detection results whether the subject in a camera frame sits well against guide
 * rectangles in image pixels, and returns a UXRectGuidesReference. Selfie checks use two nested
 * face guides derived from the image size, plus yaw and the device tilt from
 * UXDevicePositionManager. Front-document checks use the detected face and text blocks, and
 * back-document checks count the text lines inside the document guide. Each constructor sets
 * different fields, so an evaluation works only on an instance built by a constructor that
 * prepares the fields it reads.
 */
package com.lordabex.onboarding.ux;

import android.content.Context;
import android.graphics.Rect;

import com.lordabex.onboarding.api.DocumentSide;
import com.lordabex.onboarding.data.PercentageRect;
import com.lordabex.onboarding.mlkit.facedetection.FaceResult;
import com.lordabex.onboarding.mlkit.textrecognition.TextResult;
import com.google.mlkit.vision.text.Text;

import java.util.ArrayList;

public class UXGuidesManager {

    /**
     * For a 1000x2000 image, the big guide is (150,500,850,1500) and the little one is
     * (275,550,725,1450).
     */
    private Rect rectSelfieBigGuide, rectSelfieLittleGuide;
    public Rect rectDocumentGuide;
    public UXSize imageResolution;
    /**
     * Null when built with the Rect-only constructor, yet evaluateSelfieResult and
     * releaseUXGuidesManager both need it.
     */
    private UXDevicePositionManager mUXDevicePositionManager;

    public UXGuidesManager(UXSize imageResolution, Context mContext) {

        this.imageResolution = imageResolution;

        rectSelfieBigGuide = new Rect(
                (int) (imageResolution.getWidth() * 0.15),
                (int) (imageResolution.getHeight() * 0.25),
                (int) (imageResolution.getWidth() * 0.85),
                (int) (imageResolution.getHeight() * 0.75)
        );

        rectSelfieLittleGuide = new Rect(
                (int) (imageResolution.getWidth() * 0.275),
                (int) (imageResolution.getHeight() * 0.275),
                (int) (imageResolution.getWidth() * 0.725),
                (int) (imageResolution.getHeight() * 0.725)
        );

        mUXDevicePositionManager = new UXDevicePositionManager(mContext);

    }


    /**
     * Leaves imageResolution and the selfie guides null, so only the document evaluations work on
     * this instance.
     */
    public UXGuidesManager(Rect rect, Context mContext) {

        mUXDevicePositionManager = new UXDevicePositionManager(mContext);
        rectDocumentGuide = rect;

    }

    public UXGuidesManager(Rect rect) {
        rectDocumentGuide = rect;
    }

    public UXRectGuidesReference evaluateSelfieResult(FaceResult pResult) {

        UXRectGuidesReference lResult;

        // Continuing the 1000x2000 example, a face box wholly inside the little guide is too far.
        // A box that leaves the big guide is too close if it is wider than 700 px, and otherwise
        // out of the mask.
        if (rectSelfieLittleGuide.contains(pResult.getBoundingBox()))
            lResult = UXRectGuidesReference.UX_RECT_TOO_FAR;
        else if (!rectSelfieBigGuide.contains(pResult.getBoundingBox())) {
            if (pResult.getBoundingBox().width() > rectSelfieBigGuide.width())
                lResult = UXRectGuidesReference.UX_RECT_TOO_CLOSE;
            else
                lResult = UXRectGuidesReference.UX_RECT_OUT_OF_THE_MASK;
        } else {
            // A box inside the big guide but not the little one passes only if its height exceeds
            // the little guide's width, which is 450 px in the example.
            if (pResult.getBoundingBox().height() > rectSelfieLittleGuide.width())
                lResult = UXRectGuidesReference.UX_RECT_OK;
            else
                lResult = UXRectGuidesReference.UX_RECT_TOO_FAR;
        }

        // A yaw outside the open range -10 to 10 overrides any placement result.
        if (!(pResult.getYawAngle() > -10 && pResult.getYawAngle() < 10)) {
            lResult = UXRectGuidesReference.UX_WRONG_YAW_ANGLE;
        }

        // Tilt is checked last and can only demote an OK result.
        if (lResult == UXRectGuidesReference.UX_RECT_OK) {
            if (!mUXDevicePositionManager.isCorrectInclination()) {
                lResult = UXRectGuidesReference.UX_RECT_OK_EXCEPT_INCLINATION;
            }
        }


        return lResult;
    }


    public UXRectGuidesReference evaluateDocument(DocumentSide lSide, FaceResult pFaceResult, TextResult pTextResult, boolean requireFace) {
        if (lSide == DocumentSide.FRONT) {
            return evaluateFrontDocument(pFaceResult, pTextResult, requireFace);
        } else
            return evaluateBackDocument(pTextResult);
    }


    public UXRectGuidesReference evaluateFrontDocument(FaceResult pFaceResult, TextResult pTextResult, boolean requireFace) {

        UXRectGuidesReference lResult = null;

        ArrayList<Rect> areas = new ArrayList<Rect>();

        boolean face = false;
        // Check Face
        if (pFaceResult.getNumberOfFaces() > 0 && rectDocumentGuide.contains(pFaceResult.getBoundingBox())) {
            areas.add(pFaceResult.getBoundingBox());
            face = true;
        }

        // Check Text
        if (pTextResult.getResult().getTextBlocks().size() != 0) {
            for (Text.TextBlock block : pTextResult.getResult().getTextBlocks()) {
                areas.add(block.getBoundingBox());
            }
        } else {
            // Missing text gives this result even when a face was found.
            return UXRectGuidesReference.UX_NO_TEXT_DETECTED;
        }

        // Get bounding box of the detected areas inside the guide
        int right = 0;
        // These starting values let any real box replace them. If no area lies inside the guide
        // they remain, which gives a negative width and height, so the coverage checks below fail.
        int left = 100000000;
        int top = 100000000;
        int down = 0;

        for (Rect rect : areas) {
            if (rectDocumentGuide.contains(rect)) {
                if (right < rect.right)
                    right = rect.right;
                if (left > rect.left)
                    left = rect.left;
                if (down < rect.bottom)
                    down = rect.bottom;
                if (top > rect.top)
                    top = rect.top;
            }
        }

        Rect areaCentroid = new Rect(left, top, right, down);

        // Coverage of the guide in percent. For example, a 700x300 union in an 800x500 guide gives
        // 87.5 wide and 60 high, and either axis above 75 passes.
        float height_percentaje = areaCentroid.height() * 100.0F / rectDocumentGuide.height();
        float width_percentaje = areaCentroid.width() * 100.0F / rectDocumentGuide.width();

        float acceptedLimit = 75;

        // The | operator binds tighter than ?:, so the choice depends on face or not requireFace.
        // When a face is required and missing, the result is UX_TEXT_WITHOUT_FACE whatever the
        // coverage.
        if (height_percentaje > acceptedLimit || width_percentaje > acceptedLimit)
            lResult = face | !requireFace ? UXRectGuidesReference.UX_RECT_OK : UXRectGuidesReference.UX_TEXT_WITHOUT_FACE;
        else
            lResult = face | !requireFace ? UXRectGuidesReference.UX_RECT_OUT_OF_THE_MASK : UXRectGuidesReference.UX_TEXT_WITHOUT_FACE;

        return lResult;
    }


    public UXRectGuidesReference evaluateBackDocument(TextResult pTextResult) {

        if (pTextResult.getResult().getTextBlocks().size() == 0) {
            return UXRectGuidesReference.UX_NO_TEXT_DETECTED;
        } else {

            ArrayList<Text.Line> lListLines = pTextResult.getLinesInsideRect(rectDocumentGuide);
            int lNumberOfLines = lListLines.size();

            int minNumberOfLinesForOK = 4;
            // Needs at least five lines inside the guide, so four or fewer count as no text.
            if (lNumberOfLines > minNumberOfLinesForOK)
                return UXRectGuidesReference.UX_RECT_OK;
            else
                return UXRectGuidesReference.UX_NO_TEXT_DETECTED;
        }

    }

    /**
     * Converts a guide given as fractions of the image into pixels. The height is multiplied by
     * the image height, so for 1000x2000, a height of 0.5 becomes 1000 px. Requires imageResolution,
     * which only the UXSize constructor sets.
     */
    public void setDocumentGuide(PercentageRect guide, Boolean mirror) {

        int left = (int) (guide.getX() * imageResolution.getWidth());
        int top = (int) (guide.getY() * imageResolution.getHeight());

        rectDocumentGuide = new Rect(
                left,
                top,
                (int) (left + (guide.getWidth()) * imageResolution.getWidth()),
                (int) (top + (guide.getHeight()) * imageResolution.getHeight())
        );

        if (mirror) {
            int width = rectDocumentGuide.width();
            // Mirrors the guide horizontally about the image centre. For example, with width 1000,
            // left 100 and right 400 become left 600 and right 900.
            rectDocumentGuide.left = imageResolution.getWidth() - rectDocumentGuide.right;
            rectDocumentGuide.right = rectDocumentGuide.left + width;
        }

    }

    /**
     * Works only after a constructor that took a Context, and stops the accelerometer listener.
     */
    public void releaseUXGuidesManager() {
        mUXDevicePositionManager.releaseUXDevicePositionManager();
    }


}
