/*
 * Creates an IrlApi service from the shared API provider each time it is invoked.
 */
package pdb.app.user.irl

private object ApiServiceFactory : () -> IrlApi {
    override fun invoke(): IrlApi {
        return ServiceFactory.instance.apiProvider().create(IrlApi::class.java)
    }
}
