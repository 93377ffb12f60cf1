package pdb.app.fundation.ai

import pdb.app.fundation.CropImageFragment
import pdb.app.network.Language
import unnamed.LoadState
import unnamed.withValue

internal class ManageAIFriendViewModel {

    /**
     * Every update copies this state and replaces one field, so the other fields carry over
     * unchanged between updates.
     */
    data class UiState(
        val name: String,
        val bio: String,
        val profession: String?,
        val secretInstruction: String?,
        val language: Language,
        val avatar: CropImageFragment.CropResult?,
        val editTextState: LoadState,
        val initState: LoadState,
        val storyTropes: Boolean
    )

    // Each update below is handed to emitUpdate and returns the next UiState.

    class CropMetadataUpdate(
        private val cropResult: CropImageFragment.CropResult,
        private val metadata: String
    ) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            // Only the metadata of the given crop result is replaced; its other fields are kept as
            // they were.
            return emitUpdate.copy(avatar = emitUpdate.avatar.withValue(cropResult.copy(metadata = metadata)))
        }
    }

    object ResetStatus : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            // Touches initState only; editTextState is left as it was, so the two loading states
            // move independently.
            return emitUpdate.copy(initState = emitUpdate.initState.withValue(LoadState.RESET))
        }
    }

    object ClearStatus : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(initState = emitUpdate.initState.withValue(LoadState.RESET))
        }
    }

    object SetLoadingStatus : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            // Only editTextState goes to LOADING; initState is not touched.
            return emitUpdate.copy(editTextState = emitUpdate.editTextState.withValue(LoadState.LOADING))
        }
    }


    /**
     * First through fourth text map to name, bio, profession and secretInstruction, in that order.
     */
    class SetFirstText(private val text: String) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(name = emitUpdate.name.withValue(text))
        }
    }

    class SetSecondText(private val text: String) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(bio = emitUpdate.bio.withValue(text))
        }
    }

    class SetThirdText(private val text: String) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(profession = emitUpdate.profession.withValue(text))
        }
    }

    class SetFourthText(private val text: String) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(secretInstruction = emitUpdate.secretInstruction.withValue(text))
        }
    }

    object SetStatusNone : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(editTextState = emitUpdate.editTextState.withValue(LoadState.NONE))
        }
    }

    object SetStatusSuccess : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(editTextState = emitUpdate.editTextState.withValue(LoadState.SUCCESS))
        }
    }

    object ClearStatusNone : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(editTextState = emitUpdate.editTextState.withValue(LoadState.NONE))
        }
    }

    class SetLanguage(private val language: Language) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(language = emitUpdate.language.withValue(language))
        }
    }

    class EnableStoryTropes(private val enableStoryTropes: Boolean) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            return emitUpdate.copy(storyTropes = emitUpdate.storyTropes.withValue(enableStoryTropes))
        }
    }

    class DisableStoryTropes(private val enableStoryTropes: Boolean) : (UiState) -> UiState {
        override fun invoke(emitUpdate: UiState): UiState {
            // The stored flag is the negation of the argument: passing true stores false.
            return emitUpdate.copy(storyTropes = emitUpdate.storyTropes.withValue(!enableStoryTropes))
        }
    }
}
