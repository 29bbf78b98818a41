/**
 * One sound slot of "/audio" (made by AppTHQswcw.createSlot while loadAudioSlots reads the file).
 * id is the slot number and also the index of the slot's data in AppTHQswcw.objectPool. kind is
 * the channel the slot plays on: 0 effects, 1 music, 2 a third channel. priority decides which
 * slot may take the single player from another. parentId names the slot whose loaded data this one
 * reuses. A looped slot repeats, stays queued while its channel is unavailable and is started again
 * when it was displaced or its player stopped. rootId is the slot whose data block this one uses,
 * and offset is the position of that block's 4-byte length in "/audio". extraFlag is kept as read.
 */
final class SoundClip {
  final int id;
  final int kind;
  final int priority;
  final int parentId;
  final boolean looped;
  final boolean extraFlag;
  final int rootId;
  final int offset;
  /**
   * 1 MIDI, 2 WAV, 3 MP3, 0 unknown. The slot records carry no format, so it is taken from the
   * header of the data when the data is stored (AppTHQswcw.setSlotObject).
   */
  int format;

  SoundClip(int id, int kind, int priority, int parentId, boolean looped, boolean extraFlag,
      int rootId, int offset) {
    this.id = id;
    this.kind = kind;
    this.priority = priority;
    this.parentId = parentId;
    this.looped = looped;
    this.extraFlag = extraFlag;
    this.rootId = rootId;
    this.offset = offset;
  }

  /**
   * Recognises the data by its first bytes: "MThd" is a standard MIDI file, "RIFF" a WAV file, and
   * an "ID3" tag or an MPEG frame sync (11 set bits) an MP3 stream. Anything else, or no data,
   * gives 0, which MediaChannel passes on as no content type.
   */
  static int formatOf(Object data) {
    if (!(data instanceof byte[]))
      return 0;
    byte[] bytes = (byte[]) data;
    if (bytes.length < 4)
      return 0;
    if (bytes[0] == 'M' && bytes[1] == 'T' && bytes[2] == 'h' && bytes[3] == 'd')
      return 1;
    if (bytes[0] == 'R' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == 'F')
      return 2;
    if (bytes[0] == 'I' && bytes[1] == 'D' && bytes[2] == '3' || (bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xE0) == 0xE0)
      return 3;
    return 0;
  }
}
