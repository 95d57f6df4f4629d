/*
 * Plays entrance animations on a view chosen by a case-insensitive name. animate stores the target
 * view in a field and dispatches to one private method per family of names; those methods read
 * that field, so it must be set first. Most of them build an AnimatorSet of property animators
 * that runs for 400 ms with a linear interpolator. All but zoomIn check the platform version
 * first, and they log and return without animating when it is too old; zoomIn uses a view
 * ScaleAnimation instead.
 */
package at.dalmetix.gui.animation;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;

import org.androidannotations.annotations.EBean;

/**
 * Class that provides methods for applying various view transition animations in DalmetixApp.
 * 
 * 
 */
@EBean
public class CFAnimator {

	/**
	 * True only below HONEYCOMB; fadeIn, flipTo and rotateIn log and return without animating when
	 * it is true.
	 */
	private final boolean isTransitionSupported = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;
	/**
	 * Duration in milliseconds for every animation built here.
	 */
	private static final int DURATION = 400;
	private static final String TRANSITION_FADE_IN = "fadein";
	private static final String TRANSITION_SLIDE_IN_LEFT = "slideinleft";
	private static final String TRANSITION_SLIDE_IN_RIGHT = "slideinright";
	private static final String TRANSITION_SLIDE_IN_TOP = "slideintop";
	private static final String TRANSITION_SLIDE_IN_BOTTOM = "slideinbottom";
	private static final String TRANSITION_FLIP_LEFT = "flipleft";
	private static final String TRANSITION_FLIP_RIGHT = "flipright";
	private static final String TRANSITION_FLIP_TOP = "fliptop";
	private static final String TRANSITION_FLIP_BOTTOM = "flipbottom";
	private static final String TRANSITION_ZOOM_IN = "zoomin";
	private static final String TRANSITION_ZOOM_IN_LEFT = "zoominleft";
	private static final String TRANSITION_ZOOM_IN_RIGHT = "zoominright";
	private static final String TRANSITION_ZOOM_IN_DOWN = "zoominbottom";
	private static final String TRANSITION_ZOOM_IN_TOP = "zoomintop";
	private static final String TRANSITION_ROLL_IN = "rollin";
	private static final String TRANSITION_ROTATE_IN = "rotatein";
	
	/**
	 * Holds the most recent set; each animation method replaces it with a new one rather than
	 * reusing it.
	 */
	private AnimatorSet mAnimatorSet;
	/**
	 * Target of the current animation, set by animate and read by every private animation method,
	 * so those methods must only run after animate.
	 */
	private View view;
	
	public CFAnimator(){
	}
	
	public void animate(View v, String transitionType){
		this.view = v;
		
		// Lowercasing makes names case-insensitive, so "SlideInLeft" matches slideinleft. The
		// lowercased name is passed on because zoomInTo switches on exact strings. A null type
		// throws here, and an unknown name falls to default and leaves the view untouched.
		switch (transitionType.toLowerCase()) {
		case CFAnimator.TRANSITION_FADE_IN:
			fadeIn();
			break;
		case CFAnimator.TRANSITION_SLIDE_IN_LEFT:
		case CFAnimator.TRANSITION_SLIDE_IN_RIGHT:
		case CFAnimator.TRANSITION_SLIDE_IN_TOP:
		case CFAnimator.TRANSITION_SLIDE_IN_BOTTOM:
			slideTo(transitionType.toLowerCase());
			break;
		case CFAnimator.TRANSITION_FLIP_LEFT:
		case CFAnimator.TRANSITION_FLIP_RIGHT:
		case CFAnimator.TRANSITION_FLIP_TOP:
		case CFAnimator.TRANSITION_FLIP_BOTTOM:
			flipTo(transitionType.toLowerCase());
			break;
		case CFAnimator.TRANSITION_ZOOM_IN_LEFT:
		case CFAnimator.TRANSITION_ZOOM_IN_RIGHT:
		case CFAnimator.TRANSITION_ZOOM_IN_TOP:
		case CFAnimator.TRANSITION_ZOOM_IN_DOWN:
			zoomInTo(transitionType.toLowerCase());
			break;
		case CFAnimator.TRANSITION_ZOOM_IN:
			zoomIn();
			break;
		case CFAnimator.TRANSITION_ROLL_IN:
			rollIn();
			break;
		case CFAnimator.TRANSITION_ROTATE_IN:
			rotateIn();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does a fade in view animation, starting at an alpha of 0.3 and ending at 1.0.
     * Needs api level {@link android.os.Build.VERSION_CODES}.HONEYCOMB <br>
     */
	private void fadeIn() {
		if(this.isTransitionSupported){
			Log.e(this.getClass().getName(), "Device does not support this animation");
			return;
		}
		
		// Starting at 0.3 alpha rather than 0 leaves the view partly visible from the first frame.
		ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.view, "alpha",  0.3F, 1.0F);
		fadeIn.setInterpolator(getInterpolator());
		fadeIn.setDuration(DURATION);
		fadeIn.start();
	}
	
	/**
	 * Does a slide in view animation by sliding the view from given slide location.
     * Needs api level {@link android.os.Build.VERSION_CODES}.ICE_CREAM_SANDWICH <br><br>
     * 
     * @param slideType Slide location identifier, one of
     * 					<p>
     * 					- slideinleft <br>
     * 					- slideinright <br>
     * 					- slideintop <br>
     * 					- slideinbottom
     */
	private void slideTo(String slideType){
		// This checks ICE_CREAM_SANDWICH directly rather than using isTransitionSupported.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			Log.e(this.getClass().getName(), "Device does not support this animation");
			return;
		}
		
        // Start offsets in pixels, then zeroed per direction: slideinleft gives X -1000, Y 0;
        // slideinright gives X 1000, Y 0; slideintop gives X 0, Y 1000; slideinbottom gives X 0, Y
        // -1000. Any other name zeroes both, so the view does not move.
        float source_left	= 1000F;
        float source_top   	= -1000F;
		
        if (slideType.equalsIgnoreCase(TRANSITION_SLIDE_IN_LEFT)) {
            source_left *= -1F;
            source_top = 0F;
        }
        else if(slideType.equalsIgnoreCase(TRANSITION_SLIDE_IN_RIGHT)){
        	source_top = 0F;
        }
        else if(slideType.equalsIgnoreCase(TRANSITION_SLIDE_IN_TOP)){
        	source_top *= -1F;
        	source_left = 0F;
        }
        else if(slideType.equalsIgnoreCase(TRANSITION_SLIDE_IN_BOTTOM)){
        	source_left = 0F;
        }
        else{
        	source_left = 0F;
            source_top = 0F;
        }
		
		this.mAnimatorSet = new AnimatorSet();
		mAnimatorSet.setDuration(DURATION);
		mAnimatorSet.setInterpolator(getInterpolator());
		
		// Both translations end at 0, which returns the view to its laid-out position; the
		// duration and interpolator set on the AnimatorSet apply to these children.
		ObjectAnimator slideLeft = ObjectAnimator.ofFloat(this.view, "translationX",  source_left, 0F);
		ObjectAnimator slideTop = ObjectAnimator.ofFloat(this.view, "translationY",  source_top, 0F);
        
		mAnimatorSet.playTogether(slideLeft, slideTop);
		mAnimatorSet.start();
	}
	
	private void flipTo(String flipType) {
		if(this.isTransitionSupported){
			Log.e(this.getClass().getName(), "Device does not support this animation");
			return;
		}
		
		// Starting angles in degrees: flipleft starts the Y rotation at 180 and flipright at -180,
		// while fliptop starts the X rotation at 180 and flipbottom at -180. An unknown name
		// leaves both at 0, so the view does not turn.
		float source_x = 0F;
		float source_y = 0F;
		
		if (flipType.equalsIgnoreCase(TRANSITION_FLIP_LEFT)) {
			source_x = 0F;
			source_y = 180F;
		} else if (flipType.equalsIgnoreCase(TRANSITION_FLIP_RIGHT)) {
			source_x = 0F;
			source_y = -180F;
		} else if (flipType.equalsIgnoreCase(TRANSITION_FLIP_TOP)) {
			source_x = 180F;
			source_y = 0F;
		} else if(flipType.equalsIgnoreCase(TRANSITION_FLIP_BOTTOM)){
			source_x = -180f;
			source_y = 0f;
		}
		
		this.mAnimatorSet = new AnimatorSet();
		mAnimatorSet.setDuration(DURATION);
		mAnimatorSet.setInterpolator(getInterpolator());
		
		ObjectAnimator flipX, flipY;
		flipX = ObjectAnimator.ofFloat(this.view, "rotationX", source_x, 0.0F);
		flipY = ObjectAnimator.ofFloat(this.view, "rotationY", source_y, 0.0F);
		mAnimatorSet.playTogether(flipX, flipY);
		mAnimatorSet.start();
	}
	
	/**
     *	Zooms the view in, starting with each dimension having a scale of 2.5 and ending with each dimension having a scale of 1.0
     */
	private void zoomIn() {
		// Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5 on both axes scales about the view's
		// centre. This is a view animation, which changes only how the view is drawn, and it runs
		// without any version check.
		ScaleAnimation scale = new ScaleAnimation(2.5F, 1.0F, 2.5F, 1F, 1, 0.5F, 1, 0.5F);
		scale.setInterpolator(getInterpolator());
		scale.setDuration(DURATION);
		this.view.startAnimation(scale);
	}
	
	/**
	 * Does a zoom in view animation by sliding the view from given slide location.
     * Needs api level {@link android.os.Build.VERSION_CODES}.ICE_CREAM_SANDWICH <br><br>
     * 
     * @param zoomType Zoom location identifier, one of
     * 					<p>
     * 					- zoominleft <br>
     * 					- zoominright <br>
     * 					- zoomintop <br>
     * 					- zoominbottom
     */
	private void zoomInTo(String zoomType){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			Log.e(this.getClass().getName(), "Device does not support this animation");
			return;
		}
		
        ObjectAnimator translation = null;
        // These values are measured at call time. Before layout, width and bottom are 0, so the
        // start offset reduces to the padding for left and right, and to 0 for top and bottom.
        int w = this.view.getWidth();
        int lp = this.view.getPaddingLeft();
        int rp = this.view.getPaddingRight();
		int lb = this.view.getBottom();
        
        // The three keyframes are spaced evenly over the duration, so the view reaches the
        // overshoot value at 200 ms. Example: zoominleft with width 300 and left padding 10 moves
        // X from -310 to 48 and then to 0; zoomintop starts at minus the view's bottom edge in its
        // parent.
        switch (zoomType) {
		case CFAnimator.TRANSITION_ZOOM_IN_LEFT:
			translation = ObjectAnimator.ofFloat(this.view, "translationX", new float[] { -(w + lp), 48.0F, 0.0F });
			break;
		case CFAnimator.TRANSITION_ZOOM_IN_RIGHT:
			translation = ObjectAnimator.ofFloat(this.view, "translationX", new float[] { w + rp, -48.0F, 0.0F });
			break;
		case CFAnimator.TRANSITION_ZOOM_IN_TOP:
			translation = ObjectAnimator.ofFloat(this.view, "translationY", new float[] {-(lb), 60.0F, 0.0F });
			break;
		case CFAnimator.TRANSITION_ZOOM_IN_DOWN:
			translation = ObjectAnimator.ofFloat(this.view, "translationY", new float[] { lb, -60.0F, 0.0F });
			break;
		}
        
		this.mAnimatorSet = new AnimatorSet();
		mAnimatorSet.setDuration(DURATION);
		mAnimatorSet.setInterpolator(getInterpolator());
		
		ObjectAnimator scaleIn, scaleOut, alpha;
		// Scale passes 0.475 at the halfway point while alpha already reaches 1 there, so the view
		// is fully opaque for the second half as it finishes growing.
		scaleIn	= ObjectAnimator.ofFloat(this.view, "scaleX",  new float[]{.1f, .475f, 1.0f});
		scaleOut = ObjectAnimator.ofFloat(this.view, "scaleY",  new float[]{.1f, .475f, 1.0f});
		alpha = ObjectAnimator.ofFloat(this.view, "alpha",  new float[]{0.f, 1.f, 1.f});
		mAnimatorSet.playTogether( scaleIn, scaleOut, alpha, translation );
		mAnimatorSet.start();
	}
	
	/**
     * Rotates the view in while fading it in.
     */
	private void rotateIn() {
		if(this.isTransitionSupported){
			Log.e(this.getClass().getName(), "Device does not support this animation");
			return;
		}
		
		this.mAnimatorSet = new AnimatorSet();
		mAnimatorSet.setDuration(DURATION);
		mAnimatorSet.setInterpolator(getInterpolator());
		
		ObjectAnimator rotate, fade;
		// The view turns clockwise through 200 degrees into its rest angle while it fades from
		// invisible to opaque.
		rotate	= ObjectAnimator.ofFloat(this.view, "rotation",  -200F, 0F);
		fade	= ObjectAnimator.ofFloat(this.view, "alpha",  0f,  1f);
		
		mAnimatorSet.playTogether(rotate, fade);
		mAnimatorSet.start();
	}
	
	/**
     * Rolls in the view from left to right with an animation.
     * Needs api level {@link android.os.Build.VERSION_CODES}.ICE_CREAM_SANDWICH <br>
     */
	private void rollIn() {
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			Log.e(this.getClass().getName(), "Device does not support this animation");
			return;
		}
		
		// The start offset is the content width: for example, width 320 with 16 px of padding on
		// each side gives 288. The view then starts 288 px to the left and fades in while it turns
		// clockwise through 120 degrees into place.
		float source_left = this.view.getWidth() - this.view.getPaddingLeft() - this.view.getPaddingRight();
		
		this.mAnimatorSet = new AnimatorSet();
		mAnimatorSet.setDuration(DURATION);
		mAnimatorSet.setInterpolator(getInterpolator());
		
		ObjectAnimator fade, roll, rotate;
		fade	= ObjectAnimator.ofFloat(this.view, "alpha",  0f,  1f);
		roll	= ObjectAnimator.ofFloat(this.view, "translationX",  -source_left,  0f);
		rotate	= ObjectAnimator.ofFloat(this.view, "rotation",  -120F, 0F);
		
		mAnimatorSet.playTogether(fade, roll, rotate);
		mAnimatorSet.start();
	}
	
	/**
	 * A new LinearInterpolator for each animation gives constant speed, so keyframe values fall at
	 * even time steps.
	 */
	private Interpolator getInterpolator(){
		return (new LinearInterpolator());
	}
}
