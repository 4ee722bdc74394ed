package COM.RalbeTo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringBufferInputStream;
import java.io.StringReader;
import java.io.Writer;
import java.sql.SQLException;

/**
 * FirstSQL Data CLOB Class
 * CLOB data object.
 */

public class Clob
    implements java.sql.Clob, Serializable, Cloneable {

    // ************************************************** Private Instance Data
    
    private String clob;
    
    // ************************************************************ Constructor
    
    /**
     * Constructor for a CLOB.
     * @param (stream) input stream to be read
     * @exception java.sql.SQLException
     */
    
    public Clob(InputStream stream)
	throws SQLException {
        // InputStreamReader decodes the bytes with the platform default charset.
        this(new InputStreamReader(stream));
    }
    
    /**
     * Constructor for a CLOB.
     * @param (reader) stream to be read
     * @exception java.sql.SQLException
     */
    
    public Clob(Reader reader)
	throws SQLException {
	StringBuffer buffer = new StringBuffer();
        try {
	    char[] data = new char[1024];
            int ct;
            // read returns -1 at end and, with a non-empty buffer, never 0, so the loop stops only
            // at end of input.
            while ((ct = reader.read(data)) > 0)
                buffer.append(data, 0, ct);
        } catch (IOException e) {
	    // The IOException text is carried in a SQLException with state HY000.
	    throw new SQLException(e.toString(), "HY000");
        }
        try {
	    reader.close();
	} catch (IOException e) {
	    throw new SQLException(e.toString(), "HY000");
	}
	clob = buffer.toString();
    }
    
    /**
     * Constructor for a CLOB.
     * @param (clob) string value to initialize the CLOB with
     */    
    
    public Clob(String clob) {
        // Strings cannot change, so the caller, clones and this object can share the same one.
        this.clob = clob;
    }

    /**
     * Create and return a copy of <code>this</code> <code>CLOB</code>
     * object.  The copy will contain the values for all attributes.
     * @see java.lang.Object#clone()
     */
    
    public synchronized Object clone() {
        return new Clob(clob);
    }

    // ************************************************ Public Instance Methods

    /**
     * Compare the values of two CLOBs.
     * @param other the object to be compared to this object.
     * @return <code>int</code> The value <code>0</code> if the
     *          two objects are equal;  a value less than
     *          <code>0</code> if this object is less than the
     *          specified object; and a value greater than
     *          <code>0</code> if this object is greater than
     *          the specified object.
     *
     */
    
    protected synchronized int compareString(java.sql.Clob o)
	throws SQLException {
        // The shorter value counts as padded with spaces, so "ab" equals "ab  ".
        String other = getString(o);
        int olength = other.length();
        int tlength = clob.length();
        int result;
        if (tlength > olength) {
            if ((result = clob.substring(0, olength).compareTo(other)) == 0) {
                char[] b = new char[tlength - olength];
                clob.getChars(olength, tlength, b, 0);
                for (int i=0; i < b.length; i++) {
                    // The first non-space in the longer tail decides by comparing it with a space;
                    // a control character sorts below.
                    if (b[i] != ' ') return b[i] > ' ' ? 1 : -1;
                }
            }
        } else if (tlength < olength) {
            // When the common prefix differs, the result is String.compareTo's difference, not
            // just 1 or -1.
            if ((result = clob.compareTo(other.substring(0, tlength))) == 0) {
                char[] b = new char[olength - tlength];
                other.getChars(tlength, olength, b, 0);
                for (int i=0; i < b.length; i++) {
                    if (b[i] != ' ') return b[i] > ' ' ? -1 : 1;
                }
            }
        } else {
            result = clob.compareTo(other);
        }
	return result;
    }
    
    /**
     * Compare this <code>Clob</code> object to the specified object.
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
    
    public int compareTo(Object o) {
        // compareTo cannot declare SQLException, so it becomes IllegalArgumentException; a
        // non-Clob argument fails the cast with ClassCastException.
        try { return compareString((java.sql.Clob)o); }
        catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }
    
    /**
     * Compare the values of two CLOBs.
     * @param other the object to be compared to this object.
     * @return <code>boolean</code> True if the two objects are equal.
     *          False otherwise.
     */
    
    public boolean equals(Object obj) {
	// Any java.sql.Clob can be equal, not just this class; a SQLException counts as not equal.
	boolean result = obj instanceof java.sql.Clob;
	if (result) {
	    try { result = compareString((java.sql.Clob)obj) == 0; }
	    catch (SQLException e) { result = false; }
	}
	return result;
    }

    /**
     * Returns a hash code for this <code>CLOB</code> object, the same for
     * all objects equal to it, so trailing spaces are left out.
     */

    public synchronized int hashCode() {
        int end = clob.length();
        while (end > 0 && clob.charAt(end - 1) == ' ') end--;
        return clob.substring(0, end).hashCode();
    }
    
    /**
     * Releases the text this <code>CLOB</code> object holds, leaving it
     * empty.
     */

    public synchronized void free() {
        clob = "";
    }

    /**
     * Returns an input stream to read contents of this <code>CLOB</code>
     * object.
     * @return java.io.InputStream input byte stream to read from
     */
    
    public synchronized InputStream getAsciiStream() {
        // StringBufferInputStream keeps only the low eight bits of each char, so characters above
        // 0xff do not come through intact.
        return new StringBufferInputStream(clob);
    }
    
    /**
     * Returns a reader to read contents of this <code>CLOB</code>
     * object.
     * @return java.io.Reader character stream to read from
     */
    
    public synchronized Reader getCharacterStream() {
        return new StringReader(clob);
    }

    /**
     * Returns a reader to read length characters of this <code>CLOB</code>
     * object, starting at pos.  If length extends beyond the end of this
     * <code>CLOB</code>, the reader stops at the end.
     * @param (pos) starting position (1 based) of the characters to read
     * @param (length) number of characters to read
     * @return java.io.Reader character stream to read from
     * @exception java.sql.SQLException if pos is less than 1
     */

    public synchronized Reader getCharacterStream(long pos, long length)
        throws SQLException {
        // length is cast to int; a negative length gives an empty reader.
        return new StringReader(getSubString(pos, (int)length));
    }

    /**
     * Returns a portion of this <code>CLOB</code> object as a new
     * <code>CLOB</code> object.  Does not destroy the original CLOB contents.
     * If pos lies beyond the end of this <code>CLOB</code> an empty
     * <code>CLOB</code> is returned.  If length extends beyond the
     * current range of this <code>CLOB</code> then return elements until
     * the end of the <code>CLOB</code>.
     * @param (pos) starting position (1 based) to return <code>CLOB</code>
     * @param (length) length of <code>CLOB</code>
     * @return <code>Clob</code> portion of the contents of this <code>CLOB</code>
     * @exception java.sql.SQLException if pos is less than 1
     */

    public Clob getClob(long pos, int length)
        throws SQLException {
        return new Clob(getSubString(pos, length));
    }

    protected static String getString(java.sql.Clob c)
	throws SQLException {
        // Another implementation is read in full, with its length cast to int.
        if (c instanceof Clob)
            return ((Clob)c).clob;
	else
	    return c.getSubString(1, (int)c.length());
    }

    /**
     * Returns a portion of this <code>CLOB</code> object as a
     * <code>String</code>.  Does not destroy the original CLOB contents.
     * If firstpos lies beyond the end of this <code>CLOB</code> an empty
     * string is returned.  If length extends beyond the
     * current range of this <code>CLOB</code> then return elements until
     * the end of the <code>CLOB</code>.
     * @param (firstpos) starting position (1 based) of the substring
     * @param (length) length of the substring
     * @return <code>String</code> portion of the contents of this <code>CLOB</code>
     * @exception java.sql.SQLException if firstpos is less than 1
     */

    public synchronized String getSubString(long firstpos, int length)
        throws SQLException {
        if (firstpos < 1)
            throw new SQLException("Invalid position specified", "HY000");
        String str = clob;
        int len = clob.length();
        // When reading from position 1 and length covers everything, the whole string is returned
        // as it is.
        if (firstpos > 1 || length < len) {
            long frst;
            // A start past the end is moved to the end, giving "".
            if ((frst = firstpos - 1) > len) frst = len;
            if (length < 0) length = 0;
            // Summed as a long so a large length cannot overflow, then trimmed to the end:
            // "hello", pos 4, length 10 give "lo".
            long last = frst + length;
            if (last > len) last = len;
            str = clob.substring((int)frst, (int)last);
        }
	return str;
    }

    /**
     * Returns the length of this <code>CLOB</code> object.
     * @return <code>long</code> lenght of this <code>CLOB</code>
     */

    public synchronized long length() {
	return clob.length();
    }

    /**
     * Locates the string seq within the CLOB object and returns
     * the position at which this sequence begins, starting the search
     * at position start.If seq cannot be found for any starting
     * position within thisClob, -1 is returned.
     * @param seq sequence of <code>Clob</code> characters to search for within this <code>CLOB</code>
     * @param start starting position (1 based) within <code>Clob</code> to look for sequence
     * @return long position where sequence found within this <code>CLOB</code> object
     */

    public synchronized long position(String seq, long start) {
	// An empty sequence is found at 0; a start beyond the end returns -1, so an empty CLOB never
	// finds a non-empty sequence.
	if (seq.length() == 0) return 0;
	if (start <= 0 || start > clob.length()) return -1;
	// indexOf is 0-based, so one is added to return a 1-based position.
	int pos = clob.indexOf(seq, (int)start - 1);
	return pos < 0 ? -1 : pos + 1;
    }

    public long position(java.sql.Clob seq, long start)
        throws SQLException {
        return position(getString(seq), start);
    }

    public long positionOf(String seq, long start)
        throws SQLException {
        return position(seq, start);
    }

    public long positionOf(java.sql.Clob seq, long start)
	throws SQLException {
	return position(getString(seq), start);
    }

    /**
     * Not supported; always throws a SQLException.
     * @param firstpos starting position within <code>CLOB</code>
     * @return never returns normally
     * @exception java.sql.SQLException always
     */

    public OutputStream setAsciiStream(long firstpos)
	throws SQLException {
	throw new SQLException("Not Supported", "IM001");
    }
    
    /**
     * Not supported; always throws a SQLException.
     * @param firstpos starting position within <code>CLOB</code>
     * @return never returns normally
     * @exception java.sql.SQLException always
     */

    public Writer setCharacterStream(long firstpos)
	throws SQLException {
	throw new SQLException("Not Supported", "IM001");
    }
    
    /**
     * Write characters from Clob into this CLOB starting at firstpos.  If start
     * begins with position outside the length of this <code>CLOB</code>,
     * spaces are inserted until writing commences. Clob grows as necssary.
     * Returns the number of characters written.
     * @param firstpos starting position within <code>CLOB</code> to start writing.
     * @param seq <code>CLOB</code> sequence to write into this <code>CLOB</code>
     * @return number of characters written into <code>CLOB</code>
     * @exception java.sql.SQLException
     */

    public int setClob(long firstpos, java.sql.Clob seq)
	throws SQLException {
        if (seq instanceof Clob) {
            // The other Clob's String is used directly.
            return setString(firstpos, ((Clob)seq).clob);
        } else {
            return setString(firstpos, seq.getSubString(1, (int)seq.length()));
	}
    }
    
    /**
     * Write str into this CLOB starting at firstpos.  If start
     * begins with position outside the length of this <code>CLOB</code>,
     * spaces are inserted until writing commences. Clob grows as necssary.
     * Returns the number of characters written.
     * @param str string to write into this <code>CLOB</code>
     * @param firstpos position to start setting Clob
     * @return number of characters written into <code>CLOB</code>
     * @exception java.sql.SQLException
     */
    
    public int setString(long firstpos, String str)
	throws SQLException {
	return setString(firstpos, str, 0, str.length());
    }
    
    /**
     * Write length characters from string str into this CLOB starting at firstpos.  If start
     * begins with position outside the length of this <code>CLOB</code>,
     * spaces are inserted until writing commences. Clob grows as necssary.
     * Returns the number of characters written.
     * @param str string from which to save in <code>CLOB</code>
     * @param firstpos starting position within <code>CLOB</code> to start writing.
     * @param offset to start writing from within string str.
     * @param length number of characters to write
     * @return number of characters written into <code>CLOB</code>
     * @exception java.sql.SQLException
     */
    
    public synchronized int setString(long firstpos, String str, int offset, int length)
	throws SQLException {
        // Positions are 1-based and the 0-based index must fit in an int.
        if (firstpos < 1 || firstpos - 1 > Integer.MAX_VALUE) {
	    throw new SQLException("Invalid position specified", "HY000");
	}
        int intpos;
	int count;
	intpos = (int)(firstpos - 1);
	// Keeps intpos + count from passing Integer.MAX_VALUE.
	if (firstpos - 1 + length > Integer.MAX_VALUE)
	    count = Integer.MAX_VALUE - intpos;
	else
	    count = length;
	// Never reads past the end of str; an offset beyond str leaves count 0.
	if (count > str.length() - offset)
	    count = str.length() - offset;
	if (count < 0)
	    count = 0;
	int ml = intpos + count;
	int len = clob.length();
        // Nothing to write and no growth needed, so the text is left as it is.
        if (count <= 0 && ml <= len) {
	    return count;
	} else {
	    // Copying stops at intpos, because every old character from there on is overwritten.
	    if (intpos < len && ml >= len) {
		len = intpos;
	    }
	    if (ml < len)
		ml = len;
	    char[] c = new char[ml];
	    clob.getChars(0, len, c, 0);
            // The gap is filled with spaces: "abc" with setString(6, "xy") gives "abc  xy".
            for (int i = len; i < intpos; i++) c[i] = ' ';
	    str.getChars(offset, offset+count, c, intpos);
	    // Each write builds a new String, so Strings already handed out keep their old text.
	    clob = new String(c);
	    return count;
	}
    }
    
    /**
     * Return as a <code>String</code> the <code>CLOB</code>
     * object.
     * @return <code>String</code> value of this <code>CLOB</code>
     */

    public synchronized String toString() { return clob; }

    /**
     * Sets this <code>CLOB</code> object to length characters, padding
     * with spaces when it grows.
     * @exception java.sql.SQLException
     * @param length number of characters to set <code>CLOB</code> to
     */

    public synchronized void truncate(long length)
	throws SQLException {
	if (length > clob.length()) {
	    // Writing nothing at position length + 1 pads with spaces up to length: "ab" truncated to
	    // 5 becomes "ab   ".
	    setString(length + 1, "");
	} else {
	    // length is cast to int for substring.
	    clob = clob.substring(0, (int)length);
	}
    }

}
