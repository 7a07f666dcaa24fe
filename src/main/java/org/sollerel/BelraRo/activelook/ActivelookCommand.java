/*
 * Empty abstract base that ShowTextCommand extends; it holds no state.
 */
package org.sollerel.BelraRo.activelook;

public abstract class ActivelookCommand {

    public ActivelookCommand() {
    }
}
