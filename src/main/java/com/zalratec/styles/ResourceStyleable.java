/*
 * Holds attribute id arrays for three styleable groups and, for each attribute, an index constant
 * that gives its position in its group's array.
 */
package com.zalratec.styles;

public final class ResourceStyleable {


    public static final int[] CircleProgressBar = { 0x7f010000, 0x7f010001,
            0x7f010002, 0x7f010003, 0x7f010004 };

    /**
     * Index 0 of CircleProgressBar; the five indexes 0 to 4 follow the array's order.
     */
    public static final int CircleProgressBar_max = 0;

    public static final int CircleProgressBar_fill = 1;

    public static final int CircleProgressBar_Paint_Width = 2;

    public static final int CircleProgressBar_Paint_Color = 3;

    public static final int CircleProgressBar_Inside_Interval = 4;

    public static final int[] CustomIndicator = { 0x7f010009, 0x7f01000a,
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e };

    /**
     * The CustomIndicator indexes run 0 to 5, one per entry of its six-entry array.
     */
    public static final int CustomIndicator_count = 0;

    public static final int CustomIndicator_width = 1;

    public static final int CustomIndicator_height = 2;

    public static final int CustomIndicator_margin = 3;

    public static final int CustomIndicator_normal_icon = 4;

    public static final int CustomIndicator_selected_icon = 5;

    public static final int[] text_view = { 0x7f010005, 0x7f010006,
            0x7f010007, 0x7f010008 };

    /**
     * The text_view indexes run 0 to 3 over its four entries.
     */
    public static final int text_view_color = 0;

    public static final int text_view_size = 1;

    public static final int text_view_maxLines = 2;

    public static final int text_view_content = 3;
}
