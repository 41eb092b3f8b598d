/*
 * Holds a static diagnose entry point whose body does nothing.
 */
package com.dordero.orbitframework.toolkit;

public class DiagnoseTool {

    public static void diagnose() {
    }

}
