/*
 * A keyed cipher variant whose createPrimitive hook returns LegacyCipherPrimitive instances. The
 * key bytes go to the base constructor, which can throw on them.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

public final class LegacyKeyPrimitive extends KeyedCipherBase {
    public LegacyKeyPrimitive(byte[] keyValue) throws GeneralSecurityException {
        super(keyValue);
    }

    @Override
    public final CipherPrimitive createPrimitive(byte[] keyValue, int keySize) throws InvalidKeyException {
        return new LegacyCipherPrimitive(keyValue, keySize);
    }
}
