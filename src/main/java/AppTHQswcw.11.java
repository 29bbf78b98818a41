import javax.microedition.midlet.MIDlet;

public class AppTHQswcw extends MIDlet implements Runnable
{


	// Calls commitFrame at most once every 20 ticks.
	private static void throttleRefresh()
	{
		// A stored -1 forces a refresh on the next call whatever currentTick is.
		if (animStep3 == -1 || currentTick - animStep3 >= 20)
		{
			commitFrame();
			// Stamped only after a refresh, so the 20-tick gap counts from the last commit, not
			// from the last call.
			animStep3 = currentTick;
		}
	}

	public static final void paintCell(int i, byte b, byte b0, int j, int k, int l)
	{
		// spawnAround reads targetX and targetY right after the lookup with true. The lookup with
		// false comes next, so releaseMatching uses whatever targetX and targetY hold after that
		// second lookup.
		findTileIndex(i, true);
		spawnAround(k, targetX, targetY);
		findTileIndex(i, false);
		releaseMatching(targetX, targetY, b);
		releaseMatching(targetX, targetY, b0);
		animateMove(i, j, l);
	}

	public static final void paintMarker(int i, int l, int k, int j1)
	{
		// spawnAround reads targetX and targetY as left by this lookup.
		findTileIndex(i, true);
		spawnAround(k, targetX, targetY);
		animateMove(i, l, j1);
	}

	// Marks the square around (rx, ry); with a nonzero step each cell is marked at random.
	public static final void spawnAround(int step, int rx, int ry)
	{
		SeededRandom.random.setSeed(System.currentTimeMillis());
		throttleRefresh();
		// Covers (2 * step + 1) squared cells, for example step 1 gives a 3 by 3 block of 9. Step
		// 0 marks only (rx, ry), and a negative step marks nothing. Coordinates are passed to
		// markTile without any bounds check here.
		for(int xx = rx - step; xx <= rx + step; xx++)
			for(int yy = ry - step; yy <= ry + step; yy++)
				if(step == 0 || randomMod(2) == 0)
					markTile(xx, yy);
	}

	public static final void processKey(int i, int j)
	{
		// This check runs before the switch, so while gameLost is set, code 267 always moves
		// colorIndex back to 58. The 267 branches under cases 2, 6 and 22 run only while gameLost
		// is false.
		if(gameLost && j == 267)
		{
			moveUnit(colorIndex, 58);
			return;
		}
		switch(i)
		{
		default:
			break;

		case 32: // ' '
			if(j == 236)
			{
				moveUnit(58, 15);
				return;
			}
			if(j == 237)
			{
				moveUnit(15, 58);
				return;
			}
			if(j == 238)
			{
				startTouchHold(100);
				setTargetStep(239);
				return;
			}
			if(j == 239)
			{
				setTargetStep(240);
				return;
			}
			if(j == 240)
			{
				pushHistory(141);
				setCapacity(30);
				prepareQueue(35, 37);
				moveUnit(58, 16);
				return;
			}
			if(j == 241)
			{
				moveUnit(16, 58);
				return;
			}
			break;

		case 34: // '"'
			if(j == 249)
			{
				moveUnit(15, 58);
				return;
			}
			if(j == 251)
			{
				moveUnit(38, 58);
				return;
			}
			if(j == 250)
			{
				moveUnit(58, 38);
				return;
			}
			break;

		case 35: // '#'
			if(j == 252)
			{
				setTouchMode(1, 35, -1, -1, -1);
				startTouchHold(0x96);
				moveUnit(58, 35);
				return;
			}
			if(j == 253)
			{
				moveUnit(35, 58);
				return;
			}
			if(j == 254)
			{
				setTouchMode(1, 38, -1, -1, -1);
				startTouchHold(0x96);
				moveUnit(58, 38);
				return;
			}
			if(j == 255)
			{
				// Moves 38 to 15 only with flag 4 set and neither chainFlag nor blockedByEnemy.
				// Otherwise 38 goes back to 58.
				if(hasFlag(4) && !chainFlag && !blockedByEnemy)
					moveUnit(38, 15);
				else
					moveUnit(38, 58);
				return;
			}
			if(j == 256)
			{
				moveUnit(15, 58);
				return;
			}
			if(j == 257)
			{
				setTargetStep(258);
				return;
			}
			if(j == 258)
			{
				setTargetStep(259);
				return;
			}
			if(j == 259)
			{
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			break;

		case 37: // '%'
			if(j == 262)
			{
				moveUnit(58, 35);
				return;
			}
			if(j == 263)
			{
				moveUnit(35, 58);
				return;
			}
			if(j == 265)
			{
				// The pre-increment happens before both calls, so moveUnit and setTouchMode see
				// the same new currentIndex.
				moveUnit(58, ++currentIndex);
				setTouchMode(1, currentIndex, -1, -1, -1);
				startTouchHold(0x96);
				return;
			}
			if(j == 266)
			{
				beginSelection(38);
				return;
			}
			if(j == 264)
			{
				moveUnit(currentIndex, 58);
				return;
			}
			break;

		case 0: // '\0'
			if(j == 129)
			{
				return;
			}
			if(j == 145)
			{
				moveUnit(58, 15);
				return;
			}
			if(j == 146)
			{
				moveUnit(15, 58);
				return;
			}
			if(j == 130)
			{
				startTouchHold(100);
				return;
			}
			if(j == 147)
			{
				startTouchHold(30);
				return;
			}
			if(j == 127)
			{
				setTouchMode(1, 22, -1, -1, -1);
				moveUnit(58, 22);
				return;
			}
			if(j == 128)
			{
				setTouchMode(1, 22, -1, -1, -1);
				startTouchHold(45);
				return;
			}
			if(j == 148)
			{
				setTouchMode(3, -1, -1, -1, -1);
				startTouchHold(60);
				return;
			}
			break;

		case 1: // '\001'
			if(j == 148)
			{
				setTouchMode(3, -1, -1, -1, -1);
				startTouchHold(60);
				return;
			}
			break;

		case 5: // '\005'
			if(j == 168)
			{
				moveUnit(15, 16);
				return;
			}
			if(j == 169)
			{
				moveUnit(16, 58);
				return;
			}
			break;

		case 2: // '\002'
			// These checks have no return, but j matches at most one of them, so at most one
			// branch runs.
			if(j == 149)
			{
				moveUnit(35, 14);
			}
			if(j == 150)
			{
				moveUnit(14, 17);
			}
			if(j == 151)
			{
				moveUnit(17, 18);
			}
			if(j == 152)
			{
				// Goes on to 28 only while flag 6 is unset and the max level is at least 2.
				// Branches on code 139 later move 28 back to 58.
				if(hasFlag(6) || getMaxLevel() < 2)
				{
					moveUnit(18, 58);
				} else
				{
					moveUnit(18, 28);
				}
			}
			if(j == 153)
			{
				setTouchMode(2, 36, 38, 35, 106);
				startTouchHold(40);
			}
			if(j == 154)
				moveUnit(58, 16);
			if(j == 267)
			{
				setTouchMode(1, 16, -1, -1, -1);
				moveUnit(16, 58);
			}
			if(j == 139)
			{
				moveUnit(28, 58);
			}
			break;

		case 3: // '\003'
			if(j == 155)
			{
				moveUnit(58, 38);
				setTouchMode(1, 35, -1, -1, -1);
				startTouchHold(50);
			}
			if(j == 156)
				moveUnit(38, 35);
			if(j == 157)
				moveUnit(35, 58);
			if(j == 158)
			{
				moveUnit(58, 36);
				setTouchMode(1, 36, -1, -1, -1);
				startTouchHold(50);
			}
			if(j == 159)
			{
				moveUnit(36, 58);
			}
			if(j == 160)
			{
				setTargetStep(161);
				setTouchMode(1, 27, -1, -1, -1);
				startTouchHold(50);
			}
			if(j == 161)
				setTargetStep(162);
			if(j == 162)
			{
				setDragStart(38);
				enableSelect();
				requestRedraw();
				guardActive = true;
				moveUnit(58, 27);
			}
			if(j == 163)
				moveUnit(27, 58);
			if(j == 164)
			{
				guardActive = false;
			}
			break;

		case 4: // '\004'
			if(j == 166)
				beginSelection(37);
			break;

		case 6: // '\006'
			if(j == 175)
			{
				setDragStart(16);
				enableSelect();
				moveUnit(58, 27);
				return;
			}
			if(j == 176)
			{
				moveUnit(27, 58);
				return;
			}
			if(j == 170)
			{
				moveUnit(17, 16);
				return;
			}
			if(j == 171)
			{
				moveUnit(16, 37);
				return;
			}
			if(j == 172)
			{
				moveUnit(37, 27);
				return;
			}
			if(j == 172)
			{
				moveUnit(35, 27);
				return;
			}
			if(j == 173)
			{
				if(hasFlag(1) && !hasFlag(6) && getMaxLevel() >= 2)
				{
					moveUnit(27, 28);
				} else
				{
					moveUnit(27, 58);
				}
				return;
			}
			if(j == 178)
			{
				setTouchMode(1, 18, -1, -1, -1);
				startTouchHold(100);
				moveUnit(58, 18);
				return;
			}
			if(j == 267)
			{
				moveUnit(18, 58);
				return;
			}
			if(j == 139)
			{
				moveUnit(28, 58);
				return;
			}
			break;

		case 20: // '\024'
			if(j == 179)
			{
				setTouchMode(1, 15, -1, -1, -1);
				startTouchHold(100);
				if(!hasFlag(6) && getMaxLevel() >= 2)
				{
					moveUnit(58, 28);
				}
			}
			if(j == 0xb6)
			{
				setTargetStep(0xb7);
			}
			if(j == 0xb7)
			{
				beginSelection(37);
				return;
			}
			if(j == 0xb4)
			{
				moveUnit(45, 58);
				return;
			}
			if(j == 0xb8)
			{
				setTargetStep(0xb9);
				return;
			}
			if(j == 0xb9)
			{
				setTargetStep(186);
				return;
			}
			if(j == 186)
			{
				setTargetStep(187);
				return;
			}
			if(j == 187)
			{
				setTargetStep(0xbc);
				return;
			}
			if(j == 0xbc)
			{
				raiseMaxLevel(2);
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			if(j == 139)
			{
				moveUnit(28, 58);
				return;
			}
			break;

		case 21: // '\025'
			if(j == 189)
			{
				moveUnit(15, 58);
				return;
			}
			if(j == 190)
			{
				setTouchMode(4, -1, -1, -1, -1);
				startTouchHold(75);
				moveUnit(58, 38);
				return;
			}
			if(j == 191)
			{
				setTargetStep(192);
				return;
			}
			if(j == 192)
			{
				moveUnit(38, 58);
				prepareQueue(35, 38);
				chainFlag = true;
				pushHistory(195);
				return;
			}
			if(j == 194)
			{
				setTouchMode(3, -1, -1, -1, -1);
				startTouchHold(250);
				return;
			}
			if(j == 139)
			{
				moveUnit(28, 58);
				return;
			}
			break;

		case 22: // '\026'
			if(j == 196)
			{
				moveUnit(17, 58);
				return;
			}
			if(j == 197 || j == 198)
			{
				setTouchMode(1, 20, -1, -1, -1);
				startTouchHold(250);
				moveUnit(58, 20);
				return;
			}
			if(j == 199)
			{
				moveUnit(20, 58);
				return;
			}
			if(j == 202)
			{
				moveUnit(58, 19);
				return;
			}
			if(j == 203)
			{
				moveUnit(19, 58);
				return;
			}
			if(j == 267)
			{
				setTouchMode(1, 21, -1, -1, -1);
				moveUnit(16, 58);
				return;
			}
			if(j == 201)
			{
				setTouchMode(1, 17, -1, -1, -1);
				startTouchHold(250);
				return;
			}
			break;

		case 23: // '\027'
			if(j == 204)
			{
				moveUnit(16, 15);
				return;
			}
			if(j == 205)
			{
				moveUnit(15, 58);
				return;
			}
			if(j == 207)
			{
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			break;

		case 24: // '\030'
			if(j == 208)
			{
				moveUnit(15, 58);
				return;
			}
			if(j == 211)
			{
				// Unlike code 265, currentIndex is not changed here. Code 209 moves the same
				// currentIndex + 1 back to 58.
				moveUnit(58, currentIndex + 1);
				return;
			}
			if(j == 212)
			{
				beginSelection(19);
				return;
			}
			if(j == 209)
			{
				moveUnit(currentIndex + 1, 58);
				return;
			}
			break;

		case 25: // '\031'
			if(j == 0xd5)
			{
				if(hasFlag(6) || getMaxLevel() < 2)
				{
					moveUnit(15, 58);
				} else
				{
					moveUnit(15, 28);
				}
				return;
			}
			if(j == 139)
			{
				moveUnit(28, 58);
				return;
			}
			break;

		case 26: // '\032'
			if(j == 0xd6)
			{
				moveUnit(17, 15);
				return;
			}
			if(j == 0xd7)
			{
				moveUnit(15, 16);
				return;
			}
			if(j == 0xd8)
			{
				moveUnit(16, 58);
				return;
			}
			if(j == 0xd9 || j == 219)
			{
				moveUnit(58, 18);
				return;
			}
			if(j == 218 || j == 220)
			{
				moveUnit(18, 58);
				return;
			}
			// fall through

		case 27: // '\033'
			if(j == 221)
			{
				moveUnit(58, 15);
				return;
			}
			if(j == 222)
			{
				moveUnit(15, 58);
				return;
			}
			if(j == 224)
			{
				moveUnit(19, 58);
				return;
			}
			break;

		case 30: // '\036'
			if(j == 0xe1)
			{
				moveUnit(15, 58);
				return;
			}
			if(j == 0xe3)
			{
				moveUnit(28, 58);
				return;
			}
			if(j == 0xe4)
			{
				beginSelection(16);
				return;
			}
			break;

		case 31: // '\037'
			if(j == 0xe5)
			{
				moveUnit(58, 28);
				return;
			}
			if(j == 0xe6)
			{
				moveUnit(28, 58);
				return;
			}
			if(j == 0xe7)
			{
				bossFlag = false;
				// Setting flag 6 closes the same "!hasFlag(6) && getMaxLevel() >= 2" gate that
				// other branches use to move 58 to 28. So pushHistory(139) runs at most once per
				// flag-6 lifetime.
				if(!hasFlag(6) && getMaxLevel() >= 2)
				{
					pushHistory(139);
					setFlag(6, true);
				}
				setTargetStep(232);
				return;
			}
			if(j == 232)
			{
				setCapacity(50);
				setTouchMode(2, 35, 37, 16, 109);
				startTouchHold(40);
				return;
			}
			if(j == 234)
			{
				setTouchMode(2, 36, 36, 16, 109);
				startTouchHold(20);
				clearPending2();
				return;
			}
			if(j == 233)
			{
				setCapacity(50);
				setTouchMode(2, 38, 40, 16, 109);
				startTouchHold(40);
				return;
			}
			if(j == 235)
			{
				beginSelection(15);
				return;
			}
			break;

		case 33: // '!'
			if(j == 0xf2)
			{
				setTouchMode(1, 15, -1, -1, -1);
				startTouchHold(100);
				moveUnit(17, 15);
				return;
			}
			if(j == 0xf3)
			{
				moveUnit(15, 58);
				return;
			}
			if(j == 0xf5)
			{
				beginSelection(16);
				return;
			}
			break;

		case 36: // '$'
			if(j == 0x104)
			{
				setTouchMode(3, -1, -1, -1, -1);
				startTouchHold(50);
				if(!hasFlag(6) && getMaxLevel() >= 2)
				{
					moveUnit(58, 28);
				}
				return;
			}
			if(j == 0x105)
			{
				beginSelection(37);
				return;
			}
			if(j == 139)
			{
				moveUnit(28, 58);
				return;
			}
			break;
		}
	}

	public static final void beginSelection(int i)
	{
		// Pending state is cleared before colorIndex and gameLost are set. colorIndex must be
		// stored before the moveUnit and setTouchMode calls that read it.
		clearSelect();
		clearCharge();
		clearPending2();
		colorIndex = i;
		// While gameLost is set, code 267 in processKey and a touch of type colorIndex in
		// handleAction both go to the selection exit.
		gameLost = true;
		moveUnit(58, colorIndex);
		setTouchMode(1, colorIndex, -1, -1, -1);
		startTouchHold(150);
	}

	public static final void handleAction(int state, int touchIndex, int touchType)
	{
		// Recorded on every call, before any state test.
		recordEvent(0x62);
		// A pending selection from beginSelection takes priority. A touch of index 1 on type
		// colorIndex is handled here and never reaches the per-state switch.
		if(gameLost && touchIndex == 1 && touchType == colorIndex)
		{
			if(state == 24)
			{
				setFlag(1, true);
				// Flags 0, 1 and 2 are set on separate paths (state 6 type 18, state 24, state
				// 0x25). Whichever path sets the last of the three raises the max level to 4.
				if(hasFlag(0) && hasFlag(2))
				{
					raiseMaxLevel(4);
				}
			}
			if(state == 0x21)
				raiseMaxLevel(3);
			if(state == 0x16)
				setFlag(8, true);
			if(state == 0x15)
				setFlag(7, true);
			if(state == 0x25)
			{
				setFlag(2, true);
				if(hasFlag(0) && hasFlag(1))
				{
					raiseMaxLevel(4);
				}
			}
			if(state == 4)
				setFlag(4, true);
			// State 0x14 continues to step 0xb8. Every other state leaves the selection by
			// clearing the touch mode.
			if(state == 0x14)
			{
				setTargetStep(0xb8);
			} else
			{
				setTouchMode(0, -1, -1, -1, -1);
			}
			return;
		}
		switch(state)
		{
		default:
			break;

		case 0: // '\0'
			if(touchIndex == 1 && touchType == 20)
			{
				setTargetStep(145);
				return;
			}
			if(touchIndex == 1 && touchType == 15)
			{
				setQueueEntry(slotA, (byte)4);
				setCapacity(0x96);
				setTouchMode(2, 16, 17, 15, 105);
				setTargetStep(147);
				return;
			}
			if(touchIndex == 2)
			{
				setTargetStep(127);
				return;
			}
			if(touchIndex == 1 && touchType == 22)
			{
				raiseMaxLevel(1);
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			break;

		case 1: // '\001'
			if(touchIndex == 3)
			{
				setFlag(10, true);
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			break;

		case 2: // '\002'
			if(touchIndex == 1 && touchType == 35)
			{
				setTargetStep(0x99);
				return;
			}
			if(touchIndex == 1 && touchType == 16)
			{
				raiseMaxLevel(2);
				setFlag(3, true);
				setTouchMode(0, -1, -1, -1, -1);
				return;
			} else
			{
				// Any touch other than index 1 on type 35 or 16 lands here, so this case never
				// falls out of the switch.
				setTargetStep(0x9a);
				return;
			}

		case 3: // '\003'
			if(touchIndex == 1)
			{
				if(touchType == 35)
				{
					setTargetStep(0x9e);
				}
				if(touchType == 36)
				{
					setTargetStep(0xa0);
				}
				if(touchType == 27)
				{
					setTouchMode(4, -1, -1, -1, -1);
					startTouchHold(50);
					setTargetStep(0xa4);
					return;
				}
			} else
			{
				// In state 3, any touch index other than 1 starts a selection of 39 instead of
				// stepping.
				beginSelection(39);
				return;
			}
			break;

		case 5: // '\005'
			setTouchMode(0, -1, -1, -1, -1);
			return;

		case 6: // '\006'
			if(touchType == 17)
			{
				setTargetStep(0xb2);
				return;
			}
			if(touchType == 18)
			{
				if(hasFlag(2) && hasFlag(1))
				{
					raiseMaxLevel(4);
				}
				setFlag(0, true);
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			break;

		case 20: // '\024'
			if(touchIndex == 1 && touchType == 15)
			{
				setCapacity(50);
				// Flag 3, set by state 2 on type 16, narrows the range to 35..37 and adds a hold
				// of 30. Without it the range is 35..38 with no hold.
				if(hasFlag(3))
				{
					setTouchMode(2, 35, 37, 15, 107);
					startTouchHold(30);
					moveUnit(58, 45);
				} else
				{
					setTouchMode(2, 35, 38, 15, 107);
					moveUnit(58, 45);
				}
			}
			if(touchIndex == 1 && touchType == 45)
			{
				setTargetStep(0xb6);
			}
			if(touchIndex == 2)
			{
				setTargetStep(0xb5);
				setTouchMode(1, 45, -1, -1, -1);
				startTouchHold(30);
				return;
			}
			break;

		case 21: // '\025'
			if(touchIndex == 1 && touchType == 15)
			{
				setTargetStep(0xbe);
			}
			if(touchIndex == 4)
			{
				setTargetStep(0xc2);
			}
			if(touchIndex == 3)
			{
				beginSelection(16);
				return;
			}
			break;

		case 22: // '\026'
			if(touchIndex == 1 && touchType == 20)
			{
				setTargetStep(0xc9);
			}
			if(touchIndex == 1 && touchType == 17)
			{
				setTouchMode(1, 19, -1, -1, -1);
				startTouchHold(100);
				getTileAt(17, 15);
				setTargetStep(0xca);
			}
			if(touchIndex == 1 && touchType == 19)
			{
				beginSelection(21);
				getTileAt(19, 15);
				return;
			}
			break;

		case 23: // '\027'
			if(touchType == 16)
			{
				setTargetStep(0xcf);
			}
			if(touchType == 15)
			{
				setTouchMode(1, 16, -1, -1, -1);
				startTouchHold(100);
				setTargetStep(0xce);
				return;
			}
			break;

		case 24: // '\030'
			if(touchIndex == 1)
			{
				currentIndex = touchType;
				int j1 = 35;
				int k1 = 41;
				// Maps the touched type to a range: 15 to 35..35, 16 to 36..36, 17 to 37..38, 18
				// to 39..40. Any other type keeps the default 35..41.
				switch(currentIndex)
				{
				case 15: // '\017'
					j1 = 35;
					k1 = 35;
					break;

				case 16: // '\020'
					j1 = 36;
					k1 = 36;
					break;

				case 17: // '\021'
					j1 = 37;
					k1 = 38;
					break;

				case 18: // '\022'
					j1 = 39;
					k1 = 40;
					break;
				}
				setTouchMode(2, j1, k1, touchType, 108);
				startTouchHold(15);
				if(!hasFlag(2))
				{
					setCapacity(50);
				}
				setTargetStep(0xd2);
			}
			if(touchIndex == 2)
			{
				// Index 2 advances the target one type at a time through 18. After 18 it finishes
				// with step 0xd4.
				if(currentIndex < 18)
				{
					setTouchMode(1, currentIndex + 1, -1, -1, -1);
					startTouchHold(100);
					setTargetStep(0xd3);
				} else
				{
					setTargetStep(0xd4);
				}
				return;
			}
			break;

		case 25: // '\031'
			setTouchMode(0, -1, -1, -1, -1);
			return;

		case 26: // '\032'
			if(touchType == 17)
			{
				setTouchMode(1, 18, -1, -1, -1);
				startTouchHold(150);
				setTargetStep(0xdb);
			}
			if(touchType == 18)
			{
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			break;

		case 27: // '\033'
			// Types 15, 16 and 17 queue slotA, slotB and slotC in turn and hand on to type + 1.
			// Type 18 also moves 58 to 19 and selects 40 and 41. Type 19 ends the sequence.
			if(touchType < 18)
			{
				if(touchType == 15)
				{
					setQueueEntry(slotA, (byte)4);
				}
				if(touchType == 16)
				{
					setQueueEntry(slotB, (byte)4);
				}
				if(touchType == 17)
				{
					setQueueEntry(slotC, (byte)4);
				}
				setTouchMode(1, touchType + 1, -1, -1, -1);
				startTouchHold(75);
				setTargetStep(0xdf);
			} else
			if(touchType == 18)
			{
				setTouchMode(1, touchType + 1, -1, -1, -1);
				startTouchHold(75);
				moveUnit(58, 19);
				selectTile(40);
				selectTile(41);
			} else
			if(touchType == 19)
			{
				setTouchMode(0, -1, -1, -1, -1);
			}
			// Runs after the queue entry and target step above, so type 15 also prepares the queue
			// for 35..39.
			if(touchType == 15)
			{
				prepareQueue(35, 39);
				return;
			}
			break;

		case 30: // '\036'
			if(touchIndex == 1)
			{
				setTouchMode(3, -1, -1, -1, -1);
				startTouchHold(70);
				setTargetStep(0xe2);
			}
			if(touchIndex == 3)
			{
				setTargetStep(0xe4);
				return;
			}
			break;

		case 31: // '\037'
			if(touchIndex == 1)
			{
				// Both branches go to step 0xe7. A cellRange value of 6 or more for currentPlayer
				// only adds chainFlag.
				if(cellRange[currentPlayer] < 6)
				{
					setTargetStep(0xe7);
				} else
				{
					chainFlag = true;
					setTargetStep(0xe7);
				}
			}
			if(touchIndex == 2)
			{
				if(touchType == 35)
				{
					// With canBuy, this applies directly the same setup that code 234 in
					// processKey applies (36, 36, 16, 109, hold 20, clearPending2), skipping step
					// 0xea.
					if(canBuy)
					{
						setTouchMode(2, 36, 36, 16, 109);
						startTouchHold(20);
						clearPending2();
						return;
					} else
					{
						setTargetStep(0xea);
						return;
					}
				}
				if(touchType == 36)
				{
					setTargetStep(0xe9);
					return;
				} else
				{
					setTargetStep(0xeb);
					return;
				}
			}
			break;

		case 32: // ' '
			if(touchType == 15)
			{
				setTouchMode(1, 16, -1, -1, -1);
				setTargetStep(0xee);
			}
			if(touchType == 16)
			{
				setTouchMode(0, -1, -1, -1, -1);
				return;
			}
			break;

		case 33: // '!'
			if(touchIndex == 1 && touchType == 15)
			{
				setCapacity(75);
				setTouchMode(2, 35, 36, 15, 110);
				startTouchHold(30);
				setTargetStep(0xf4);
			}
			if(touchIndex == 2)
			{
				setTargetStep(0xf5);
				return;
			}
			break;

		case 34: // '"'
			if(touchIndex == 1)
			{
				if(touchType == 35)
				{
					setTouchMode(2, 15, 19, 35, 107);
					startTouchHold(30);
					moveUnit(58, 15);
					return;
				} else
				{
					setTouchMode(0, -1, -1, -1, -1);
					return;
				}
			} else
			{
				// In state 34, any touch index other than 1 always goes to step 0xfa.
				setTouchMode(1, 38, -1, -1, -1);
				startTouchHold(150);
				setTargetStep(0xfa);
				return;
			}

		case 35: // '#'
			if(touchType == 35)
			{
				setTargetStep(0xfe);
			} else
			{
				setTargetStep(0x101);
			}
			break;

		case 36: // '$'
			if(touchIndex == 3)
			{
				setTargetStep(0x105);
				return;
			}
			break;

		case 37: // '%'
			if(touchType < 37)
			{
				if(touchType == 35)
				{
					setQueueEntry(slotA, (byte)4);
				}
				if(touchType == 36)
				{
					setQueueEntry(slotB, (byte)4);
				}
				if(touchType == 37)
				{
					setQueueEntry(slotC, (byte)4);
				}
				setTargetStep(0x109);
				return;
			} else
			{
				setTargetStep(0x10a);
				return;
			}
		}
	}

}
