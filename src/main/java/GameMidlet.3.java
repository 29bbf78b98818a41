import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable {
    public static int tileScrollX;
    public static int tileScrollY;
    public static final int[] neighbourTiles;
    public static int[] particles;
    public static int particleCount;
    public static byte currentMode;
    public static final int[] unitValues;
    public static boolean menuActive;
    public static boolean keyHeld;
    public static boolean redrawHud;
    public static byte[] levelFlags;
    public static boolean hintVisible;
    public static int tileTheme;
    public static boolean saveExists;

    private static final void updateRange() {
        actionPad.advance();
        baseTime = getTimeTicks();
        if (checkCondition(getSlotValue(66) & 255)) {
            int r;
            // The unsigned shift takes the high 16 bits as an offset from now. For example,
            // baseTime 1000 with offset 300 gives 1300. A zero offset means the limit is never
            // reached.
            if ((r = readPackedValue(0, currentScene, 1) >>> 16) > 0) {
                bestDistance = baseTime + r;
            } else {
                bestDistance = Integer.MAX_VALUE;
            }
        }
    }

    private static final void clearLineBuffer() {
        fadeStep = 0;
        for (int i = 0; i < lineBuffer.length; i++) {
            lineBuffer[i] = -128;
        }
    }

    public static void openUrl() {
        try {
            // Any failure of the platform request is ignored and the call returns silently.
            instance.platformRequest(errorText);
        } catch (Exception e) {
        }
    }

    public static final void chooseTarget(int i, int i2, boolean z, boolean z2) {
        int findTarget;
        // Only the facing changes here; tryMove below also moves the unit.
        if ((findTarget = findTarget(i2, z, z2, lastX[i], cooldownTable[i])) != -1) {
            facing[i] = findTarget;
            setFlag(i, 4, true, false);
        }
    }

    public static final boolean tryMove(int i, int i2, boolean z, boolean z2) {
        int findTarget;
        if ((findTarget = findTarget(i2, z, z2, cellX[hashBytes[i]], cellY[hashBytes[i]])) != -1) {
            setUnitPosition(cellKind[i], hashBytes[i], findTarget);
            setFlag(i, 4, true, false);
            return true;
        }
        return false;
    }

    private static int findTarget(int targetType, boolean useOddEdges, boolean random, int cx, int cy) {
        searchArea(tileOf(cx), tileOf(cy), 5, targetType, useOddEdges, random);
        // -1 in either coordinate means no tile matched, and the result is also -1.
        if (targetX == -1 || targetY == -1) {
            return -1;
        }
        return angleOf(tileCenter(targetX) - cx, tileCenter(targetY) - cy);
    }

    private static final void searchArea(int centerX, int centerY, int radius, int targetType, boolean useOddEdges, boolean random) {
        if (random) {
            SeededRandom.random.setSeed(abs((int) System.currentTimeMillis()));
        }
        // This local shadows the static field of the same name and only ranks candidates in this
        // search.
        int bestDistance = Integer.MAX_VALUE;
        targetX = -1;
        targetY = -1;
        // The scan covers the (2r + 1)² square, 11 x 11 for radius 5, from high to low
        // coordinates. Type 0 keeps only the diagonals, type 1 adds the row and column through the
        // centre, and any other type uses the whole square.
        for (int x = centerX + radius; x >= centerX - radius; x--) {
            for (int y = centerY + radius; y >= centerY - radius; y--) {
                if (targetType == 0) {
                    if (abs(x - centerX) != abs(y - centerY)) {
                        continue;
                    }
                } else if (targetType == 1
                        && abs(x - centerX) != abs(y - centerY)
                        && x != centerX
                        && y != centerY) {
                    continue;
                }
                byte tile = getCell(x, y);
                if (useOddEdges && isOddEdgeType(tile) || !useOddEdges && isEdgeType(tile)) {
                    if (random) {
                        // In random mode the first match is taken, and each later match replaces
                        // it with a 1 in 5 chance. Reseeding from the clock makes the pick differ
                        // between calls.
                        if (targetX == -1 || randomMod(5) == 0) {
                            targetX = x;
                            targetY = y;
                        }
                    } else {
                        int distance;
                        // The strict comparison keeps the first of equally near tiles in scan
                        // order.
                        if ((distance = distanceBetween(x, centerX, y, centerY)) < bestDistance) {
                            bestDistance = distance;
                            targetX = x;
                            targetY = y;
                        }
                    }
                }
            }
        }
    }

    public static final byte getCell(int i, int i2) {
        // Off-map reads return 0, which is not an edge type, so searches near the border skip it.
        return (i < 0 || i >= mapWidth || i2 < 0 || i2 >= mapHeight) ? (byte) 0 : cellData[(i2 * mapWidth) + i];
    }

    public static final void setCell(int x, int y, byte tile, boolean z) {
        // There is no bounds check here, unlike getCell, so x and y must lie inside the map.
        cellData[(y * mapWidth) + x] = tile;
        if (z) {
            setDirtyRegion(x, x, y, y);
        }
    }

    public static final boolean hasFlagA(int i) {
        // Tile types index bits of a 32-bit mask. Java uses only the low five bits of a shift
        // count, so types outside 0..31, including negative bytes, alias other types.
        if ((1 << i & 0xfcfbe7fc) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean hasFlagB(int i) {
        if ((1 << i & 0x1c1b011c) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean hasFlagC(int i) {
        if ((1 << i & 0xfdfbe784) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean hasFlagAB(int i) {
        int i2 = 1 << i;
        // Both mask B and mask C must contain the type, which is the test used for diagonal
        // neighbours.
        if ((0x1c1b011c & i2) != 0 && (0xfdfbe784 & i2) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean hasFlagD(int i) {
        if ((1 << i & 0xf5f8e000) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean hasFlagE(int i) {
        if ((1 << i & 0xe3008000) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean hasFlagF(int i) {
        if ((1 << i & 0x14080000) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean hasFlagG(int i) {
        if ((1 << i & 0xe06000) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean hasFlagH(int i) {
        if ((1 << i & 0xe2e08000) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean hasFlagI(int i) {
        if ((1 << i & 0xe46000) != 0) {
            return true;
        }
        return false;
    }

    public static final boolean isEdgeType(int i) {
        // Edge types are 6..13 inclusive, and the odd subset below is 7, 9, 11 and 13.
        if (i < 6 || i > 13) {
            return false;
        }
        return true;
    }

    public static final boolean isOddEdgeType(int i) {
        if ((i & 1) == 1 && isEdgeType(i)) {
            return true;
        }
        return false;
    }

    public static final void createTileBuffer() {
        // 144 x 180 holds 12 x 15 tiles of 12 px. It is cleared to 0x111111 so unseen cells are
        // not left showing the image's initial content.
        bannerImage = Image.createImage(144, 180);
        backBuffer = bannerImage.getGraphics();
        setColor(backBuffer, 1118481);
        fillRectIfValid(backBuffer, 0, 0, 144, 180);
    }

    public static final void markDirty(boolean flag) {
        debugEnabled = true;
        // A requested full redraw accumulates and cancels any pending rectangle redraw, since the
        // full pass covers it. Setting debugEnabled makes the next drawView refresh the cache.
        flagC2 = flagC2 || flag;
        dirty4 = dirty4 && !flagC2;
        exitRequested = false;
    }

    /**
     * The rectangle is columns i..i2 and rows i3..i4, inclusive. A second call before the next
     * redraw replaces the first rectangle instead of merging with it.
     */
    public static final void setDirtyRegion(int i, int i2, int i3, int i4) {
        debugEnabled = true;
        dirty4 = true;
        dirtyX0 = i;
        pageIndex = i2;
        optionIndex = i3;
        dirtyY1 = i4;
    }

    public static final void drawView(int w, int h, int x, int y) {
        Graphics g = screenGraphics;
        if (debugEnabled) {
            updateTiles(x, y);
        }
        // The view can start anywhere in the wrapping buffer, so up to four copies are blitted to
        // cover the seam. For example, x = 150 gives dx = 6 and x2 = 138, and a second copy starts
        // at 138 when the view is wider than that. Anchor 20 is TOP | LEFT.
        int dx = x % 144;
        int dy = y % 180;
        int x2 = 144 - dx;
        int y2 = 180 - dy;
        g.drawImage(bannerImage, -dx, -dy, 20);
        if (y2 < h) {
            g.drawImage(bannerImage, -dx, y2, 20);
        }
        if (x2 < w) {
            g.drawImage(bannerImage, x2, -dy, 20);
            if (y2 < h) {
                g.drawImage(bannerImage, x2, y2, 20);
            }
        }
    }

    // The back buffer is a wrap-around cache of 12 x 15 tiles of 12 pixels each;
    // only the rows and columns that scrolled into view are redrawn.
    private static final void updateTiles(int x, int y) {
        if (bannerImage == null) {
            createTileBuffer();
        }
        debugEnabled = false;
        int firstCol = x / 12;
        int firstRow = y / 12;
        int maxCol = mapWidth - 1;
        int viewLastCol = firstCol + 12 - 1;
        int lastCol = maxCol < viewLastCol ? maxCol : viewLastCol;
        int maxRow = mapHeight - 1;
        int viewLastRow = firstRow + 15 - 1;
        int lastRow = maxRow < viewLastRow ? maxRow : viewLastRow;
        if (dirty4) {
            dirty4 = false;
            for (int row = firstRow; row <= lastRow; row++) {
                // Cells wrap inside the 144 x 180 buffer. For example, column 13 lands at 13 * 12
                // % 144 = 12 and row 16 at 192 % 180 = 12.
                int py = row * 12 % 180;
                for (int col = lastCol; col >= firstCol; col--) {
                    int px = col * 12 % 144;
                    // Only cells that are both in view and inside the dirty rectangle are redrawn.
                    // Dirty cells off-screen are not queued; they are drawn when they scroll in.
                    if (col >= dirtyX0 && col <= pageIndex && row >= optionIndex && row <= dirtyY1) {
                        drawTileCell(backBuffer, col, row, px, py);
                    }
                }
            }
        }
        if (flagC2) {
            flagC2 = false;
            for (int row = firstRow; row <= lastRow; row++) {
                int py = row * 12 % 180;
                for (int col = lastCol; col >= firstCol; col--) {
                    int px = col * 12 % 144;
                    drawTileCell(backBuffer, col, row, px, py);
                }
            }
            exitRequested = false;
        } else {
            // Without a full redraw, only the rows and columns that were outside the previous view
            // are drawn. The rows cover every column, so corner cells are drawn twice, which is
            // harmless.
            for (int row = firstRow; row < tileScrollY; row++) {
                drawTileRow(firstCol, lastCol, row, row * 12 % 180);
            }
            for (int row = tileScrollY + 15; row <= lastRow; row++) {
                drawTileRow(firstCol, lastCol, row, row * 12 % 180);
            }
            for (int col = tileScrollX - 1; col >= firstCol; col--) {
                drawTileColumn(firstRow, lastRow, col, col * 12 % 144);
            }
            for (int col = lastCol; col >= tileScrollX + 12; col--) {
                drawTileColumn(firstRow, lastRow, col, col * 12 % 144);
            }
        }
        // These must be updated after drawing, because the next call measures its scroll against
        // them. Skipping this would redraw stale strips or miss new ones.
        tileScrollX = firstCol;
        tileScrollY = firstRow;
    }

    public static final void drawTileRow(int firstCol, int lastCol, int row, int py) {
        for (int col = lastCol; col >= firstCol; col--) {
            int px = col * 12 % 144;
            drawTileCell(backBuffer, col, row, px, py);
        }
    }

    public static final void drawTileColumn(int firstRow, int lastRow, int col, int px) {
        for (int row = firstRow; row <= lastRow; row++) {
            int py = row * 12 % 180;
            drawTileCell(backBuffer, col, row, px, py);
        }
    }

    public static final void drawTileCell(Graphics g, int col, int row, int px, int py) {
        saveClip(g);
        // Neighbour tiles drawn by this cell reach past its 12 x 12 square. The clip keeps them
        // from overwriting adjacent cached cells, and the saved clip is restored afterwards.
        setClipRect(g, px, py, 12, 12);
        drawTileWithNeighbours(g, col, row, px, py, true);
        restoreClip(g);
    }

    private static void drawTileWithNeighbours(Graphics g, int col, int row, int px, int py, boolean withParticles) {
        boolean overlap = false;
        int k = 25;
        // Look at the 5 x 5 neighbourhood for tiles that reach into this cell.
        while (--k >= 0) {
            // k runs over a 5 x 5 block with dx = k % 5 - 2 and dy = k / 5 - 2, so k = 12 is this
            // cell. Diagonal neighbours must pass both masks B and C, horizontal ones mask B, and
            // vertical ones mask C.
            int dy = k / 5 - 2;
            int nx = col + (k % 5 - 2);
            int ny = row + dy;
            byte terrain = getTerrain(nx, ny);
            neighbourTiles[k] = terrain;
            boolean visible = false;
            if (nx == col && ny == row) {
                visible = true;
            } else if (nx != col && ny != row) {
                if (hasFlagAB(terrain)) {
                    visible = true;
                    overlap = true;
                }
            } else if (nx != col) {
                if (hasFlagB(terrain)) {
                    visible = true;
                    overlap = true;
                }
            } else if (ny != row && hasFlagC(terrain)) {
                visible = true;
                overlap = true;
            }
            drawOrder[k] = visible ? k : -1;
        }
        byte terrain = getTerrain(col, row);
        if (!exitRequested && hasFlagA(terrain)) {
            drawSprite(g, 65, px, py, getCell(col, row) == 4 ? 4 : 0);
        }
        // If no neighbour overlaps, only this tile and its particles are drawn. Otherwise every
        // visible tile is drawn in depth order, and particles are skipped.
        if (overlap) {
            sortByDepth(25);
            drawSortedTiles(g, col, row, px, py, 5, 5, 25, true);
        } else {
            drawTile(g, col, row, px, py, terrain, false);
            if (withParticles) {
                drawParticles(g, col, row, px, py);
            }
        }
        drawCellDecorations(g, col, row, px, py);
    }

    public static final void drawWallsAround(Graphics g, int col, int row, int px, int py, int sx, int sy, int width,
            boolean hideType24, boolean hideRowTypes) {
        saveClip(g);
        setClipRect(g, sx - (width >> 1), sy - 18, width, 25);
        boolean any = false;
        int k = 15;
        while (--k >= 0) {
            // This block is 3 wide and 5 tall, with dx = k % 3 - 1 and dy = k / 3 - 2.
            // drawSortedTiles is passed rows 5 and cols 3 so it decodes the same offsets.
            int dy = k / 3 - 2;
            int nx = col + (k % 3 - 1);
            int ny = row + dy;
            byte terrain = getTerrain(nx, ny);
            neighbourTiles[k] = terrain;
            // Tiles above the row use mask F, and tiles on or below it use mask D. hideType24
            // drops type 24 everywhere, while hideRowTypes drops types 24 and 15 only on the same
            // row.
            boolean covers = hideType24 && terrain == 24 || hideRowTypes && (terrain == 24 || terrain == 15) && dy == 0 ? false
                    : ny < row && hasFlagF(terrain) || ny >= row && hasFlagD(terrain);
            drawOrder[k] = covers ? k : -1;
            any |= covers;
        }
        if (any) {
            sortByDepth(15);
            drawSortedTiles(g, col, row, px, py, 5, 3, 15, true);
        }
        byte below;
        // A tall tile three rows down (type 29 or more) is drawn 36 px lower, three cells of 12
        // px.
        if ((below = getTerrain(col, row + 3)) >= 29) {
            drawTile(g, col, row + 3, px, py + 36, below, false);
        }
        restoreClip(g);
    }

    public static final void drawSortedTiles(Graphics g, int col, int row, int px, int py, int rows, int cols, int count,
            boolean z) {
        int k = -1;
        while (++k < count) {
            int cell;
            if ((cell = drawOrder[k]) != -1) {
                int dy = cell / cols - (rows >> 1);
                int dx = cell % cols - (cols >> 1);
                drawTile(g, col + dx, row + dy, px + dx * 12, py + dy * 12, neighbourTiles[cell], z);
            }
        }
    }

    // Bubble sort of the draw order by the depth of each tile type; empty slots go first.
    public static final void sortByDepth(int count) {
        boolean sorted;
        do {
            sorted = true;
            int k = count;
            while (--k > 0) {
                int current = drawOrder[k];
                int previous = drawOrder[k - 1];
                if ((current == -1 ? (byte) -1 : saveBuffer[neighbourTiles[current]])
                        < (previous == -1 ? (byte) -1 : saveBuffer[neighbourTiles[previous]])) {
                    drawOrder[k] = previous;
                    drawOrder[k - 1] = current;
                    sorted = false;
                }
            }
        } while (!sorted);
    }

    private static void drawParticles(Graphics g, int col, int row, int px, int py) {
        if (exitRequested) {
            return;
        }
        if (getTerrain(col, row) == 18) {
            return;
        }
        int cx = col * 12 + 6;
        int cy = row * 12 + 6;
        // At most the first 30 particles are tested.
        int k = lesserOf(particleCount, 30);
        while (--k >= 0) {
            // Each particle packs x in the high and y in the low 16 bits.
            short x = (short) (particles[k] >>> 16);
            short y = (short) particles[k];
            if (abs(x - cx) < 6 && abs(y - cy) < 6) {
                drawImageFrame(g, -1, px + (x - cx), py + (y - cy), 0);
            }
        }
    }

    private static void drawTile(Graphics g, int col, int row, int px, int py, int type, boolean z) {
        // During exit, only tiles with depth 5 or more are drawn.
        if (exitRequested && saveBuffer[type] < 5) {
            return;
        }
        // The random generator is reseeded from the cell before any randomMod call, so a cell
        // redrawn later in the wrap-around cache gets the same specks and frames and does not
        // flicker between redraws.
        SeededRandom.random.setSeed(col + row + getTerrain(mapWidth - col, mapHeight - row));
        int theme = tileTheme;
        switch (type) {
            case 0:
                // A cell value of 4 forces frame 4; otherwise a position hash picks frame 0..3.
                drawSprite(g, 65, px, py, getCell(col, row) == 4 ? 4 : abs(hashColumn(col * 100, 5) + hashRow(row * 100, 5)) & 3);
                break;
            case 1:
                drawSprite(g, 65, px, py, 4);
                break;
            case 8:
                if (theme == 1) {
                    drawImageFrame(g, 120, px, py, 0);
                }
                break;
            case 11:
                drawSprite(g, 63, px, py, 0);
                break;
            case 12:
                drawSprite(g, 63, px, py, 1);
                break;
            case 13:
            case 14:
                if (theme != 1 && theme != 2) {
                    // Types 13 and 14 map to sprites 72 and 73. Themes 1 and 2 draw a cutaway
                    // instead of the full object.
                    drawSprite(g, 72 + type - 13, px + 6, py + 24, 0);
                    drawObjectBase(g, col, row, px, py);
                    break;
                }
                drawCutaway(g, col, row, px, py, 72 + type - 13);
                break;
            case 15:
                drawSprite(g, 64, px + 6, py + 12, type - 11);
                if (theme == 1 && (col >= tileScrollX || col < tileScrollX + 12 || row >= tileScrollY || row < tileScrollY + 15)
                        && (byteBuffer[row * mapWidth + col] & 0xff & 0x80) == 0) {
                    spawnEffect(tileCenter(col), tileCenter(row) - scaleValue(26), row, col);
                }
                break;
            case 18: {
                boolean up1 = getTerrain(col, row - 1) == 18;
                boolean up2 = getTerrain(col, row - 2) == 18;
                boolean up3 = getTerrain(col, row - 3) == 18;
                boolean left = getTerrain(col - 1, row) == 18;
                boolean right = getTerrain(col + 1, row) == 18;
                boolean down = getTerrain(col, row + 1) == 18;
                boolean upLeft = getTerrain(col - 1, row - 1) == 18;
                boolean upRight = getTerrain(col + 1, row - 1) == 18;
                boolean downLeft = getTerrain(col - 1, row + 1) == 18;
                boolean downRight = getTerrain(col + 1, row + 1) == 18;
                // Frames come from which of the eight neighbours, and up to three cells above,
                // share type 18. The row and column guards keep the checks off the map edges.
                if (up1 && !up2 && row > 1) {
                    drawSprite(g, 77, px, py - 12, col & 1);
                    if (getTerrain(col - 1, row - 2) == 18) {
                        drawSprite(g, 78, px, py, 0);
                    } else if (getTerrain(col + 1, row - 2) == 18) {
                        drawSprite(g, 78, px + 12, py, 0);
                    }
                } else if (row > 2 && (!up1 || !up2 || !up3)) {
                    if (up1 && up2 && !up3) {
                        drawSprite(g, 77, px, py - 24, col & 1);
                    } else if (!up1) {
                        drawSprite(g, 77, px, py, col & 1);
                        if (upLeft) {
                            drawSprite(g, 78, px, py + 12, 0);
                        } else if (upRight) {
                            drawSprite(g, 78, px + 12, py + 12, 0);
                        }
                    }
                } else {
                    drawSprite(g, 75, px, py, 0);
                    if (theme != 2 || down && left && right) {
                        drawSprite(g, 76, px + 6, py + 6, randomMod(2));
                    }
                }
                if (getCell(col, row) == 4) {
                    drawSprite(g, 76, px + 6, py + 6, 2);
                }
                if (up1) {
                    if ((down || row == mapHeight - 1) && col > 0 && !left) {
                        drawSprite(g, 79, px + 6, py + 6, row % 3);
                    }
                    if (down && col < mapWidth - 1 && !right) {
                        drawSprite(g, 79, px + 6, py + 6, 3 + (2 + row) % 3);
                    }
                }
                if (up2 && down && row > 2) {
                    if (getTerrain(col - 1, row - 2) != 18 && left) {
                        drawSprite(g, 78, px, py, 0);
                    }
                    if (getTerrain(col + 1, row - 2) != 18 && right) {
                        drawSprite(g, 78, px + 12, py, 0);
                    }
                }
                if (up1 && down && row > 2) {
                    if (!upLeft && left) {
                        drawSprite(g, 78, px, py + 12, 0);
                    } else if (!upRight && right) {
                        drawSprite(g, 78, px + 12, py + 12, 0);
                    }
                }
                if (!down && row < mapHeight - 1) {
                    if (left && right) {
                        drawSprite(g, 79, px + 6, py + 6, 6 + col % 3);
                    }
                    if (!left) {
                        drawSprite(g, 80, px + 6, py + 6, 0);
                    }
                    if (!right) {
                        drawSprite(g, 80, px + 6, py + 6, 1);
                    }
                }
                if (up1 && left && !upLeft) {
                    drawSprite(g, 81, px + 6, py + 6, 0);
                } else if (up1 && right && !upRight) {
                    drawSprite(g, 81, px + 6, py + 6, 1);
                }
                if (row < mapHeight - 1) {
                    if (left && down && !downLeft) {
                        drawSprite(g, 81, px + 6, py + 6, 2);
                    } else if (right && down && !downRight) {
                        drawSprite(g, 81, px + 6, py + 6, 3);
                    }
                }
                break;
            }
            case 19:
            case 20:
                drawSprite(g, 67, px + randomMod(6) + 6, py + randomMod(6) + 6, 0);
                break;
            case 21:
            case 22:
            case 23:
                if (theme != 1 && theme != 2) {
                    drawSprite(g, 69 + type - 21, px + 6, py + 24, 0);
                    drawObjectBase(g, col, row, px, py);
                    break;
                }
                drawCutaway(g, col, row, px, py, 69 + type - 21);
                break;
            case 24:
                drawSprite(g, 74, px + 6, py + 12, 0);
                if (getCell(col, row) == 57) {
                    setColor(g, 4473924);
                    // This draws 21 specks, with positions fixed by the per-cell seed.
                    for (int k = 20; k >= 0; k--) {
                        fillRectIfValid(g, px + randomMod(12), py + randomMod(12), 2 + randomMod(3), 2 + randomMod(3));
                    }
                }
                break;
            case 25:
                drawSprite(g, 65, px, py, randomMod(4));
                break;
            case 26:
                drawSprite(g, -1, px + randomMod(12), py + randomMod(12), randomMod(4));
                break;
            case 29:
            case 30:
            case 31: {
                drawImageFrame(g, 60, px + 6, py + 12, type - 29);
                byte below;
                // Stacked tall tiles are drawn downward by recursion, one per 12 px. The depth is
                // bounded by the map height.
                if ((below = getTerrain(col, row + 1)) >= 29) {
                    drawTile(g, col, row + 1, px, py + 12, below, false);
                }
                break;
            }
            default:
                break;
        }
        drawCellDecorations(g, col, row, px, py);
    }
}
