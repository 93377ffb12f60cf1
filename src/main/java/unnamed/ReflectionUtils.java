/*
 * Rebuilds a reflective function view for a function object from the Kotlin @Metadata annotation
 * on its class, returning null when the class carries no annotation or its d1 data is empty.
 */
package unnamed;

import kotlin.Metadata;
import kotlin.reflect.jvm.internal.EmptyContainerForLocal;
import kotlin.reflect.jvm.internal.KFunctionImpl;
import kotlin.reflect.jvm.internal.UtilKt;

public abstract class ReflectionUtils {

    public static final ReflectedFunction getKotlinFunction(FunctionObject function) {
        RuntimeChecks.checkParameterNotNull(function, "<this>");
        Metadata metadata = function.getClass().getAnnotation(Metadata.class);
        if (metadata == null) return null;

        String[] data = metadata.d1();
        if (data.length == 0) data = null; if (data == null) {
            return null;
        }

        ValuePair values = MetadataReader.readFunctionData(data, metadata.d2()); ValuePair valuePair = values; MetadataNameResolver nameResolver = (MetadataNameResolver) valuePair.component1(); FunctionProto proto = (FunctionProto) valuePair.component2();
        // The flag is bit 3 of xi: xi 8 or 9 gives true, xi 0 or 2 gives false.
        MetadataVersion metadataVersion = new MetadataVersion(metadata.mv(), (metadata.xi() & 8) != 0);
        Class javaClass = function.getClass();
        TypeTableProto typeTable = proto.getTypeTable();
        // A null type table throws here instead of reaching deserialization.
        RuntimeChecks.checkExpressionNotNull(typeTable, "getTypeTable(...)");

        // LoadFunctionReference.INSTANCE turns the proto into a descriptor, and the result is
        // wrapped with an empty local container.
        return new KFunctionImpl(EmptyContainerForLocal.INSTANCE,
                (DeserializedFunction) UtilKt.deserializeToDescriptor(
                        javaClass,
                        proto,
                        nameResolver,
                        new ResolvedTypeTable(typeTable),
                        metadataVersion,
                        LoadFunctionReference.INSTANCE
                )
        );
    }
}
