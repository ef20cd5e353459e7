/*
 * Builds the on-screen button grid for the keyboard, choosing its shape from the screen
 * orientation, the extra-large flag, and whether keys are disabled while running as a service.
 * Each branch creates a GKOSKeyboardButtonLayout with a column and row count. It then places ten
 * outer buttons in the first and last columns and four inner buttons in the columns beside them,
 * and adjusts their visible sizes. Finally it links the diagonal buttons to their neighbours. Ids
 * 1, 2, 4, 8, 16 and 32 go to the outer edge buttons, and every other id is a sum of two or three
 * of them.
 */
package com.belvavex.keyboard.view;

import android.content.res.Configuration;
import android.graphics.Rect;

public class GKOSKeyboardLayoutGenerator {

    /**
     * @param gkosKeyboardView The current keyboard.
     * @return The button layout for the current keyboard.
     */
    public static GKOSKeyboardButtonLayout generateLayout(GKOSKeyboardView gkosKeyboardView) {

        // Starts as null, but every case of the switch assigns a layout before its break, so the
        // method returns a built layout for any orientation value.
        GKOSKeyboardButtonLayout buttonLayout=null;

        // Width and height are read from the view at call time, so this is only meaningful once
        // the view has been measured; a zero size still builds every button, just with empty
        // rectangles.
        int orientation = gkosKeyboardView.getResources().getConfiguration().orientation;
        int width = gkosKeyboardView.getWidth();
        int height = gkosKeyboardView.getHeight();
        int cols, rows;
        double percentage, scalePercentage;
        Rect old;
        int deltaY;
        GKOSButton topButton;
        GKOSButton topLeftButton, topMiddleButton, topRightButton, bottomLeftButton;
        GKOSButton xltopLeftButton, xltopMiddleButton, xltopRightButton, xlbottomLeftButton, xlbottomRightButton;
        // Each orientation branch checks this flag first and breaks out of the switch if it is
        // set, so an extra-large screen never reaches the layouts below it in that branch.
        boolean xl = gkosKeyboardView.isXLarge();

        // Landscape and square share one branch; portrait and any other value, including
        // undefined, fall to default.
        switch (orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
            case Configuration.ORIENTATION_SQUARE:
                if (xl) {
                    // In this 16 by 5 grid, column 0 and column 15 hold the outer buttons and
                    // columns 1 and 14 hold the inner ones, which leaves columns 2 to 13 without
                    // buttons.
                    buttonLayout = new GKOSKeyboardButtonLayout(width, height, 16, 5);
                    percentage = 0.2;

                    scalePercentage = percentage;
                    // The top button must be added and resized before the others, because deltaY
                    // is measured from it and every other outer button uses it.
                    topButton = buttonLayout.addButton(0, 0, 1, 1);
                    // Its bottom edge is read here, before the resize, so the difference after
                    // modifyVisibleSize gives the growth in pixels.
                    old = topButton.getVisibleRect();
                    topButton.modifyVisibleSize(0, scalePercentage).setId(1);
                    // Pixel amount the top button grew by; the buttons below are shifted by it
                    deltaY = topButton.getVisibleRect().bottom - old.bottom;

                    // The outer column alternates signs: ids 3 and 6 get minus deltaY on both
                    // arguments, id 2 gets plus deltaY on both, and id 4 gets plus deltaY and 0,
                    // which keeps its second edge in place.
                    topLeftButton = buttonLayout.addButton(0, 1, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(3);
                    topMiddleButton = buttonLayout.addButton(0, 2, 1, 1).modifyVisibleSizePixels(deltaY, deltaY).setId(2);
                    topRightButton = buttonLayout.addButton(0, 3, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(6);
                    bottomLeftButton = buttonLayout.addButton(0, 4, 1, 1).modifyVisibleSizePixels(deltaY, 0).setId(4);

                    // Inner buttons sit in the column next to the left edge: id 5 fills row 1 and
                    // id 7 spans rows 2 to 4, so its second size change is halved to spread over
                    // the taller cell.
                    buttonLayout.addButton(1, 1, 1, 1).modifyVisibleSize(0, 0, -scalePercentage, -scalePercentage).setId(5);
                    buttonLayout.addButton(1, 2, 1, 3).modifyVisibleSize(0, 0, -scalePercentage, -scalePercentage / 2.0).setId(7);
                    buttonLayout.addButton(14, 1, 1, 1).modifyVisibleSize(0, 0, -scalePercentage, -scalePercentage).setId(40);

                    // Mirror of id 7 on the right inner column, with the halved value moved to the
                    // third argument.
                    buttonLayout.addButton(14, 2, 1, 3).modifyVisibleSize(0, 0, -scalePercentage / 2.0, -scalePercentage).setId(56);

                    // The right column repeats the left column's pattern row by row. Id 8 gets 0
                    // and deltaY, matching the top button's 0 and scale change, and ids 24 and 48
                    // match ids 3 and 6.
                    xltopLeftButton = buttonLayout.addButton(15, 0, 1, 1).modifyVisibleSizePixels(0, deltaY).setId(8);
                    xltopMiddleButton = buttonLayout.addButton(15, 1, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(24);
                    xltopRightButton = buttonLayout.addButton(15, 2, 1, 1).modifyVisibleSizePixels(deltaY, deltaY).setId(16);
                    xlbottomLeftButton = buttonLayout.addButton(15, 3, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(48);
                    xlbottomRightButton = buttonLayout.addButton(15, 4, 1, 1).modifyVisibleSizePixels(deltaY, 0).setId(32);


                    // Each diagonal button is linked to the two buttons whose ids add up to its
                    // own. For example 1 + 2 = 3 and 2 + 4 = 6 on the left, and 8 + 16 = 24 and 16
                    // + 32 = 48 on the right.
                    topLeftButton.addAdjacent(topButton, topMiddleButton);
                    topRightButton.addAdjacent(topMiddleButton, bottomLeftButton);
                    xltopMiddleButton.addAdjacent(xltopLeftButton, xltopRightButton);
                    xlbottomLeftButton.addAdjacent(xltopRightButton, xlbottomRightButton);

                    break;
                }

                // Only used in landscape on a screen that is not extra-large, and only when both
                // conditions hold; otherwise control falls through to the 8 by 5 layout.
                if (gkosKeyboardView.isKeysDisabled() && gkosKeyboardView.isService()) {
                    // The six rows let each outer button span two rows while stepping down by one.
                    // Id 1 covers rows 0 to 1, id 3 rows 1 to 2, id 2 rows 2 to 3, and so on down
                    // to id 4 at rows 4 to 5.
                    buttonLayout = new GKOSKeyboardButtonLayout(width, height, 7, 6);
                    percentage = 0.2;

                    topButton = buttonLayout.addButton(1, 0, 1, 2).setId(1);
                    // No pixel delta is computed in this layout; the diagonal buttons are shrunk
                    // by the percentage instead, while ids 1, 2 and 4 keep their full cells.
                    topLeftButton = buttonLayout.addButton(0, 1, 1, 2).modifyVisibleSize(-percentage, -percentage).setId(3);
                    topMiddleButton = buttonLayout.addButton(1, 2, 1, 2).setId(2);
                    topRightButton = buttonLayout.addButton(0, 3, 1, 2).modifyVisibleSize(-percentage, -percentage).setId(6);
                    bottomLeftButton = buttonLayout.addButton(1, 4, 1, 2).setId(4);

                    // Inner buttons are in columns 2 and 4, and column 3 gets no button. Id 7
                    // spans rows 3 to 5 here, so its halved change works as in the other layouts.
                    buttonLayout.addButton(2, 1, 1, 2).modifyVisibleSize(0, 0, -percentage, -percentage).setId(5);
                    buttonLayout.addButton(2, 3, 1, 3).modifyVisibleSize(0, 0, -percentage, -percentage / 2.0).setId(7);
                    buttonLayout.addButton(4, 1, 1, 2).modifyVisibleSize(0, 0, -percentage, -percentage).setId(40);

                    buttonLayout.addButton(4, 3, 1, 3).modifyVisibleSize(0, 0, -percentage / 2.0, -percentage).setId(56);

                    // Right side mirrors the left: ids 8, 16 and 32 in column 5 and the shrunk ids
                    // 24 and 48 in column 6, the outermost column.
                    xltopLeftButton = buttonLayout.addButton(5, 0, 1, 2).setId(8);
                    xltopMiddleButton = buttonLayout.addButton(6, 1, 1, 2).modifyVisibleSize(-percentage, -percentage).setId(24);
                    xltopRightButton = buttonLayout.addButton(5, 2, 1, 2).setId(16);
                    xlbottomLeftButton = buttonLayout.addButton(6, 3, 1, 2).modifyVisibleSize(-percentage, -percentage).setId(48);
                    xlbottomRightButton = buttonLayout.addButton(5, 4, 1, 2).setId(32);

                    topLeftButton.addAdjacent(topButton, topMiddleButton);
                    topRightButton.addAdjacent(topMiddleButton, bottomLeftButton);
                    xltopMiddleButton.addAdjacent(xltopLeftButton, xltopRightButton);
                    xlbottomLeftButton.addAdjacent(xltopRightButton, xlbottomRightButton);

                    break;

                }

                // Default landscape layout: same construction as the extra-large one, but with 8
                // columns, so inner columns are 1 and 6 and the right edge is column 7.
                buttonLayout = new GKOSKeyboardButtonLayout(width, height, 8, 5);
                percentage = 0.2;


                scalePercentage = percentage;
                topButton = buttonLayout.addButton(0, 0, 1, 1);
                old = topButton.getVisibleRect();
                topButton.modifyVisibleSize(0, scalePercentage).setId(1);
                // With 5 rows and a 0.2 change, deltaY is the top button's growth in pixels, and
                // it depends on the view height; a zero height gives a delta of 0 and leaves the
                // other buttons unchanged.
                deltaY = topButton.getVisibleRect().bottom - old.bottom;

                topLeftButton = buttonLayout.addButton(0, 1, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(3);
                topMiddleButton = buttonLayout.addButton(0, 2, 1, 1).modifyVisibleSizePixels(deltaY, deltaY).setId(2);
                topRightButton = buttonLayout.addButton(0, 3, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(6);
                bottomLeftButton = buttonLayout.addButton(0, 4, 1, 1).modifyVisibleSizePixels(deltaY, 0).setId(4);

                buttonLayout.addButton(1, 1, 1, 1).modifyVisibleSize(0, 0, -scalePercentage, -scalePercentage).setId(5);
                buttonLayout.addButton(1, 2, 1, 3).modifyVisibleSize(0, 0, -scalePercentage, -scalePercentage / 2.0).setId(7);
                // The right inner column is always cols - 2, here 8 - 2 = 6, so a new column count
                // must move these two buttons and the right edge together.
                buttonLayout.addButton(6, 1, 1, 1).modifyVisibleSize(0, 0, -scalePercentage, -scalePercentage).setId(40);

                buttonLayout.addButton(6, 2, 1, 3).modifyVisibleSize(0, 0, -scalePercentage / 2.0, -scalePercentage).setId(56);

                xltopLeftButton = buttonLayout.addButton(7, 0, 1, 1).modifyVisibleSizePixels(0, deltaY).setId(8);
                xltopMiddleButton = buttonLayout.addButton(7, 1, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(24);
                xltopRightButton = buttonLayout.addButton(7, 2, 1, 1).modifyVisibleSizePixels(deltaY, deltaY).setId(16);
                xlbottomLeftButton = buttonLayout.addButton(7, 3, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(48);
                xlbottomRightButton = buttonLayout.addButton(7, 4, 1, 1).modifyVisibleSizePixels(deltaY, 0).setId(32);


                topLeftButton.addAdjacent(topButton, topMiddleButton);
                topRightButton.addAdjacent(topMiddleButton, bottomLeftButton);
                xltopMiddleButton.addAdjacent(xltopLeftButton, xltopRightButton);
                xlbottomLeftButton.addAdjacent(xltopRightButton, xlbottomRightButton);

                break;
            default:
                // Extra-large portrait uses 10 columns: inner columns 1 and 8, right edge column
                // 9, with the same size rules as the landscape layouts.
                if (xl) {
                    cols = 10;
                    rows = 5;
                    buttonLayout = new GKOSKeyboardButtonLayout(width, height, cols, rows);
                    percentage = 0.2;

                    scalePercentage = percentage;
                    topButton = buttonLayout.addButton(0, 0, 1, 1);
                    old = topButton.getVisibleRect();
                    topButton.modifyVisibleSize(0, scalePercentage).setId(1);
                    deltaY = topButton.getVisibleRect().bottom - old.bottom;

                    topLeftButton = buttonLayout.addButton(0, 1, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(3);
                    topMiddleButton = buttonLayout.addButton(0, 2, 1, 1).modifyVisibleSizePixels(deltaY, deltaY).setId(2);
                    topRightButton = buttonLayout.addButton(0, 3, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(6);
                    bottomLeftButton = buttonLayout.addButton(0, 4, 1, 1).modifyVisibleSizePixels(deltaY, 0).setId(4);

                    buttonLayout.addButton(1, 1, 1, 1).modifyVisibleSize(0, 0, -scalePercentage, -scalePercentage).setId(5);
                    buttonLayout.addButton(1, 2, 1, 3).modifyVisibleSize(0, 0, -scalePercentage, -scalePercentage / 2.0).setId(7);
                    buttonLayout.addButton(8, 1, 1, 1).modifyVisibleSize(0, 0, -scalePercentage, -scalePercentage).setId(40);

                    buttonLayout.addButton(8, 2, 1, 3).modifyVisibleSize(0, 0, -scalePercentage / 2.0, -scalePercentage).setId(56);

                    xltopLeftButton = buttonLayout.addButton(9, 0, 1, 1).modifyVisibleSizePixels(0, deltaY).setId(8);
                    xltopMiddleButton = buttonLayout.addButton(9, 1, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(24);
                    xltopRightButton = buttonLayout.addButton(9, 2, 1, 1).modifyVisibleSizePixels(deltaY, deltaY).setId(16);
                    xlbottomLeftButton = buttonLayout.addButton(9, 3, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(48);
                    xlbottomRightButton = buttonLayout.addButton(9, 4, 1, 1).modifyVisibleSizePixels(deltaY, 0).setId(32);


                    topLeftButton.addAdjacent(topButton, topMiddleButton);
                    topRightButton.addAdjacent(topMiddleButton, bottomLeftButton);
                    xltopMiddleButton.addAdjacent(xltopLeftButton, xltopRightButton);
                    xlbottomLeftButton.addAdjacent(xltopRightButton, xlbottomRightButton);

                    break;
                }

                // Non-extra-large portrait is the narrowest grid: with 4 columns, the two inner
                // columns 1 and 2 touch, and there is no empty column between the halves.
                cols = 4;
                rows = 5;
                percentage = 0.2;


                // Set to the same 0.2 as percentage; this branch uses scalePercentage for the top
                // button and percentage for the inner buttons, so changing one alone changes only
                // those buttons.
                scalePercentage = 0.2;
                buttonLayout = new GKOSKeyboardButtonLayout(width, height, cols, rows);
                topButton = buttonLayout.addButton(0, 0, 1, 1);
                old = topButton.getVisibleRect();
                topButton.modifyVisibleSize(0, scalePercentage).setId(1);
                deltaY = topButton.getVisibleRect().bottom - old.bottom;
                topLeftButton = buttonLayout.addButton(0, 1, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(3);
                topMiddleButton = buttonLayout.addButton(0, 2, 1, 1).modifyVisibleSizePixels(deltaY, deltaY).setId(2);
                topRightButton = buttonLayout.addButton(0, 3, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(6);
                bottomLeftButton = buttonLayout.addButton(0, 4, 1, 1).modifyVisibleSizePixels(deltaY, 0).setId(4);

                buttonLayout.addButton(1, 1, 1, 1).modifyVisibleSize(0, 0, -percentage, -percentage).setId(5);
                buttonLayout.addButton(1, 2, 1, 3).modifyVisibleSize(0, 0, -percentage, -percentage / 2.0).setId(7);
                // Right inner buttons are in column 2, which is cols - 2 with 4 columns.
                buttonLayout.addButton(2, 1, 1, 1).modifyVisibleSize(0, 0, -percentage, -percentage).setId(40);

                buttonLayout.addButton(2, 2, 1, 3).modifyVisibleSize(0, 0, -percentage / 2.0, -percentage).setId(56);

                // Right edge is column 3, the last of the 4 columns, following the same row
                // pattern as the left edge.
                xltopLeftButton = buttonLayout.addButton(3, 0, 1, 1).modifyVisibleSizePixels(0, deltaY).setId(8);
                xltopMiddleButton = buttonLayout.addButton(3, 1, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(24);
                xltopRightButton = buttonLayout.addButton(3, 2, 1, 1).modifyVisibleSizePixels(deltaY, deltaY).setId(16);
                xlbottomLeftButton = buttonLayout.addButton(3, 3, 1, 1).modifyVisibleSizePixels(-deltaY, -deltaY).setId(48);
                xlbottomRightButton = buttonLayout.addButton(3, 4, 1, 1).modifyVisibleSizePixels(deltaY, 0).setId(32);


                // The same four links as in every other layout, pairing each diagonal button with
                // the two edge buttons whose ids sum to its id.
                topLeftButton.addAdjacent(topButton, topMiddleButton);
                topRightButton.addAdjacent(topMiddleButton, bottomLeftButton);
                xltopMiddleButton.addAdjacent(xltopLeftButton, xltopRightButton);
                xlbottomLeftButton.addAdjacent(xltopRightButton, xlbottomRightButton);

                break;
        }

        // Returned without any check; a caller gets a new layout object on each call, sized to the
        // view's size at that moment.
        return buttonLayout;
    }
}
