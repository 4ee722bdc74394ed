/*
 * Checks the character container much as BlobTest checks the byte one. Each test builds a Clob
 * from a string, reader or byte stream, then asserts what reads, searches, writes, truncation,
 * comparison, copying and free return. Positions are 1-based. Padding and comparison use spaces
 * where the byte container uses zero bytes. The read helper drains a Reader into a string so
 * stream results compare as text.
 */
package COM.RalbeTo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.SQLException;
import org.junit.Test;

public class ClobTest {

    private static String read(Reader reader) throws Exception {
        StringWriter out = new StringWriter();
        reader.transferTo(out);
        return out.toString();
    }

    // ************************************************************** The jobs

    @Test
    public void makesFromStringReaderAndStream() throws Exception {
        assertEquals("abc", new Clob("abc").toString());
        assertEquals("abc", new Clob(new StringReader("abc")).toString());
        // The bytes of abc read back as the same three characters.
        assertEquals("abc", new Clob(new ByteArrayInputStream("abc".getBytes())).toString());
    }

    @Test
    public void reads() throws Exception {
        Clob c = new Clob("hello");
        assertEquals(5, c.length());
        assertEquals("ell", c.getSubString(2, 3));
        assertEquals("ell", c.getClob(2, 3).toString());
        assertEquals("hello", read(c.getCharacterStream()));
        // Starting at the third character and taking two yields ll.
        assertEquals("ll", read(c.getCharacterStream(3, 2)));
        assertEquals("hello", new String(c.getAsciiStream().readAllBytes()));
    }

    @Test
    public void searches() throws Exception {
        Clob c = new Clob("abcabc");
        assertEquals(2, c.position("bc", 1));
        // Starting at 3 skips the bc at 2 and finds the one at 5.
        assertEquals(5, c.position(new Clob("bc"), 3));
        assertEquals(5, c.positionOf("bc", 3));
        assertEquals(2, c.positionOf(new Clob("bc"), 1));
        assertEquals(-1, c.position("x", 1));
    }

    @Test
    public void writesAndPadsWithSpaces() throws Exception {
        Clob c = new Clob("abc");
        // setString returns the number of characters written.
        assertEquals(2, c.setString(2, "XY"));
        assertEquals("aXY", c.toString());
        assertEquals(1, c.setClob(1, new Clob("Z")));
        assertEquals("ZXY", c.toString());
        // Writing at 5 when the length is 3 puts a space at position 4.
        assertEquals(1, c.setString(5, "e"));
        assertEquals("ZXY e", c.toString());
    }

    @Test
    public void truncateShrinksAndGrowsToExactLength() throws Exception {
        Clob c = new Clob("abc");
        c.truncate(2);
        assertEquals("ab", c.toString());
        // Growing pads with spaces to exactly the given length: 3 adds one space, then 5 adds two
        // more.
        c.truncate(3);
        assertEquals("ab ", c.toString());
        c.truncate(5);
        assertEquals("ab   ", c.toString());
    }

    @Test
    public void streamSettersAreNotSupported() {
        Clob c = new Clob("a");
        try { c.setAsciiStream(1); fail(); } catch (SQLException e) { assertEquals("IM001", e.getSQLState()); }
        try { c.setCharacterStream(1); fail(); } catch (SQLException e) { assertEquals("IM001", e.getSQLState()); }
    }

    @Test
    public void comparesIgnoringTrailingSpaces() {
        // Trailing spaces do not count for equals, compareTo or hashCode.
        assertTrue(new Clob("ab").equals(new Clob("ab  ")));
        assertEquals(0, new Clob("ab  ").compareTo(new Clob("ab")));
        assertEquals(new Clob("ab").hashCode(), new Clob("ab  ").hashCode());
        assertFalse(new Clob("ab").equals(new Clob("ac")));
        assertTrue(new Clob("ab").compareTo(new Clob("ac")) < 0);
        // A proper prefix sorts first when the longer string goes on with a non-space character.
        assertTrue(new Clob("ab").compareTo(new Clob("abc")) < 0);
        assertTrue(new Clob("abc").compareTo(new Clob("ab")) > 0);
    }

    @Test
    public void copies() throws Exception {
        Clob c = new Clob("abc");
        // The clone keeps its own characters, so the later write shows only in the original.
        Clob copy = (Clob)c.clone();
        c.setString(1, "X");
        assertEquals("abc", copy.toString());
        assertEquals("Xbc", c.toString());
    }

    @Test
    public void freeLeavesItEmpty() {
        Clob c = new Clob("abc");
        c.free();
        assertEquals(0, c.length());
        assertEquals("", c.toString());
    }

    // ******************************************************* The rules beneath

    @Test
    public void getSubStringPastTheEndStopsAtTheEnd() throws Exception {
        Clob c = new Clob("abc");
        // A length past the end stops at the end, and a start past the end gives an empty string
        // rather than an error.
        assertEquals("bc", c.getSubString(2, 10));
        assertEquals("", c.getSubString(5, 2));
    }

    @Test
    public void positionWithEmptyPatternOrStartOutOfRange() {
        Clob c = new Clob("abc");
        // An empty pattern gives 0, and a start of 0 gives -1 instead of the HY000 error that
        // getSubString throws for position 0.
        assertEquals(0, c.position("", 1));
        assertEquals(-1, c.position("a", 0));
        // Start 4 lies past the last character of abc, so nothing can match.
        assertEquals(-1, c.position("c", 4));
    }

    @Test
    public void positionBelowOneThrows() {
        Clob c = new Clob("abc");
        // Position 0 throws with state HY000 for substrings, streams and writes.
        try { c.getSubString(0, 1); fail(); } catch (SQLException e) { assertEquals("HY000", e.getSQLState()); }
        try { c.getCharacterStream(0, 1); fail(); } catch (SQLException e) { assertEquals("HY000", e.getSQLState()); }
        try { c.setString(0, "x"); fail(); } catch (SQLException e) { assertEquals("HY000", e.getSQLState()); }
    }
}
