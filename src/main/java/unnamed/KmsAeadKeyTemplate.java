/*
 * Converts KMS AEAD key parameters into a serialized key template. The key URI goes into a
 * key-format message, and that message's bytes become the template value, alongside a fixed type
 * URL and a raw output prefix.
 */
package unnamed;

public final class KmsAeadKeyTemplate implements KeyTemplateFactory {
  public static final KmsAeadKeyTemplate INSTANCE = new KmsAeadKeyTemplate();

  @Override
  public final ParametersSerialization createKey(KeyParameters keyFormat) {
    // Parameters of any other class throw ClassCastException here.
    KmsAeadParameters aeadKeyTemplate = (KmsAeadParameters) keyFormat;
    ByteArrayValue typeUrlBytes = KmsAeadSerialization.typeUrlBytes;
    KeyTemplateProtoBuilder templateBuilder = KeyTemplateProto.newBuilder();
    templateBuilder.setTypeUrl("type.googleapis.com/google.crypto.tink.KmsAeadKey");
    KmsAeadKeyFormatProtoBuilder formatBuilder = KmsAeadKeyFormatProto.newBuilder();
    formatBuilder.setKeyUri(aeadKeyTemplate.getKeyUri());
    templateBuilder.setValue(((KmsAeadKeyFormatProto) formatBuilder.build()).toByteString());
    // RAW means the produced ciphertexts carry no key-identifying prefix.
    templateBuilder.setOutputPrefixType(OutputPrefix.RAW);
    return ProtoParametersSerializer.create((KeyTemplateProto) templateBuilder.build());
  }
}
