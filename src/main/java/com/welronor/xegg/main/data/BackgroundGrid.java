/*
 * Pixel layout of a background image: a grid of 144-pixel cells with side-bar and tool-item
 * centers. The two methods map column and row indices to pixel centers at a 150-pixel pitch, which
 * equals CELL_SIZE plus CELL_MARGIN. isInCell tells which index pairs count as cells, since rows
 * differ in width.
 */
package com.welronor.xegg.main.data;

public class BackgroundGrid {

    public static final int CELL_SIZE = 144;
    public static final int CELL_MARGIN = 6;

    public static final int SIDE_BAR_YELLOW_CENTER_X = 89;
    public static final int SIDE_BAR_YELLOW_CENTER_Y = 267;

    public static final int SIDE_BAR_GREEN_CENTER_X = 89;
    public static final int SIDE_BAR_GREEN_CENTER_Y = 717;

    public static final int SIDE_BAR_RED_CENTER_X = 687;
    public static final int SIDE_BAR_RED_CENTER_Y = 1467;

    public static final int SIDE_BAR_ORANGE_CENTER_X = 987;
    public static final int SIDE_BAR_ORANGE_CENTER_Y = 1467;

    public static final int SIDE_BAR_PURPLE_CENTER_X = 387;
    public static final int SIDE_BAR_PURPLE_CENTER_Y = 1467;

    public static final int SIDE_BAR_GRAY_CENTER_X = 89;
    public static final int SIDE_BAR_GRAY_CENTER_Y = 1167;


    public static final int TOOL_RED_CENTER_X = 987;
    public static final int TOOL_ORANGE_CENTER_X = 837;
    public static final int TOOL_PURPLE_CENTER_X = 687;
    public static final int TOOL_GREEN_CENTER_X = 387;
    public static final int TOOL_GRAY_CENTER_X = 539;
    public static final int TOOL_YELLOW_CENTER_X = 237;
    public static final int TOOL_CENTER_Y = 1653;

    public static final int HORIZONTAL_CELL_CNT = 6;
    public static final int VERTICAL_CELL_CNT = 8;

    private static final int EGG_CELL_REF_BOUNDARY_LEFT     = 165;
    private static final int EGG_CELL_REF_BOUNDARY_RIGHT    = EGG_CELL_REF_BOUNDARY_LEFT+CELL_SIZE;

    private static final int EGG_CELL_REF_BOUNDARY_TOP      = 195;
    private static final int EGG_CELL_REF_BOUNDARY_BOTTOM   = EGG_CELL_REF_BOUNDARY_TOP+CELL_SIZE;

    /**
     * Column 0 gives 165 to 309, center 237; column 2 gives 465 to 609, center 537; column -1
     * gives center 87.
     */
    public static int EggCellCenterX(int idX) {
        final int left = EGG_CELL_REF_BOUNDARY_LEFT + 150*idX;
        final int right= left + CELL_SIZE;
        return (left+right)/2;
    }

    /**
     * Row 0 gives 195 to 339, center 267, the same as SIDE_BAR_YELLOW_CENTER_Y; row 8 gives center
     * 1467, the Y of the bottom bar items.
     */
    public static int EggCellCenterY(int idY) {
        final int top = EGG_CELL_REF_BOUNDARY_TOP + 150*idY;
        final int bottom= top + CELL_SIZE;
        return (top+bottom)/2;
    }

    /**
     * Rows 0, 3 and 6 also accept column -1, whose centers (87, 267), (87, 717) and (87, 1167) lie
     * next to the yellow, green and gray side-bar centers; negative rows reach the default case.
     */
    public static boolean isInCell(int idX, int idY) {
        boolean result = false;
        // rows below the last one are never inside the grid
        if (idY <= 8) {
            switch (idY) {
                case 0:
                case 3:
                case 6:
                    result = (idX >= -1) && (idX < HORIZONTAL_CELL_CNT);
                    break;

                case 8:
                    // Columns 1, 3 and 5 have center X values 387, 687 and 987, the purple, red
                    // and orange bar X values at Y 1467.
                    result = (idX == 1) || (idX == 3) || (idX == 5);
                    break;

                default:
                    result = (idX >= 0) && (idX < HORIZONTAL_CELL_CNT);
                    break;
            }
        }
        return result;
    }

}
