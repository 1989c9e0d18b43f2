/*
 * Single-method interface that supplies a key string through getKey.
 */
package unnamed;

interface KeyProvider {
   String getKey();
}
