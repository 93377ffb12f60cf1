/*
 * Returns true whenever remote config does not disable feed ads.
 */
package unnamed

object CommunityGuestCheck : () -> Boolean by { !RemoteConfigManager.isFeedsAdDisabled() }
