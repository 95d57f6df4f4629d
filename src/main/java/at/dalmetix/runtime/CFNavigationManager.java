/*
 * Holds navigation state shared app-wide as a singleton: a navigation context string, the root
 * drawer page name, a flag for the newer navigation mode, and a back stack of strings.
 */
package at.dalmetix.runtime;

import java.util.ArrayDeque;
import java.util.Deque;

import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class CFNavigationManager {

    private String navigationContext;
    private String rootDrawerPage;
    private boolean isUsingNewNavigation;

	/**
	 * The 10 is only a starting capacity. ArrayDeque grows as needed and rejects null elements.
	 */
	private Deque<String> mDeque = new ArrayDeque<String>(10);
	

					
	/**
	 * Returns the live deque, so callers push and pop on it directly.
	 */
	public Deque<String> getBackStack() {
		return mDeque;
	}

    public String getNavigationContext() {
        return navigationContext;
    }

    public void setNavigationContext(String navigationContext) {
        this.navigationContext = navigationContext;
    }

    public boolean isUsingNewNavigation() {
        return isUsingNewNavigation;
    }

    public void setUsingNewNavigation(boolean isUsingNewNavigation) {
        this.isUsingNewNavigation = isUsingNewNavigation;
    }

    public String getRootDrawerPage() {
        return rootDrawerPage;
    }

    public void setRootDrawerPage(String rootDrawerPage) {
        this.rootDrawerPage = rootDrawerPage;
    }


}
