/*
 * Builds a module descriptor and package scope for a class loader through ModuleFactory, and reads
 * built-ins from that descriptor on each access.
 */
package unnamed

class RuntimeModuleData private constructor(
        val moduleDescriptor: ModuleDescriptor,
        val components: PackageScope
) {
    val builtIns: JvmBuiltIns
        get() = moduleDescriptor.builtIns

    companion object {
        fun create(classLoader: ClassLoader): RuntimeModuleData {
            val moduleName = "runtime module for $classLoader"

            // This one wrapper goes both to the factory and to PackageScope, so both look classes
            // up through the same loader.
            val moduleClassLoader = ModuleClassLoader(classLoader)
            val result = ModuleFactory.create(
                    moduleClassLoader,
                    ModuleClassLoader(Unit::class.java.classLoader),
                    ClassLoaderFinder(classLoader),
                    moduleName,
                    RuntimeReporter,
                    RuntimeElementFactory)

            val moduleDescriptor = result.first.moduleDescriptor
            val ppf = result.second
            val components = PackageScope(ppf, moduleClassLoader)
            return RuntimeModuleData(moduleDescriptor, components)
        }
    }
}
