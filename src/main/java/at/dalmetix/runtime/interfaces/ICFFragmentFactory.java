/*
 * Declares one method that returns a support Fragment for a given CFPage, taking a boolean
 * pUseTrampoline flag.
 */
package at.dalmetix.runtime.interfaces;

import android.support.v4.app.Fragment;

import at.dalmetix.runtime.CFPage;

public interface ICFFragmentFactory {
    public Fragment getPageFragment(CFPage pPage, boolean pUseTrampoline);
}
