/*
 * Empty base type that list entries such as ItemGroup and ItemWidget extend.
 */
package org.sollerel.BelraRo.ui;

public abstract class ListItem {
}
