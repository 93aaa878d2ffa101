package unnamed

/** Builds a component from the dependencies of a container. */
interface ComponentFactory {
    /**
     * Returns the executor built from what container hands out.
     */
    fun provideExecutor(container: DependencyContainer): Any
}
