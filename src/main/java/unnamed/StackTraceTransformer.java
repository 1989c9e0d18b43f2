/*
 * Maps a stack-trace array to another array; ThrowableInfo applies it throughout a cause chain.
 */
package unnamed;

interface StackTraceTransformer {
   StackTraceElement[] transform(StackTraceElement[] stackTrace);
}
