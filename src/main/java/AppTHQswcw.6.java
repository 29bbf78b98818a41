import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable {
	public static int tickDelay = 70;
	public static int screenWidth;
	public static int screenHeight;
	private static int[] optionValues = {0, 1, 0};
	public static final byte[] resourceData;
	public static int halfWidth;
	public static int halfHeight;
	private static boolean resumed;
	public static int keyState;
	private GameCanvas canvas;
	public static volatile int threadState;
	public static int scrollX;
	public static int scrollY;
	public static int lookX;
	public static int lookY;
	public static int resultX;
	public static int resultY;
	public static byte[] tileLayer;
	public static byte[] objectLayer;
	public static int messageId;
	public static int messageTimer;
	public static byte chapterCount;
	public static byte stageCount;
	public static byte[] levelNumbers;
	public static byte[] chapterLevels;
	public static byte[] stageChapters;
	public static byte[] stageLevels;
	public static int[] stageScores;
	public static int playerGroup;
	public static int playerUnit;
	public static int activeGroupCount;
	public static final byte[] groupState;
	public static final byte[] groupType;
	public static final byte[] groupHead;
	public static final byte[] groupSize;
	public static final int[] groupTail;
	public static final int[] groupHeading;
	public static final byte[] unitGroup;
	public static final int[] unitFormation;
	public static final int[] unitNext;
	public static final int[] unitPrev;
	public static final int[] unitEnergy;
	public static final int[] unitSpeed;
	public static final int[] unitTargetX;
	public static final int[] unitTargetY;
	public static final byte[] unitTile;
	public static final int[] unitMoveTime;
	public static final int[] unitHideTime;
	public static final byte[] unitAnimation;
	public static final int[] drawOrder;
	public static final int[] unitX;
	public static final int[] unitY;
	public static int playerTargetX;
	public static int playerTargetY;
	public static int failReason;
	public static int clearedObjects;
	public static int[] statusValues;
	public static int playerEnergy;
	public static int scoreTimer;
	public static boolean levelEnded;
	public static boolean levelPaused;
	public static int markerX;
	public static int markerY;
	public static int markerType;
	public static int markerTime;
	public static boolean markerActive;
	public static boolean markerFlag;
	public static int tutorialStep;
	public static boolean tutorialDone;
	public static int levelDifficulty;
	public static int baseZoom;
	public static int levelScore;
	public static int scrollState;
	public static int goalCount;
	public static boolean spawnEnemies;
	public static byte difficultyOverride;
	public static int levelTime;
	public static boolean goalReached;
	public static boolean exitOpened;
	public static boolean bonusFound;
	public static int menuOffset;
	public static int commandParam;
	public static int dialogLine;
	public static int dialogTimer;
	public static int dialogSpeed;
	public static int lastCommand;
	public static int totalScore;
	public static int pickedItem;
	public static boolean enemyAlerted;
	public static boolean playerSpotted;
	public static boolean alarmActive;
	public static boolean exitReached;
	public static int selectionX;
	public static int selectionY;
	public static boolean itemCollected;
	public static char[] textChars;
	public static int textOffset;
	public static int textLength;
	public static int[] stageResults;
	public static int bonusTimer;
	public static int bonusY;
	public static int bonusX;
	public static int bonusActive;
	public static int targetUnit;
	public static int cursorUnit;
	public static int cursorGroup;
	public static int cursorState;
	public static int hoverUnit;
	public static int hoverGroup;
	public static int menuState;
	public static int levelType;
	public static boolean skipIntro;
	public static boolean retryLevel;
	public static int squadTarget;
	public static int orderMode;
	public static int lastOrderMode;
	public static int orderParam;
	public static int spawnTimer;
	public static boolean markerSeen;
	public static int routeStart;
	public static int routeEnd;
	public static int currentSound;
	public static int orderTarget;
	public static int orderSecondary;
	public static int lastOrderTarget;
	public static int lastOrderSecondary;
	public static int routeIndex;
	public static int routeLength;
	public static int routeStep;
	public static int highlightTile;
	public static boolean rescueMode;
	public static int endTimer;
	public static boolean levelsLoaded;

	// Unlinks a unit from its group's list; ends the level when the player's group is gone.
	public static final void removeUnit(int unit) {
		byte group = unitGroup[unit];
		byte type = groupType[group];
		boolean flagged = hasGroupFlag(group, 65536);
		int prev = unitPrev[unit];
		int next = unitNext[unit];
		int wasHead = groupHead[group] == unit ? 1 : 0;
		int wasTail = groupTail[group] == unit ? 1 : 0;
		int formation = unitFormation[unit];
		if (prev != -1) {
			unitNext[prev] = next;
		}
		if (next != -1) {
			unitPrev[next] = prev;
		}
		groupSize[group]--;
		freeUnit(unit);
		resetUnit(unit, false);
		// The size was already decremented, so zero means this was the group's last unit.
		if (groupSize[group] == 0) {
			uncountGroup(group);
			freeGroup(group);
			// Losing the whole player group ends the level with fail reason 1. The player indices
			// are set to -128, not -1.
			if (group == playerGroup) {
				playerGroup = -128;
				playerUnit = -128;
				failLevel(1);
				return;
			}
			// Type 5 groups never trigger onGroupDestroyed. A type 1 group carrying flag 65536
			// also adds to killCount.
			if (type != 5) {
				onGroupDestroyed();
				if (type == 1 && flagged) {
					killCount++;
					return;
				}
			}
		} else {
			// The head passes to the next unit and the tail to the previous one, so the list stays
			// consistent for later removals.
			if (wasHead != 0) {
				groupHead[group] = (byte) next;
			}
			if (group == playerGroup && selectionX != -1) {
				int cellX = toCell(selectionX);
				int cellY = toCell(selectionY);
				refreshSelection(cellX, cellX, cellY, cellY);
			}
			if (wasTail != 0) {
				groupTail[group] = prev;
			}
			// The follower takes over the removed unit's formation slot.
			if (next != -1) {
				reformGroup(next, formation);
			}
		}
	}

	public static final void uncountGroup(int group) {
		// Types 0 and 5 never count toward activeGroupCount.
		if (groupType[group] != 0 && groupType[group] != 5) {
			activeGroupCount--;
		}
	}

	public static final void switchOrderMode(int target, int param, boolean clear) {
		if (clear) {
			clearOrderState();
		}
		if (currentSound >= 0) {
			stopSound(currentSound);
		}
		// Leaving order mode 2 clears flag 4096 on all 32 groups.
		if (orderMode == 2) {
			int group = 32;
			while (--group >= 0) {
				setGroupFlag(group, 4096, false, false);
			}
		}
		// The previous mode and targets are kept before the target is cleared.
		lastOrderMode = orderMode;
		lastOrderTarget = orderTarget;
		lastOrderSecondary = orderSecondary;
		orderTarget = -1;
		applyOrderMode(levelNumbers[levelIndex], orderMode, orderParam);
	}

	/**
	 * A cleared level saves progress and moves to state 73. A failed level records its reason and
	 * moves to state 72.
	 */
	public static final void finishLevel() {
		levelEnded = true;
		stopAllSounds();
		endTimer = 0;
		resetControls();
		saveProgress();
		setGameState(73);
	}

	public static final void failLevel(int reason) {
		resetControls();
		levelEnded = true;
		stopAllSounds();
		endTimer = 0;
		AppTHQswcw.failReason = reason;
		setGameState(72);
	}

	public static final void respawnGroup(int group, int x, int y) {
		byte size = groupSize[group];
		// The size is cleared before repopulating. If repopulating fails, the old size comes back
		// and the group falls back to state 1.
		groupSize[group] = 0;
		byte type = groupType[group];
		groupState[group] = -3;
		boolean placed;
		if (placed = populateGroup(type, size, x, y, (byte) group)) {
			// On success the state becomes type + 1. For example, type 3 gives state 4.
			groupState[group] = (byte) (2 + type - 1);
			return;
		}
		groupSize[group] = size;
		groupState[group] = 1;
	}

	public static final void removeGroup(int group) {
		byte type;
		// Type 1 and type 4 groups are removed one unit at a time only under this condition: order
		// mode 2 is active, there is a target, and the group has flag 8192. That path runs
		// removeUnit's full destruction logic. Every other group is freed in bulk and marked state
		// 1, without relinking and without firing any destroy events.
		if ((type = groupType[group]) != 1 && type != 4 || orderMode != 2 || orderTarget == -1 || !hasGroupFlag(group, 8192)) {
			groupState[group] = 1;
			int unit = groupHead[group];
			int count = groupSize[group];
			while (--count >= 0) {
				int next = unitNext[unit];
				freeUnit(unit);
				resetUnit(unit, false);
				unit = next;
			}
			groupHead[group] = -2;
			groupTail[group] = -2;
		} else {
			// Each removeUnit call lowers groupSize and moves the tail back, so this loop always
			// ends.
			while (groupSize[group] > 0) {
				removeUnit(groupTail[group]);
			}
		}
	}

	public static void initLevel() {
		elapsedTime = 0;
		// levelDifficulty has to be set before spawnObjects, because its thresholds decide which
		// items are spawned.
		levelDifficulty = difficulty;
		clearedObjects = 0;
		lastCommand = -1;
		setGameMode(0);
		loadTileset(levelNumbers[levelIndex]);
		rescueMode = gameMode == 1;
		resetLevelTime();
		// The map must be loaded before camera, tile and object setup, since all of them read
		// mapWidth, mapHeight and the layers.
		loadLevelMap(levelIndex);
		resetCamera(true);
		initPathfinding();
		clearMessages();
		initCursor();
		clearPaths();
		routeIndex = -1;
		routeStart = -1;
		routeEnd = -1;
		initEffects();
		if (difficultyOverride != -1) {
			setDifficulty(difficultyOverride);
			levelDifficulty = difficultyOverride;
		}
		prepareTiles();
		spawnObjects(false);
		scoreTimer = 0;
		// This reads playerUnit as spawnObjects just set it, so it has to stay after that call.
		playerEnergy = unitEnergy[playerUnit];
		levelEnded = false;
		levelPaused = false;
		pickedItem = -1;
		resetMenu();
		cursorUnit = -1;
		setControlFlag(0, true);
		setControlFlag(3, false);
		hoverUnit = -1;
		hoverGroup = -1;
		squadTarget = -1;
		cancelOrder();
		if (gameMode != 1) {
			clearMarker();
			markerSeen = false;
		}
		resetStats();
		enemyAlerted = false;
		playerSpotted = false;
		alarmActive = false;
		exitReached = false;
		itemCollected = false;
		messageId = -1;
		messageTimer = 0;
		hoverX = -1;
		hoverY = -1;
		targetUnit = -1;
		resetScore();
		resetControls();
		levelType = getLevelType(levelIndex);
		baseZoom = 512;
		zoom = baseZoom;
		resetZoom();
		goalReached = false;
		exitOpened = false;
		bonusFound = false;
		startLevelMusic(levelNumbers[levelIndex], retryLevel);
		retryLevel = false;
		skipIntro = false;
		if (difficultyOverride != -1) {
			setDifficulty(difficultyOverride);
		}
		highlightTile = -1;
		levelScore = 0;
		levelBonus = 0;
		setScrollState(0);
		pendingCommand = -1;
		selectedItem = -1;
		bonusCount = 5;
		statusValues[0] = 4;
		statusValues[1] = 64;
		statusValues[2] = 104;
		statusValues[3] = 32;
		spawnTimer = 0;
		bonusTimer = 0;
		if (hasBonus(levelIndex)) {
			int bonusIndex = getBonusIndex(levelIndex);
			bonusActive = 1;
			bonusX = (readTableValue(8, 0 + bonusIndex, 0) + 0) * 1;
			bonusY = (readTableValue(8, 0 + bonusIndex, 1) + 0) * 1;
		}
		initHud();
		killCount = 0;
	}

	public static final void cancelOrder() {
		if (currentSound >= 0) {
			stopSound(currentSound);
		}
		currentSound = -1;
		orderTarget = -1;
		lastOrderMode = -1;
	}

	public static final void prepareTiles() {
		// Layers are row-major: a cell sits at y * mapWidth + x.
		int y = mapHeight;
		while (--y >= 0) {
			int x = mapWidth;
			while (--x >= 0) {
				byte tile;
				switch (tile = getTile(x, y)) {
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 7:
					case 9:
					case 10:
					case 16:
					case 17:
					case 26:
					case 27:
						tileLayer[y * mapWidth + x] = 0;
						continue;
					// Tile 8 survives only on levels of type 1.
					case 8:
						if (getLevelType(levelIndex) != 1) {
							tileLayer[y * mapWidth + x] = 0;
						}
						continue;
					case 28:
						tileLayer[y * mapWidth + x] = 19;
						continue;
					default:
						continue;
				}
			}
		}
		// An empty cell on ground 4 becomes tile 1, and tile 20 becomes 19.
		int y1 = mapHeight;
		while (--y1 >= 0) {
			int x = mapWidth;
			while (--x >= 0) {
				byte tile;
				if ((tile = getTile(x, y1)) == 0 && getGround(x, y1) == 4) {
					tileLayer[y1 * mapWidth + x] = 1;
					continue;
				}
				if (tile == 20) {
					tileLayer[y1 * mapWidth + x] = 19;
				}
			}
		}
		int y2 = mapHeight;
		while (--y2 >= 0) {
			int x = mapWidth;
			while (--x >= 0) {
				byte tile;
				// Tile 19 on ground 4 turns into 1 only when all four neighbours are 19, 1 or 25.
				// A converted cell still counts as 1, so scan order does not change the result.
				if ((tile = getTile(x, y2)) == 19 && getGround(x, y2) == 4) {
					byte above = getTile(x, y2 - 1);
					byte below = getTile(x, y2 + 1);
					byte left = getTile(x - 1, y2);
					byte right = getTile(x + 1, y2);
					if (above != 19 && above != 1 && above != 25 || below != 19 && below != 1 && below != 25
							|| left != 19 && left != 1 && left != 25 || right != 19 && right != 1 && right != 25) {
						continue;
					}
					tileLayer[y2 * mapWidth + x] = 1;
				}
			}
		}
		// This pass uses the same rule as the second pass.
		int y3 = mapHeight;
		while (--y3 >= 0) {
			int x = mapWidth;
			while (--x >= 0) {
				byte tile;
				if ((tile = getTile(x, y3)) == 0 && getGround(x, y3) == 4) {
					tileLayer[y3 * mapWidth + x] = 1;
					continue;
				}
				if (tile == 20) {
					tileLayer[y3 * mapWidth + x] = 19;
				}
			}
		}
	}

	public static final void spawnObjects(boolean reload) {
		if (!reload) {
			goalCount = 0;
			int index = mapWidth * mapHeight;
			while (--index >= 0) {
				byte object;
				if ((object = objectLayer[index]) == 42) {
					goalCount++;
				}
				int row = index / mapWidth;
				int col;
				int centerX = cellCenter(col = index % mapWidth);
				int centerY = cellCenter(row);
				if (object == 1) {
					int targetX = Integer.MIN_VALUE;
					int targetY = Integer.MIN_VALUE;
					// The search stops at the first neighbouring cell with ground 44, and the
					// player faces that cell. If there is none, the player faces the map centre.
					for (int nearX = col - 1; nearX <= col + 1 && targetX == Integer.MIN_VALUE; nearX++) {
						for (int nearY = row - 1; nearY <= row + 1 && targetX == Integer.MIN_VALUE; nearY++) {
							if (getGround(nearX, nearY) == 44) {
								targetX = cellCenter(nearX);
								targetY = cellCenter(nearY);
							}
						}
					}
					if (targetX == Integer.MIN_VALUE) {
						targetX = mapWidth * 49152 >> 1;
						targetY = mapHeight * 49152 >> 1;
					}
					int heading = angleTo(targetX - centerX, targetY - centerY);
					byte group;
					if ((group = spawnGroup((byte) 0, (byte) (gameMode == 0 ? 6 : 1), 49152 * col, 49152 * row, (byte) 0, heading)) != -1) {
						byte head = groupHead[group];
						playerGroup = group;
						playerUnit = head;
						playerTargetX = unitTargetX[head];
						playerTargetY = unitTargetY[head];
						if (gameMode == 1) {
							tutorialStep = 3;
							tutorialDone = false;
							showMarker(56, 1, true);
							// In game mode 1, the player starts one cell right and two cells down
							// from the marker cell.
							unitX[playerUnit] += 49152;
							unitY[playerUnit] += 98304;
						}
					}
				}
			}
		}
		// Second pass. On reload it only restores objects; enemies are created only on a fresh
		// spawn with spawnEnemies set.
		activeGroupCount = 0;
		int index = mapWidth * mapHeight;
		while (--index >= 0) {
			byte object = objectLayer[index];
			int row = index / mapWidth;
			int col;
			int centerX = cellCenter(col = index % mapWidth);
			int centerY = cellCenter(row);
			if (reload && (object == 51 || object == 27)) {
				setObject(col, row, (byte) 27, false);
			}
			// clearedObjects holds one bit per object kind 25..30, at bit (kind - 25). For
			// example, kind 27 is bit value 4.
			if (clearedObjects != 0 && object >= 25 && object <= 30 && (clearedObjects & 1 << object - 25) != 0) {
				setObject(col, row, (byte) 0, false);
			}
			byte current;
			if ((current = objectLayer[index]) >= 31 && current <= 34 || current == 43) {
				// Object 43 spawns like kind 31, but its group also gets flag 128. Kinds 31..34
				// give group types 1..4.
				byte kind = current == 43 ? (byte) 31 : current;
				byte group;
				if (!reload && spawnEnemies && (group = createGroup((byte) (kind - 31 + 1), kind == 31 ? (byte) 6 : (byte) 1, 49152 * col, 49152 * row,
						(byte) 1, 0)) != -1) {
					if (current == 43) {
						setGroupFlag(group, 128, true, false);
					}
					// Kind 32 groups get order 0 with the guard flag set. The other kinds get
					// order 1.
					boolean guard = kind == 32;
					setGroupOrder(group, guard ? 0 : 1, guard, false);
				}
				continue;
			}
			if (current == 27) {
				// Thresholds on levelDifficulty decide which objects appear: 27 needs more than 2,
				// 28 needs more than 1, and 42 needs more than 3.
				if (levelDifficulty > 2) {
					spawnItem(current, cellCenter(col), cellCenter(row));
				}
				continue;
			}
			if (current == 28) {
				if (levelDifficulty > 1) {
					spawnItem(current, cellCenter(col), cellCenter(row));
				}
				continue;
			}
			if (current == 14) {
				spawnTrap(centerX, centerY);
				continue;
			}
			if (current != 30 && current != 45) {
				if (current == 29) {
					spawnPickup(centerX, centerY, -1, (byte) 1);
					continue;
				}
				if (current == 42 && levelDifficulty > 3) {
					spawnPickup(centerX, centerY, -1, (byte) 3);
				}
				continue;
			}
			spawnSpecialObject(reload, current, row, col);
		}
	}

	public static final byte spawnGroup(byte type, byte sizeClass, int x, int y, byte state, int heading) {
		byte count = getUnitCount(type, sizeClass);
		byte group;
		// The group is reserved with state -3 and no units. It is released again if even the
		// leader cannot be placed, and only receives the requested state once it is populated.
		if ((group = (byte) allocateGroup(type, (byte) -3, (byte) -2, x, y, (byte) 0, heading)) != -1) {
			boolean populated;
			if (!(populated = populateGroup(type, count, x, y, group))) {
				uncountGroup(group);
				freeGroup(group);
				return -1;
			}
			groupState[group] = state;
		}
		return group;
	}

	public static final byte createGroup(byte type, byte sizeClass, int x, int y, byte state, int heading) {
		// This only reserves the group with its unit count. No units are placed here.
		return (byte) allocateGroup(type, state, (byte) -2, x, y, getUnitCount(type, sizeClass), heading);
	}

	// Places the leader at (x, y) and spreads the other units around it.
	public static final boolean populateGroup(byte type, int count, int x, int y, byte group) {
		byte leader;
		if ((leader = (byte) allocateUnit(group, type, x, y, groupHeading[group])) == -1) {
			return false;
		}
		// There are count - 1 followers. A follower whose allocation fails is skipped, and the
		// group is still reported as placed.
		int index = count - 1;
		while (--index >= 0) {
			byte unit;
			if ((unit = (byte) allocateUnit(group, type, x, y, 384)) != -1) {
				int posX;
				int posY;
				if (type == 0) {
					findPlacement(leader, unit, type == 0, false, true);
					posX = resultX;
					posY = resultY;
				} else {
					// Non-type-0 followers are spread evenly on a ring of radius 3072 around (x,
					// y). For example, with count 4, index 2 gives angle 256. If a ring point is
					// not walkable, the follower falls back onto the leader's spot.
					int ringX = x + cosMul((index << 9) / count, 3072);
					int ringY = y + sinMul((index << 9) / count, 3072);
					if (isWalkable(ringX, ringY)) {
						posX = ringX;
						posY = ringY;
					} else {
						posX = x;
						posY = y;
					}
				}
				unitX[unit] = posX;
				unitY[unit] = posY;
			}
		}
		return true;
	}

	public static final void loadLevelIndex() {
		if (!levelsLoaded) {
			levelsLoaded = true;
			// Index layout: chapter, stage and level counts as single bytes, then the level
			// numbers, chapter levels, stage chapters and stage levels, then one 4-byte score per
			// stage. The counts are signed bytes, so each table holds at most 127 entries.
			loadResource(resolvePath("/levels"), 0, false);
			int pos = 0;
			byte[] data = AppTHQswcw.resourceData;
			pos++;
			chapterCount = data[0];
			byte[] data1 = AppTHQswcw.resourceData;
			pos++;
			stageCount = data1[1];
			byte[] data2 = AppTHQswcw.resourceData;
			pos++;
			levelCount = data2[2];
			levelNumbers = new byte[levelCount];
			for (int n = 0; n < levelCount; n++) {
				levelNumbers[n] = AppTHQswcw.resourceData[pos++];
			}
			chapterLevels = new byte[chapterCount];
			for (int n = 0; n < chapterCount; n++) {
				chapterLevels[n] = AppTHQswcw.resourceData[pos++];
			}
			stageChapters = new byte[stageCount];
			for (int n = 0; n < stageCount; n++) {
				stageChapters[n] = AppTHQswcw.resourceData[pos++];
			}
			stageLevels = new byte[stageCount];
			for (int n = 0; n < stageCount; n++) {
				stageLevels[n] = AppTHQswcw.resourceData[pos++];
			}
			stageScores = new int[stageCount];
			for (int n = 0; n < stageCount; n++) {
				stageScores[n] = readInt(AppTHQswcw.resourceData, pos);
				pos += 4;
			}
			stageResults = new int[stageCount];
		}
	}

	public static final void loadLevelMap(int level) {
		// Record 0 is the index, so level n is stored at record n + 1. Its layout is width and
		// height as bytes, then width*height tile bytes, then the same number of object bytes.
		loadResource(resolvePath("/levels"), level + 1, false);
		int pos = 0;
		mapWidth = resourceData[0];
		mapHeight = resourceData[1];
		int size = mapHeight * mapWidth;
		// tileLayer and objectLayer must each hold at least width*height bytes.
		System.arraycopy(resourceData, 2, tileLayer, 0, size);
		System.arraycopy(resourceData, 2 + size, objectLayer, 0, size);
	}

	// Orders units by descending y.
	public static final void sortDrawOrder() {
		int pass = 0;
		int sorted;
		// Adjacent pairs across all 48 drawOrder entries are swapped until a full pass makes no
		// swaps.
		do {
			sorted = 1;
			int index = 48;
			while (--index > 0) {
				int current = drawOrder[index];
				int previous = drawOrder[index - 1];
				if (unitY[current] > unitY[previous]) {
					drawOrder[index] = previous;
					drawOrder[index - 1] = current;
					sorted = 0;
				}
			}
		} while (sorted == 0);
	}

	/**
	 * Negative coordinates are shifted one cell down before dividing, because Java integer
	 * division truncates toward zero. For example, -1 and -49151 both give cell -1, while 49151
	 * gives cell 0.
	 */
	public static final int toCell(int coord) {
		if (coord < 0) {
			return (coord - 49152) / 49152;
		}
		return coord / 49152;
	}

	/**
	 * For a negative coordinate, the remainder is negative and is moved into the cell's range by
	 * adding the cell size. For example, -1 gives 49151.
	 */
	public static final int cellOffset(int coord) {
		if (coord < 0) {
			return 49152 + coord % 49152;
		}
		return coord % 49152;
	}

	/**
	 * A cell is 49152 units wide, so its centre is 24576 units in. For example, cell 2 gives
	 * 122880.
	 */
	public static final int cellCenter(int cell) {
		return cell * 49152 + 24576;
	}

	public static final int cellOrigin(int cell) {
		return cell * 49152;
	}

	public static final byte getTileAt(int x, int y) {
		return getTile(toCell(x), toCell(y));
	}

	public static final byte getGroundAt(int x, int y) {
		return getGround(toCell(x), toCell(y));
	}

	public static final void setScrollState(int state) {
		AppTHQswcw.scrollState = state;
	}

	public static final void clearHistory() {
		historyCount = 0;
		historyIndex = -1;
	}

	// Ring buffer of the last 11 values.
	public static final void pushHistory(int value) {
		// After clearHistory the index is -1, so the first value lands in slot 0. historyCount
		// keeps growing past 11, so it counts pushes, not stored entries.
		historyIndex = (historyIndex + 1) % 11;
		history[historyIndex] = value;
		historyCount++;
	}

	public static final void showMarker(int type, int unit, boolean flag) {
		markerActive = true;
		AppTHQswcw.markerType = type;
		locateUnit(unit);
		markerX = resultX;
		markerY = resultY;
		markerTime = frameCount;
		AppTHQswcw.markerFlag = flag;
		updateMarker();
	}

	public static final void clearMarker() {
		markerX = -1;
		markerY = -1;
		markerType = -1;
		markerTime = -1;
		markerActive = false;
	}

	public static final void moveUnit(int group, int unit, int x, int y) {
		unitX[unit] = x;
		unitY[unit] = y;
		byte tile = getTileAt(x, y);
		unitTile[unit] = tile;
		// onBlockingChanged fires only when the blocked state actually flips.
		boolean wasBlocked = hasUnitState(unit, 2);
		boolean blocked = isBlockingTile(tile);
		setUnitState(unit, 2, blocked, false);
		if (wasBlocked != blocked) {
			onBlockingChanged(groupType[group], unit, unitEnergy[unit]);
		}
		int offsetX = cellOffset(x);
		int offsetY = cellOffset(y);
		boolean nowBlocked;
		// A blocked unit never counts as next to tile 24.
		boolean nearHazard = !(nowBlocked = hasUnitState(unit, 2)) && isNextToTile(24, x, y);
		setUnitState(unit, 4, nearHazard, false);
		if (group == playerGroup) {
			boolean concealed = isConcealed(x, y, offsetX, offsetY);
			setUnitState(unit, 128, concealed, false);
			if (concealed) {
				unitHideTime[unit] = frameCount;
			}
			int flagUnit;
			int flag;
			boolean enable;
			if (unit == playerUnit) {
				// The player gets flag 256 when it is next to tile 24 or tile 24 lies ahead in the
				// look direction. The flag is left unchanged while state 1 is set, or while the
				// unit moved within the last 8 frames and at least 100 ms have passed since the
				// last move.
				if (nearHazard || getTileAt(x + AppTHQswcw.lookX, y + lookY) == 24) {
					if (hasUnitState(unit, 1) || frameCount - unitMoveTime[unit] <= 8 && currentTime() - lastMoveTime() >= 100) {
						return;
					}
					flagUnit = unit;
					flag = 256;
					enable = true;
				} else {
					if (nowBlocked) {
						return;
					}
					flagUnit = unit;
					flag = 256;
					enable = false;
				}
			} else {
				int leaderFlag = unit != playerUnit && hasUnitState(playerUnit, 4) ? 1 : 0;
				flagUnit = unit;
				flag = 4;
				// For other player units, state 4 follows the player unit's state 4 rather than
				// their own surroundings, unless they are blocked.
				if (leaderFlag != 0 && !nowBlocked) {
					enable = true;
				} else {
					enable = false;
				}
			}
			setUnitState(flagUnit, flag, enable, false);
		}
	}

	private static boolean isNextToTile(int tile, int x, int y) {
		// Only the four orthogonal neighbours one cell away are checked, not the diagonals.
		if (getTileAt(x - 49152, y) != tile && getTileAt(x + 49152, y) != tile && getTileAt(x, y - 49152) != tile
				&& getTileAt(x, y + 49152) != tile) {
			return false;
		}
		return true;
	}
}
