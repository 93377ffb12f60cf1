/*
 * Declares the queries and conversions a type checker runs on abstract type models.
 * Implementations inspect constructors, parameters and arguments, and convert a general TypeModel
 * into simple, flexible, captured, dynamic or definitely-not-null forms. They also adjust
 * nullability, compute supertypes and capture arguments, so checking code can work without knowing
 * the concrete type representation.
 */
package unnamed;

import java.util.Collection;
import java.util.List;

public interface TypeModelContext extends TypeOptimizationContext {
    int parametersCount(TypeConstructorModel constructor);

    /**
     * Indexes a TypeArgumentListModel, which asArgumentList produces from a SimpleTypeModel and
     * whose size argumentListSize reports. argumentOf and argumentOrNull index a type directly
     * instead.
     */
    TypeArgumentModel argumentAt(TypeArgumentListModel arguments, int index);

    /**
     * Accepts any TypeModel, whereas lowerBound and upperBound require a FlexibleTypeModel
     * obtained through asFlexibleType.
     */
    SimpleTypeModel lowerBoundIfFlexible(TypeModel type);

    /**
     * Works on a general TypeModel; withNullability below does the same for a SimpleTypeModel and
     * returns a SimpleTypeModel.
     */
    TypeModel withTypeNullability(TypeModel type, boolean nullable);

    boolean isErrorType(TypeModel type);

    boolean isUninferredParameter(TypeModel type);

    DefinitelyNotNullTypeModel asDefinitelyNotNullType(SimpleTypeModel type);

    TypeArgumentModel asTypeArgument(TypeModel type);

    /**
     * Takes a CapturedTypeConstructorModel, which capturedTypeConstructor yields from a
     * CapturedTypeModel.
     */
    TypeArgumentModel projection(CapturedTypeConstructorModel constructor);

    TypeParameterModel parameterAt(TypeConstructorModel constructor, int index);

    boolean isDynamicType(TypeModel type);

    boolean isStubType(SimpleTypeModel type);

    TypeArgumentModel argumentOrNull(SimpleTypeModel type, int index);

    boolean isDenotable(TypeConstructorModel constructor);

    boolean isIntersection(TypeConstructorModel constructor);

    SimpleTypeModel originalIfDefinitelyNotNull(SimpleTypeModel type);

    TypeArgumentModel argumentOf(TypeModel type, int index);

    boolean isCapturedDynamic(TypeModel type);

    List correspondingSupertypes(SimpleTypeModel type, TypeConstructorModel constructor);

    boolean isDefinitelyNotNullType(TypeModel type);

    boolean hasRecursiveBounds(TypeParameterModel parameter, TypeConstructorModel selfConstructor);

    /**
     * Paired with captureStatus, which reads the CaptureStatusModel back from a captured type.
     */
    SimpleTypeModel captureArguments(SimpleTypeModel type, CaptureStatusModel status);

    int argumentsCount(TypeModel type);

    boolean isStarProjection(TypeArgumentModel argument);

    VarianceModel argumentVariance(TypeArgumentModel argument);

    TypeArgumentListModel asArgumentList(SimpleTypeModel type);

    SimpleTypeModel upperBoundIfFlexible(TypeModel type);

    boolean hasFlexibleNullability(TypeModel type);

    SimpleTypeModel withNullability(SimpleTypeModel type, boolean nullable);

    boolean isStubTypeForBuilderInference(SimpleTypeModel type);

    TypeConstructorModel typeConstructor(SimpleTypeModel type);

    CapturedTypeConstructorModel capturedTypeConstructor(CapturedTypeModel type);

    SimpleTypeModel upperBound(FlexibleTypeModel type);

    List typeParameters(TypeConstructorModel constructor);

    boolean isMarkedNullable(SimpleTypeModel type);

    boolean isSingleClassifierType(SimpleTypeModel type);

    CapturedTypeModel asCapturedType(SimpleTypeModel type);

    SimpleTypeModel asSimpleType(TypeModel type);

    SimpleTypeModel lowerBound(FlexibleTypeModel type);

    Collection supertypes(TypeConstructorModel constructor);

    boolean isOldCapturedType(CapturedTypeModel type);

    boolean isClassTypeConstructor(TypeConstructorModel constructor);

    int argumentListSize(TypeArgumentListModel arguments);

    boolean isIntegerLiteralType(SimpleTypeModel type);

    List upperBounds(TypeParameterModel parameter);

    boolean isNullableType(TypeModel type);

    boolean isFlexibleType(TypeModel type);

    TypeModel intersectTypes(List types);

    TypeModel argumentType(TypeArgumentModel argument);

    boolean isNotNullTypeParameter(TypeModel type);

    boolean isIntegerLiteralConstructor(TypeConstructorModel constructor);

    TypeModel makeNotNull(TypeModel type);

    boolean isCommonFinalClassConstructor(TypeConstructorModel constructor);

    DynamicTypeModel asDynamicType(FlexibleTypeModel type);

    VarianceModel parameterVariance(TypeParameterModel parameter);

    TypeModel lowerType(CapturedTypeModel type);

    Collection possibleIntegerTypes(SimpleTypeModel type);

    CaptureStatusModel captureStatus(CapturedTypeModel type);

    boolean areEqualConstructors(TypeConstructorModel first, TypeConstructorModel second);

    boolean isTypeVariableType(TypeModel type);

    FlexibleTypeModel asFlexibleType(TypeModel type);

    boolean isFlexibleWithDifferentConstructors(TypeModel type);

    TypeConstructorModel constructorOf(TypeModel type);

    /**
     * The policy returned here governs how supertypes of the given simple type are walked during
     * checking.
     */
    TypeCheckerModel.SupertypesPolicy supertypesPolicy(SimpleTypeModel type);

    TypeParameterModel typeParameterClassifier(TypeConstructorModel constructor);

    boolean isAnyConstructor(TypeConstructorModel constructor);

    List argumentsOf(TypeModel type);

    /**
     * Requires a DefinitelyNotNullTypeModel, while originalIfDefinitelyNotNull accepts any
     * SimpleTypeModel.
     */
    SimpleTypeModel originalType(DefinitelyNotNullTypeModel type);

    boolean isClassType(SimpleTypeModel type);

    boolean isNothingConstructor(TypeConstructorModel constructor);

    boolean isPrimitiveType(SimpleTypeModel type);

    boolean isProjectionNotNull(CapturedTypeModel type);
}
