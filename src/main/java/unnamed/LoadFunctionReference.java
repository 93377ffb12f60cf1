/*
 * Singleton function-reference object standing for MemberLoader.loadFunction, taking a loader and
 * a FunctionProto; ReflectionUtils passes INSTANCE as the loading callback when deserializing a
 * function descriptor.
 */
package unnamed;

public final class LoadFunctionReference extends FunctionReferenceBase implements TwoArgFunction {
    public static final LoadFunctionReference INSTANCE = new LoadFunctionReference();

    public LoadFunctionReference() {
        // Arity 2: the loader receiver plus the proto argument.
        super(2);
    }

    @Override
    public final String getName() {
        return "loadFunction";
    }

    @Override
    public final ReflectionOwner getOwner() {
        return ReflectionSupport.ownerOf(MemberLoader.class);
    }

    @Override
    public final String getSignature() {
        return "loadFunction(Lorg/jetbrains/kotlin/metadata/ProtoBuf$Function;)Lorg/jetbrains/kotlin/descriptors/SimpleFunctionDescriptor;";
    }

    public final DeserializedFunction invoke(MemberLoader loader, FunctionProto proto) {
        RuntimeChecks.checkParameterNotNull(loader, "");
        RuntimeChecks.checkParameterNotNull(proto, "");
        return loader.loadFunction(proto);
    }

    @Override
    public Object invoke(Object loader, Object proto) {
        // Untyped entry point; arguments of other types fail with ClassCastException before the
        // null checks run.
        return invoke((MemberLoader) loader, (FunctionProto) proto);
    }
}
