package com.norlania.framework;

public final class Tables
{

    static
    {
        int unusedStarts[] = {
            0, 3, 7, 12
        };
        frameCounts = new int[] {
            3, 4, 5, 6
        };
        zeroOffsets = new int[] {
            0, 0, 0, 0
        };
        int unusedEnds[] = {
            18, 22, 26, 30
        };
        sixValues = new int[] {
            6, 6, 6, 6
        };
        deltaXSigned = new int[] {
            0, 7, 0, -7
        };
        widths = new int[] {
            12, 5, 2, 5
        };
        indexOrder3 = new int[] {
            1, 0, 2
        };
        deltaYSigned = new int[] {
            0, 2, 0, -2
        };
        sizes = new int[] {
            7, 2, 1, 2
        };
        deltaZSigned = new int[] {
            0, 3, 0, -3
        };
        spans = new int[] {
            9, 6, 5, 6
        };
        order5 = new int[] {
            2, 1, 0, 4, 3
        };
        deltaWSigned = new int[] {
            0, 5, 0, -5
        };
        heights = new int[] {
            7, 5, 4, 5
        };
    }

    public static final int frameCounts[];
    public static final int zeroOffsets[];
    public static final int sixValues[];
    public static final int deltaXSigned[];
    public static final int widths[];
    public static final int indexOrder3[];
    public static final int deltaYSigned[];
    public static final int sizes[];
    public static final int deltaZSigned[];
    public static final int spans[];
    public static final int order5[];
    public static final int deltaWSigned[];
    public static final int heights[];
}
