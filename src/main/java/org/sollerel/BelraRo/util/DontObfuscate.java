package org.sollerel.BelraRo.util;

// This is the auxilliary interface to keep classes from being obfuscated by ProGuard
// rather than putting "-keep class X", put X into DontObfuscate
public interface DontObfuscate {
}
