/*
 * Builds a key entity from a serialized key plus secret access, and may throw a security
 * exception.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface KeyDeriver {
    BaseEntity deriveKey(KeySerialization serialization, SecretAccess access) throws GeneralSecurityException;
}
