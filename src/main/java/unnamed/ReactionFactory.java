/*
 * Creates a ReactionCall from an async call, a reaction, a force flag and a user.
 */
package unnamed;

import io.getstream.chat.android.models.Reaction;
import io.getstream.chat.android.models.User;

public interface ReactionFactory {
    ReactionCall create(AsyncCall asyncCall, Reaction reaction, boolean force, User user);
}
