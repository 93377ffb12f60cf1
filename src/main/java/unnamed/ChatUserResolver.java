/*
 * Chat feature that gives the ChatUserController for a given chat User.
 */
package unnamed;

import io.getstream.chat.android.models.User;

public interface ChatUserResolver extends ChatFeature {
   ChatUserController getChatUser(User user);
}
