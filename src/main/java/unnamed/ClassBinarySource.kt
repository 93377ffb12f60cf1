/*
 * Exposes a loaded Java class as a binary class source through reflection instead of raw bytes.
 * The factory first scans the class's annotations with a metadata visitor and returns null when no
 * header can be built, so an instance exists only for a class that produced one. Member and
 * annotation visits re-read the class itself and ignore the bytes argument. Equality and hashing
 * rest only on the wrapped class.
 */
package unnamed

class ClassBinarySource private constructor(
    val klass: Class<*>,
    override val header: KotlinClassHeader,
) : BinaryClassSource {

    override val classId: ClassId
        get() = JavaClassUtils.getClassId(klass)

    /**
     * For a class named a.b.C this gives a/b/C.class.
     */
    override val location: String
        get() = klass.name.replace('.', '/') + ".class"

    override fun visitMembers(visitor: BinaryClassSource.MemberVisitor, bytes: ByteArray?) {
        ClassVisitorHelper.visitMembers(klass, visitor)
    }

    override fun visitAnnotations(visitor: BinaryClassSource.AnnotationVisitor, bytes: ByteArray?) {
        ClassVisitorHelper.visitAnnotations(klass, visitor)
    }

    override fun equals(other: Any?): Boolean = other is ClassBinarySource && klass == other.klass

    override fun hashCode(): Int = klass.hashCode()

    override fun toString(): String = "${ClassBinarySource::class.java.name}: $klass"

    companion object {
        fun fromClass(klass: Class<*>): ClassBinarySource? {
            val visitor = ClassMetadataVisitor()
            ClassVisitorHelper.visitAnnotations(klass, visitor)
            val header = visitor.createHeader() ?: return null

            return ClassBinarySource(
                klass,
                header,
            )
        }
    }
}
