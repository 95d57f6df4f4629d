/*
 * Adds no members to the support library FileProvider, so all behavior is inherited.
 */
package at.dalmetix.runtime.utils;

import android.support.v4.content.FileProvider;

public class CFGenericFileProvider extends FileProvider {
}
