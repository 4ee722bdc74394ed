import COM.RalbeTo.Blob;
import COM.RalbeTo.Clob;

/**
 * Makes a BLOB and a CLOB, writes into each, searches each and prints
 * what comes back.
 */

public class Example {

    public static void main(String[] args) throws Exception {
        Blob blob = new Blob("cafe");
        // Positions count from 1, so 3 appends after "cafe"'s two bytes, giving cafebabe.
        blob.setBytes(3, new byte[] { (byte)0xba, (byte)0xbe });
        System.out.println("blob: " + blob);
        System.out.println("blob position of babe: " + blob.positionOf("babe", 1));

        Clob clob = new Clob("Hello");
        // Position 6 is left empty and padded with a space, giving "Hello world".
        clob.setString(7, "world");
        System.out.println("clob: [" + clob + "]");
        System.out.println("clob position of world: " + clob.position("world", 1));
    }
}
