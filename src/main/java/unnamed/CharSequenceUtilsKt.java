/*
 * Kotlin-style extension helpers over CharSequence and String; each static method takes the
 * receiver as its first parameter and null-checks it before use. They cover lazy character
 * sequences, taking or dropping a prefix, bounds-checked and throwing last-character and index
 * access, and copying characters into collections. toCharList picks an empty list, a one-item list
 * or a mutable ArrayList by length, and the general case runs through toMutableCharList into
 * toCollection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * <p>Helpers for the <code>Char</code> data type.
 */
public abstract class CharSequenceUtilsKt extends StringsKtBase {
   public static final ItemSequence charsAsSequence(final CharSequence sequence) {
      NullChecks.requireParameter(sequence, "<this>");
      // Only an empty String short-circuits to the empty sequence; any other CharSequence, empty
      // or not, gets a sequence that builds a new char iterator on each iterator() call, so it can
      // be traversed more than once.
      return sequence instanceof String && sequence.length() == 0 ? SequenceFactory.emptySequence() : new ItemSequence() {
         @Override
         public Iterator<Character> iterator() {
            return StringIndexUtilsKt.charIterator(sequence);
         }
      };
   }

   public static final String drop(final String $this$drop, final int n) {
      NullChecks.requireParameter($this$drop, "<this>");
      // Negative counts are rejected; zero is allowed and returns the whole string.
      if (!(n >= 0)) {
         final String message = "Requested character count " + n + " is less than zero.";
         throw new IllegalArgumentException(message.toString());
      } else {
         // n is clamped to the length, so drop("hello", 2) gives "llo" and drop("hi", 5) gives ""
         // instead of throwing.
         final String result = $this$drop.substring(RangeUtils.coerceAtMost(n, $this$drop.length()));
         NullChecks.requireValue(result, "substring(...)");
         return result;
      }
   }

   public static final Character getOrNull(final CharSequence $this$getOrNull, final int index) {
      NullChecks.requireParameter($this$getOrNull, "<this>");
      // Out-of-range indexes, negative or past the last index, give null instead of an exception.
      return index >= 0 && index <= StringIndexUtilsKt.getLastIndex($this$getOrNull) ? $this$getOrNull.charAt(index) : null;
   }

   public static final char lastChar(final CharSequence $this$last) {
      NullChecks.requireParameter($this$last, "<this>");
      // The emptiness check comes first so an empty sequence never reaches charAt.
      if ($this$last.length() == 0) {
         throw new NoSuchElementException("Char sequence is empty.");
      } else {
         return $this$last.charAt(StringIndexUtilsKt.getLastIndex($this$last));
      }
   }

   public static final Character lastCharOrNull(final CharSequence $this$lastOrNull) {
      NullChecks.requireParameter($this$lastOrNull, "<this>");
      // Unlike lastChar, an empty sequence gives null rather than an exception.
      return $this$lastOrNull.length() == 0 ? null : $this$lastOrNull.charAt($this$lastOrNull.length() - 1);
   }

   public static final String take(final String $this$take, final int n) {
      NullChecks.requireParameter($this$take, "<this>");
      if (!(n >= 0)) {
         final String message = "Requested character count " + n + " is less than zero.";
         throw new IllegalArgumentException(message.toString());
      } else {
         // n is clamped to the length, so take("hello", 2) gives "he", take("hi", 5) gives "hi"
         // and take(s, 0) gives "".
         final String result = $this$take.substring(0, RangeUtils.coerceAtMost(n, $this$take.length()));
         NullChecks.requireValue(result, "substring(...)");
         return result;
      }
   }

   public static final Collection<Character> toCollection(final CharSequence $this$toCollection, final Collection<Character> destination) {
      NullChecks.requireParameter($this$toCollection, "<this>");
      NullChecks.requireParameter(destination, "destination");

      // Appends in index order without clearing the destination, so existing elements stay and the
      // same collection is returned.
      for(int index = 0; index < $this$toCollection.length(); ++index) {
         destination.add($this$toCollection.charAt(index));
      }

      return destination;
   }

   public static final List<Character> toCharList(final CharSequence $this$toList) {
      NullChecks.requireParameter($this$toList, "<this>");
      // For example, "" gives the shared empty list, "a" a one-item list, and "ab" an ArrayList of
      // 'a' and 'b'.
      switch($this$toList.length()) {
      case 0:
         return EmptyLists.emptyList();
      case 1:
         return SingleItemLists.of($this$toList.charAt(0));
      default:
         return toMutableCharList($this$toList);
      }
   }

   public static final List<Character> toMutableCharList(final CharSequence $this$toMutableList) {
      NullChecks.requireParameter($this$toMutableList, "<this>");
      // Presized to the length so the list doesn't grow while the characters are appended.
      return (List)toCollection($this$toMutableList, new ArrayList($this$toMutableList.length()));
   }
}
