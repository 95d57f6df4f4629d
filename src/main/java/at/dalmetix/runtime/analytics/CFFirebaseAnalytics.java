/*
 * Injectable bean that declares no fields or methods of its own.
 */
package at.dalmetix.runtime.analytics;

import org.androidannotations.annotations.EBean;

@EBean
public class CFFirebaseAnalytics {

}
