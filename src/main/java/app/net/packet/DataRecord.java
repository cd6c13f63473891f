/*
 * Builds and parses a delimited byte format in which each field ends with a column separator byte,
 * each row ends with a record separator byte, and text is EUC-KR. Writers append typed fields and
 * row ends into a growable buffer. Readers load a buffer and step through rows with advance, which
 * fills a table of column start offsets; columns are then read as strings, ints, bytes, calendars
 * or raw binary. Binary fields carry a decimal length and a marker byte so that their raw bytes
 * are skipped rather than scanned for separators. fetchResult sends the built record over a
 * DataChannel, polls for the reply and reloads this same object with it, including a header row of
 * column names and, optionally, a trailing parent row held in a separate record.
 */
package app.net.packet;

import app.codec.AppLog;
import app.codec.GeoUtils;
import app.codec.IndexedBytes;
import app.codec.MutablePoint;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * An instance holds either a request being built or a loaded reply; the separator bytes and the
 * request counter are static and shared by all instances.
 */
public class DataRecord implements Serializable {
    private static final long serialVersionUID = 3579028017141422986L;
    /**
     * These arrays hold zero until the first init call fills them, which every constructor makes.
     */
    static final byte[] fieldMarker = new byte[1];
    static final byte[] columnSeparator = new byte[1];
    static final byte[] recordSeparator = new byte[1];

    /**
     * Used by the single-string constructors; it stays 0 until setDefaultId succeeds.
     */
    static int defaultId;

    /**
     * Incremented only inside nextRequestId's class lock.
     */
    static volatile int requestCounter = 1;

    private byte[] mData;
    /**
     * Scratch copy of the last column read by loadColumn, parsed by getInt and getByte.
     */
    private byte[] mBuffer = new byte[20];
    /**
     * mCurPos is the offset of the next unread row; mSize counts the valid bytes, which can be
     * fewer than mData.length.
     */
    private int mCurPos;
    private int mSize;
    private int mAllocSize;
    /**
     * mColIndex[k] is the start offset of column k in the current row and mColIndex[mColCount] is
     * the row's end position, so column k spans mColIndex[k+1] - mColIndex[k] - 1 bytes.
     */
    private int[] mColIndex;
    private int mColIndexAllocSize;
    private int mColCount;
    private boolean mIsEOF;
    private int mCurRow;
    // Columns Map
    private Map<String, Integer> mMapColumnNames = new HashMap<>();
    /**
     * Final row of a reply loaded with hasParent, read through the getParent methods; null
     * otherwise.
     */
    private DataRecord mParRecord;
    /**
     * Sent as the packet id of fetch requests.
     */
    private int mAutoParameterType;

    public DataRecord() {
        init(4096);
    }

    /**
     * Copies column col of the current row into mBuffer. It returns false, leaving mBuffer
     * unchanged, when col is past the row's columns, the column is empty, or its span falls
     * outside mData.
     */
    public boolean loadColumn(int col) {
        if (this.mColCount < col) return false;
        int next = col + 1;
        if (next >= this.mColIndex.length) return false;
        int length = this.mColIndex[next] - this.mColIndex[col] - columnSeparator.length;
        if (length <= 0) return false;
        if (this.mColIndex[col] > this.mData.length)
            return false;
        if (this.mColIndex[col] + length > this.mData.length)
            return false;
        byte[] buffer = new byte[length];
        System.arraycopy(this.mData, this.mColIndex[col], buffer, 0, length);
        this.mBuffer = buffer;
        return true;
    }

    /**
     * Any failure, including a null userId, surfaces as RecordException.
     */
    public static void setDefaultId(String userId) throws RecordException {
        try {
            defaultId = IdCodec.encode(GeoUtils.bytesToInt(userId.getBytes("EUC-KR")));
            return;
        } catch (Exception exception) {
            throw new RecordException(exception);
        }
    }

    public static int parseId(String userId) throws RecordException {
        try {
            return IdCodec.encode(GeoUtils.bytesToInt(userId.getBytes("EUC-KR")));
        } catch (Exception exception) {
            throw new RecordException(exception);
        }
    }

    /**
     * The length is the column's span minus its separator, and one byte less when the byte before
     * the next column's start is a record separator. trim then strips the NUL terminator that
     * appendString adds, so bytes A, B, 0, separator give "AB". Any index or decoding error
     * becomes RecordException.
     */
    public String getColumnString(int col) throws RecordException {
        try {
            int i = this.mColIndex[col + 1] - this.mColIndex[col] - columnSeparator.length;
            if (this.mData[this.mColIndex[col + 1] - 1] == recordSeparator[0]) {
                i--;
            }
            byte[] array = new byte[i];
            System.arraycopy(this.mData, this.mColIndex[col], array, 0, i);
            return (new String(array, "EUC-KR")).trim();
        } catch (Exception exception) {
            throw new RecordException(exception);
        }
    }

    /**
     * Resets to an empty buffer of val bytes (4096 when val is 0) and writes the static separator
     * values; mCurRow and the column names are left as they are.
     */
    public void init(int val) {
        if (val == 0) val = 4096;
        this.mAllocSize = val;
        this.mData = new byte[val];
        this.mSize = 0;
        this.mColIndex = null;
        this.mCurPos = 0;
        this.mColCount = 0;
        this.mIsEOF = false;
        fieldMarker[0] = 23;
        columnSeparator[0] = 24;
        recordSeparator[0] = 25;
        this.mAutoParameterType = 0;
    }

    public boolean isEof() {
        return this.mIsEOF;
    }

    /**
     * Makes two passes over the same row: the first counts columns so mColIndex can grow to count
     * + 1 entries, the second fills it. A row with no column separator returns false without
     * moving mCurPos or setting EOF. Exceptions, including RecordException from scanRow, are
     * wrapped once more.
     */
    public boolean advance() throws RecordException {
        try {
            if (this.mCurPos >= this.mSize) {
                this.mIsEOF = true;
                return false;
            }
            MutablePoint cursor = new MutablePoint();
            scanRow(cursor, false);
            // mColIndexAllocSize records the column count the array was sized for, so the array is
            // replaced only when a row has more columns.
            if (this.mColIndexAllocSize < cursor.horizontal) {
                if (this.mColIndex != null)
                    this.mColIndex = null;
                this.mColIndex = new int[cursor.horizontal + 1];
                this.mColIndexAllocSize = cursor.horizontal;
            }
            this.mColCount = cursor.horizontal;
            if (this.mColCount == 0) {
                return false;
            }
            scanRow(cursor, true);
            this.mCurPos = cursor.vertical;
            this.mCurRow++;
            return true;
        } catch (Exception exception) {
            throw new RecordException(exception);
        }
    }

    /**
     * Consumes the current row as header names, so the next advance lands on the first data row. A
     * duplicate name keeps the later index, and entries from earlier loads remain.
     */
    public void readColumnNames() throws RecordException {
        if (!advance()) return;
        for (int i = 0; i < this.mColCount; i++) {
            String name = getColumnString(i);
            this.mMapColumnNames.put(name, i);
        }
    }

    /**
     * Scans from mCurPos to the next record separator or to mSize, counting columns in
     * cursor.horizontal and leaving cursor.vertical one past the row end, where the next row
     * starts.
     */
    public void scanRow(MutablePoint cursor, boolean storeIndex) throws RecordException {
        try {
            int posStart = this.mCurPos;
            cursor.horizontal = 0;
            int posEnd = this.mCurPos;

            for (; posEnd < this.mSize; posEnd++) {
                if (this.mData[posEnd] == recordSeparator[0]) break;
                // Binary field: the digits before the marker give the number of raw bytes to skip
                if (this.mData[posEnd] == fieldMarker[0]) {
                    // The digits run from the column start up to the marker. Example: "3", marker,
                    // three raw bytes, separator gives j = 3, and posEnd jumps from the marker to
                    // the separator even if a raw byte equals a separator value; the range check
                    // keeps that separator inside mSize.
                    int i = posEnd - posStart;
                    byte[] array = new byte[i];
                    System.arraycopy(this.mData, posStart, array, 0, i);
                    int j = Integer.parseInt((new String(array, "EUC-KR")).trim());
                    if (j < 0 || j > this.mSize - posEnd - 2)
                        throw new RecordException("Binary field length out of range:" + j);
                    posEnd += j + 1;
                }
                if (this.mData[posEnd] == columnSeparator[0]) {
                    if (storeIndex)
                        this.mColIndex[cursor.horizontal] = posStart;
                    posStart = posEnd + 1;
                    cursor.horizontal++;
                }
            }
            // posEnd stops on the record separator or at mSize, so after the increment the stored
            // end entry is the separator's own position.
            posEnd++;
            cursor.vertical = posEnd;
            if (storeIndex)
                this.mColIndex[cursor.horizontal] = posEnd - 1;
        } catch (Exception exception) {
            throw new RecordException(exception);
        }
    }

    /**
     * Searches backwards from mSize - 2, skipping the final terminator. Example: with rows R1 and
     * R2, each ending in a separator, the parent gets R2 with its separator and mSize ends just
     * before R1's separator. With a single row no separator is found, i is -1, the whole buffer
     * becomes the parent and mSize becomes -1, which advance reads as end of data.
     */
    public void splitParentRecord() throws RecordException {
        try {
            // The last record of the data becomes the parent record
            int i = this.mSize - 2;
            while (i >= 0 &&
                    this.mData[i] != recordSeparator[0])
                i--;
            int rem = i + 1;
            this.mParRecord = new DataRecord();
            int length = this.mSize - rem;
            byte[] bytes = new byte[length];
            System.arraycopy(this.mData, rem, bytes, 0, length);
            this.mParRecord.loadRecord(bytes, length, false, false);
            this.mSize = rem - 1;
        } catch (Exception exception) {
            throw new RecordException(exception);
        }
    }

    public void setAutoParameterType(int type) {
        this.mAutoParameterType = type;
    }

    /**
     * Copies len bytes in, growing the buffer only when it is too small, and positions on the
     * first row; column names and any parent record are kept.
     */
    public void load(byte[] buf, int len) throws RecordException {
        if (this.mAllocSize < len) {
            this.mData = null;
            this.mData = new byte[len];
            this.mAllocSize = len;
        }
        System.arraycopy(buf, 0, this.mData, 0, len);
        this.mSize = len;
        this.mCurPos = 0;
        this.mCurRow = 0;
        this.mIsEOF = false;
        advance();
    }

    /**
     * Order matters: the header row is read before the parent row is split off the end, and the
     * final advance then selects the first data row. With both flags false this behaves as load.
     */
    public void loadRecord(byte[] buf, int len, boolean hasHeader, boolean hasParent) throws RecordException {
        try {
            if (this.mAllocSize < len) {
                this.mData = null;
                this.mData = new byte[len];
                this.mAllocSize = len;
            }
            System.arraycopy(buf, 0, this.mData, 0, len);
            this.mSize = len;
            this.mCurPos = 0;
            this.mCurRow = 0;
            this.mIsEOF = false;
            if (hasHeader)
                readColumnNames();
            if (hasParent)
                splitParentRecord();
            advance();
        } catch (Exception exception) {
            throw new RecordException(exception);
        }
    }

    public String makeBlankString(int count) throws RecordException {
        try {
            // count spaces followed by a NUL byte, e.g. 3 gives three spaces then NUL.
            byte[] array = new byte[count + 1];
            Arrays.fill(array, (byte) 32);
            array[count] = 0;
            return new String(array, "EUC-KR");
        } catch (Exception exception) {
            throw new RecordException(exception);
        }
    }

    public boolean hasColumn(String name) throws RecordException {
        try {
            return this.mMapColumnNames.containsKey(name);
        } catch (Exception exception) {
            throw new RecordException(exception);
        }
    }

    /**
     * Writes without its own capacity check, relying on the two spare bytes that every
     * ensureCapacity call reserves.
     */
    public void appendFieldEnd() {
        System.arraycopy(columnSeparator, 0, this.mData, this.mSize, columnSeparator.length);
        this.mSize += columnSeparator.length;
    }

    public void appendInt(int value) throws RecordException {
        appendRaw(Integer.toString(value));
    }

    /**
     * Writes the EUC-KR bytes, a NUL terminator and a column separator; "AB" becomes A, B, 0,
     * separator.
     */
    public void appendString(String value) throws RecordException {
        try {
            byte[] array = value.getBytes("EUC-KR");
            int i = array.length + 1;
            byte[] buffer = new byte[i];
            System.arraycopy(array, 0, buffer, 0, array.length);
            buffer[array.length] = 0;
            ensureCapacity(i);
            System.arraycopy(buffer, 0, this.mData, this.mSize, i);
            this.mSize += i;
            appendFieldEnd();
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new RecordException(unsupportedEncodingException);
        }
    }

    /**
     * Writes the length in decimal, the marker, the first length bytes of data and a separator,
     * the layout that scanRow and getValueBytes read. Example: length 3 takes 1 + 1 + 3 + 1 = 6
     * bytes. data must hold at least length bytes.
     */
    public void appendBytes(byte[] data, int length) throws RecordException {
        try {
            String str = Integer.toString(length);
            int i = str.length();
            ensureCapacity(fieldMarker.length + i + length);
            System.arraycopy(str.getBytes("euc-kr"), 0, this.mData, this.mSize, i);
            this.mSize += i;
            System.arraycopy(fieldMarker, 0, this.mData, this.mSize, fieldMarker.length);
            this.mSize += fieldMarker.length;
            System.arraycopy(data, 0, this.mData, this.mSize, length);
            this.mSize += length;
            appendFieldEnd();
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new RecordException(unsupportedEncodingException);
        }
    }

    /**
     * Text without a NUL terminator; appendInt uses it, so -12 is stored as three digit bytes.
     */
    public void appendRaw(String value) throws RecordException {
        try {
            byte[] array = value.getBytes("EUC-KR");
            int i = array.length;
            ensureCapacity(i);
            System.arraycopy(array, 0, this.mData, this.mSize, i);
            this.mSize += i;
            appendFieldEnd();
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            throw new RecordException(unsupportedEncodingException);
        }
    }

    /**
     * Writes one row of three fields: name, type tag and value.
     */
    public void appendNamedInt(int value, String name) throws RecordException {
        appendString(name);
        appendString("INT");
        appendInt(value);
        appendRecordEnd();
    }

    public void appendNamedString(String value, String name) throws RecordException {
        appendString(name);
        appendString("STRING");
        appendString(value);
        appendRecordEnd();
    }

    /**
     * Must follow a field append whose capacity check left room for this byte.
     */
    public void appendRecordEnd() {
        System.arraycopy(recordSeparator, 0, this.mData, this.mSize, recordSeparator.length);
        this.mSize += recordSeparator.length;
    }

    /**
     * Reserves needed bytes plus two spare bytes for the separators that follow. Example: mSize
     * 4090 in a 4096 buffer with needed 6 gives 4090 + 6 + 2 = 4098, which exceeds 4096, so the
     * buffer grows to max(8192, 4098) = 8192 and the first mSize bytes are copied over.
     */
    public void ensureCapacity(int needed) {
        needed = this.mSize + needed + recordSeparator.length * 2;

        if (this.mAllocSize < needed) {
            this.mAllocSize = Math.max(this.mAllocSize * 2, needed);
            byte[] array = new byte[this.mAllocSize];
            System.arraycopy(this.mData, 0, array, 0, this.mSize);
            this.mData = null;
            this.mData = array;
        }
    }

    /**
     * Sends this record under a fresh request id, then polls the channel without sleeping until
     * the reply frame arrives, the channel disconnects or more than 10 seconds pass. The reply
     * overwrites this record, parsed with a header row and, when the low flag is set, a parent
     * row. It returns false on a set high flag, a disconnect, a timeout, or an ERROR header
     * column, in which case column 0 of the first row is logged. After a successful send every
     * path removes the request mapping.
     */
    public boolean fetchResult(DataChannel channel) throws RecordException {
        int requestId = nextRequestId();
        if (channel.sendRequest(18, this, this.mAutoParameterType, requestId)) {
            long start = System.currentTimeMillis();
            while (true) {
                if (!channel.isConnected()) {
                    channel.removeRequest(requestId);
                    return false;
                }
                if (System.currentTimeMillis() - start > 10000L) {
                    channel.removeRequest(requestId);
                    return false;
                }
                // Checked after the connection and timeout tests, so a reply that arrives just as
                // the deadline passes is not read.
                Frame frame = channel.takeResponse(requestId);
                if (frame != null) {
                    boolean hasParent = frame.isLowFlagSet();
                    boolean failed = frame.isHighFlagSet();
                    loadRecord(frame.data, frame.length, true, hasParent);
                    if (failed) {
                        channel.removeRequest(requestId);
                        return false;
                    }
                    break;
                }
            }
            channel.removeRequest(requestId);
            if (hasColumn("ERROR")) {
                AppLog.debug(getColumnString(0));
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Same as fetchResult, but sends with the given request code instead of the channel's default.
     */
    public boolean fetchResultFor(DataChannel dataChannel, int requestCode) throws RecordException {
        int requestId = nextRequestId();
        if (dataChannel.sendRequestTo(requestCode, 18, this, this.mAutoParameterType, requestId)) {
            long start = System.currentTimeMillis();
            while (true) {
                if (!dataChannel.isConnected()) {
                    dataChannel.removeRequest(requestId);
                    return false;
                }
                if (System.currentTimeMillis() - start > 10000L) {
                    dataChannel.removeRequest(requestId);
                    return false;
                }
                Frame frame = dataChannel.takeResponse(requestId);
                if (frame != null) {
                    boolean hasParent = frame.isLowFlagSet();
                    boolean failed = frame.isHighFlagSet();
                    loadRecord(frame.data, frame.length, true, hasParent);
                    if (failed) {
                        dataChannel.removeRequest(requestId);
                        return false;
                    }
                    break;
                }
            }
            dataChannel.removeRequest(requestId);
            if (hasColumn("ERROR")) {
                AppLog.debug(getColumnString(0));
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * The class lock gives each concurrent caller a distinct id; past Integer.MAX_VALUE the
     * counter wraps to negative values.
     */
    public int nextRequestId() {
        synchronized (DataRecord.class) {
            return requestCounter++;
        }
    }

    public byte[] copyBytes(byte[] data, int length) {
        byte[] copy = new byte[length];
        System.arraycopy(data, 0, copy, 0, length);
        return copy;
    }

    public static class RecordException extends Exception {
        private static final long serialVersionUID = 5246508575764289523L;

        public RecordException(Throwable exception) {
            super(exception);
        }

        public RecordException(String message) {
            super(message);
        }
    }

    /**
     * Returns the internal array itself; only the first getSize() bytes are meaningful.
     */
    public byte[] getData() {
        return this.mData;
    }

    public int getColumnCount() {
        return this.mColCount;
    }

    /**
     * Linear search of the name map; returns an empty string when no name maps to col.
     */
    public String getColumnName(int col) throws RecordException {
        try {
            for (Map.Entry<String, Integer> entry : this.mMapColumnNames.entrySet()) {
                if (entry.getValue().intValue() == col)
                    return entry.getKey();
            }
            return "";
        } catch (Exception exception) {
            throw new RecordException(exception);
        }
    }

    /**
     * Reads column col of the parent row; returns null when there is no parent record or the text
     * is neither 8 characters long nor at least 15.
     */
    public Calendar getParentCalendar(int col) throws RecordException {
        String str = getParentString(col);
        if (str == null)
            return null;
        // An 8-character value is a date only and gets a zero time appended. Longer values are
        // read as yyyyMMdd, one skipped character, HHmmss, one skipped character, then a fraction.
        if (str.length() < 15) {
            if (str.length() != 8)
                return null;
            StringBuilder stringBuilder = new StringBuilder(str);
            stringBuilder.append(" 000000.000");
            str = stringBuilder.toString();
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.YEAR, Integer.parseInt(str.substring(0, 4)));
            // Calendar months count from zero.
            calendar.set(Calendar.MONTH, Integer.parseInt(str.substring(4, 6)) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(str.substring(6, 8)));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(str.substring(9, 11)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(str.substring(11, 13)));
            calendar.set(Calendar.SECOND, Integer.parseInt(str.substring(13, 15)));
            // The fraction is padded with two zeros and cut to three digits, so "5" gives 500 ms
            // and "123456" gives 123.
            if (str.length() > 16)
                calendar.set(Calendar.MILLISECOND, Integer.parseInt((str.substring(16) + "00").substring(0, 3)));
            return calendar;
        } catch (Exception exception) {
            // Parse errors keep only their message.
            throw new RecordException(exception.getMessage());
        }
    }

    /**
     * -1 when there is no parent record, the same value getInt gives for an empty column.
     */
    public int getParentInt(int col) throws RecordException {
        if (this.mParRecord == null)
            return -1;
        return this.mParRecord.getInt(col);
    }

    public String getParentString(int col) throws RecordException {
        if (this.mParRecord == null)
            return null;
        return this.mParRecord.getColumnString(col);
    }

    public int getSize() {
        return this.mSize;
    }

    public byte getByte(int col) throws java.io.UnsupportedEncodingException {
        // -1 when the column is empty or out of range, as getInt gives.
        if (!loadColumn(col))
            return -1;
        return (byte) Integer.parseInt((new String(this.mBuffer, "EUC-KR")).trim());
    }

    /**
     * Returns the raw bytes after the field marker, or null when the column has no marker, and
     * throws for an index past the row. Example: a column "3", marker, x, y, z, separator starting
     * at s gives i = s + 2 and count = (s + 6) - (s + 2) - 1 = 3.
     */
    public byte[] getValueBytes(int col) throws RecordException {
        if (this.mColCount <= col) throw new RecordException("GetValueByteArray Index Error:" + col);
        int i = this.mColIndex[col];
        byte[] buffer;
        while (true) {
            if (i < this.mColIndex[col + 1] - 1) {
                if (this.mData[i] == fieldMarker[0]) {
                    i++;
                    break;
                }
                i++;
                continue;
            }
            // Zero means no marker was found; a found marker always leaves i at 1 or more, so the
            // value is unambiguous.
            i = 0;
            break;
        }
        if (i == 0) return null;
        int count = this.mColIndex[col + 1] - i - columnSeparator.length;
        buffer = new byte[count];
        System.arraycopy(this.mData, i, buffer, 0, count);
        return buffer;
    }

    /**
     * Parses like getParentCalendar but from the current row; an invalid column throws from
     * getColumnString rather than returning null.
     */
    public Calendar getCalendar(int col) throws RecordException {
        String str = getColumnString(col);
        if (str.length() < 15) {
            if (str.length() != 8)
                return null;
            StringBuilder stringBuilder = new StringBuilder(str);
            stringBuilder.append(" 000000.000");
            str = stringBuilder.toString();
        }
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.MILLISECOND, 0);
            calendar.set(Calendar.YEAR, Integer.parseInt(str.substring(0, 4)));
            calendar.set(Calendar.MONTH, Integer.parseInt(str.substring(4, 6)) - 1);
            calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(str.substring(6, 8)));
            calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(str.substring(9, 11)));
            calendar.set(Calendar.MINUTE, Integer.parseInt(str.substring(11, 13)));
            calendar.set(Calendar.SECOND, Integer.parseInt(str.substring(13, 15)));
            if (str.length() > 16)
                calendar.set(Calendar.MILLISECOND, Integer.parseInt((str.substring(16) + "00").substring(0, 3)));
            return calendar;
        } catch (Exception exception) {
            throw new RecordException(exception.getMessage());
        }
    }

    /**
     * Like getValueBytes, but it fills output and returns false where getValueBytes would return
     * null or throw.
     */
    public boolean readValueInto(int col, IndexedBytes output) {
        int pos;
        int start;
        byte[] buf;
        int len;

        if (this.mColCount <= col) return false;

        pos = this.mColIndex[col];
        start = 0;
        while (pos < this.mColIndex[(col + 1)] - 1) {
            if (this.mData[pos] == fieldMarker[0]) {
                start = pos + 1;
                break;
            }
            pos++;
        }

        if (start == 0) {
            return false;
        } else {
            len = this.mColIndex[(col + 1)] - start - columnSeparator.length;
            buf = new byte[len];
            System.arraycopy(this.mData, start, buf, 0, len);
            output.data = buf;
            output.count = len;
            return true;
        }
    }

    /**
     * Parses the column as decimal text; non-numeric text becomes RecordException.
     */
    public int getInt(int col) throws RecordException {
        try {
            if (!loadColumn(col))
                return -1;
            return Integer.parseInt((new String(this.mBuffer, "EUC-KR")).trim());
        } catch (Exception e) {
            throw new RecordException(e);
        }
    }

    /**
     * Builds a reader over len bytes, already positioned on the first row.
     */
    public DataRecord(byte[] buf, int len) throws RecordException {
        init(len);
        load(buf, len);
    }

    /**
     * Builds a one-row request holding the code string and the default id as text.
     */
    public DataRecord(String code) throws RecordException {
        init(0);
        appendString(code);
        appendInt(defaultId);
        appendRecordEnd();
    }

    public DataRecord(String str, String str2) throws RecordException {
        init(0);
        appendString(str);
        // An empty second argument falls back to the default id.
        appendInt(str2.isEmpty() ? defaultId : parseId(str2));
        appendRecordEnd();
    }

}
