package unnamed

import java.io.Serializable

/**
 * Base of the app's function classes (the FunctionN they implement gives invoke); arity is the
 * number of parameters.
 */
abstract class LambdaBase<out R>(private val arity: Int) : Serializable {
    fun getArity(): Int = arity

    override fun toString(): String = "${javaClass.simpleName}(arity=$arity)"
}
