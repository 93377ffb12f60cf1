/*
 * Declares a Retrofit POST endpoint that sends a ChemistryBody and returns a Result wrapping a
 * possibly null ChemistryRelation.
 */
package unnamed

import pdb.app.network.Result
import pdb.app.repo.chemistry.ChemistryBody
import pdb.app.repo.chemistry.ChemistryRelation
import retrofit2.http.Body
import retrofit2.http.POST

interface CompatibilityApi {
    @POST("/api/v2/compatibility/relation")
    suspend fun getChemistryRelation(@Body body: ChemistryBody): Result<ChemistryRelation?>
}
