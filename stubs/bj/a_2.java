/*
 * Stand-in for an obfuscated listener type of the PDF viewer library (a renderer no registry
 * serves in this form); the app only passes null for it.
 */
package bj;

public interface a_2 {
}
