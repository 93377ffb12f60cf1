/*
 * Creates a java.security.Signature for the named algorithm, taken from the given provider when
 * one is passed and from the default provider lookup otherwise.
 */
package unnamed;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Signature;

public final class SignatureFactory implements CryptoEngineFactory {
   @Override
   public final Object createSignature(String algorithm, Provider provider) throws NoSuchAlgorithmException {
      return provider == null ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, provider);
   }
}
