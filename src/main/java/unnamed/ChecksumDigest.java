/*
 * Running checksum that wraps either a CRC32 or a SHA-256 MessageDigest. A constructor argument of
 * 1 selects SHA-256 with checkId 32, and any other value selects CRC32 with checkId 4; these match
 * the byte lengths that finish returns. update feeds bytes to the wrapped object, and finish
 * returns the result and resets the object so the instance can be reused.
 */
package unnamed;

import java.security.MessageDigest;
import java.util.zip.CRC32;

public final class ChecksumDigest extends Check {
   public final int algorithm;
   public final Object state;

   public ChecksumDigest(int algorithm) {
      this.algorithm = algorithm;

      try {
         switch(algorithm) {
            case 1:
               super.checkId = 32;
               super.name = "SHA-256";
               this.state = MessageDigest.getInstance("SHA-256");
               break;
            default:
               this.state = new CRC32();
               super.checkId = 4;
               super.name = "CRC32";
         }
      } catch (Throwable thrown) {
         // The only checked exception here is NoSuchAlgorithmException from
         // MessageDigest.getInstance, and rethrow lets it leave the constructor.
         throw rethrow(thrown);
      }
   }

   @Override
   public final byte[] finish() {
      int algorithm = this.algorithm;
      Object state = this.state;
      switch(algorithm) {
         case 0:
            CRC32 crc = (CRC32)state;
            long value = crc.getValue();
            // Little-endian CRC32 value
            byte[] bytes = new byte[]{(byte)((int)value), (byte)((int)(value >>> 8)), (byte)((int)(value >>> 16)), (byte)((int)(value >>> 24))};
            crc.reset();
            return bytes;
         default:
            MessageDigest digest = (MessageDigest)state;
            byte[] hash = digest.digest();
            digest.reset();
            return hash;
      }
   }

   @Override
   public final void update(byte[] data, int offset, int length) {
      switch(this.algorithm) {
         case 0:
            ((CRC32)this.state).update(data, offset, length);
            return;
         default:
            ((MessageDigest)this.state).update(data, offset, length);
      }
   }

   // Throws a checked exception without declaring it
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
