/*
 * Performs capture conversion on a Kotlin type. Every projected, non-invariant type argument is
 * replaced by a NewCapturedType, and the type is rebuilt with the same attributes, constructor and
 * nullability. captureType is the entry point. captureArguments works in two passes: first it
 * creates the captured types, then, once a substitutor over all the new arguments exists, it fills
 * in their supertypes, so a bound can refer to other captured arguments.
 */
package unnamed

import org.jetbrains.kotlin.types.KotlinTypeFactory
import org.jetbrains.kotlin.types.SimpleType
import org.jetbrains.kotlin.types.TypeConstructorSubstitution
import unnamed.TypeProjection
import org.jetbrains.kotlin.types.UnwrappedType
import unnamed.Variance
import org.jetbrains.kotlin.types.checker.KotlinTypePreparator
import org.jetbrains.kotlin.types.checker.NewCapturedType
import org.jetbrains.kotlin.types.model.CaptureStatus
import org.jetbrains.kotlin.types.typeUtil.asTypeProjection

abstract class TypeArgumentCapture {
	companion object {
		private fun captureArguments(type: UnwrappedType, status: CaptureStatus): List<TypeProjection>? {
			// A type whose argument count differs from its parameter count is left uncaptured;
			// null means "keep the original type".
			if (type.arguments.size != type.constructor.parameters.size) {
				return null
			}
			val arguments = type.arguments
			if (arguments.all { it.projectionKind == Variance.INVARIANT }) {
				return null
			}
			// Replace every non-invariant argument with a captured type
			val capturedArguments = arguments.zip(type.constructor.parameters).map { (projection, parameter) ->
				if (projection.projectionKind != Variance.INVARIANT) {
					val lowerType =
						if (!projection.isStarProjection && projection.projectionKind == Variance.IN_VARIANCE) projection.type.unwrap() else null
					NewCapturedType(status, lowerType, projection, parameter).asTypeProjection()
				} else {
					projection
				}
			}
			val substitutor = TypeConstructorSubstitution.create(type.constructor, capturedArguments).buildSubstitutor()
			for (index in arguments.indices) {
				val oldProjection = arguments[index]
				val newProjection = capturedArguments[index]
				if (oldProjection.projectionKind != Variance.INVARIANT) {
					// Supertypes of the captured type: the substituted upper bounds, plus the projected type for out-projections
					val supertypes = ArrayList<UnwrappedType>()
					// The parameter's upper bounds are rewritten through the substitutor, so a
					// bound that mentions another parameter points at that argument's captured
					// type.
					for (bound in type.constructor.parameters[index].upperBounds) {
						supertypes.add(KotlinTypePreparator.Default.prepareType(substitutor.safeSubstitute(bound, Variance.INVARIANT).unwrap()))
					}
					if (!oldProjection.isStarProjection && oldProjection.projectionKind == Variance.OUT_VARIANCE) {
						// For example, List<out Number> adds Number next to the substituted upper
						// bound.
						supertypes.add(KotlinTypePreparator.Default.prepareType(oldProjection.type.unwrap()))
					}
					(newProjection.type as NewCapturedType).constructor.initializeSupertypes(supertypes)
				}
			}
			return capturedArguments
		}

		/**
		 * Returns null when nothing needs capturing.
		 */
		fun captureType(type: SimpleType, status: CaptureStatus): SimpleType? {
			return captureArguments(type, status)?.let { replaceArguments(type, it) }
		}

		private fun replaceArguments(type: UnwrappedType, list: List<TypeProjection>) = KotlinTypeFactory.simpleType(
			type.attributes, type.constructor, list, type.isMarkedNullable
		)
	}
}
