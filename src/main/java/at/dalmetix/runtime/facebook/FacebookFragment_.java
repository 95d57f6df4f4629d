/*
 * Concrete subclass of FacebookFragment, created through builder(), that adds HasViews view
 * lookup. It keeps the root view in contentView_ from onCreateView until onDestroyView so
 * internalFindViewById can search it. It installs its own OnViewChangedNotifier only while
 * onCreate runs.
 */
package at.dalmetix.runtime.facebook;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FacebookFragment_
    extends FacebookFragment
    implements HasViews
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ and the superclass onCreate run, then
        // restores the previous one so other components keep their own.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView; lookups then return
        // null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Listeners registered on this fragment's notifier learn of the new view only after the
        // superclass has finished its own onViewCreated.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FacebookFragment_.FragmentBuilder_ builder() {
        return new FacebookFragment_.FragmentBuilder_();
    }

    private void init_(Bundle savedInstanceState) {
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FacebookFragment_.FragmentBuilder_, FacebookFragment>
    {


        /**
         * Builds the subclass rather than FacebookFragment itself and attaches the argument bundle
         * the builder has gathered.
         */
        @Override
        public FacebookFragment build() {
            FacebookFragment_ fragment_ = new FacebookFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
