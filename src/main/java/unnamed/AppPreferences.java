/*
 * Gives static access to debug and environment settings kept in the default SharedPreferences, and
 * to a general key-value store backed by MMKV's default instance. Most getters read the preference
 * file again on every call, so a changed setting is seen at once. The four Lazy fields are instead
 * built in the static block from singleton reader functions, and each reads its preference only on
 * first use. Several string getters treat a missing key or the text NULL as no value.
 */
package unnamed;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.tencent.mmkv.MMKV;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;

public final class AppPreferences {
   public static final AppPreferences INSTANCE;
   /**
    * Uses the default synchronized Lazy mode; the other three use LazyThreadSafetyMode.NONE, which
    * does not guard a first read made by two threads at once.
    */
   public static final Lazy bubbleRemainderDay$delegate;
   public static final Lazy debugChatUserId$delegate;
   public static final Lazy adLibDisabled$delegate;
   public static final Lazy soulVideoDisabled$delegate;

   public static String getApiDomain() {
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getString("api_domain", (String)null);
   }

   public static boolean isApiStaging() {
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getBoolean("apiIsStaging", false);
   }

   public static String getApiBaseUrl() {
      // Picks the staging base URL when apiIsStaging is true, and the other base URL when the flag
      // is false or absent.
      return isApiStaging() ? "https://staging.service.example" : "https://service.example";
   }

   public static String getCmsDomain() {
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getString("cms_domain", (String)null);
   }

   public static boolean isDebugAd() {
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getBoolean("debugAD", false);
   }

   public static boolean isDisableBlurMaskFilter() {
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getBoolean("disableBlurMaskFilter", false);
   }

   public static boolean isDisableIrlMarkRead() {
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getBoolean("disableIRLMarkRead", false);
   }

   public static int getFileLogLevel() {
      // An absent key passes the default text "0" to the parser and so gives level 0.
      String text = PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getString("fileLogLevel", "0");
      Integer level;
      if (text != null) {
         level = NumberParsing.toIntOrNull(text);
         if (level != null) {
            return level;
         }
      }

      // Reached when the stored text does not parse, so an unparseable value means level 6 rather
      // than the absent-key level 0.
      level = 6;
      return level;
   }

   public static String getDebugChatUserId() {
      // Served from the lazy delegate, so a change to debugInstantChatUserId after the first call
      // is not picked up.
      return (String)debugChatUserId$delegate.getValue();
   }

   public static boolean isIgnoreIrlMore() {
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getBoolean("ignoreIRLMore", false);
   }

   public static boolean isAdLibDisabled() {
      // Cached like getDebugChatUserId, so later changes to the flag are not seen.
      return ((Boolean)adLibDisabled$delegate.getValue()).booleanValue();
   }

   public static Boolean getMockOnboardingUser() {
      SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext());
      Boolean result;
      // Checks contains first because getBoolean alone cannot tell an absent key from a stored
      // false, which gives a tri-state result: null, true or false.
      if (pref.contains("mockOnboardingUser")) {
         result = Boolean.valueOf(pref.getBoolean("mockOnboardingUser", false));
      } else {
         result = null;
      }

      return result;
   }

   public static boolean isMockProUser() {
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getBoolean("mockIsProUser", false);
   }

   public static boolean isSoulVideoDisabled() {
      return ((Boolean)soulVideoDisabled$delegate.getValue()).booleanValue();
   }

   public static String getMockBubbleEntranceUrl() {
      String url = PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getString("mockBubbleEntranceURL", (String)null);
      String result;
      // A missing key, or text equal to NULL after StringHelpers.trim, means no override; any
      // other value is returned as stored, untrimmed.
      if (url != null && !NullSafety.isEqual(StringHelpers.trim(url).toString(), "NULL")) {
         result = url;
      } else {
         result = null;
      }

      return result;
   }

   public static String getMockFeedCountryCode() {
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getString("mockFeedCountryCode", "");
   }

   public static ValuePair getMockLatLng() {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext());
      ValuePair location = null;
      String text = preferences.getString("mockLatLng", (String)null);
      boolean hasSeparator;
      boolean isEmpty;
      // Expects text of the form "lat,lng", e.g. "12.5,30.25" gives a pair of 12.5 and 30.25;
      // null, empty or comma-less text gives null.
      if (text != null && text.length() != 0) {
         isEmpty = false;
      } else {
         isEmpty = true;
      }

      if (isEmpty) {
         hasSeparator = false;
      } else {
         NullSafety.checkNotNull(text);
         hasSeparator = StringHelpers.containsDefault(text, ",", false, 2, (Object)null);
      }

      String value;
      if (hasSeparator) {
         value = text;
      } else {
         value = null;
      }

      if (value != null) {
         // Only the first two parts are read, and each goes through Double.parseDouble, so a
         // non-numeric part throws NumberFormatException.
         List parts = StringHelpers.splitDefault((CharSequence)value, new String[]{","}, false, 0, 6, (Object)null);
         location = new ValuePair(Double.parseDouble((String)parts.get(0)), Double.parseDouble((String)parts.get(1)));
      }

      return location;
   }

   public static boolean isRememberGoogleAuth() {
      // Unlike the other flags this one defaults to true when the key is absent.
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getBoolean("rememberGoogleAuth", true);
   }

   public static String getShareDomain() {
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getString("share_domain", (String)null);
   }

   public static boolean isShowFullError() {
      return PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getBoolean("showFullError", false);
   }

   public static String getWebDevTestUrl() {
      String text = PreferenceManager.getDefaultSharedPreferences(AppContextProvider.getContext()).getString("webDevTestUrl", (String)null);
      String result;
      // Same rule as getMockBubbleEntranceUrl: absent or NULL gives null.
      if (text != null && !NullSafety.isEqual(StringHelpers.trim(text).toString(), "NULL")) {
         result = text;
      } else {
         result = null;
      }

      return result;
   }

   /** The app's key-value store (MMKV's default instance); the Kotlin callers reach it as AppPreferences.getString(...). */
   public static MMKV getMmkv() {
      return MMKV.defaultMMKV();
   }

   /**
    * storage and store are plain aliases of getMmkv.
    */
   public static MMKV storage() {
      return getMmkv();
   }

   public static MMKV store() {
      return getMmkv();
   }

   public static String getString(String key) {
      return getMmkv().decodeString(key);
   }

   public static void putString(String key, String value) {
      getMmkv().encode(key, value);
   }

   public static long getLong(String key) {
      return getMmkv().decodeLong(key);
   }

   /**
    * The one-argument overload leaves the absent-key result to MMKV's own default.
    */
   public static long getLong(String key, long defaultValue) {
      return getMmkv().decodeLong(key, defaultValue);
   }

   public static void putLong(String key, long value) {
      getMmkv().encode(key, value);
   }

   public static int getInt(String key) {
      return getMmkv().decodeInt(key);
   }

   public static void putInt(String key, int value) {
      getMmkv().encode(key, value);
   }

   public static boolean getBoolean(String key, boolean defaultValue) {
      return getMmkv().decodeBool(key, defaultValue);
   }

   public static void putBoolean(String key, boolean value) {
      getMmkv().encode(key, value);
   }

   public static boolean contains(String key) {
      return getMmkv().containsKey(key);
   }

   public static void remove(String key) {
      getMmkv().removeValueForKey(key);
   }

   static {
      // INSTANCE is set before the delegates; each delegate only stores its reader, and no
      // preference is read until a getter asks.
      AppPreferences instance = new AppPreferences();
      INSTANCE = instance;
      bubbleRemainderDay$delegate = LazyKt.lazy(BubbleRemainderDayReader.INSTANCE);
      debugChatUserId$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, DebugChatUserIdReader.INSTANCE);
      adLibDisabled$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, AdLibDisabledReader.INSTANCE);
      soulVideoDisabled$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, SoulVideoDisabledReader.INSTANCE);
   }
}
