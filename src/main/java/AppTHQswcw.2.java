import java.io.DataInputStream;
import java.io.InputStream;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Holds static game state and a one-cell sound mixer driven by a queue of packed events.
 */
public class AppTHQswcw extends MIDlet implements Runnable {
    public static int bombCount;
    public static int index2;
    public static int progress2;
    public static int progress3;
    public static int index4;
    public static int bonus3;
    public static int index5;
    public static int progress4;
    public static int countdownTimer;
    public static int areaCount2;
    public static int totalA;

    public static final int getChannelState() {
        return channelState[1];
    }

    public static final void setWorldPhase(int i) {
        setChannelMode(i, 1);
    }

    public static final boolean isSlotKindOne(int i) {
        if (slots[i].kind == 1)
            return true;
        return false;
    }

    public static final boolean isSlotKindTwo(int i) {
        if (slots[i].kind == 2)
            return true;
        return false;
    }

    public static final boolean isSlotKindZero(int i) {
        if (slots[i].kind == 0)
            return true;
        return false;
    }

    public static final void setChannelOneOn(boolean b) {
        setChannelOn(b, 1);
    }

    public static final boolean isAnyChannelOn() {
        if (isChannelOneOn() || isChannelTwoOn() || isChannelZeroOn())
            return true;
        return false;
    }

    public static final boolean isChannelOneOn() {
        return isChannelOn(1);
    }

    public static final boolean isChannelTwoOn() {
        return isChannelOn(2);
    }

    public static final boolean isChannelZeroOn() {
        return isChannelOn(0);
    }

    private static final void pushEvent(int i) {
        // The queue holds 16 events, and further ones are dropped without notice.
        if (lastTick2 < 16) {
            eventQueue[lastTick2++] = i;
        }
    }

    private static final void pushEventFields(int a, int b, int c, int d) {
        pushEvent(packEvent(a, b, c, d));
    }

    // Packs the four fields into bits 28-31, 22-27, 15-21 and 0-14 of one event.
    private static final int packEvent(
        int type,
        int priority,
        int slot,
        int arg
    ) {
        // Type must stay below 8: the decoders use >> on the sign bit, so type 8 or more reads
        // back negative. Priority 63 is the wildcard for every slot id. A slot value above 127
        // spills into the priority bits.
        return type << 28
            | priority << 22
            | slot << 15
            | arg << 0;
    }

    private static final void clearEvents(int count, int a, int b) {
        for (int i = 0; i < count; i++)
            if (
                (a == -1
                    || ((eventQueue[i] & 0xF0000000) >> 28) == a)
                    && (b == -1
                        || ((eventQueue[i] & 0xFC00000) >> 22) == b)
            )
                eventQueue[i] = 0;
    }

    // Clears queued events that a later event in the queue cancels.
    private static final void resolveEvents() {
        // Walks from newest to oldest, and each event clears only entries older than itself, so a
        // play queued after a stop survives. Type 2 cancels older type 2 events for the same slot.
        // Type 5 cancels all older type 2 events and older type 5 events for its slot. Type 7
        // cancels everything older.
        for (int i = lastTick2 - 1; i >= 0; i--) {
            int b;
            // 63 in the priority field means every slot, and clearEvents takes -1 for that.
            if ((b = (eventQueue[i] & 0xFC00000) >> 22) == 63)
                b = -1;
            switch ((eventQueue[i] & 0xF0000000) >> 28) {
                case 2 :
                    clearEvents(i, 2, b);
                    break;
                case 5 :
                    clearEvents(i, 2, -1);
                    clearEvents(i, 5, b);
                    break;
                case 7 :
                    clearEvents(i, -1, -1);
                    break;
            }
        }
    }

    private static final void processEvents() {
        // Only types 2, 5 and 7 are acted on here. A play that fails stays nonzero and is retried
        // on the next update.
        int count = lastTick2;
        for (int i = 0; i < count; i++)
            switch ((eventQueue[i] & 0xF0000000) >> 28) {
                case 2 :
                    if (tryPlayEvent(eventQueue[i]))
                        eventQueue[i] = 0;
                    break;
                case 5 :
                    stopEvent(eventQueue[i]);
                    eventQueue[i] = 0;
                    break;
                case 7 :
                    releaseChannelZero();
                    eventQueue[i] = 0;
                    break;
            }
    }

    public static final void updateChannels() {
        if (lastTick2 != 0) {
            resolveEvents();
            processEvents();
            int s = lastTick2;
            lastTick2 = 0;
            // compact the queue, dropping handled events
            for (int i = 0; i < s; i++) {
                if (eventQueue[i] == 0) {
                    for (int j = i + 1; j < s; j++)
                        eventQueue[j - 1] = eventQueue[j];
                    eventQueue[s - 1] = 0;
                    s--;
                    i--;
                } else
                    lastTick2++;
            }
        }
        // A pending shared slot is stopped and started again directly with its argument, without
        // going through the queue.
        for (int i = 0; i < 1; i++) {
            PlayerChannel cell;
            if (
                (cell = cellHolders[0]) != null
                    && cell.slot != null
                    && cell.isPending()
                    && cell.slot.shared
            ) {
                int k = cell.slot.kind;
                int s = cell.slot.id;
                int a = cell.argument;
                stopEvent(packEvent(4 + k, s, 0, 0));
                tryPlayEvent(
                    packEvent(1 + k, s, a, 0)
                );
            }
            if (cell != null)
                cell.tick(true);
        }
        // Dirty marks last for one update only.
        for (int i = 0; i < 3; i++)
            channelDirty[i] = false;
    }

    private static final boolean isChannelOn(int a) {
        return channelOn[a];
    }

    private static final void releaseChannelZero() {
        for (int i = 0; i < 1; i++)
            if (cellHolders[0] != null
                && cellHolders[0].tick(true))
                cellHolders[0].release();
        channelSlot[1] = -1;
    }

    /**
     * Returns true when the event may leave the queue and false to keep it for the next update.
     * Types 1, 2 and 3 play a slot of kind 0, 1 or 2, so channel equals the slot kind. The
     * priority field holds the slot id, and the slot field is the value given to setLevel and as
     * the second argument to tryStart.
     */
    private static final boolean tryPlayEvent(int event) {
        // decode packed event
        int priority = (event & 0xFC00000) >> 22;
        int slot     = (event & 0x3F8000) >> 15;
        int arg      = (event & 0x07FFF) >> 0;
        int kind     = (event & 0xF0000000) >> 28;
        int channel  = kind - 1;

        // no such slot: report the event as handled so it is dropped
        if (slots[priority] == null)
            return true;

        if (kind == 1) {
            if (paused2)
                return true;
        } else {
            // the slot already runs on channel 1 or 2: only update its level
            if (
                priority == channelSlot[1]
                    || priority == channelSlot[2]
            ) {
                if (paused2)
                    return false;
                PlayerChannel cell;
                if ((cell = findChannelForSlot(priority)) != null) {
                    cell.setLevel(slot);
                    return true;
                }
                return false;
            }

            // the slot is already running: update its level and claim the channel
            for (int i = 0; i < 1; i++) {
                if (
                    cellHolders[0] != null
                        && cellHolders[0].tick(true)
                        && cellHolders[0].slot.id == priority
                ) {
                    findChannelForSlot(priority).setLevel(slot);
                    channelSlot[channel] = priority;
                    return true;
                }
            }
        }

        if (!paused2 && isChannelActive(channel)) {
            // a slot of higher priority holds the channel: drop this event
            if (
                channel != 0
                    && channelSlot[channel] != -1
                    && findChannelForSlot(channelSlot[channel]).getPriority() > slots[priority].priority
            )
                return true;

            // look for an idle cell, preferring one that already holds this slot
            PlayerChannel sameSlot = null;
            // There is only one cell, so this loop and the other cellHolders loops run once.
            for (int i = 0; i < 1; i++) {
                PlayerChannel cell;
                if ((cell = cellHolders[0]) != null
                    && !cell.tick(true)) {
                    // An idle cell already bound to this slot is started at once. Any other idle
                    // cell is kept for rebinding below.
                    if (cell.slot == slots[priority]) {
                        if (cell.tryStart(arg, slot)) {
                            if (channel != 0)
                                channelSlot[channel] = priority;
                            return true;
                        } else {
                            return false;
                        }
                    }
                    sameSlot = cell;
                }
            }

            // no idle cell: try to take one from a playing slot
            PlayerChannel cell;
            if (sameSlot != null)
                cell = sameSlot;
            else
                cell = findFreeChannel(priority);

            if (cell != null) {
                cell.setSlot(slots[priority]);

                if (cell.tryStart(arg, slot)) {
                    if (channel != 0)
                        channelSlot[channel] = priority;
                    return true;
                } else {
                    return false;
                }
            } else
                return false;
        } else {
            // channel unavailable: keep shared slots queued, drop the others
            if (!slots[priority].shared)
                return true;
            return false;
        }
    }

    private static final void stopEvent(int event) {
        int slot = (event & 0xFC00000) >> 22;
        int kind = (event & 0xF0000000) >> 28;
        kind -= 4;
        for (int i = 0; i < 1; i++) {
            if (
                cellHolders[0] != null
                    && cellHolders[0].tick(true)
                    && cellHolders[0].slot.kind == kind
                    && (slot == 63 || cellHolders[0].slot.id == slot)
            )
                cellHolders[0].release();
        }
        if (kind != 0)
            channelSlot[kind] = -1;
    }

    private static boolean matchesState(
        int kind,
        int channel
    ) {
        if (slots[channel] == null)
            return false;
        if (
            kind == 1 && isSlotKindOne(channel)
                || kind == 2 && isSlotKindTwo(channel)
                || kind == 0 && isSlotKindZero(channel)
        )
            return true;
        return false;
    }

    // Picks the playing cell with the lowest priority that the given slot may take over.
    private static final PlayerChannel findFreeChannel(int a) {
        SoundClip e = slots[a];
        int priority = e.priority;
        int type     = e.kind;
        int idx = -1;
        int lowest = Integer.MAX_VALUE;
        // A kind 0 cell yields to equal or higher priority. A kind 1 or 2 cell yields to a kind 0
        // slot only when strictly lower, and to a kind 1 or 2 slot when equal or lower.
        for (int i = 0; i < 1; i++) {
            if (cellHolders[i] != null && cellHolders[i].tick(true)) {
                int k = cellHolders[i].getPriority();
                int s;
                if ((s = cellHolders[i].slot.kind) == 0 && k <= priority && k <= lowest
                    || s != 0 && type == 0 && k < priority && k < lowest
                    || s != 0 && type != 0 && k <= priority && k < lowest) {
                    idx = i;
                    lowest = k;
                }
            }
        }
        if (idx != -1) {
            boolean shared = cellHolders[idx].slot.shared;
            int id = cellHolders[idx].slot.id;
            int kind = cellHolders[idx].slot.kind;
            int argument = cellHolders[idx].argument;
            stopEvent(packEvent(4 + kind, id, 0, 0));
            // A displaced shared slot of another kind is queued to play again with its argument.
            if (shared && kind != type) {
                // queue the displaced slot again unless an event already covers it
                boolean requeue = true;
                for (int i = 0; i < lastTick2; i++) {
                    int t = (eventQueue[i] & 0xF0000000) >> 28;
                    int s = (eventQueue[i] & 0xFC00000) >> 22;
                    // Requeueing is skipped when a queued release-all, a stop for that kind, or a
                    // play for that slot already covers it.
                    if (t == 7 || t == 4 + kind && (s == -1 || s == id) || t == 1 + kind && s == id) {
                        requeue = false;
                        break;
                    }
                }
                if (requeue)
                    pushEventFields(1 + kind, id, argument, 0);
            }
            return cellHolders[idx];
        }
        return null;
    }

    /**
     * Mode 0 switches the channel off. Leaving 0 stores the mode in channelResume so that
     * setChannelOn restores it. Any other change just marks the channel dirty.
     */
    private static final void setChannelMode(int i, int a) {
        if (channelState[a] == i)
            return;
        int j = channelState[a];
        if (i == 0 && j != 0) {
            setChannelOn(false, a);
            channelState[a] = i;
            return;
        }
        if (i != 0 && j == 0) {
            channelResume[a] = i;
            setChannelOn(true, a);
            return;
        }
        channelDirty[a] = true;
        channelState[a] = i;
    }

    public static final void loadAudioSlots() {
        if (!paused) {
            Object audioStream = null;
            try {
                InputStream resource =
                    ((Object) instance).getClass().getResourceAsStream(
                        passThrough("/audio")
                    );
                DataInputStream is = new DataInputStream(resource);

                // Layout: 3 header bytes and a count byte, then a presence byte per slot. A
                // present slot adds six field bytes and, when s is -1, a 4-byte length followed by
                // the data. ptr tracks the absolute position that readSlotData later skips to.
                int ptr = 3;
                is.skipBytes(ptr);
                int n = is.readUnsignedByte();
                ptr++;

                for (int i = 0; i < n; i++) {
                    ptr++;
                    if (is.readBoolean()) {
                        boolean shared = is.readBoolean();
                        int kind = is.readUnsignedByte();
                        int priority = is.readUnsignedByte();
                        int parentId = is.readUnsignedByte();
                        boolean extraFlag = is.readBoolean();
                        byte s = is.readByte();
                        ptr += 6;
                        // -1 marks a slot that carries its own data block
                        int rootId = s;
                        if (s == -1)
                            rootId = i;
                        // offset points at the 4-byte length in front of the data.
                        int offset = ptr;
                        if (rootId != i)
                            offset = slots[rootId].offset;
                        slots[i] = createSlot(
                            i,
                            kind,
                            priority,
                            parentId,
                            shared,
                            extraFlag,
                            rootId,
                            offset
                        );
                        if (s == -1) {
                            int sz = is.readInt();
                            is.skipBytes(sz);
                            ptr += 4 + sz;
                        }
                    }
                }
                is.close();
                for (int i = 0; i < 1; i++)
                    cellHolders[i] = createChannel();
            } catch (Exception localException) {}
            // paused is set even when reading fails, so the file is read at most once.
            paused = true;
        }
    }

    public static void initAudio() {
        loadAudioSlots();
    }

    /**
     * Slots that fail the filter lose their object and are detached from the cell. The result
     * counts the slots that pass.
     */
    public static final int countActiveSlots() {
        int n = 0;
        for (int i = 0; i < 20; i++) {
            boolean loaded;
            if (loaded = isSlotLoaded(i))
                n++;
            if (!loaded) {
                objectPool[i] = null;
                for (int j = 0; j < 1; j++)
                    if (
                        cellHolders[j] != null
                            && cellHolders[j].slot != null
                            && cellHolders[j].slot.id == i
                    ) {
                        cellHolders[j].clear();
                        cellHolders[j].slot = null;
                    }
            }
        }
        return n;
    }

    public static final void openAudioStream() {
        if (dataStream == null) {
            dataStream = (
                new DataInputStream(
                    ((Object) instance).getClass().getResourceAsStream(passThrough("/audio"))
                )
            );
            frameIndex3 = 0;
            frameCount = 0;
        }
    }

    /**
     * The stream only moves forward, skipping offset minus frameIndex3, so slots must be read in
     * rising offset order. Example: offset 10 and length 100 leave frameIndex3 at 114.
     */
    private static final byte[] readSlotData(SoundClip slotInfo) {
        try {
            dataStream.skipBytes(slotInfo.offset - frameIndex3);
            int len = dataStream.readInt();
            byte[] b = new byte[len];
            readFullyInto(dataStream, b, 0, len);
            frameIndex3 = slotInfo.offset + 4 + len;
            return b;
        } catch (Exception ioException) {}
        return null;
    }

    public static final Object getSlotObject(int id) {
        return readSlotData(slots[id]);
    }

    private static final boolean hasDependentSlot(int parentId) {
        for (int i = parentId + 1; i < 20; i++)
            if (isDependentSlot(parentId, i))
                return true;
        return false;
    }

    private static boolean isDependentSlot(int parentId, int slotId) {
        if (
            objectPool[slotId] == null
                && slots[slotId] != null
                && slots[slotId].parentId == parentId
        )
            return true;
        return false;
    }

    private static void setSlotObject(int id, Object obj) {
        objectPool[id] = obj;
    }

    /**
     * Handles one slot per call so that loading can be spread over frames. Returns true once all
     * 20 slots are visited, after closing the stream.
     */
    public static final boolean loadNextSlot() {
        if (frameCount < 20) {
            boolean loaded = isSlotLoaded(frameCount);
            boolean store = objectPool[frameCount] == null && loaded;
            boolean hasDependents = hasDependentSlot(frameCount);
            if (store || hasDependents) {
                Object o;
                // The file is read only when this slot still needs storing or has no object yet;
                // otherwise its stored object is handed on to the dependents.
                if (!store && (!hasDependents || objectPool[frameCount] != null))
                    o = objectPool[frameCount];
                else
                    o = getSlotObject(frameCount);
                if (store)
                    setSlotObject(frameCount, o);
                // Later slots with this parentId get the same object, so shared data is read once.
                if (hasDependents)
                    for (
                        int i = frameCount + 1; i < 20; i++
                    )
                        if (isDependentSlot(frameCount, i))
                            setSlotObject(i, o);
            }
            if (loaded)
                loadStats[1]++;
            frameCount++;
        }
        if (frameCount == 20) {
            closeAudioStream();
            return true;
        }
        return false;
    }

    public static final void pauseAudio() {
        paused2 = true;
        for (int i = 0; i < 1; i++)
            if (cellHolders[0] != null)
                cellHolders[0].setPaused(
                    true
                );
    }

    public static final void resumeAudio() {
        paused2 = false;
        for (int i = 0; i < 1; i++)
            if (cellHolders[0] != null)
                cellHolders[0].resume();
    }

    // Stops what plays on channel 1 or 2 and queues its slot again if it is shared.
    public static final void restartChannel(int a) {
        if (a != 1 && a != 2)
            return;
        int j;
        if ((j = channelSlot[a]) == -1)
            return;
        SoundClip info;
        if ((info = slots[j]) == null)
            return;
        PlayerChannel cell;
        if ((cell = findChannelForSlot(j)) == null)
            return;
        int k = cell.argument;
        // The stop is queued before the replay because resolveEvents only cancels older entries,
        // so the replay is kept.
        pushEventFields(4 + a, 63, 0, 0);
        if (info.shared)
            pushEventFields(
                1 + a,
                j,
                k,
                0
            );
    }

    /**
     * A slot is wanted when its packed value shares a bit with filterMask.
     */
    private static boolean isSlotLoaded(int slotId) {
        if (
            slots[slotId] != null
                && (
                    readPackedValue(7, slotId, 0)
                        & filterMask
                ) != 0
        )
            return true;
        return false;
    }

    public static void closeAudioStream() {
        if (dataStream != null) {
            try {
                dataStream.close();
            } catch (Exception ioexception) {}
            dataStream = null;
        }
    }

    private static final PlayerChannel findChannelForSlot(int id) {
        for (int i = 0; i < 1; i++) {
            PlayerChannel cell;
            if ((cell = cellHolders[0]) != null
                && cell.slot != null
                && cell.slot.id == id
                && cell.tick(true))
                return cell;
        }
        return null;
    }

    private static final void setChannelOn(boolean isOn, int channel) {
        if (isOn == isChannelOn(channel))
            return;
        channelOn[channel] = isOn;
        // Turning on restores the mode saved when the channel went off, or 1 if none was saved.
        if (isOn) {
            if (channelResume[channel] != 0)
                channelState[channel] =
                    channelResume[channel];
            else
                channelState[channel] = 1;
            if (channel != 0) {
                for (int i = 0; i < 1; i++) {
                    if (cellHolders[0] != null
                        && cellHolders[0].slot != null
                        && cellHolders[0].slot.kind == channel
                    ) {
                        cellHolders[0].resume();
                        channelDirty[channel] = true;
                    }
                }
            }
        } else {
            channelResume[channel] =
                channelState[channel];
            channelState[channel] = 0;
            // Channel 0 is stopped through the queue with a type 4 wildcard event rather than on
            // the cell directly.
            if (channel == 0)
                pushEventFields(4, 63, 0, 0);
            else {
                for (int i = 0; i < 1; i++)
                    if (cellHolders[0] != null
                        && cellHolders[0].slot != null
                        && cellHolders[0].slot.kind == channel
                    ) {
                        cellHolders[0].setPaused(false);
                        channelDirty[channel] = false;
                    }
            }
        }
    }

    /**
     * A channel plays only when it is switched on and its mode is nonzero.
     */
    private static final boolean isChannelActive(int a) {
        if (channelOn[a] && channelState[a] != 0)
            return true;
        return false;
    }

    public static boolean isAnyChannelBusy() {
        for (int i = 0; i < 1; i++)
            if (cellHolders[0] != null
                && cellHolders[0].tick(true))
                return true;
        return false;
    }





    public static PlayerChannel createChannel() {
        return new MediaChannel();
    }

    public static SoundClip createSlot(
        int id,
        int kind,
        int priority,
        int parentId,
        boolean shared,
        boolean extraFlag,
        int rootId,
        int offset) {
        return new SoundClip(id, kind, priority, parentId, shared, extraFlag, rootId, offset);
    }

    public static final long getKeyMask(int a) {
        switch (a) {
            case 6 :
                return 8388768L;
            case 10 :
                return 8388623L;
            case 12 :
                return 8388687L;
            case 17 :
                return 558354137103L;
            case 26 :
                return 1407739963506743L;
            case 33 :
                return 1407997657677839L;
            case 36 :
                return 4785177689456752L;
            case 39 :
                return 184691982351L;
            // Unknown ids give -1, which has every bit set.
            default :
                return -1L;
        }
    }
    public static final String getString(int i0) {
        if (i0 < 0)
            return null;
        return stringTable[i0];
    }
    public static final String getSymbol(int index) {
        if (index >= 63)
            return getLocalizedText(1 + (index - 63));
        return stringTable[44 + index];
    }
    public static final void loadStringOffsets() {
        try {
            DataInputStream is =
                new DataInputStream(
                    ((Object) instance).getClass().getResourceAsStream(
                        passThrough("/swcw" + getCurrentLanguage())
                    )
                );
            is.readUnsignedByte();
            is.readUnsignedByte();
            is.readUnsignedByte();
            int n = is.readUnsignedShort();
            // Layout: 3 header bytes and a 2-byte count, then per string a 2-byte id, a 2-byte
            // length and the bytes. The stored offset is that of the length field, so the first
            // one is 7 and 0 means the id is absent.
            int ptr = 5;
            for (int i = 0; i < n; i++) {
                int id = is.readUnsignedShort();
                ptr += 2;
                stringOffsets[id] = ptr;
                int len = is.readUnsignedShort();
                is.skipBytes(len);
                ptr += 2 + len;
            }
            is.close();
        } catch (Exception ioexception) {}
    }
    /**
     * Strings outside the filter are dropped. The count covers wanted strings that are not yet
     * loaded and have an offset.
     */
    public static final int countLoadedStrings() {
        int n = 0;
        for (int i = 0; i < 377; i++) {
            if (
                (
                    readPackedValue(5, i, 0)
                        & filterMask
                ) != 0
            ) {
                if (stringTable[i] == null && stringOffsets[i] != 0)
                    n++;
            } else
                stringTable[i] = null;
        }
        return n;
    }
    public static final void openStringStream() {
        if (dataStream == null) {
            dataStream = (
                new DataInputStream(
                    ((Object) instance).getClass().getResourceAsStream(
                        passThrough("/swcw" + getCurrentLanguage())
                    )
                )
            );
            frameIndex3 = 0;
            frameCount = -1;
            skipToNextLoad();
        }
    }
    public static final boolean readNextString() {
        boolean loaded = false;
        // Reads at most one string per call and skips over strings that are already loaded.
        while (frameCount < 377 && !loaded) {
            try {
                dataStream.skipBytes(
                    stringOffsets[frameCount] - frameIndex3
                );
                int len = dataStream.readUnsignedShort();
                if (stringTable[frameCount] == null) {
                    stringTable[frameCount] = dataStream.readUTF();
                    loadStats[1]++;
                    loaded = true;
                } else
                    dataStream.skipBytes(len);
                // For this position to match the stream after readUTF, the stored length must
                // include readUTF's own 2-byte prefix.
                frameIndex3 = stringOffsets[frameCount] + 2 + len;
                skipToNextLoad();
            } catch (Exception ioexception) {}
        }
        if (frameCount == 377) {
            try {
                dataStream.close();
            } catch (Exception exception) {}
            dataStream = null;
            return true;
        }
        return false;
    }
    /**
     * Alternate calls either clear the last report and repaint, or run the checks. A run loads
     * every string with filterMask -1, checks them, then reloads with the saved mask so the table
     * ends filtered as before.
     */
    public static final void runStringCheck() {
        if (checkResult != null) {
            checkResult = null;
            requestRepaint(true);
            return;
        }
        int mask = AppTHQswcw.filterMask;
        AppTHQswcw.filterMask = -1;
        countLoadedStrings();
        openStringStream();
        while (!readNextString())
            ;
        StringBuffer sb = new StringBuffer();
        StringBuffer tempBuffermap = new StringBuffer();
        try {
            DataInputStream dis =
                new DataInputStream(
                    ((Object) instance).getClass().getResourceAsStream(
                        passThrough("/$check")
                    )
                );
            short sid;
            // Records start with a short id, and -1 ends the list; next comes an entry count. Each
            // entry has a case byte, a limit and a font id, plus one more byte when case is
            // nonzero.
            for (sid = dis.readShort(); sid != -1; sid = dis.readShort()) {
                byte n = dis.readByte();
                for (int i = 0; i < n; i++) {
                    byte case1 = dis.readByte();
                    int limit = dis.readUnsignedByte();
                    byte fontId = dis.readByte();
                    if (case1 != 0)
                        dis.readByte();
                    String string = getString(sid);
                    tempBuffermap.setLength(0);
                    int v;
                    if (
                        string != null
                            && (v = validateLayout(
                                string,
                                fontId,
                                fontId,
                                limit,
                                case1 != 0,
                                case1 == 2
                            )) != 0
                    ) {
                        if (tempBuffermap.length() != 0)
                            tempBuffermap.append(",");
                        tempBuffermap.append(i);
                        tempBuffermap.append(":");
                        tempBuffermap.append(v);
                    }
                }
                // The report reads like "12=0:3,2:1; 40=1:2": a string id, then pairs of entry
                // index and nonzero result.
                if (tempBuffermap.length() != 0) {
                    if (sb.length() != 0)
                        sb.append("; ");
                    sb.append(sid);
                    sb.append("=");
                    sb.append((Object) tempBuffermap);
                }
            }
            dis.close();
            System.gc();
            try {
                Thread.sleep(50L);
            } catch (Exception exception1) {}
        } catch (Exception exception) {}
        AppTHQswcw.filterMask = mask;
        countLoadedStrings();
        openStringStream();
        while (!readNextString())
            ;
        checkResult = sb.toString();
    }
}
