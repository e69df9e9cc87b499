/*
 * Constant tables for shapes with 3, 4, 5 and 6 corners, kept in parallel arrays indexed by shape
 * 0 to 3. Each shape has four-entry X and Y shift arrays, and the triangle and pentagon have a
 * highlight order that lists their corner indexes. All values are set once in the static
 * initializer.
 */
package com.norlania.framework;

public final class Tables
{

    static
    {
        int unusedStarts[] = {
            0, 3, 7, 12
        };
        // Corner count per shape index: 0 has 3 corners and 3 has 6.
        cornerCounts = new int[] {
            3, 4, 5, 6
        };
        iconFrameStarts = new int[] {
            0, 0, 0, 0
        };
        int unusedEnds[] = {
            18, 22, 26, 30
        };
        rollFrameStarts = new int[] {
            6, 6, 6, 6
        };
        triangleShiftX = new int[] {
            0, 7, 0, -7
        };
        triangleShiftY = new int[] {
            12, 5, 2, 5
        };
        // Holds 0 to 2 reordered, one entry per triangle corner; pentagonHighlights holds 0 to 4
        // the same way.
        triangleHighlights = new int[] {
            1, 0, 2
        };
        squareShiftX = new int[] {
            0, 2, 0, -2
        };
        squareShiftY = new int[] {
            7, 2, 1, 2
        };
        pentagonShiftX = new int[] {
            0, 3, 0, -3
        };
        pentagonShiftY = new int[] {
            9, 6, 5, 6
        };
        pentagonHighlights = new int[] {
            2, 1, 0, 4, 3
        };
        hexagonShiftX = new int[] {
            0, 5, 0, -5
        };
        hexagonShiftY = new int[] {
            7, 5, 4, 5
        };
    }

    public static final int cornerCounts[];
    public static final int iconFrameStarts[];
    public static final int rollFrameStarts[];
    public static final int triangleShiftX[];
    public static final int triangleShiftY[];
    public static final int triangleHighlights[];
    public static final int squareShiftX[];
    public static final int squareShiftY[];
    public static final int pentagonShiftX[];
    public static final int pentagonShiftY[];
    public static final int pentagonHighlights[];
    public static final int hexagonShiftX[];
    public static final int hexagonShiftY[];
}
