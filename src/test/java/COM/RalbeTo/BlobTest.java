/*
 * Checks the byte container from the outside. Each test builds a Blob from bytes, hex text, binary
 * text or a stream, then asserts the hex form, count or position that reads, searches, writes,
 * truncation, comparison and copying return. Positions are 1-based: getBytes(2, 2) on 01 02 03 04
 * 05 yields the second and third bytes. Failures are checked by SQLState, not by message, and no
 * test shares state with another.
 */
package COM.RalbeTo;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.sql.SQLException;
import org.junit.Test;

public class BlobTest {

    /**
     * Narrows each int to a byte so tests can write 0xff or 0xa5 without casts; only the low eight
     * bits are kept, so 0xff becomes the byte -1.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) b[i] = (byte)values[i];
        return b;
    }

    // ************************************************************** The jobs

    @Test
    public void makesFromBytesHexAndStream() throws Exception {
        assertEquals("01ff", new Blob(bytes(0x01, 0xff)).toHexString());
        // Upper-case hex digits are accepted, and the hex form comes back lower case.
        assertEquals("01ff", new Blob("01FF").toHexString());
        assertEquals("01ff", new Blob(new ByteArrayInputStream(bytes(0x01, 0xff))).toHexString());
        assertEquals("01ff", Blob.fromHexString("01ff").toHexString());
        // Sixteen bits give two bytes: 00000001 is 01 and 11111111 is ff.
        assertEquals("01ff", Blob.fromBinaryString("0000000111111111").toHexString());
    }

    @Test
    public void reads() throws Exception {
        Blob b = new Blob("0102030405");
        assertEquals(5, b.length());
        assertArrayEquals(bytes(2, 3), b.getBytes(2, 2));
        // A length past the end is cut to what remains, so from position 4 only bytes 4 and 5 come
        // back.
        assertArrayEquals(bytes(4, 5), b.getBytes(4, 10));
        assertArrayEquals(bytes(1, 2, 3, 4, 5), b.getBinaryStream().readAllBytes());
        assertArrayEquals(bytes(4, 5), b.getBinaryStream(4, 10).readAllBytes());
        assertEquals("0203", b.getBlob(2, 2).toHexString());
    }

    @Test
    public void searches() throws Exception {
        Blob b = new Blob("0102030203");
        assertEquals(2, b.position(bytes(2, 3), 1));
        // The search starts at 3, so the match at 2 is skipped and the one at 4 is found.
        assertEquals(4, b.position(new Blob("0203"), 3));
        assertEquals(4, b.positionOf("0203", 3));
        assertEquals(2, b.positionOf(new Blob("0203"), 1));
        assertEquals(-1, b.position(bytes(9), 1));
    }

    @Test
    public void writesAndPadsWithZeroes() throws Exception {
        Blob b = new Blob("010203");
        // setBytes returns the number of bytes written, not the new length.
        assertEquals(2, b.setBytes(2, bytes(9, 9)));
        assertEquals("010909", b.toHexString());
        assertEquals(1, b.setBlob(1, new Blob("07")));
        assertEquals("070909", b.toHexString());
        // Writing at 5 when the length is 3 fills position 4 with a zero byte, giving five bytes.
        assertEquals(1, b.setBytes(5, bytes(8)));
        assertEquals("0709090008", b.toHexString());
    }

    @Test
    public void truncateShrinksAndGrowsWithZeroes() {
        Blob b = new Blob("010203");
        b.truncate(2);
        assertEquals("0102", b.toHexString());
        // Growing appends zero bytes up to the new length.
        b.truncate(4);
        assertEquals("01020000", b.toHexString());
    }

    @Test
    public void setBinaryStreamIsNotSupported() {
        try {
            new Blob("01").setBinaryStream(1);
            fail();
        } catch (SQLException e) {
            assertEquals("IM001", e.getSQLState());
        }
    }

    @Test
    public void comparesUnsignedIgnoringTrailingZeroes() {
        // Trailing zero bytes do not count, so 0102 and 01020000 are equal, compare as 0 and share
        // a hash code.
        assertTrue(new Blob("0102").equals(new Blob("01020000")));
        assertEquals(0, new Blob("01020000").compareTo(new Blob("0102")));
        assertEquals(new Blob("0102").hashCode(), new Blob("01020000").hashCode());
        assertFalse(new Blob("0102").equals(new Blob("0103")));
        // Bytes compare unsigned: 0x80 is 128 and sorts above 0x7f at 127, though as a signed byte
        // it would be -128.
        assertTrue(new Blob("80").compareTo(new Blob("7f")) > 0);
        // When one is a prefix of the other, the longer sorts after because its extra byte is not
        // zero.
        assertTrue(new Blob("01").compareTo(new Blob("0101")) < 0);
        assertTrue(new Blob("0101").compareTo(new Blob("01")) > 0);
    }

    @Test
    public void shows() {
        Blob b = new Blob(bytes(0xa5, 0x0f));
        assertEquals("a50f", b.toHexString());
        assertEquals("a50f", b.toString());
        assertEquals("1010010100001111", b.toBinaryString());
    }

    @Test
    public void cloneAndSliceStayWhenOriginalIsWritten() throws Exception {
        Blob b = new Blob("01020304");
        Blob copy = (Blob)b.clone();
        Blob slice = b.getBlob(2, 2);
        assertEquals(b, copy);
        // Writing to and growing the original must reach neither the clone nor the slice taken
        // before.
        b.setBytes(2, bytes(9, 9));
        b.truncate(6);
        assertEquals("01020304", copy.toHexString());
        assertEquals("0203", slice.toHexString());
    }

    @Test
    public void freeLeavesItEmpty() throws Exception {
        Blob b = new Blob("0102");
        b.free();
        assertEquals(0, b.length());
        assertEquals(0, b.getBytes(1, 5).length);
    }

    // ******************************************************* The rules beneath

    @Test
    public void textWithOddDigitCountOrBadDigit() {
        // An odd digit count is padded with a zero nibble at the end, so abc becomes abc0.
        assertEquals("abc0", new Blob("abc").toHexString());
        // Binary text is padded the same way: 101 fills out to 10100000, which is a0.
        assertEquals("a0", Blob.fromBinaryString("101").toHexString());
        // A character outside the base throws NumberFormatException rather than SQLException.
        try { new Blob("0g"); fail(); } catch (NumberFormatException e) { }
        try { Blob.fromBinaryString("012"); fail(); } catch (NumberFormatException e) { }
    }

    @Test
    public void positionInsideSliceWithOffset() throws Exception {
        // The slice holds 03 04 05 06 and counts positions from its own start, so 05 sits at 3. A
        // match must lie wholly inside it: 01 02 is before it, 06 07 runs past its end, and
        // starting at 4 passes the only 05.
        Blob slice = new Blob("0102030405060708").getBlob(3, 4);
        assertEquals(3, slice.position(bytes(5), 1));
        assertEquals(3, slice.position(bytes(5, 6), 2));
        assertEquals(-1, slice.position(bytes(1, 2), 1));
        assertEquals(-1, slice.position(bytes(6, 7), 1));
        assertEquals(-1, slice.position(bytes(5), 4));
    }

    @Test
    public void positionBelowOneThrows() {
        Blob b = new Blob("0102");
        // Position 0 throws with state HY000 for reads, slices, streams and writes alike.
        try { b.getBytes(0, 1); fail(); } catch (SQLException e) { assertEquals("HY000", e.getSQLState()); }
        try { b.getBlob(0, 1); fail(); } catch (SQLException e) { assertEquals("HY000", e.getSQLState()); }
        try { b.getBinaryStream(0, 1); fail(); } catch (SQLException e) { assertEquals("HY000", e.getSQLState()); }
        try { b.setBytes(0, bytes(1)); fail(); } catch (SQLException e) { assertEquals("HY000", e.getSQLState()); }
    }
}
