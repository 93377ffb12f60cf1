package unnamed

/** Base of a state value posted to the app's event bus (e.g. an account that needs reactivation). */
abstract class ReplyStateBase : BusEvent
