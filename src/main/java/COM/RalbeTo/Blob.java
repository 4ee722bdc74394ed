package COM.RalbeTo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * FirstSQL Data Binary Large Object Class
 * Blob data object.
 */

public class Blob
    implements java.sql.Blob, Serializable, Cloneable {

    // ************************************************** Private Instance Data
    
    private byte[] blob;
    /**
     * The live bytes are blob[offset] up to blob[offset + length - 1]. Clone and getBlob hand out
     * views into the same array, so no method writes into an existing array in place; setBytes and
     * a growing truncate always build a new array first.
     */
    private int offset = 0;
    /**
     * This can be shorter than what remains of the array after offset, because shrinking with
     * truncate lowers only this count and keeps the array.
     */
    private int length;
    
    // ************************************************************ Constructor
    
    /**
     * Constructor for a BLOB.
     * @param (stream) byte stream to retrieve data from
     * @exception java.sql.SQLException
     */
    
    public Blob(InputStream stream)
	throws SQLException {
        
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        
        try {
	    byte[] data = new byte[1024];
            int ct;
            // read returns -1 at end of stream and, with a 1024-byte buffer, never 0, so the loop
            // stops only at end of stream.
            while ((ct = stream.read(data)) > 0)
                buffer.write(data, 0, ct);
        } catch (IOException e) {
	    // The IOException text is carried in a SQLException with state HY000, the only checked
	    // exception the constructor declares.
	    throw new SQLException(e.toString(), "HY000");
        }
        
        try {
	    stream.close();
            buffer.close();
        } catch (IOException e) {
	    throw new SQLException(e.toString(), "HY000");
        }
        blob = buffer.toByteArray();
        length = blob.length;
    }
    
    /**
     * Constructor for a BLOB.
     * @param (hex) hex string value to initialize blob with
     */    
    
    public Blob(String hex) {
        // Digits pair up into bytes, so "abc" gives 0xab then 0xc0; any non-hex character throws
        // NumberFormatException.
        blob = convertHexString(hex);
        length = blob.length;
    }
    
    /**
     * Constructor for a BLOB.
     * @param (blob) array of bytes to initialize blob with
     */    
    
    public Blob(byte[] blob) {
        // The copy keeps later changes to the caller's array from showing through.
        this.blob = makeCopy(blob, 0, blob.length, blob.length);
        length = this.blob.length;
    }
    
    /**
     * Shares the given array without copying; every caller passes either a newly built array or
     * the backing array of an existing Blob.
     */
    private Blob(byte[] blob, int offset, int length) {
        this.blob = blob;
        this.offset = offset;
        this.length = length;
    }

    /**
     * Create and return a copy of <code>this</code> <code>BLOB</code>
     * object.  The copy will contain the values for all attributes.
     * @see java.lang.Object#clone()
     */
    
    public synchronized Object clone() {
        // The copy shares the backing array, since writes replace the array rather than change it.
        return new Blob(blob, offset, length);
    }

    // ************************************************ Public Instance Methods

    /**
     * Compare the values of two BLOBs.
     * @param other the object to be compared to this object.
     * @return <code>int</code> The value <code>0</code> if the
     *          two objects are equal;  a value less than
     *          <code>0</code> if this object is less than the
     *          specified object; and a value greater than
     *          <code>0</code> if this object is greater than
     *          the specified object.
     *
     */
    
    protected int compareBytes(java.sql.Blob o)
	throws SQLException {
        // Bytes compare as unsigned values, so 0x80 sorts after 0x7f.
        byte[] otherBlob;
        int otherOffset;
        int otherLength;
        
        if (o instanceof Blob) {
            Blob other = (Blob)o;
            otherBlob = other.blob;
            otherOffset = other.offset;
            otherLength = other.length;
        } else {
            // Another implementation is read in full into a new array, with its length cast to
            // int.
            otherBlob = o.getBytes(1, (int)o.length());
            otherOffset = 0;
            otherLength = otherBlob.length;
        }
        boolean cmp = length > otherLength;
        int ml = cmp ? otherLength : length;
        for(int i = 0; i < ml; i++){
            if(blob[offset + i] != otherBlob[otherOffset + i])
                return ((blob[offset + i] & 0xff) > (otherBlob[otherOffset + i] & 0xff)) ? 1 : -1;
        }
        // Past the common length the shorter value counts as padded with zeros, so 01 00 00 equals
        // 01 and only a non-zero extra byte decides.
        if(cmp) {
            for(int i = ml; i < length; i++)
                if(blob[offset + i] != 0) return 1;
        } else {
            for(int i = ml; i < otherLength; i++)
                if(otherBlob[otherOffset + i] != 0) return -1;
        }
        
        return 0;
    }
    
    /**
     * Compare this <code>Blob</code> object to the specified object.
     *
     * @param obj the object to be compared to this object.
     * @return <code>int</code> The value <code>0</code> if the
     *          two objects are equal;  a value less than
     *          <code>0</code> if this object is less than the
     *          specified object; and a value greater than
     *          <code>0</code> if this object is greater than
     *          the specified object.
     *
     */
    
    public synchronized int compareTo(Object o) {
        // compareTo cannot declare SQLException, so it is passed on as IllegalArgumentException; a
        // non-Blob argument fails the cast with ClassCastException.
        try { return compareBytes((java.sql.Blob)o); }
        catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    
    protected static byte[] convertHexString(String str) {
        int prv = 0;
        int pos = 0;
        char[] s = str.toCharArray();
        // Rounds up to whole bytes: 5 digits need 3 bytes.
        byte[] l = new byte[(s.length+1) >> 1];
        while (pos < s.length) {
            int chr = s[pos];
            if (chr <= 0x39 && chr >= 0x30) chr -= 0x30;
            else if (chr <= 0x46 && chr >= 0x41) chr -= 0x37;
            else if (chr <= 0x66 && chr >= 0x61) chr -= 0x57;
            else throw new NumberFormatException();
            // An even position holds its digit as the high nibble until the following odd position
            // supplies the low one.
            if ((pos & 1) == 0)
                prv = chr << 4;
            else
                l[pos >> 1] = (byte)(prv | chr);
            pos++;
        }
        // An odd digit count leaves the last digit as the high nibble of the final byte, with zero
        // below it.
        if ((pos & 1) != 0) l[pos >> 1] = (byte)prv;
        return l;
    }
    
    /**
     * Returns true only if this <code>BLOB</code> object
     * is equal to obj.  Otherwise return false.
     */
    
    public synchronized boolean equals(Object obj) {
        // Any java.sql.Blob can be equal, not just this class; a SQLException while reading the
        // other value counts as not equal.
        boolean result = obj instanceof java.sql.Blob;
        if (result) {
            try { result = compareBytes((java.sql.Blob)obj) == 0; }
            catch (SQLException e) { result = false; }
        }
        return result;
    }

    /**
     * Returns a hash code for this <code>BLOB</code> object, the same for
     * all objects equal to it, so trailing zero bytes are left out.
     */
    
    public synchronized int hashCode() {
        int end = length;
        while (end > 0 && blob[offset + end - 1] == 0) end--;
        int h = 0;
        for (int i = 0; i < end; i++)
            h = 31 * h + blob[offset + i];
        return h;
    }

    /**
     * Lowercase digits, so toHexString output is lowercase, while convertHexString accepts either
     * case.
     */
    protected final static char[] nibbleHex = {
	'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'
    };
    
    /**
     * Indexed by a nibble value; each entry lists its four bits, most significant first.
     */
    protected final static String[] nibbleBin = {
        "0000","0001","0010","0011","0100","0101","0110","0111",
	"1000","1001","1010","1011","1100","1101","1110","1111"
    };
    
    /**
     * Releases the data this <code>BLOB</code> object holds, leaving it
     * empty.
     */
    
    public synchronized void free() {
        // Blobs sharing the old array keep their data; only this object is emptied.
        blob = new byte[0];
        offset = 0;
        length = 0;
    }

    /**
     * Returns a new Blob from a Binary String.
     * @param str string of binary values
     */
    
    public static Blob fromBinaryString(String str) {
	int prv = 0;
	int pos = 0;
        char[] s = str.toCharArray();
	// Rounds up to whole bytes: 10 digits need 2 bytes.
	byte[] l = new byte[(s.length+7) >> 3];
	while (pos < s.length) {
	    // Bits fill each byte from the top, so the first character of each group of eight becomes
	    // bit 7.
	    int rem = pos & 7;
	    int chr = s[pos] - 0x30;
	    if (chr < 0 || chr > 1) throw new NumberFormatException();
            if (rem == 7) {
                l[pos >> 3] = (byte)(prv | chr);
                prv = 0;
            } else {
                prv |= (chr << (7 - rem));
            }
	    pos++;
	}
        // A partial last group stays left-aligned: "101" gives the single byte 0xA0.
        if ((pos & 7) != 0) l[pos >> 3] = (byte)prv;
        // l was built here, so it is handed over without a copy.
        return new Blob(l, 0, l.length);
    }

    /**
     * Returns a new Blob from a Hex String.
     * @param str hex encoded binary data
     */
    
    public static Blob fromHexString(String str) {
	byte[] l = convertHexString(str);
	return new Blob(l, 0, l.length);
    }

    
    /**
     * Returns an input stream to read contents of this <code>BLOB</code>
     * object.
     * @return java.io.InputStream input byte stream to read from
     */
    
    public synchronized InputStream getBinaryStream() {
        // Reads the live range straight from the backing array without copying it.
        return new ByteArrayInputStream(blob, offset, length);
    }

    /**
     * Returns an input stream to read length bytes of this <code>BLOB</code>
     * object, starting at pos.  If length extends beyond the end of this
     * <code>BLOB</code>, the stream stops at the end.
     * @param (pos) starting position (1 based) of the bytes to read
     * @param (length) number of bytes to read
     * @return java.io.InputStream input byte stream to read from
     * @exception java.sql.SQLException if pos is less than 1
     */
    
    public synchronized InputStream getBinaryStream(long pos, long length)
        throws SQLException {
        // length is cast to int, and the stream reads a view rather than a copy.
        return getBlob(pos, (int)length).getBinaryStream();
    }
    
    /**
     * Returns a portion of this <code>BLOB</code> object as a new
     * <code>BLOB</code> object sharing the same data.  Does not destroy
     * the original BLOB contents.  If pos lies beyond the end of this
     * <code>BLOB</code> the portion starts at the end.  If length extends
     * beyond the current range of this <code>BLOB</code> then return
     * elements until the end of the <code>BLOB</code>.
     * @param (pos) starting position (1 based) to return <code>BLOB</code>
     * @param (length1) length of <code>BLOB</code>
     * @return <code>Blob</code> portion of the contents of this <code>BLOB</code>
     * @exception java.sql.SQLException if pos is less than 1
     */
    
    public synchronized Blob getBlob(long pos, int length1)
        throws SQLException {
        if (pos < 1) throw new SQLException("Invalid position specified", "HY000");
        long start;
        // A position past the end starts the view at the end, giving an empty Blob instead of an
        // error.
        if (pos > length) {
            start = length;
        } else {
            start = pos - 1;
        }
        // Trims the view to end with this Blob: length 10, pos 8 and length1 5 give start 7 and 3
        // bytes.
        if (start + length1 > length) length1 = length - (int)start;
        // offset is added because the view indexes the shared array, not this view.
        return new Blob(blob, (int)start + offset, length1);
    }
    
    /**
     * Returns a portion of this <code>BLOB</code> object as an
     * array of bytes.  Does not destroy the original BLOB contents.
     * If pos lies beyond the end of this <code>BLOB</code> an empty
     * array is returned.  If length extends beyond the end of this
     * <code>Blob</code>, return elements up to the end.
     * @param (pos) starting position (1 based) to return <code>Blob</code>
     * @param (length1) length of <code>Blob</code>
     * @return <code>Blob</code> portion of the contents of this <code>Blob</code>
     * @exception java.sql.SQLException if pos is less than 1
     */
    
    public synchronized byte[] getBytes(long pos, int length1)
        throws SQLException {
        if (pos < 1) throw new SQLException("Invalid position specified", "HY000");
        long start;
        if (pos > length) {
            start = length;
        } else {
            start = pos - 1;
        }
        if (start + length1 > length) length1 = length - (int)start;
        // A negative requested length yields an empty array.
        if (length1 < 0) length1 = 0;
        return makeCopy(blob, (int)start + offset, length1, length1);
    }
    
    /**
     * Returns the length of this <code>BLOB</code> object.
     * @return <code>long</code> length of this <code>Blob</code>
     */
    
    public synchronized long length() {
        return length;
    }

    /**
     * Allocates size bytes but copies only length of them; the rest stays zero, which is how
     * growing pads with zeros.
     */
    protected static byte[] makeCopy(byte[] blob, int offset, int length, int size) {
        byte[] b = new byte[size];
        for (int i=0; i < length; i++)
            b[i] = blob[i + offset];
        return b;
    }
    
    /**
     * Locates the byte array seq within the BLOB object and returns
     * the position at which this sequence begins, starting the search
     * at position start.If seq cannot be found for any starting
     * position within thisBlob, -1 is returned.
     * @param seq sequence of <code>Binary</code> bytes to search for within this <code>BLOB</code>
     * @param start starting position (1 based) within <code>Blob</code> to look for sequence
     * @return long position where sequence found within this <code>BLOB</code> object
     */
    
    public synchronized long position(java.sql.Blob seq, long pos)
        throws SQLException {
        if (seq instanceof Blob) {
            Blob b = (Blob)seq;
            // Searches against the other Blob's live range in place, without copying it.
            return positionOf(b.blob, b.offset, b.length, pos);
        } else {
            return position(seq.getBytes(1, (int)seq.length()), pos);
        }
    }
    
    /**
     * Locates the byte array seq within this <code>BLOB</code> object and returns
     * the position at which this sequence begins, starting the search
     * at position start.If seq cannot be found for any starting
     * position within thisBlob, -1 is returned.
     * @param seq sequence of <code>Blob</code> bytes to search for within this <code>BLOB</code>
     * @param start starting position (1 based) within <code>BLOB</code> to look for sequence
     * @return long position where sequence found within this <code>BLOB</code> object
     */
    
    public synchronized long position(byte[] seq, long pos) {
        return positionOf(seq, 0, seq.length, pos);
    }
    
    public synchronized long positionOf(String seq, long pos)
        throws SQLException {
        // seq is hex text, decoded as in the String constructor.
        return position(convertHexString(seq), pos);
    }

    public synchronized long positionOf(java.sql.Blob seq, long pos)
        throws SQLException {
        return position(seq, pos);
    }

    protected long positionOf(byte[] seq, int offset, int length, long pos) {
        // An empty sequence is reported at position 0 whatever pos is.
        if (length <= 0) return 0;
        // ml is the last 0-based start where seq still fits; if seq is longer than this Blob it is
        // negative and every search returns -1.
        int ml = this.length - length;
        // pos becomes 0-based here; a start of 0 or less finds nothing.
        if (pos <= 0 || (pos = pos - 1) > ml) return -1;
        byte c = seq[offset];
        // i indexes the backing array, so the last start is shifted by this.offset
        for (int i = (int)pos+this.offset; i <= ml + this.offset; i++) {
            if (blob[i] == c) {
                int j = 1;
                while (j < length && blob[i+j] == seq[offset+j]) j++;
                // Converts the array index back to a 1-based position within this view.
                if (j == length) return i-this.offset+1;
            }
        }
        return -1;
    }

    /**
     * Not supported; always throws a SQLException.
     * @param pos starting position within <code>BLOB</code>
     * @return never returns normally
     * @exception java.sql.SQLException always
     */
    
    public OutputStream setBinaryStream(long pos)
	throws SQLException {
	throw new SQLException("Not Supported", "IM001");
    }
    
    /**
     * Write bytes from Blob into this BLOB starting at byte start.  If start
     * begins with position outside the length of this <code>BLOB</code>,
     * zeroes are inserted until writing commences. Blob grows as necssary.
     * Returns the number of bytes written.
     * @param start starting position within <code>BLOB</code> to start writing.
     * @param seq <code>BLOB</code> sequence to write into this <code>BLOB</code>
     * @return number of bytes written into <code>BLOB</code>
     */
    
    public int setBlob(long pos, java.sql.Blob seq)
	throws SQLException {
        if (seq instanceof Blob) {
            Blob b = (Blob)seq;
            // Writes straight from the other Blob's array, which is only read.
            return setBytes(pos, b.blob, b.offset, b.length);
        } else {
            return setBytes(pos, seq.getBytes(1, (int)seq.length()));
        }
    }
    
    /**
     * Write bytes into this BLOB starting at byte start.
     * If start begins with position outside the lenght of this <code>BLOB</code>,
     * zeroes are inserted until writing commences. <code>BLOB</code> will grow
     * as necessary.
     * Returns the number of bytes written.
     * @param start starting position within <code>BLOB</code> to start writing.
     * @param b bytes to write into this <code>BLOB</code>
     * @return number of bytes written into <code>BLOB</code>
     */
    
    public int setBytes(long pos, byte[] b)
	throws SQLException {
	return setBytes(pos, b, 0, b.length);
    }
    
    /**
     * Write length bytes from byte array b into this BLOB starting at byte start.  If start
     * begins with position outside the length of this <code>BLOB</code>,
     * zeroes are inserted until writing commences. <code>BLOB</code> will grow as
     * necessary.
     * Returns the number of bytes written.
     * @param pos starting position within <code>BLOB</code> to start writing.
     * @param b bytes to write into this <code>BLOB</code>
     * @param offset offset within byte to start writing into BLOB
     * @param length number of bytes to write
     * @return number of bytes written into <code>BLOB</code>
     * @exception java.sql.SQLException
     */
    
    public synchronized int setBytes(long pos, byte[] b, int offset, int length)
	throws SQLException {
        // Positions are 1-based and the 0-based index must fit in an int.
        if (pos < 1 || pos - 1 > Integer.MAX_VALUE) {
	    throw new SQLException("Invalid position specified", "HY000");
	}
        int intpos;
	int count;
	intpos = (int)(pos - 1);
	// Keeps intpos + count from passing Integer.MAX_VALUE.
	if (pos - 1 + length > Integer.MAX_VALUE)
	    count = Integer.MAX_VALUE - intpos;
	else
	    count = length;
	// Never reads past the end of b; an offset beyond b leaves count 0.
	if (count > b.length - offset)
	    count = b.length - offset;
	if (count < 0)
	    count = 0;
	int ml = intpos + count;
        // Nothing to write and no growth needed, so the data is left as it is. With count 0 but
        // pos past the end, the value still grows with zeros up to pos - 1.
        if (count <= 0 && ml <= this.length) {
	    return count;
	} else {
	    // Copying stops at intpos, because every old byte from there on is overwritten.
	    if (intpos < this.length && ml >= this.length) {
		this.length = intpos;
	    }
	    // A write ending inside the value keeps the old length and tail.
	    if (ml < this.length)
		ml = this.length;
            // Always a new array, with any gap between the old end and intpos left zero: length 3,
            // pos 6 and two bytes give 7 bytes, three old, two zeros, two new.
            blob = makeCopy(blob, this.offset, this.length, ml);
	    this.length = ml;
	    this.offset = 0;
	    for (int i=0; i < count; i++)
		blob[i+intpos] = b[i+offset];
	    return count;
	}
    }
    
    /**
     * Returns the string representation of the binary digits of the <code>BLOB</code>
     * object.
     * @return <code>String</code> representation of the <code>BLOB</code>
     */
    
    public synchronized String toBinaryString() {
        StringBuffer sb = new StringBuffer();
	// Each byte becomes eight characters, high nibble first.
	for (int i = 0; i < length; i++)
            sb.append(nibbleBin[(blob[offset+i] >> 4) & 0xf])
              .append(nibbleBin[blob[offset+i] & 0xf]);
        return sb.toString();
    }
    
    /**
     * returns the string representation of the hex digits of the <code>BLOB</code>
     * object.
     * @return <code>String</code> representation of the <code>BLOB</code>
     */
    
    public synchronized String toHexString() {
	char[] str = new char[length*2];
	for (int i = 0; i < length; i++) {
	    // The mask is needed because bytes are signed: 0x9c >> 4 is -7, and & 0xf turns that into
	    // 9.
	    str[i*2]   = nibbleHex[(blob[offset+i] >> 4) & 0xf];
	    str[i*2+1] = nibbleHex[blob[offset+i] & 0xf];
	}
	return new String(str);
    }
    
    /**
     * Return as a <code>String</code> the hexadecimal <code>BLOB</code>
     * object.
     * @return <code>String</code> value of this <code>BLOB</code>
     */
    
    public String toString() { return toHexString(); }
    
    /**
     * Sets this <code>BLOB</code> object to length1 bytes, padding with
     * zeroes when it grows.
     * @param length1 number of bytes to set <code>BLOB</code> to
     */
    
    public synchronized void truncate(long length1) {
	// Lengths above Integer.MAX_VALUE are capped at it.
	int ln = length1 > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int)length1;
	// Growing copies into a zero-filled array; shrinking only lowers length and keeps the array,
	// so shared views are unchanged.
	if (ln > length) {
	    blob = makeCopy(blob, offset, length, ln);
	    offset = 0;
	}
	length = ln;
    }

}
