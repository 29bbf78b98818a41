import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class AppTHQswcw
extends MIDlet
implements Runnable {
    public static byte[][] dataBlocks;
    private static boolean frameDrawn;
    public static int coinSlots;
    public static boolean inputLocked;
    public static boolean menuVisible;
    public static int offsetStep;
    public static int hitTop;
    public static int scrollPos;

    public static final void handleKey(int scene, int objectId, int verb) {
        // Object 56 while gameLost always goes to step 267, whatever the scene.
        if (gameLost && objectId == 56) {
            AppTHQswcw.setTargetStep(267);
            return;
        }
        // Most scenes react only to verb 3. Scene 31 reacts only to verb 1 while chainFlag is
        // clear, and scenes 2 and 6 react only to object 56.
        switch (scene) {
            case 0: {
                // In scene 0, every verb except 3 moves instead.
                if (verb != 3) {
                    AppTHQswcw.moveUnit(22, 58);
                    return;
                }
                AppTHQswcw.setTargetStep(129);
                return;
            }
            case 34: {
                if (verb != 3) return;
                AppTHQswcw.setTouchMode(1, 35, -1, -1, -1);
                AppTHQswcw.startTouchHold(150);
                AppTHQswcw.setTargetStep(247);
                return;
            }
            case 37: {
                AppTHQswcw.setTargetStep(262);
                return;
            }
            case 36: {
                AppTHQswcw.setTargetStep(260);
                return;
            }
            case 31: {
                if (verb != 1 || chainFlag) return;
                AppTHQswcw.setTargetStep(232);
                return;
            }
            case 32: {
                AppTHQswcw.setTargetStep(236);
                return;
            }
            case 30: {
                if (verb != 3) return;
                AppTHQswcw.moveUnit(58, 15);
                return;
            }
            case 20: {
                if (verb != 3) return;
                AppTHQswcw.setTargetStep(179);
                return;
            }
            case 4: {
                if (verb != 3) return;
                AppTHQswcw.setTargetStep(165);
                return;
            }
            case 2:
            case 6: {
                if (objectId != 56) return;
                AppTHQswcw.setTargetStep(267);
            }
        }
    }

    public static final void onAction(int scene, int objectId) {
        // When nonzero, the picked object is cleared after the switch. Cases that clear tiles
        // themselves or must keep the object set this to 0.
        int removeObject = 1;
        switch (scene) {
            case 0: {
                if (objectId == 20) {
                    AppTHQswcw.pushUndo(133);
                }
                if (objectId == 21) {
                    AppTHQswcw.pushUndo(132);
                }
                if (objectId == 23) {
                    AppTHQswcw.pushUndo(135);
                }
                if (objectId != 1) break;
                AppTHQswcw.pushUndo(131);
                // The second entry is added only when getMaxLevel() is at least 1.
                if (AppTHQswcw.getMaxLevel() < 1) break;
                AppTHQswcw.pushUndo(134);
                break;
            }
            case 1: {
                if (objectId == 1) {
                    AppTHQswcw.pushUndo(134);
                }
                if (objectId != 15 && objectId != 16 && objectId != 17) break;
                // Objects 15, 16 and 17 are cleared together here, so the single clear at the end
                // is skipped.
                removeObject = 0;
                AppTHQswcw.clearTiles(15);
                AppTHQswcw.clearTiles(16);
                AppTHQswcw.clearTiles(17);
                AppTHQswcw.pushUndo(136);
                break;
            }
            case 4: {
                if (objectId == 36) {
                    AppTHQswcw.setHasPending(true);
                    AppTHQswcw.setTargetStep(166);
                }
                if (objectId != 30) break;
                if (AppTHQswcw.hasFlag(12)) break;
                AppTHQswcw.pushUndo(144);
                AppTHQswcw.setFlag(12, true);
                break;
            }
            case 6: {
                if (objectId == 35 || objectId == 36 || objectId == 37) {
                    // This counts picks of 35 to 37. The third pick sets chainFlag and goes to
                    // step 175; earlier picks go to step 174.
                    ++AppTHQswcw.currentIndex;
                    if (objectId == 35) {
                        AppTHQswcw.setQueueEntry(AppTHQswcw.slotA, (byte)4);
                    }
                    if (objectId == 36) {
                        AppTHQswcw.setQueueEntry(AppTHQswcw.slotB, (byte)4);
                    }
                    if (objectId == 37) {
                        AppTHQswcw.setQueueEntry(AppTHQswcw.slotC, (byte)4);
                    }
                    if (AppTHQswcw.currentIndex == 3) {
                        chainFlag = true;
                        AppTHQswcw.setTargetStep(175);
                    } else {
                        AppTHQswcw.setTargetStep(174);
                    }
                }
                if (objectId != 27) break;
                if (chainFlag) {
                    AppTHQswcw.moveUnit(58, 16);
                    break;
                }
                AppTHQswcw.setTargetStep(177);
                break;
            }
            case 22: {
                // Picking 15 also removes 16. Any object other than 15 and 39 also removes 15, in
                // addition to the picked object itself.
                if (objectId == 15) {
                    AppTHQswcw.setTargetStep(197);
                    AppTHQswcw.clearTiles(16);
                    break;
                }
                if (objectId == 39) {
                    AppTHQswcw.pushUndo(140);
                    break;
                }
                AppTHQswcw.setTargetStep(198);
                AppTHQswcw.clearTiles(15);
                break;
            }
            case 21: {
                // Picks count only while chainFlag is set. Each pick zeroes its queue entry, and
                // further picks are asked for until currentIndex reaches 4. Without chainFlag, the
                // object is kept.
                if (objectId >= 35 && objectId <= 38 && chainFlag) {
                    ++AppTHQswcw.currentIndex;
                    AppTHQswcw.releaseSlot2(objectId);
                    if (objectId == 35) {
                        AppTHQswcw.setQueueEntry(AppTHQswcw.slotA, (byte)0);
                    }
                    if (objectId == 36) {
                        AppTHQswcw.setQueueEntry(AppTHQswcw.slotB, (byte)0);
                    }
                    if (objectId == 37) {
                        AppTHQswcw.setQueueEntry(AppTHQswcw.slotC, (byte)0);
                    }
                    if (objectId == 38) {
                        AppTHQswcw.setQueueEntry(AppTHQswcw.hintStep, (byte)0);
                    }
                    if (AppTHQswcw.currentIndex < 4) {
                        AppTHQswcw.setTargetStep(193);
                        break;
                    }
                    AppTHQswcw.setHasPending(true);
                    break;
                }
                if (chainFlag) break;
                removeObject = 0;
                break;
            }
            case 35: {
                if (objectId != 30) break;
                if (!AppTHQswcw.hasFlag(12)) {
                    AppTHQswcw.pushUndo(144);
                    AppTHQswcw.setFlag(12, true);
                }
                AppTHQswcw.setTargetStep(252);
                break;
            }
            case 27: {
                if (objectId != 40 && objectId != 41) break;
                AppTHQswcw.startDelay(2000);
                // Both 40 and 41 are cleared here, so the clear at the end is skipped.
                comboArmed = true;
                AppTHQswcw.moveUnit(58, 17);
                AppTHQswcw.clearTiles(40);
                AppTHQswcw.clearTiles(41);
                removeObject = 0;
                break;
            }
            case 26: {
                if (objectId != 16) break;
                AppTHQswcw.setTouchMode(1, 18, -1, -1, -1);
                AppTHQswcw.startTouchHold(150);
                AppTHQswcw.setTargetStep(217);
                chainFlag = true;
                break;
            }
            case 34: {
                if (objectId != 36) break;
                AppTHQswcw.setTargetStep(248);
                break;
            }
            case 30: {
                if (objectId == 35) {
                    AppTHQswcw.setHasPending(true);
                }
                if (objectId != 36) break;
                AppTHQswcw.moveUnit(58, 28);
                break;
            }
            case 33: {
                if (objectId != 37) break;
                AppTHQswcw.pushUndo(142);
            }
        }
        if (removeObject != 0) {
            AppTHQswcw.clearTiles(objectId);
        }
    }

    // Fixed-point values carry 12 fractional bits.
    public static final int toFixed2(int value) {
        // Example: toFixed2(12) is 49152. Magnitudes of 524288 or more overflow an int.
        return value << 12;
    }

    public static final int fromFixed(int value) {
        // The arithmetic shift rounds toward negative infinity, so fromFixed(-1) is -1, not 0.
        return value >> 12;
    }

    // Centres the board on the 128x160 screen when it is smaller than the screen.
    public static final void layoutBoard() {
        int size;
        if ((size = AppTHQswcw.mapWidth * 12) < 128) {
            // barWidth gets the left margin and barHeight the board width, at 12 pixels per cell.
            // For example, mapWidth 8 gives 96 pixels and a margin of 16. Boards of 11 or more
            // cells fill the full 128.
            barWidth = 0 + ((128 - size) >> 1);
            barHeight = size;
        } else {
            barWidth = 0;
            barHeight = 128;
        }
        if ((size = AppTHQswcw.mapHeight * 12) < 160) {
            // The same applies to height against 160: barX is the top margin and barY the height.
            // For example, mapHeight 10 gives 120 pixels and a margin of 20.
            barX = 0 + ((160 - size) >> 1);
            barY = size;
        } else {
            barX = 0;
            barY = 160;
        }
        // These are fixed-point copies of the board's pixel width and height.
        barValue = AppTHQswcw.toFixed2(barHeight);
        barMax = AppTHQswcw.toFixed2(barY);
    }

    public static final void setPendingTap(int index, int start, int count) {
        AppTHQswcw.checkIndex = index;
        AppTHQswcw.listStart = start;
        bgIndex = currentTick;
        AppTHQswcw.listCount = count;
    }

    // Applies the stored tap two ticks after it was recorded.
    public static final void flushPendingTap() {
        // This fires only on exactly the second tick after the tap was recorded. If it is not
        // called on that tick, the tap is never applied.
        if (currentTick - bgIndex == 2) {
            AppTHQswcw.setCell(AppTHQswcw.checkIndex, AppTHQswcw.listStart, (byte)AppTHQswcw.listCount, true);
            bgIndex = -1;
        }
    }

    public static final void renderBoard(int viewX, int viewY) {
        Graphics graphics = AppTHQswcw.screenGraphics;
        AppTHQswcw.prepareDrawOrder();
        int slot = 48;
        // Slots are drawn from 47 down to 0. Entries below 32 are board cells; the rest are items,
        // indexed by value minus 32.
        while (--slot >= 0) {
            int cell;
            if ((cell = drawOrder[slot]) < 32) {
                // -128 in cellFlags marks an empty cell. While flagSet is true, the active unit is
                // left out.
                if (cellFlags[cell] == -128 || flagSet && cell == activeUnit) {
                    continue;
                }
                byte type = cellTypeIndex[cell];
                byte kind = cellKind[type];
                boolean showTargetBeam = AppTHQswcw.hasTypeFlag(type, 2);
                boolean showSourceBeam = AppTHQswcw.hasTypeFlag(type, 1);
                int posX = cellX[cell];
                int posY = cellY[cell];
                int tileX = AppTHQswcw.tileOf(posX);
                int tileY = AppTHQswcw.tileOf(posY);
                int screenX = AppTHQswcw.fromFixed(posX) - viewX;
                int screenY = AppTHQswcw.fromFixed(posY) - viewY;
                boolean raised = AppTHQswcw.hasFlagB(cell, 2);
                boolean hidden = AppTHQswcw.hasFlagB(cell, 8);
                // Raised cells sit 4 pixels higher, and kind 3 sits another 11 higher. This lift
                // applies to the shadow, the sprite and the marker alike.
                int lift = raised ? -4 : 0;
                if (kind == 3) {
                    lift -= 11;
                }
                int age = currentTick - cellDelay[cell];
                if (kind != 3) {
                    AppTHQswcw.drawFrame(graphics, 31, screenX, screenY + lift);
                }
                // The results come back through fadeLevel, comboCount, flagH and cursorX. They
                // must be read before chooseCellSprite runs again.
                AppTHQswcw.chooseCellSprite(type, cell, age, raised, hidden, !autoAim && !autoMode && AppTHQswcw.hasFlagB(cell, 1) && !AppTHQswcw.hasTypeFlag(type, 32));
                int sprite = fadeLevel;
                int frameCount = comboCount;
                int directions = flagH;
                int frameDelay = cursorX;
                // A sprite of -1 skips all sprite drawing, but the pulses, block and marker below
                // still run.
                if (sprite != -1) {
                    // Even cells run one tick ahead, so units on sprite 33 in even and odd cells
                    // show different frames.
                    if (sprite == 33 && (cell & 1) == 0) {
                        ++age;
                    }
                    // For kind 1 and 4 types with type flag 1, the facing comes from the type's
                    // cellFrameBase rather than the unit's own direction.
                    int direction = AppTHQswcw.hasTypeFlag(type, 1) && (kind == 1 || kind == 4) ? cellFrameBase[type] : unitDirection[cell];
                    int framesPerDirection = frameCount / directions;
                    // Example: sprite 33 has 32 frames over 8 directions, so 4 per direction. With
                    // age 10, delay 2 and direction 128, the frame is 10/2%4 = 1 plus
                    // 4*scaleFrame(8,128) = 4*2, giving 9.
                    int frame = age / frameDelay % framesPerDirection + framesPerDirection * AppTHQswcw.scaleFrame(directions, direction);
                    int spriteY = screenY + lift - AppTHQswcw.fromFixed(cellLift[cell]);
                    AppTHQswcw.drawFrameAt(graphics, sprite, screenX, spriteY, frame);
                    if (kind == 2) {
                        if (!AppTHQswcw.hasTypeFlag(type, 32) && AppTHQswcw.hasTypeFlag(type, 16)) {
                            // The spark count grows with the time since cellTurnStamp. That time
                            // is clamped to 0..10, doubled and divided by 10, giving 0, 1 or 2;
                            // for example, 5 ticks give 1, and 10 or more give 2.
                            int sparks = (AppTHQswcw.clamp(currentTick - cellTurnStamp[type], 0, 10) << 1) / 10;
                            while (--sparks >= 0) {
                                AppTHQswcw.drawFrameAt(graphics, 44, screenX, spriteY, currentTick & 1);
                            }
                        }
                    } else if (kind == 3) {
                        int aimX;
                        int aimY;
                        int aimFrame;
                        if (activeUnit != -128 && !AppTHQswcw.hasTypeFlag(type, 32)) {
                            aimX = cellX[activeUnit];
                            aimY = cellY[activeUnit];
                            aimFrame = AppTHQswcw.scaleFrame(8, cellFrameBase[type]);
                        } else {
                            // With no aim target, 49152 is 12 in 12-bit fixed point, so the line
                            // points 12 pixels to the right at the same height.
                            aimX = posX + 49152;
                            aimY = posY;
                            aimFrame = AppTHQswcw.scaleFrame(8, 0);
                        }
                        int aimScreenX = AppTHQswcw.fromFixed(aimX) - viewX;
                        int aimScreenY = AppTHQswcw.fromFixed(aimY) - viewY;
                        // The barrel end moves down 2 pixels per animation frame.
                        int barrelY = spriteY - 4 + (frame << 1);
                        AppTHQswcw.saveOuterClip(graphics);
                        // The 24x24 clip around the barrel limits the aim lines to a short stub
                        // near the unit. saveOuterClip and restoreOuterClip must stay paired
                        // around it.
                        AppTHQswcw.setClipRect(graphics, screenX - 12, barrelY - 12, 24, 24);
                        AppTHQswcw.setColor(graphics, 9078657);
                        AppTHQswcw.drawClippedLine(graphics, screenX - 1, barrelY, aimScreenX, aimScreenY);
                        AppTHQswcw.drawClippedLine(graphics, screenX, barrelY, aimScreenX, aimScreenY);
                        AppTHQswcw.setColor(graphics, 1118481);
                        AppTHQswcw.drawClippedLine(graphics, screenX + 1, barrelY, aimScreenX, aimScreenY);
                        AppTHQswcw.restoreOuterClip(graphics);
                        AppTHQswcw.drawFrameAt(graphics, 47, screenX, spriteY + frame * 3, aimFrame);
                        // Overlay sprite 48 is only drawn for aim frames 0 to 4.
                        if (aimFrame >= 0 && aimFrame < 5) {
                            AppTHQswcw.drawFrameAt(graphics, 48, screenX, spriteY + frame * 3, aimFrame);
                        }
                    }
                    if (AppTHQswcw.hasTypeFlag(type, 32)) {
                        // Lightning bolt made of jittered line segments.
                        AppTHQswcw.setRandomState(posX * posY + currentTick);
                        int spreadX = 5 - (AppTHQswcw.nextRandom() % 5 >> 4);
                        int spreadY = 16 - ((AppTHQswcw.nextRandom() & 0xf) >> 2);
                        int segments = 8;
                        int angle = 160;
                        int lastX = screenX + AppTHQswcw.nextRandom() % 3;
                        int lastY = spriteY + (spreadY >> 2) + AppTHQswcw.nextRandom() % 3 - (spreadY >> 2);
                        while (--segments >= 0) {
                            int boltX = screenX + AppTHQswcw.cosMul(angle, AppTHQswcw.cosMul(AppTHQswcw.sinMul((currentTick << 5) + (cell << 6), 512), spreadX >> 1));
                            int boltY = spriteY + AppTHQswcw.sinMul(angle, spreadY >> 1) - (spreadY >> 1);
                            int nextX = boltX + AppTHQswcw.nextRandom() % 3;
                            int nextY = boltY + AppTHQswcw.nextRandom() % 3;
                            AppTHQswcw.setColor(graphics, 64511);
                            AppTHQswcw.drawClippedLine(graphics, lastX, lastY, nextX, nextY);
                            AppTHQswcw.setColor(graphics, 15658734);
                            AppTHQswcw.drawClippedLine(graphics, lastX - 1, lastY, nextX - 1, nextY);
                            lastX = nextX;
                            lastY = nextY;
                            // Eight segments spaced 32 apart sweep the angle from 160 to 384.
                            angle += 32;
                        }
                        int sparks = 4;
                        AppTHQswcw.setColor(graphics, AppTHQswcw.lerpColor(15658734, 64511, AppTHQswcw.nextRandom() & 0xff));
                        while (--sparks >= 0) {
                            int seed = AppTHQswcw.nextRandom();
                            int sparkX = AppTHQswcw.cosMul(seed, spreadX >> 1);
                            int sparkY = AppTHQswcw.sinMul(seed, spreadY >> 1);
                            AppTHQswcw.drawClippedLine(graphics, screenX + sparkX, spriteY - 5 + sparkY, screenX + (sparkX - 1 + AppTHQswcw.nextRandom() % 3), spriteY - 5 + (sparkY - 1 + AppTHQswcw.nextRandom() % 3));
                        }
                    }
                }
                if (!hidden && !AppTHQswcw.isAnyMenuOpen()) {
                    // The seed depends only on currentTick, so every cell drawn in one tick starts
                    // its beams from the same seed.
                    SeededRandom.random.setSeed(currentTick);
                    if (showTargetBeam) {
                        AppTHQswcw.drawCellPulse(graphics, viewX, viewY, screenX, screenY, cell, true, false);
                    }
                    if (showSourceBeam) {
                        AppTHQswcw.drawCellPulse(graphics, viewX, viewY, screenX, screenY, cell, false, true);
                    }
                }
                AppTHQswcw.drawBlock(graphics, tileX, tileY, AppTHQswcw.fromFixed(AppTHQswcw.tileToPixel(tileX)) - viewX, AppTHQswcw.fromFixed(AppTHQswcw.tileToPixel(tileY)) - viewY, screenX, screenY, 16, raised, type == currentPlayer);
                if (cell == activeUnit) {
                    // The active unit's marker sits 17 pixels above the sprite's anchor and uses
                    // burnTime as its frame.
                    AppTHQswcw.drawFrameAt(graphics, 30, screenX, screenY + lift - AppTHQswcw.fromFixed(cellLift[cell]) - 17, burnTime);
                }
                continue;
            }
            int item = cell - 32;
            byte itemType;
            // -128 marks an empty item slot.
            if ((itemType = charWidths[item]) != -128) {
                int posX = cellX[cell];
                int posY = cellY[cell];
                int screenX = AppTHQswcw.fromFixed(posX) - viewX;
                int screenY = AppTHQswcw.fromFixed(posY) - viewY;
                int sprite;
                if ((sprite = itemSprite[item]) != -1) {
                    if (sprite == 15) {
                        AppTHQswcw.drawFrame(graphics, sprite, screenX, screenY);
                        // Type 4 items on sprite 15 blink overlay 16, on for 4 ticks and off for
                        // 4.
                        if (charWidths[item] == 4 && (currentTick & 7) < 4) {
                            AppTHQswcw.drawFrameAt(graphics, 16, screenX, screenY, 0);
                        }
                        continue;
                    }
                    if (sprite != 61 && sprite != 62) {
                        if (sprite == 56) {
                            AppTHQswcw.drawFrameAt(graphics, sprite, screenX, screenY, 0);
                            continue;
                        }
                        // Animated items advance one frame every two ticks.
                        AppTHQswcw.drawFrameAt(graphics, sprite, screenX, screenY, currentTick >> 1);
                        continue;
                    }
                    // Sprites 61 and 62 get their shadow shifted 3 pixels left or right
                    // respectively.
                    AppTHQswcw.drawFrame(graphics, 31, screenX + (sprite == 61 ? -3 : 3), screenY);
                    AppTHQswcw.drawFrameAt(graphics, sprite, screenX, screenY, currentTick >> 1);
                    continue;
                }
                // Items with no sprite and of type 1 to 3 are drawn as a pulsing outline. Type 1
                // is left out when difficulty2 is 2.
                if (itemType >= 1 && itemType <= 3 && (itemType != 1 || difficulty2 != 2)) {
                    int pulse = currentTick % 12;
                    AppTHQswcw.setColor(graphics, itemType == 2 && difficulty2 == 2 ? 65280 : (itemType == 3 ? 16767543 : 65535));
                    int maxSize = itemType == 2 ? 24 : 12;
                    // pulse runs 0..11, so the angle runs 0 to 117, since (11<<7)/12 = 117. Height
                    // is 7/8 of width; for example, width 24 gives height 21.
                    int width = AppTHQswcw.sinMul((pulse << 7) / 12, maxSize);
                    int height = width * 7 >> 3;
                    AppTHQswcw.drawArcOutline(graphics, screenX - (width >> 1), screenY - (height >> 1), width, height);
                }
            }
        }
    }

    public static final int scaleFrame(int directions, int direction) {
        // Adding 32 rounds to the nearest step when directions is 8. Example: (128+32)*8 >> 9 = 2,
        // and direction 96 gives (128*8) >> 9 = 2 as well.
        return (direction + 32) * directions >> 9;
    }

    public static final void drawCellPulse(Graphics graphics, int viewX, int viewY, int screenX, int screenY, int cell, boolean toTarget, boolean fromSource) {
        // -128 marks no current player. No beams are drawn while a menu is open.
        if (currentPlayer == -128 || AppTHQswcw.isAnyMenuOpen()) {
            return;
        }
        byte range = cellRange[currentPlayer];
        // A target beam is drawn only while the cell's strength is below the current player's
        // range.
        if (toTarget && cellStrength[cell] >= range) {
            return;
        }
        int lift = cellKind[cellTypeIndex[cell]] == 3 ? -14 : -6;
        int target = activeUnit;
        // The beam's end cell is found by following the cellNext chain from activeUnit for
        // randomMod(range) steps. The chain must stay linked for that many steps.
        int steps = AppTHQswcw.randomMod(range);
        while (--steps >= 0) {
            target = cellNext[target];
        }
        int targetX = cellX[target];
        int targetY = cellY[target];
        int endX = AppTHQswcw.fromFixed(targetX) - viewX;
        int endY = AppTHQswcw.fromFixed(targetY) - viewY + lift;
        int startY = screenY + lift;
        int step = 1 + (currentTick + cell * 3) % 5;
        AppTHQswcw.saveOuterClip(graphics);
        if (toTarget) {
            // step cycles 1 to 5 with the tick and is staggered by cell*3. This 5x5 clip window
            // therefore slides from one fifth of the way out from the target (step 1) to the cell
            // itself (step 5), then jumps back. Only the part of the beam inside the window is
            // drawn.
            AppTHQswcw.setClipRect(graphics, endX + step * (screenX - endX) / 5 - 2, endY + step * (startY - endY) / 5 - 2, 5, 5);
            AppTHQswcw.setColor(graphics, 39423);
            AppTHQswcw.drawClippedLine(graphics, screenX - 1, startY, endX - 1, endY);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY - 1, endX, endY - 1);
            AppTHQswcw.drawClippedLine(graphics, screenX + 2, startY, endX + 2, endY);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY + 2, endX, endY + 2);
            AppTHQswcw.setColor(graphics, 52479);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY, endX, endY);
            AppTHQswcw.drawClippedLine(graphics, screenX + 1, startY, endX + 1, endY);
            AppTHQswcw.setColor(graphics, 16777215);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY + 1, endX, endY + 1);
        } else if (fromSource) {
            // This window moves the other way, from 2/7 to 6/7 of the way from the cell toward the
            // target, so it never sits on either end.
            AppTHQswcw.setClipRect(graphics, screenX + (step + 1) * (endX - screenX) / 7 - 2, startY + (step + 1) * (endY - startY) / 7 - 2, 5, 5);
            AppTHQswcw.setColor(graphics, 16729156);
            AppTHQswcw.drawClippedLine(graphics, screenX - 1, startY, endX - 1, endY);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY - 1, endX, endY - 1);
            AppTHQswcw.drawClippedLine(graphics, screenX + 2, startY, endX + 2, endY);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY + 2, endX, endY + 2);
            AppTHQswcw.setColor(graphics, 16746632);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY, endX, endY);
            AppTHQswcw.setColor(graphics, 16772846);
            AppTHQswcw.drawClippedLine(graphics, screenX, startY + 1, endX, endY + 1);
        }
        AppTHQswcw.restoreOuterClip(graphics);
        AppTHQswcw.finishOverlay();
        return;
    }

    public static final boolean inHitBox(int x, int y) {
        // Bounds are inclusive on all four sides.
        if (x >= hitLeft && x <= hitRight && y >= hitTop && y <= hitBottom) {
            return true;
        }
        return false;
    }

    public static final void chooseCellSprite(int type, int cell, int age, boolean raised, boolean hidden, boolean active) {
        int sprite = -1;
        int frames = -1;
        int directions = -1;
        // frameDelay divides age in renderBoard, so it must stay positive.
        int frameDelay = 2;
        byte kind;
        if ((kind = cellKind[type]) == 0) {
            // For a type with flag 64, the cell after activeUnit in the cellNext chain gets its
            // own sprite.
            if (AppTHQswcw.hasTypeFlag(type, 64) && cell == cellNext[activeUnit]) {
                if (active) {
                    sprite = 54;
                    frames = 32;
                } else {
                    sprite = 52;
                    frames = 8;
                }
                directions = 8;
            } else {
                boolean moving = AppTHQswcw.hasFlagB(cell, 4);
                // Branch order sets priority, so hidden beats every other kind 0 state.
                if (hidden) {
                    sprite = 32;
                    frames = 8;
                } else if (AppTHQswcw.hasFlagB(cell, 32)) {
                    sprite = 36;
                    frames = 56;
                } else if (cell == activeUnit && moving && !raised && active && (AppTHQswcw.getDirectionMask(false) | 0) == 0 && AppTHQswcw.getStateId() == 1) {
                    // The first two ticks still show sprite 32.
                    if (age >= 2) {
                        sprite = 35;
                        frames = 8;
                    } else {
                        sprite = 32;
                        frames = 8;
                    }
                } else if (raised && active) {
                    sprite = 34;
                    frames = 48;
                } else if (moving && !active) {
                    sprite = 35;
                    frames = 8;
                } else if (active || cell == activeUnit && attackMissed) {
                    sprite = 33;
                    frames = 32;
                } else {
                    sprite = 32;
                    frames = 8;
                }
                directions = 8;
            }
        } else if (kind == 1) {
            if (hidden || !active) {
                sprite = 37;
                frames = 4;
            } else {
                sprite = 38;
                frames = 16;
            }
            directions = 4;
        } else if (kind == 2) {
            int elapsed = currentTick - cellTurnStamp[type];
            boolean charging = AppTHQswcw.hasTypeFlag(type, 16);
            if (AppTHQswcw.hasTypeFlag(type, 32)) {
                sprite = 39;
                frames = 8;
            } else if (charging) {
                if (elapsed < 4) {
                    sprite = 41;
                    frames = 16;
                } else {
                    sprite = 43;
                    frames = 64;
                    frameDelay = 1;
                }
            } else if (elapsed < 4) {
                sprite = 42;
                frames = 16;
            } else {
                sprite = 40;
                frames = 32;
                frameDelay = 2;
            }
            directions = 8;
        } else if (kind == 3) {
            if (active) {
                sprite = 45;
                frames = 3;
            } else {
                sprite = 46;
                frames = 1;
            }
            frameDelay = 2;
            // There is only one direction, so the facing is ignored.
            directions = 1;
        } else if (kind == 4) {
            if (AppTHQswcw.hasTypeFlag(type, 16)) {
                sprite = 51;
                frames = 16;
                frameDelay = 1;
            } else if (active) {
                sprite = 50;
                // 13 frames over 4 directions gives 3 frames per direction under integer division.
                frames = 13;
                frameDelay = 2;
            } else {
                sprite = 49;
                frames = 4;
                frameDelay = 2;
            }
            directions = 4;
        } else if (kind == 5) {
            sprite = 52;
            frames = 8;
            directions = 8;
        }
        AppTHQswcw.fadeLevel = sprite;
        AppTHQswcw.comboCount = frames;
        AppTHQswcw.flagH = directions;
        AppTHQswcw.cursorX = frameDelay;
    }

    // Draws two parallax layers that scroll with scrollPos.
    public static void drawBackdrop(int offset, int columns, int columnWidth) {
        int nearOffset = offset << 2;
        int nearSpan = columns * columnWidth << 2;
        int scroll = AppTHQswcw.scrollPos;
        // This layer moves at half of scrollPos and wraps every nearSpan+160 pixels, shifted left
        // by 16+nearSpan. For example, columns 2 and width 10 give nearSpan 80 and a 240-pixel
        // period.
        AppTHQswcw.drawScrolling(3, 4, 32, nearOffset + (scroll >> 1) % (nearSpan + 128 + 32) - 16 - nearSpan, 79 + AppTHQswcw.sinMul(timer / 5 + 123123, 3));
        int farOffset = nearOffset << 1;
        int farSpan = nearSpan << 1;
        // This layer moves at twice scrollPos with a fixed 3123 phase and wraps every farSpan+224
        // pixels, shifted left by 48+farSpan.
        AppTHQswcw.drawScrolling(5, 5, 48, farOffset + ((scroll << 1) + 3123) % (farSpan + 128 + 96) - 48 - farSpan, 79 + AppTHQswcw.sinMul(timer / 30 + 666, 22));
        AppTHQswcw.endBackdrop(true);
    }

    // A layer is only drawn once it has scrolled fully off screen at least once.
    public static final void drawScrolling(int layer, int sprite, int width, int x, int y) {
        boolean visible;
        // -width >> 1 parses as (-width) >> 1. For width 32, the layer unlocks at x <= -16 or x >=
        // 144, and only once scrollPos reaches 32.
        if (!(visible = AppTHQswcw.hasFlagBit(layer)) && scrollPos >= 32 && (x <= -width >> 1 || x >= 128 + (width >> 1))) {
            // The bit stays set, so the layer keeps drawing until clearFlagBits.
            AppTHQswcw.setFlagBit(layer);
            visible = true;
        }
        if (!visible) {
            return;
        }
        AppTHQswcw.drawFrame(screenGraphics, sprite, x, y);
    }

    public static final void clearFlagBits() {
        flagBits = 0;
    }

    public static final void setFlagBit(int bit) {
        // Java uses only the low 5 bits of the shift count, so bit 32 is the same as bit 0.
        flagBits |= 1 << bit;
    }

    public static final boolean hasFlagBit(int bit) {
        if ((flagBits & 1 << bit) != 0) {
            return true;
        }
        return false;
    }

    public static final int stepTowardSmooth(int start, int target, int current, int max) {
        int progress = AppTHQswcw.min(current, max);
        int delta;
        int distance = AppTHQswcw.abs(delta = target - start);
        // progress is capped at max, and max must be nonzero. The angle sweeps 384 to 640 as
        // progress goes from 0 to max, and the sum is halved.
        return start + (AppTHQswcw.signum(delta) * (AppTHQswcw.sinMul(384 + (progress << 8) / max, distance) + distance) >> 1);
    }

    public static final int stepTowardLinear(int start, int target, int current, int max) {
        int progress = AppTHQswcw.min(current, max);
        int delta;
        int distance = AppTHQswcw.abs(delta = target - start);
        // This has the same shape, with the angle sweeping 384 to 512 and no halving.
        return start + AppTHQswcw.signum(delta) * (AppTHQswcw.sinMul(384 + (progress << 7) / max, distance) + distance);
    }

    public static final int stepTowardFast(int start, int target, int current, int max) {
        int progress = AppTHQswcw.min(current, max);
        int delta = target - start;
        // The angle here sweeps 0 to 128. The sign of target minus start sets the direction.
        return start + AppTHQswcw.sinMul((progress << 7) / max, AppTHQswcw.abs(delta)) * AppTHQswcw.signum(delta);
    }
}
