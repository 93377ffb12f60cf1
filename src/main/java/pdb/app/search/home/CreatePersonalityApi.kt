package pdb.app.search.home

import unnamed.ApiProvider
import unnamed.PersonalityApi

// Creates the personality API service
suspend fun createPersonalityApi(): PersonalityApi {
    // Each call builds a new service from the shared provider.
    return ApiProvider.instance.get().create(PersonalityApi::class.java)
}
