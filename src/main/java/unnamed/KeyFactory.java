/*
 * Creates AES-CMAC keys through a shared singleton. The parameters fix the key size, and the id
 * requirement is passed through unchanged to the built key.
 */
package unnamed;

import java.security.GeneralSecurityException;

public final class KeyFactory implements KeyCreationStrategy {
   public static final KeyFactory INSTANCE = new KeyFactory();

   // Builds a key from the parameters with freshly generated key bytes.
   @Override
   public final CryptoKey createKey(KeyParameters parameters, Integer idRequirement) throws GeneralSecurityException {
      // Any other KeyParameters type throws ClassCastException here.
      AesCmacParams params = (AesCmacParams) parameters;
      AesCmacKeyBuilder builder = new AesCmacKeyBuilder(null);
      builder.setParameters(params);
      builder.setIdRequirement(idRequirement);
      builder.setKeyBytes(SecretByteSource.randomBytes(params.keySize()));
      return builder.build();
   }
}
