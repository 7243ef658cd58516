/*
 * Feeds seek bar movement into the editor's effect settings, with one listener per setting named
 * by key. Each progress change adds offset and stores the result in the matching EditorActivity
 * field. Most settings then call applyEffects at once; brush settings draw a preview circle, and
 * brightness and contrast wait. On release, brush settings refresh and show the effect bitmap, and
 * every other key starts a RenderTask. isTracking is true for the length of a drag.
 */
package com.alrelin.red;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.SeekBar;

public final class EffectSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final EditorActivity activity;
    /**
     * Added to the raw progress so a bar starting at 0 can cover a range that does not start at 0.
     * With offset 1, progress 0 stores 1.
     */
    public final int offset;
    /**
     * Chooses the field to update. An unknown key changes no field but still triggers applyEffects
     * on each change and a RenderTask on release.
     */
    public final String key;

    public EffectSeekListener(EditorActivity activity, int offset, String key) {
        this.activity = activity;
        this.offset = offset;
        this.key = key;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
        int progress = value + offset;
        switch (key) {
            case "contrast":
                // Stored in tenths: a progress of 15 gives a contrast of 1.5.
                activity.contrast = progress / 10f;
                break;
            case "brightness":
                activity.brightness = progress;
                break;
            case "scale":
                activity.shapeWidth = progress;
                activity.shapeHeight = progress;
                break;
            case "rotate":
                // Centred on 180: a progress of 0 gives -180, 180 gives 0 and 360 gives 180.
                activity.rotation = progress - 180;
                break;
            case "radius":
                activity.radius = progress;
                break;
            case "count":
                activity.shapeCount = progress;
                // For the x shape, counts 1 to 4 map to segment patterns 3, 13, 123 and 1234, and
                // any other count leaves the pattern unchanged.
                if ("x".equals(activity.shapeName)) {
                    switch (activity.shapeCount) {
                        case 1:
                            activity.segmentPattern = 3;
                            break;
                        case 2:
                            activity.segmentPattern = 13;
                            break;
                        case 3:
                            activity.segmentPattern = 123;
                            break;
                        case 4:
                            activity.segmentPattern = 1234;
                            break;
                    }
                }
                break;
            case "interval":
                activity.interval = progress;
                break;
            case "istar":
                activity.innerStar = progress;
                break;
            case "stroke":
                activity.strokeWidth = progress;
                // Same mapping as for count, keyed by the current shapeCount, so a stroke change
                // also resets the pattern for the x shape.
                if ("x".equals(activity.shapeName)) {
                    switch (activity.shapeCount) {
                        case 1:
                            activity.segmentPattern = 3;
                            break;
                        case 2:
                            activity.segmentPattern = 13;
                            break;
                        case 3:
                            activity.segmentPattern = 123;
                            break;
                        case 4:
                            activity.segmentPattern = 1234;
                            break;
                    }
                }
                break;
            case "length":
                activity.length = progress;
                break;
            case "brush_stroke":
            case "brush_blur":
                if (key.equals("brush_stroke")) {
                    activity.brushStroke = progress;
                } else {
                    activity.brushBlur = progress;
                }
                // preview of the brush around the current center
                float cX = (float) activity.mWidth / 2 + activity.offsetX;
                float cY = (float) activity.mHeight / 2 + activity.offsetY;
                Bitmap preview;
                try {
                    // Falls back to RGB_565, which uses half the bytes per pixel, when ARGB_8888
                    // runs out of memory. Other failures report through onBitmapError and return
                    // early.
                    preview = Bitmap.createBitmap(activity.mWidth, activity.mHeight, Bitmap.Config.ARGB_8888);
                } catch (OutOfMemoryError e) {
                    preview = Bitmap.createBitmap(activity.mWidth, activity.mHeight, Bitmap.Config.RGB_565);
                } catch (Exception e) {
                    e.printStackTrace();
                    activity.onBitmapError();
                    return;
                }
                Canvas cv = new Canvas(preview);
                Paint pnt = new Paint();
                pnt.setColor(activity.brushColor);
                // The filled circle shrinks by half the blur, so stroke 40 and blur 10 give radius
                // 35. An outline of outlineWidth is then drawn at the full stroke radius.
                cv.drawCircle(cX, cY, activity.brushStroke - activity.brushBlur / 2f, pnt);
                pnt.setStyle(Paint.Style.STROKE);
                pnt.setStrokeWidth(activity.outlineWidth);
                cv.drawCircle(cX, cY, activity.brushStroke, pnt);

                activity.iv_effect.setImageBitmap(preview);
                break;
            case "glow_control":
                activity.glowLevel = progress;
                break;
        }
        // Brush and tone keys skip the immediate applyEffects. Brush keys already showed their
        // preview, and brightness and contrast are rendered only when tracking stops.
        if (!(key.equals("brush_blur") || key.equals("brush_stroke") || key.equals("brightness") || key.equals("contrast"))) activity.applyEffects();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        activity.isTracking = true;
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        if ("brush_blur".equals(key) || "brush_stroke".equals(key)) {
            activity.updateEffectBitmap();
            activity.iv_effect.setImageBitmap(activity.effectBitmap);
        } else {
            if ("brightness".equals(key) || "contrast".equals(key)) {
                // Only brightness and contrast reset selectedFilter to -1 before the render task
                // starts.
                activity.selectedFilter = -1;
            }

            // RenderTask is an inner class, so it is created on the activity instance.
            activity.new RenderTask().execute();
        }

        // Cleared last, after the refresh or the task launch.
        activity.isTracking = false;
    }
}
