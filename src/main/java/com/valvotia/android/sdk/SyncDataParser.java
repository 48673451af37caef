/*
 * Parses a binary sync-data buffer into two parallel arrays holding one time and one text line per
 * lyric line. parseSyncData runs parseHeader, which checks the header object at the start of the
 * buffer and stores its flag bytes and a 16-bit value in header, and then parseLyrics, which reads
 * the lyrics object from byte 44 and, when flagged, uses those stored values to derive a key and
 * unmask times and text. getTimes and getLines return the filled arrays. Multi-byte numbers are
 * little-endian, each step calls ErrorLog.log, and the three parse methods return 0 on success or
 * 90001 on any failure.
 */
package com.valvotia.android.sdk;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

class SyncDataParser {
    /**
     * Compared with bytes 12 to 15 of the buffer after the size check.
     */
    private static final byte[] versionTag = new byte[]{(byte) 50, (byte) 46, (byte) 48, (byte) 48};
    /**
     * Must equal the first 8 bytes of the buffer.
     */
    private static final byte[] headerMagic = new byte[]{(byte) 77, (byte) 72, (byte) 68, (byte) 82, (byte) 79, (byte) 66, (byte) 74, (byte) 84};
    /**
     * Must equal bytes 44 to 51, where the lyrics object begins.
     */
    private static final byte[] lyricsMagic = new byte[]{(byte) 77, (byte) 76, (byte) 82, (byte) 67, (byte) 79, (byte) 66, (byte) 74, (byte) 84};
    /**
     * Carries the flags and 16-bit value that parseHeader stores and parseLyrics later reads,
     * which is why the header must be parsed first.
     */
    private SyncDataParser.SyncHeader header = null;
    private SyncDataParser.LineInfo lineInfo = null;
    /**
     * Stay null until parseLyrics passes its line-count check; entry i of times and of lines
     * describe the same line.
     */
    private int[] times = null;
    private String[] lines = null;

    /**
     * Replaces the sub-objects SyncHeader's own constructor made with new ones, and prepares an
     * empty LineInfo for parseLyrics.
     */
    public SyncDataParser() {
        this.header = new SyncDataParser.SyncHeader();
        this.header.setControl(new SyncDataParser.ControlInfo());
        this.header.value = new SyncDataParser.ValueInfo();
        this.header.setReserved(new SyncDataParser.ReservedBytes());
        this.lineInfo = new SyncDataParser.LineInfo();
    }

    /**
     * Reads bytes 0 to 27: magic at 0 to 7, size at 8 to 11, version at 12 to 15, then the flag
     * bytes 24 and 25 and a 16-bit value at 26 and 27; bytes 16 to 23 are skipped. Each failing
     * check calls ErrorLog.log with 90001 and a message and returns 90001.
     */
    private int parseHeader(byte[] data) {
        String message;
        if(data == null) {
            ErrorLog.log(90001);
            message = "ReadHeaderObjt:Data Parameter is Null Error.";
        } else if(data.equals("")) {
            ErrorLog.log(90001);
            message = "ReadHeaderObjt:Data Parameter is Blank Error.";
        } else {
            byte[] magic = new byte[8];

            try {
                // A buffer shorter than 8 bytes makes arraycopy throw IndexOutOfBoundsException,
                // which is logged and turned into 90001 like the other two arraycopy failures.
                System.arraycopy(data, 0, magic, 0, 8);
            } catch (IndexOutOfBoundsException ex) {
                ErrorLog.log(90001);
                ErrorLog.log((new StringBuilder("ReadHeaderObjt::Header IndexOutOfBounds:")).append(ex.getMessage()).toString());
                return 90001;
            } catch (ArrayStoreException ex) {
                ErrorLog.log(90001);
                ErrorLog.log((new StringBuilder("ReadHeaderObjt::Header ArrayStore:")).append(ex.getMessage()).toString());
                return 90001;
            } catch (NullPointerException ex) {
                ErrorLog.log(90001);
                ErrorLog.log((new StringBuilder("ReadHeaderObjt::Header NullPointer:")).append(ex.getMessage()).toString());
                return 90001;
            }

            if(!Arrays.equals(magic, headerMagic)) {
                ErrorLog.log(90001);
                message = "ReadHeaderObjt:Header Matching is Error.";
            } else {
                byte[] sizeBytes = new byte[4];

                try {
                    System.arraycopy(data, 8, sizeBytes, 0, 4);
                } catch (IndexOutOfBoundsException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadHeaderObjt::Size IndexOutOfBounds:")).append(ex.getMessage()).toString());
                    return 90001;
                } catch (ArrayStoreException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadHeaderObjt::Size ArrayStore:")).append(ex.getMessage()).toString());
                    return 90001;
                } catch (NullPointerException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadHeaderObjt::Size NullPointer:")).append(ex.getMessage()).toString());
                    return 90001;
                }

                // Little-endian 32-bit header size
                int size = 0;

                // The loop starts at the last byte, so that byte ends up most significant; (b +
                // 256) % 256 turns a signed byte into 0 to 255, e.g. -1 into 255, and bytes 0x2C
                // 0x00 0x00 0x00 give 44.
                for(int i = 0; i < 4; ++i) {
                    size = (size << 8) + (sizeBytes[3 - i] + 256) % 256;
                }

                // Any other size is rejected before the version is copied.
                if(size != 44) {
                    ErrorLog.log(90001);
                    message = "ReadHeaderObjt:Header Size is Error.";
                    ErrorLog.log(message);
                    return 90001;
                }

                try {
                    System.arraycopy(data, 12, this.header.version, 0, 4);
                } catch (IndexOutOfBoundsException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadHeaderObjt::Version IndexOutOfBounds:")).append(ex.getMessage()).toString());
                    return 90001;
                } catch (ArrayStoreException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadHeaderObjt::Version ArrayStore:")).append(ex.getMessage()).toString());
                    return 90001;
                } catch (NullPointerException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadHeaderObjt::Version NullPointer:")).append(ex.getMessage()).toString());
                    return 90001;
                }

                if(!Arrays.equals(this.header.version, versionTag)) {
                    ErrorLog.log(90001);
                    message = "ReadHeaderObjt:Version is Error.";
                    ErrorLog.log(message);
                    return 90001;
                }

                // The earlier copies only proved 16 bytes exist, and the next lines index 24 and
                // 25 directly.
                if(data.length < 26) {
                    ErrorLog.log(90001);
                    ErrorLog.log("ReadHeaderObjt:Header Size is Error.");
                    return 90001;
                }

                // These two bytes decide in decodeTimeValue and parseLyrics whether the key is
                // transformed and the data unmasked.
                this.header.value.encrypted = data[24];
                this.header.value.format = data[25];
                byte[] valueBytes = new byte[2];

                try {
                    System.arraycopy(data, 26, valueBytes, 0, 2);
                } catch (IndexOutOfBoundsException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadHeaderObjt::Value IndexOutOfBounds:")).append(ex.getMessage()).toString());
                    return 90001;
                } catch (ArrayStoreException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadHeaderObjt::Value ArrayStore:")).append(ex.getMessage()).toString());
                    return 90001;
                } catch (NullPointerException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadHeaderObjt::Value NullPointer:")).append(ex.getMessage()).toString());
                    return 90001;
                }

                // Reset so the value is exactly the two bytes, 0 to 65535; bytes 0x34 0x12 give
                // 0x1234.
                this.header.value.timeValue = 0;
                for(int i = 0; i < 2; ++i) {
                    int valueByte = (valueBytes[1 - i] + 256) % 256;
                    this.header.value.timeValue = (this.header.value.timeValue << 8) + valueByte;
                }

                ErrorLog.log(0);
                return 0;
            }
        }

        ErrorLog.log(message);
        return 90001;
    }

    /**
     * Derives the key parseLyrics uses: with a nonzero encrypted flag and format 1 it swaps the
     * 2-bit groups at bits 10-11 and 12-13, at 6-7 and 8-9, and at 2-3 and 4-5, keeping bits 0-1
     * and 14-15; otherwise it returns the stored value. Example: 0x0C00 becomes 0x3000. The result
     * stays within 16 bits.
     */
    private int decodeTimeValue() {
        int value;
        if(this.header.value.encrypted != 0 && this.header.value.format == 1) {
            value = this.header.value.timeValue;
            // Reorder the 2-bit groups of the 16-bit value
            byte bits14 = (byte)((value & '\uc000') >> 14);
            byte bits10 = (byte)((value & 3072) >> 10);
            byte bits12 = (byte)((value & 12288) >> 12);
            byte bits6 = (byte)((value & 192) >> 6);
            byte bits8 = (byte)((value & 768) >> 8);
            byte bits2 = (byte)((value & 12) >> 2);
            byte bits4 = (byte)((value & 48) >> 4);
            byte bits0 = (byte)(value & 3);
            value = bits14 << 14 | bits10 << 12 | bits12 << 10 | bits6 << 8 | bits8 << 6 | bits2 << 4 | bits4 << 2 | bits0;
        } else {
            value = this.header.value.timeValue;
        }

        return value;
    }

    /**
     * Reads the lyrics object: magic at 44 to 51, a size at 52 to 55, the line count at 56 to 59,
     * two 16-bit fields at 64 and 66, a table of 16-bit times from byte 204, then one record of
     * lineSize bytes per line right after that table. It relies on header.value set by parseHeader
     * for the key and the encrypted flag.
     */
    private int parseLyrics(byte[] data) {
        String message;
        if(data == null) {
            ErrorLog.log(90001);
            message = "ReadLyricsObjt:Data Parameter is Null Error.";
        } else if(data.equals("")) {
            ErrorLog.log(90001);
            message = "ReadLyricsObjt:Data Parameter is Blank Error.";
        } else {
            byte[] magic = new byte[8];

            try {
                System.arraycopy(data, 44, magic, 0, 8);
            } catch (IndexOutOfBoundsException ex) {
                ErrorLog.log(90001);
                ErrorLog.log((new StringBuilder("ReadLyricsObjt::Lyrics IndexOutOfBounds:")).append(ex.getMessage()).toString());
                return 90001;
            } catch (ArrayStoreException ex) {
                ErrorLog.log(90001);
                ErrorLog.log((new StringBuilder("ReadLyricsObjt::Lyrics ArrayStore:")).append(ex.getMessage()).toString());
                return 90001;
            } catch (NullPointerException ex) {
                ErrorLog.log(90001);
                ErrorLog.log((new StringBuilder("ReadLyricsObjt::Lyrics NullPointer:")).append(ex.getMessage()).toString());
                return 90001;
            }

            if(!Arrays.equals(magic, lyricsMagic)) {
                ErrorLog.log(90001);
                message = "ReadLyricsObjt:Header Matching is Error.";
                ErrorLog.log(message);
                return 90001;
            } else {
                byte[] sizeBytes = new byte[4];

                try {
                    System.arraycopy(data, 52, sizeBytes, 0, 4);
                } catch (IndexOutOfBoundsException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadLyricsObjt::Size IndexOutOfBounds:")).append(ex.getMessage()).toString());
                    return 90001;
                } catch (ArrayStoreException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadLyricsObjt::Size ArrayStore:")).append(ex.getMessage()).toString());
                    return 90001;
                } catch (NullPointerException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadLyricsObjt::Size NullPointer:")).append(ex.getMessage()).toString());
                    return 90001;
                }

                // The object size is read but not used
                for(int i = 0; i < 4; ++i) {
                    int sizeByte = (sizeBytes[3 - i] + 256) % 256;
                }

                byte[] lineCountBytes = new byte[4];

                try {
                    System.arraycopy(data, 56, lineCountBytes, 0, 4);
                } catch (IndexOutOfBoundsException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadLyricsObjt::Allline IndexOutOfBounds:")).append(ex.getMessage()).toString());
                    return 90001;
                } catch (ArrayStoreException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadLyricsObjt::Allline ArrayStore:")).append(ex.getMessage()).toString());
                    return 90001;
                } catch (NullPointerException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadLyricsObjt::Allline NullPointer:")).append(ex.getMessage()).toString());
                    return 90001;
                }

                for(int i = 0; i < 4; ++i) {
                    // A top byte (byte 59) of 0x80 or more makes the int negative, which the check
                    // below rejects.
                    int countByte = (lineCountBytes[3 - i] + 256) % 256;
                    this.lineInfo.lineCount = (this.lineInfo.lineCount << 8) + countByte;
                }

                int count = this.lineInfo.lineCount;
                // Long arithmetic keeps count * 2 + 204 from overflowing; the check only proves
                // the time table fits, e.g. 3 lines need 210 bytes, while reads of the text
                // records rely on arraycopy's bounds check.
                if(count < 0 || (long)count * 2L + 204L > (long)data.length) {
                    ErrorLog.log(90001);
                    message = "ReadLyricsObjt:Line Count is Error.";
                    ErrorLog.log(message);
                    return 90001;
                }

                // Allocated before any entry is read, so a failure further on returns 90001 with
                // these arrays left partly filled.
                this.times = new int[count];
                this.lines = new String[count];
                // Key computed once and reused for every time and every character.
                int key = this.decodeTimeValue();
                byte[] shortBytes = new byte[2];

                try {
                    System.arraycopy(data, 64, shortBytes, 0, 2);
                } catch (IndexOutOfBoundsException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadLyricsObjt::TimeInfo IndexOutOfBounds:")).append(ex.getMessage()).toString());
                    return 90001;
                } catch (ArrayStoreException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadLyricsObjt::TimeInfo ArrayStore:")).append(ex.getMessage()).toString());
                    return 90001;
                } catch (NullPointerException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadLyricsObjt::TimeInfo NullPointer:")).append(ex.getMessage()).toString());
                    return 90001;
                }

                // Reset, then filled from bytes 64 and 65 in the same little-endian way.
                this.lineInfo.timeOffset = 0;
                for(int i = 0; i < 2; ++i) {
                    int offsetByte = (shortBytes[1 - i] + 256) % 256;
                    this.lineInfo.timeOffset = (this.lineInfo.timeOffset << 8) + offsetByte;
                }

                try {
                    System.arraycopy(data, 66, shortBytes, 0, 2);
                } catch (IndexOutOfBoundsException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadLyricsObjt::Oneline IndexOutOfBounds:")).append(ex.getMessage()).toString());
                    return 90001;
                } catch (ArrayStoreException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadLyricsObjt::Oneline ArrayStore:")).append(ex.getMessage()).toString());
                    return 90001;
                } catch (NullPointerException ex) {
                    ErrorLog.log(90001);
                    ErrorLog.log((new StringBuilder("ReadLyricsObjt::Online NullPointer:")).append(ex.getMessage()).toString());
                    return 90001;
                }

                // Byte length of each line record; 0 gives every line as an empty string.
                this.lineInfo.lineSize = 0;
                for(int i = 0; i < 2; ++i) {
                    int sizeByte = (shortBytes[1 - i] + 256) % 256;
                    this.lineInfo.lineSize = (this.lineInfo.lineSize << 8) + sizeByte;
                }

                // wraps and previous carry over from line to line; previous holds the last time
                // before scaling.
                int wraps = 0;
                int previous = 0;
                int byteIndex = 0;

                for(int index = 0; index < count; ++index) {
                    int offset = index * 2 + 204;
                    try {
                        System.arraycopy(data, offset, shortBytes, 0, 2);
                    } catch (IndexOutOfBoundsException ex) {
                        ErrorLog.log(90001);
                        ErrorLog.log((new StringBuilder("ReadLyricsObjt::Data IndexOutOfBounds:")).append(ex.getMessage()).toString());
                        return 90001;
                    } catch (ArrayStoreException ex) {
                        ErrorLog.log(90001);
                        ErrorLog.log((new StringBuilder("ReadLyricsObjt::Data ArrayStore:")).append(ex.getMessage()).toString());
                        return 90001;
                    } catch (NullPointerException ex) {
                        ErrorLog.log(90001);
                        ErrorLog.log((new StringBuilder("ReadLyricsObjt::Data NullPointer:")).append(ex.getMessage()).toString());
                        return 90001;
                    }

                    int value = 0;
                    for(byteIndex = 0; byteIndex < 2; ++byteIndex) {
                        value = (value << 8) + (shortBytes[1 - byteIndex] + 256) % 256;
                    }

                    // Only an encrypted flag of exactly 1 applies the XOR; the key itself was
                    // transformed only for a nonzero flag with format 1.
                    if(this.header.value.encrypted == 1) {
                        value ^= key;
                    }

                    // Times are stored as 16-bit values; count wrap-arounds so they never decrease
                    int time;
                    do {
                        // Example: previous 65530 and value 10 give 10 first, which is smaller, so
                        // wraps becomes 1 and the time is 65546; a later value 20 then gives 65556
                        // without another wrap.
                        time = value + 65536 * wraps;
                        if(previous <= time) {
                            break;
                        }

                        ++wraps;
                    } while(previous > time);

                    // Stored times are 10 times the counted value, e.g. 65546 becomes 655460,
                    // while previous keeps the unscaled one.
                    this.times[index] = time * 10;
                    previous = time;
                }

                // Room for a full line and its terminating zero character
                byte[] lineBytes = new byte[this.lineInfo.lineSize + 2];

                for(int lineIndex = 0; lineIndex < this.lineInfo.lineCount; ++lineIndex) {
                    // Records start right after the time table; line i is copied from textStart +
                    // lineSize * i.
                    int textStart = count * 2 + 204;
                    try {
                        System.arraycopy(data, textStart + this.lineInfo.lineSize * lineIndex, lineBytes, 0, this.lineInfo.lineSize);
                    } catch (IndexOutOfBoundsException ex) {
                        ErrorLog.log(90001);
                        ErrorLog.log((new StringBuilder("ReadLyricsObjt::Data2 IndexOutOfBounds:")).append(ex.getMessage()).toString());
                        return 90001;
                    } catch (ArrayStoreException ex) {
                        ErrorLog.log(90001);
                        ErrorLog.log((new StringBuilder("ReadLyricsObjt::Data2 ArrayStore:")).append(ex.getMessage()).toString());
                        return 90001;
                    } catch (NullPointerException ex) {
                        ErrorLog.log(90001);
                        ErrorLog.log((new StringBuilder("ReadLyricsObjt::Data2 NullPointer:")).append(ex.getMessage()).toString());
                        return 90001;
                    }

                    // Find the terminating zero character of the UTF-16LE text; when encrypted,
                    // unmask the characters before it with the key
                    for(byteIndex = 0; byteIndex < this.lineInfo.lineSize; byteIndex += 2) {
                        byte low = lineBytes[byteIndex];
                        int highIndex = byteIndex + 1;
                        int high = lineBytes[highIndex] & 0xff;
                        // The terminator test looks at the bytes as stored, before unmasking, so a
                        // stored zero unit ends the line whatever the key.
                        if((low & 0xff) == 0 && high == 0) {
                            break;
                        }

                        if(this.header.value.encrypted == 1) {
                            // The low byte XORs with the key's low byte and the high byte with its
                            // high byte: with key 0x1234 the stored pair 0x75 0x12 becomes 0x41
                            // 0x00, the character A.
                            lineBytes[byteIndex] = (byte)(low ^ (byte)(key & 0xff));
                            lineBytes[highIndex] ^= (byte)((0xff00 & key) >> 8);
                        }
                    }

                    // With no terminator in an even-length record, byteIndex equals lineSize and
                    // the two spare bytes are zeroed.
                    if(byteIndex == this.lineInfo.lineSize) {
                        lineBytes[byteIndex] = 0;
                        lineBytes[byteIndex + 1] = 0;
                    }

                    try {
                        // Only the first byteIndex bytes are decoded, so bytes left in the reused
                        // buffer from an earlier, longer line never reach the string.
                        this.lines[lineIndex] = new String(lineBytes, 0, byteIndex, "UTF-16LE");
                    } catch (UnsupportedEncodingException ex) {
                        ErrorLog.log(90001);
                        ErrorLog.log((new StringBuilder("ReadLyricsObjt::Exception:")).append(ex.getMessage()).toString());
                        return 90001;
                    }

                    // Removes each carriage-return line-feed pair; a lone carriage return or line
                    // feed stays.
                    this.lines[lineIndex] = this.lines[lineIndex].replaceAll("\r\n", "");
                }

                ErrorLog.log(0);
                return 0;
            }
        }

        ErrorLog.log(message);
        return 90001;
    }

    /**
     * The header must succeed before the lyrics are read, the first nonzero status is returned as
     * is, and getTimes and getLines are complete only after a 0 result.
     */
    public int parseSyncData(byte[] data) {
        String message;
        if(data == null) {
            ErrorLog.log(90001);
            message = "getSyncData:Data Parameter is Null Error.";
        } else {
            if(!data.equals("")) {
                int result = this.parseHeader(data);
                if(result != 0) {
                    return result;
                }

                result = this.parseLyrics(data);
                if(result != 0) {
                    return result;
                }

                ErrorLog.log(0);
                return 0;
            }

            ErrorLog.log(90001);
            message = "getSyncData:Data Parameter is Blank Error.";
        }

        ErrorLog.log(message);
        return 90001;
    }

    /**
     * Returns the internal array itself, not a copy; null until parseLyrics allocates it.
     */
    public int[] getTimes() {
        return this.times;
    }

    /**
     * Lines in the same order as getTimes, with CR LF pairs removed.
     */
    public String[] getLines() {
        return this.lines;
    }

    public class ReservedBytes {
        byte[] prefix = new byte[2];
        byte[] padding = new byte[6];
    }

    /**
     * encrypted and format come from bytes 24 and 25, timeValue from bytes 26 and 27.
     */
    public class ValueInfo {
        byte encrypted = 0;
        byte format = 0;
        int timeValue = 0;
    }

    public class ControlInfo {
        byte flag = 0;
        int count = 0;
        byte tag = 0;
    }

    /**
     * lineCount comes from bytes 56 to 59, timeOffset from 64 and 65, lineSize from 66 and 67.
     */
    private class LineInfo {
        int lineCount = 0;
        int timeOffset = 0;
        int lineSize = 0;
    }

    /**
     * version receives bytes 12 to 15 and is compared with versionTag.
     */
    private class SyncHeader {
        private SyncDataParser.ControlInfo control;
        byte[] version = new byte[4];
        SyncDataParser.ValueInfo value;
        private SyncDataParser.ReservedBytes reserved = new SyncDataParser.ReservedBytes();

        /**
         * The parser's constructor replaces control and value right after this runs.
         */
        public SyncHeader() {
            this.control = new SyncDataParser.ControlInfo();
            this.value = new SyncDataParser.ValueInfo();
        }

        public void setControl(SyncDataParser.ControlInfo control) {
            this.control = control;
        }

        public void setReserved(SyncDataParser.ReservedBytes reserved) {
            this.reserved = reserved;
        }
    }
}
